/*
 * Shows a payment page in a full-screen WebView and closes when the page or the back key asks.
 * onCreate builds the view, registers a BuyJSInterface under the name "android" with this activity
 * as its listener, then loads the URL from the PARAM_URL extra. BuyWebViewClient checks each
 * navigation: URLs with certain prefixes or with non-http schemes go to another app through
 * ACTION_VIEW, and everything else stays in the WebView. The WebView and context are static, so
 * the client and the static helpers always use the instance created last.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

@SuppressLint("StaticFieldLeak")
public class BuyWebViewActivity extends Activity implements BuyJSInterface.BuyQuitListener {

    /**
     * Set to the current activity in onCreate; the client starts outside activities with it.
     */
    private static Context appContext;
    private static String PARAM_URL_KEY = "PARAM_URL";

    private String url;
    private static WebView webView;
    private BuyJSInterface jsInterface;

    private boolean pendingExit;
    private boolean debugEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation follows the SDK-wide setting rather than a fixed value.
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());

        webView = new WebView(this);
        initWebView();

        Bundle bundle = getIntent().getExtras();
        // Without extras the URL is the empty string, which is still passed to loadUrl.
        url = bundle != null ? bundle.getString(PARAM_URL_KEY) : "";
        webView.loadUrl(url);

        setContentView(webView);

        appContext = BuyWebViewActivity.this;

        // back key only closes the page after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                canQuit = true;
            }
        }, 1000);
    }

    @SuppressLint({"NewApi", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the "android" bridge to be callable; DOM storage, app cache
        // and cookies let the page keep state between loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new BuyWebViewClient());
        jsInterface = new BuyJSInterface();
        webView.addJavascriptInterface(jsInterface, "android");

        // Remote debugging of page content is turned on only for debuggable builds, and only on
        // API 19 and up, where the call exists.
        if (Build.VERSION.SDK_INT >= 19) {
            ApplicationInfo info = getApplicationInfo();
            if (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE))
                WebView.setWebContentsDebuggingEnabled(true);
        }

        // initWebView runs before loadUrl, so the page cannot reach the bridge before its listener
        // is set.
        jsInterface.setQuitInterface(this);
    }

    /**
     * Reports whether any installed activity handles ACTION_VIEW for a fixed URI decoded from
     * Base64; the client checks this before it hands matching URLs to another app.
     */
    public static boolean canResolveEncodedUri(Context context) {
        String encodedUri = "YWxpcGF5czovL3BsYXRmb3JtYXBpL3N0YXJ0QXBw";
        encodedUri = new String(Base64.decode(encodedUri.getBytes(), Base64.DEFAULT));
        Uri uri = Uri.parse(encodedUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Stays false for the first second after onCreate, so any back press in that window is
     * ignored.
     */
    private boolean canQuit = false;

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        Log.i(getClass().getSimpleName() + ", onBackPressed");

        // While canQuit is false the press is swallowed, and super is never called, so the default
        // finish does not run.
        if (canQuit) {
            backToGame();
            return;
        }
    }

    /**
     * Decides per navigation whether a URL is loaded here or handed to an outside app.
     */
    final class BuyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String prefix = "YWxpcGF5";
            prefix = new String(Base64.decode(prefix.getBytes(), Base64.DEFAULT));

            if (url.startsWith(prefix)) {
                if (canResolveEncodedUri(appContext)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");

                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);

                    appContext.startActivity(intent);
                }
            }
            if (!url.startsWith(prefix)) {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A URL starting with the prefix held in BuyManager.decodedValue is opened externally;
            // the activity finishes even when starting that app throws.
            if (url.startsWith(BuyManager.decodedValue)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");

                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);

                    appContext.startActivity(intent);
                    webView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                return;
            }

            // non-http schemes are handed over to an external app
            if (!url.startsWith("http")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");

                Uri content_url = Uri.parse(url);
                intent.setData(content_url);

                appContext.startActivity(intent);

                // After the handoff the view is destroyed and the activity finishes, so this page
                // does not stay open behind the other app.
                webView.destroy();
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any SSL error the load is cancelled rather than continued.
            handler.cancel();
        }
    }

    @Override
    public final void close() {
        finish();
    }

    @Override
    public final void backToGame() {
        Log.i("back2Game");
        finish();
    }

    @Override
    public final void backToLastPage() {
        // Bridge calls arrive off the UI thread, and WebView methods must run on the UI thread,
        // hence runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                Log.i("back2LastPage");
                // Does nothing when the view has no history to go back to.
                if (webView.canGoBack())
                    webView.goBack();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Buy onResume");
    }

    @Override
    protected void onDestroy() {
        Log.d("WebViewActivity onDestroy......");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult......");
    }

    /**
     * Returns the context stored by the latest onCreate.
     */
    private static Context getAppContext() {
        return appContext;
    }
}
