/*
 * Web view for the SDK's pay pages, set up once in the constructor with JavaScript, automatic
 * window opening, app cache and cookies turned on. It exposes one script interface object to page
 * scripts and installs its own view and chrome clients. setBuyCallback passes one page callback to
 * both clients, while the static setters choose which listener receives quit and pay events from
 * the script interface.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;

@SuppressLint({"NewApi", "SetJavaScriptEnabled", "AddJavascriptInterface"})
public final class SdkWebView extends WebView {
  // Static, so every SdkWebView shares this one interface, and the static setters below replace
  // the listener for all of them at once.
  private static JavaInterface jsInterface = new JavaInterface();
  private SdkWebViewClient viewClient = new SdkWebViewClient();
  private SdkWebChromeClient chromeClient = new SdkWebChromeClient();
  private Context context;
  private WebSettings settings;

  public SdkWebView(Context context) {
    super(context);
    this.context = context;
    this.initSettings();
  }

  private void initSettings() {
    this.settings = this.getSettings();
    this.settings.setJavaScriptEnabled(true);
    this.settings.setJavaScriptCanOpenWindowsAutomatically(true);
    this.settings.setAppCacheEnabled(true);
    CookieManager.getInstance().setAcceptCookie(true);
    // Page scripts reach this object under the global name android.
    this.addJavascriptInterface(getJsInterface(), "android");
    this.setWebViewClient(this.viewClient);
    this.setWebChromeClient(this.chromeClient);
    if (Build.VERSION.SDK_INT >= 19) {
      // debugging only for debuggable builds
      if ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        setWebContentsDebuggingEnabled(true);
      }
    }

  }

  public static void setQuitListener(BuyJSInterface.BuyQuitListener listener) {
    getJsInterface().setQuitInterface(listener);
  }

  private static JavaInterface getJsInterface() {
    return jsInterface;
  }

  public static void setWebPayListener(JavaInterface.WebPayCallback webPayCallback) {
    getJsInterface().setWebPayInterface(webPayCallback);
  }

  public final void setBuyCallback(WebPageCallback callback) {
    viewClient.setCallback(callback);
    chromeClient.setCallback(callback);
  }
}
