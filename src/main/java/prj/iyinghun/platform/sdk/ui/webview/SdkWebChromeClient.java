/*
 * Chrome client for the SDK web view: it holds the page callback that SdkWebView.setBuyCallback
 * hands it and leaves progress updates to the default WebChromeClient handling.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;

public final class SdkWebChromeClient extends WebChromeClient {
  private WebPageCallback callback;

  public SdkWebChromeClient() {
  }

  @Override
  public final void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
  }

  public final void setCallback(WebPageCallback callback) {
    this.callback = callback;
  }
}
