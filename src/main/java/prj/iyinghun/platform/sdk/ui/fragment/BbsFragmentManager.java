/*
 * Shows the web page named by the bundle's "url" inside a full-screen dialog, with an optional
 * 40dp bar holding back, refresh and close buttons. onCreateView builds the view tree once.
 * initView sets the orientation and layout, then initData configures the WebView, registers the
 * two clients and the JS bridge, loads the url and starts a 10 second timeout. The chrome client
 * cancels that timeout once progress passes 60 and unblocks network images at 80, while the web
 * client closes the dialog on any load error. File inputs go through showFile and
 * onActivityResult, which return the picked URIs through the stored callbacks. Clicks on text
 * inputs reach JsBridge, and setInputText writes text back into the clicked input. onDestroy
 * cancels the timeout and restores the orientation recorded at start.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.common.AndroidBug5497Workaround;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * Dialog fragment that also acts as the click listener for the three bar buttons, which onClick
 * tells apart by view id.
 */
public class BbsFragmentManager extends BaseDialog implements
        View.OnClickListener {

    private WebView webView;
    private ImageView btn_back, btn_refresh, btn_close;
    private TextView tv_title;
    /**
     * Pending upload callback from the single-Uri file chooser path used below API 21; it is
     * cleared after each answer so a later request starts fresh.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending upload callback from onShowFileChooser on API 21 and above; like valueCallback, it
     * is answered once and then set to null.
     */
    private ValueCallback<Uri[]> valueCallbackList;
    private BbsWebViewClient webViewClient;
    private Handler handler;
    private Runnable timeoutTask;
    private View rootView;
    private FrameLayout frameLayout;
    private RelativeLayout barLayout;

    private double size = 0.9;

    private String url;
    private int width;
    private int height;

    /**
     * True while network images are blocked; the chrome client uses it so images are unblocked
     * only once, at 80 percent progress.
     */
    private boolean blockLoadingNetworkImage = false;
    private String inputID = "";
    private String inputText = "";
    /**
     * Request code that ties the picker started by showFile to its result in onActivityResult.
     */
    private final int INTENT_PHOTO = 1001;

    /**
     * Orientation the activity had when the dialog opened; onDestroy uses it to restore that
     * orientation, whatever the dialog forced meanwhile.
     */
    private boolean isLandscape = false;
    /**
     * Orientation asked for by the caller through the bundle key "isLandscape"; a missing key
     * reads as false, so portrait is the default.
     */
    private boolean requestedLandscape = false;
    private boolean isShowBar = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view tree is cached, so when the fragment's view is created again the same frame
        // comes back and initView does not run a second time.
        if (this.rootView == null) {

            this.rootView = new FrameLayout(getActivity());
            initView();
        }
        return this.rootView;
    }

    public void initView() {
        frameLayout = (FrameLayout) rootView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);

        initBarView();
        webView = new WebView(getActivity());

        width = ScreenUtils.getScreenWidth(getActivity());
        height = ScreenUtils.getScreenHeight(getActivity());

        // A missing "isShowBar" key also reads as false, so the bar appears only when the caller
        // asks for it.
        requestedLandscape = getBundleInfo().getBoolean("isLandscape");
        isShowBar = getBundleInfo().getBoolean("isShowBar");

        // The current orientation is recorded before it is overridden, so it can be restored
        // later. For example, a landscape game that opens a portrait page is portrait while the
        // page is open and goes back to landscape on destroy.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }

        if (!requestedLandscape) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // The web view fills the frame in both directions; the screen size read above does not
        // size it.
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams = new FrameLayout.LayoutParams(width, height);
        // With the bar shown, the web view's 40dp top margin matches the bar's 40dp height, so the
        // page starts just below the bar instead of under it.
        if (isShowBar) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.topMargin = UIManager.dip2px(getActivity(), 40);
            frameLayout.addView(barLayout);
        }
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(webView);
        initData();
    }

    public void initBarView() {
        barLayout = new RelativeLayout(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIManager.dip2px(getActivity(), 40));
        layoutParams.gravity = Gravity.TOP;
        barLayout.setLayoutParams(layoutParams);
        barLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        btn_back = new ImageView(getActivity());
        // RelativeLayout rules find siblings by id, so each bar child needs a distinct id. These
        // fixed values near Integer.MAX_VALUE keep them apart from one another.
        btn_back.setId(Integer.MAX_VALUE - 1000);
        tv_title = new TextView(getActivity());
        tv_title.setId(Integer.MAX_VALUE - 2000);
        btn_refresh = new ImageView(getActivity());
        btn_refresh.setId(Integer.MAX_VALUE - 3000);
        btn_close = new ImageView(getActivity());
        btn_close.setId(Integer.MAX_VALUE - 4000);
        RelativeLayout.LayoutParams bp_back = new RelativeLayout.LayoutParams(
                UIManager.dip2px(getActivity(), 22), UIManager.dip2px(
                getActivity(), 22));
        bp_back.addRule(RelativeLayout.CENTER_VERTICAL);
        bp_back.leftMargin = UIManager.dip2px(getActivity(), 10);

        btn_back.setImageDrawable(UIManager.getDrawableImg(getActivity(),
                "bn_os_btn_back_white.png"));

        RelativeLayout.LayoutParams tp_title = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tp_title.addRule(RelativeLayout.CENTER_VERTICAL);
        tp_title.leftMargin = UIManager.dip2px(getActivity(), 20);
        tp_title.rightMargin = UIManager.dip2px(getActivity(), 10);
        // The title sits between the back and refresh buttons. These rules can name btn_refresh
        // and btn_close before those views are added, because all the ids were already assigned
        // above.
        tp_title.addRule(RelativeLayout.LEFT_OF, btn_refresh.getId());
        tp_title.addRule(RelativeLayout.RIGHT_OF, btn_back.getId());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine(true);
        tv_title.setTextColor(Color.parseColor("#61b0e3"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        RelativeLayout.LayoutParams bp_refresh = new RelativeLayout.LayoutParams(
                UIManager.dip2px(getActivity(), 20), UIManager.dip2px(
                getActivity(), 20));
        bp_refresh.addRule(RelativeLayout.CENTER_VERTICAL);
        bp_refresh.addRule(RelativeLayout.LEFT_OF, btn_close.getId());

        bp_refresh.rightMargin = UIManager.dip2px(getActivity(), 15);
        btn_refresh.setImageDrawable(UIManager.getDrawableImg(getActivity(),
                "bn_os_btn_refresh.png"));

        RelativeLayout.LayoutParams bp_close = new RelativeLayout.LayoutParams(
                UIManager.dip2px(getActivity(), 22), UIManager.dip2px(
                getActivity(), 22));
        bp_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bp_close.addRule(RelativeLayout.CENTER_VERTICAL);
        bp_close.rightMargin = UIManager.dip2px(getActivity(), 10);

        // The close button does not take focus.
        btn_close.setFocusable(false);
        btn_close.setImageDrawable(UIManager.getDrawableImg(getActivity(),
                "bn_os_btn_close_white.png"));

        barLayout.addView(btn_back, bp_back);
        barLayout.addView(tv_title, tp_title);
        barLayout.addView(btn_refresh, bp_refresh);
        barLayout.addView(btn_close, bp_close);

        btn_back.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    public void initData() {
        WebSettings webSettings = webView.getSettings();
        // 将当前页面字体尺寸调为系统默认，大于14则有放大功能，小于则没有该方法
        if (Build.VERSION.SDK_INT >= 14) {
            // A text zoom of 100 keeps page text at 100 percent, whatever the system font scale
            // is.
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(TextSize.NORMAL);
        }
        // 是否打开一个窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持使用Meta viewport属性
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 不显示 webview 缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 支持javascript，加上之后android才能使用js
        webSettings.setJavaScriptEnabled(true);
        // 文件可访问
        webSettings.setAllowFileAccess(true);
        // 启动缩放功能
        webSettings.setBuiltInZoomControls(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setTextSize(TextSize.NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setRenderPriority(RenderPriority.HIGH);
        // Network images stay blocked during the first part of loading, so text and layout load
        // first. onProgressChanged lifts the block at 80 percent.
        webSettings.setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // Maps screen density to a default zoom. High, extra-high and TV densities get FAR, low
        // density gets CLOSE, and medium or any other density gets MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
        }

        // Both clients are set before loadUrl, so the first page's navigation, progress and errors
        // already go through them.
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webViewClient = new BbsWebViewClient();
        // 设置webview客户端
        webView.setWebViewClient(webViewClient);
        // 绑定事件
        webView.setWebChromeClient(new BbsWebChromeClient());

        // Page scripts reach JsBridge through the name "yhGameSpirit"; the script injected by
        // isOpenAndroidInput calls yhGameSpirit.setInputID by that name.
        webView.addJavascriptInterface(new JsBridge(),
                "yhGameSpirit");

        url = getBundleInfo().getString("url");
        // With no "url" in the bundle the dialog closes before loadUrl, so the timeout handler and
        // timeoutTask are never set up on this path.
        if (TextUtils.isEmpty(url)) {
            closeDialog();
            return;
        }
        Log.d("[BbsFragmentManager] loadUrl : " + url);
        // The layout workaround is applied only when the activity starts in portrait, and it is
        // given the web view.
        webView.loadUrl(url);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AndroidBug5497Workaround.assistActivity(getActivity(), webView);
        }
        // Uses the main looper, so the timeout runs on the UI thread, where WebView calls are
        // allowed.
        handler = new Handler(Looper.getMainLooper());
        // 超时未加载到足够进度时按加载失败处理
        timeoutTask = new Runnable() {

            @Override
            public void run() {
                Log.d("访问超时");
                // A timeout is treated like a load error with code -1. This path shows the same
                // failure toast and closes the dialog. If progress never passes 60 within 10000
                // ms, the dialog closes this way.
                webViewClient.onReceivedError(webView, -1, "访问超时",
                        webView.getUrl());
            }
        };
        handler.postDelayed(timeoutTask, 10000);
    }

    @Override
    public void setInputText(String inputText) {
        // Keeps the parent's copy of the text and this fragment's own copy, then pushes the text
        // into the page.
        super.setInputText(inputText);
        this.inputText = inputText;
        // The text is escaped so quotes, backslashes and line breaks cannot end the single-quoted
        // JS string early. For example, it's becomes it\'s. setInputValue exists only after
        // isOpenAndroidInput has run in the page.
        String setInput = "setInputValue('" + escapeJsString(this.inputText) + "');";
        // The javascript: url runs the snippet in the current page instead of navigating away.
        webView.loadUrl("javascript:" + setInput);
    }

    // 转义文本，使其能安全地放入单引号的JS字符串中
    private static String escapeJsString(String text) {
        // A null text is returned unchanged. The caller then concatenates it, so the script
        // receives the literal word null.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first. If quotes were escaped first, the backslash added before
        // each quote would itself be doubled, and the quote would end the string again. For
        // example, a\b' becomes a\\b\'.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void showFile(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            fileType = "*/*";
        }
        Intent intent = new Intent();
        // Below API 19 a generic content picker is used with the requested type. From API 19 on,
        // the picker opens on the shared image collection, with the requested type applied to it.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType(fileType);
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    fileType);
        }
        startActivityForResult(intent, INTENT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass alone.
        if (requestCode == INTENT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                seleteH5File(data);
            } else { // 使用cancel的情况
                // On cancel the page's pending request still gets an answer, so it does not wait
                // forever. The old path passes along any Uri the result carries, and the API 21+
                // path passes null, which means nothing was chosen. Each callback is then cleared.
                if (Build.VERSION.SDK_INT < 21) {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(data != null ? data.getData() : null);
                        valueCallback = null;
                    }
                } else if (Build.VERSION.SDK_INT >= 21) {
                    if (valueCallbackList != null) {
                        valueCallbackList.onReceiveValue(null);
                        valueCallbackList = null;
                    }
                }
            }
        }
    }

    public void seleteH5File(Intent data) {
        try {
            // Below API 21 only the single-Uri callback is answered, with the one Uri from the
            // result.
            if (Build.VERSION.SDK_INT < 21) {
                // fileChooseParams是html file选择控件
                if (valueCallback == null) {
                    Log.d("[GameSpiritFragmentManager] The fileChooserParams is null");
                    return;
                }
                // A null result intent throws here. The catch below absorbs it, and the callbacks
                // are still cleared.
                Uri result = data.getData(); // 可以拿到面向用户的真实路径
                valueCallback.onReceiveValue(result);

            } else {
                if (valueCallbackList == null) {
                    Log.d("[GameSpiritFragmentManager] The fileChooserParamsList is null");
                    return;
                }
                String dataString = data != null ? data.getDataString() : null;
                ClipData clipData = null;
                // ClipData can hold several picked items, each copied into the result array in
                // order.
                if (Build.VERSION.SDK_INT >= 16 && data != null) {
                    clipData = data.getClipData();
                }
                Uri[] results = null;
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }

                // When the result also carries a data string, that single Uri replaces any
                // ClipData list. For example, a result with three clip items and a data string
                // answers with one Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                valueCallbackList.onReceiveValue(results);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks are cleared after every attempt, even a failed one, so each stored
        // callback is answered at most once from here.
        valueCallback = null;
        valueCallbackList = null;

    }

    /**
     * Object exposed to page scripts. Methods marked JavascriptInterface are called from WebView's
     * own background thread, not the UI thread, so work that touches views is posted or routed
     * through closeDialog.
     */
    final class JsBridge {
        private BbsFragmentManager host = BbsFragmentManager.this;

        @JavascriptInterface
        public void setInputID(String inputText) {
            Log.d("[GameSpiritFragmentManager] Web input onClick");
            host.inputText = inputText;

            WebInputFragmentManager inputDialog = new WebInputFragmentManager();
            inputDialog.setViewType("gameSpirit");
            inputDialog.setEnableTouchCancel(true);
            inputDialog.disableBackPress(true);
            inputDialog.setShowEditText(true);
            inputDialog.setHostDialog(host, inputText);
            inputDialog.show(host.getActivity().getFragmentManager(), "gameSpirit");
        }

        @JavascriptInterface
        public void isOpenAndroidInput(boolean isCheck) {
            // A false flag does nothing; true injects the input-handling script into the current
            // page.
            if (isCheck) {
                StringBuilder sb = new StringBuilder();
                sb.append("var inputList; ");
                sb.append("var inputID; ");
                sb.append("function getInputID() {");
                sb.append("    inputList = document.getElementsByTagName('input');");
                sb.append("   for (var i = 0; i < inputList.length; i++) {");
                // The inner function captures each loop index, so each input's click handler
                // records its own index instead of the loop's final value.
                sb.append("       (function(i){");
                // File inputs are skipped, so they keep using the native chooser path through the
                // chrome client.
                sb.append("           if(inputList[i].type != 'file') {");
                sb.append("               inputList[i].onclick = function () {");
                sb.append("                   inputID = i;");
                sb.append("                   yhGameSpirit.setInputID(inputList[i].value);");
                sb.append("               }");
                sb.append("           }");
                sb.append("       })(i);");
                sb.append("   }");
                sb.append("}");
                sb.append("function setInputValue(text) {");
                sb.append("   inputList[inputID].value = text;");
                // Dispatching an input event lets the page's own listeners see the new value, as
                // if the user had typed it.
                sb.append("   inputList[inputID].dispatchEvent(new Event('input'))");
                sb.append("}");
                sb.append("getInputID();");
                // The injection is posted to the web view's thread, because WebView methods must
                // not be called from the bridge's background thread.
                host.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        host.webView.loadUrl("javascript:" + sb.toString());
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            host.closeDialog();
        }

        @JavascriptInterface
        public void copyText(String text) {
            ClipboardManager cmb = (ClipboardManager) host.getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                // The toast is shown only when the clipboard service was obtained.
                cmb.setText(text);
                Toast.makeText(host.getActivity(), "复制成功",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dismissal is posted to the main looper because callers include bridge methods on a
     * background thread and the timeout task. If posting throws, the dialog is dismissed directly.
     */
    public void closeDialog() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }
    }

    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel. At density 2.0, 40dp gives 80.5, which truncates to 80.
        return (int) (dpValue * scale + 0.5F);
    }

    final class BbsWebViewClient extends WebViewClient {
        private BbsFragmentManager host = BbsFragmentManager.this;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https urls stay inside the web view. Returning the superclass result
            // lets the web view load them itself.
            if (url.startsWith("https://") || url.startsWith("http://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // Any other scheme is handed to the system as a view intent, and true stops the
                // web view from trying to load it. If no app can open it, the exception is caught
                // and the page stays as it is.
                Log.d("[BbsFragmentManager] open app url : " + url);// 其他Url的拦截事件
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    host.getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书无效时中止加载
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error, including the timeout above, shows the failure toast and closes the
            // whole dialog instead of showing an error page.
            MyCommon.showText(host.getActivity(), "加载失败");
            host.closeDialog();
        }

        private BbsWebViewClient() {
        }

    }

    final class BbsWebChromeClient extends WebChromeClient {
        private BbsFragmentManager host = BbsFragmentManager.this;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Past 60 percent the page counts as loaded enough: the title comes from the page and
            // the pending timeout is cancelled. Later progress updates repeat both steps
            // harmlessly.
            if (newProgress > 60) {
                host.tv_title.setText(view.getTitle());
                host.handler.removeCallbacks(host.timeoutTask);
            }
            // The flag makes the unblock happen once, at the first update at or above 80.
            if (newProgress >= 80 && blockLoadingNetworkImage) {
                blockLoadingNetworkImage = false;
                host.webView.getSettings().setBlockNetworkImage(false);
            }
        }

        /**
         * These two openFileChooser methods have no Override and are not public WebChromeClient
         * methods. They store the single-Uri callback and open the picker, and the capture
         * argument is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String fileType) {
            host.valueCallback = uploadMsg;
            host.showFile(fileType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String fileType, String capture) {
            host.valueCallback = uploadMsg;
            host.showFile(fileType);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // android 5.0以上上传文件方法
            host.valueCallbackList = filePathCallback;
            if (Build.VERSION.SDK_INT >= 21) {
                if (fileChooserParams != null
                        && fileChooserParams.getAcceptTypes().length > 0) {
                    host.showFile(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    host.showFile("*/*");
                }
            }

            return true;
        }

        private BbsWebChromeClient() {
        }

    }

    @Override
    protected int getLayoutResId() {
        // The view is built in code in onCreateView, so no layout resource id is given.
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three checks are independent, but the ids are distinct, so one click triggers at
        // most one action.
        if (id == btn_back.getId()) {
            onBack();
        }
        if (id == btn_refresh.getId()) {
            onRefresh();
        }
        if (id == btn_close.getId()) {
            onClose();
        }
    }

    public void onBack() {
        // Back walks the page history first and closes the dialog only when there is nothing left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClose();
        }
    }

    public void onClose() {
        dismiss();
    }

    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page closed before it loaded leaves no timeout behind (none is set without a url).
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // The web view is torn down before the orientation is restored, using the value recorded
        // in initView.
        webView.removeAllViews();
        webView.destroy();
        if (isLandscape) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
