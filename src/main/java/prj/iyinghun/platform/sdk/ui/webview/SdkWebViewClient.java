package prj.iyinghun.platform.sdk.ui.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;

public final class SdkWebViewClient extends WebViewClient {
  private WebPageCallback callback;

  public SdkWebViewClient() {

  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    callback.onPageFinished();
  }

  public final void setCallback(WebPageCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    handler.cancel();
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    callback.onPageError();
  }
}
