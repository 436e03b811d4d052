/*
 * Web view client that keeps navigation on the pay server's host and refuses pages with SSL
 * errors. It reports page-load success or failure to the page callback that
 * SdkWebView.setBuyCallback sets.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;

public final class SdkWebViewClient extends WebViewClient {
  private WebPageCallback callback;

  public SdkWebViewClient() {

  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Only the pay server's own pages load here, where the bridge is; any other link opens outside.
    Uri uri = Uri.parse(url);
    if (uri.getHost() != null && uri.getHost().equals(Uri.parse(COMMON_URL.URL.BUY_URL).getHost())) {
      // The URL is loaded by hand and the method then returns true below, so the web view never
      // runs its own default handling on either branch.
      view.loadUrl(url);
    } else {
      try {
        // If no app can open the link, the failure is only logged and the view stays on its
        // current page.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // setCallback must be called before the first load finishes or fails, because the callback is
    // used here without a null check.
    callback.onPageFinished();
  }

  public final void setCallback(WebPageCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Cancelling makes the load fail instead of showing the page despite the certificate error.
    handler.cancel();
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    callback.onPageError();
  }
}
