/*
 * Shows a full-screen dialog whose WebView loads the SVIP page URL from ChannelManager, with game,
 * channel and role query parameters appended. The dialog closes itself if the URL is empty, if
 * loading reports an error, or if progress has not passed 60 within ten seconds. The page talks
 * back through a JavaScript bridge named yhGameSpirit. Clicking a text input opens
 * WebInputFragmentManager for native typing, and that dialog's text comes back through
 * setInputText into the clicked input. File inputs launch a system picker, and onActivityResult
 * answers the stored WebView callback.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.AndroidBug5497Workaround;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * Svip 页面
 */

public class SvipFragmentManager extends BaseDialog implements View.OnClickListener {
    private View rootView;
    private WebView webView;
    private MyWebViewClient webViewClient;
    private RelativeLayout layout_fragment;
    private double size = 0.9;
    private int width;
    private int height;
    private String url;
    private FrameLayout frameLayout;

    /**
     * Pending single-Uri chooser callback for the pre-Lollipop path; answered and set to null in
     * onActivityResult or seleteH5File.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending Uri-array chooser callback from onShowFileChooser, answered and cleared the same way
     * on Lollipop and later.
     */
    private ValueCallback<Uri[]> valueCallbackList;

    /**
     * Calls onReceivedError with code -1 if progress has not passed 60 within 10000 ms of loadUrl;
     * both fields are created only after a non-empty URL is loaded.
     */
    private Runnable timeoutTask;
    private Handler handler;

    /**
     * True while network images are blocked during the early part of a load; set in initData and
     * cleared once progress reaches 80.
     */
    private boolean blockLoadingNetworkImage = false;
    private String inputID = "";

    private String inputText = "";

    /**
     * Request code tying showFile's picker launch to onActivityResult, which ignores any other
     * code.
     */
    private final int INTENT_PHOTO = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused on later calls, so initView and the page load run only
        // on the first creation.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();

        }

        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    public void initView() {
        // The root is always the FrameLayout made in onCreateView, so this cast holds; the WebView
        // is added to fill it.
        frameLayout = (FrameLayout) rootView;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);

        webView = new WebView(getActivity());
        width = ScreenUtils.getScreenWidth(getActivity());
        height = ScreenUtils.getScreenHeight(getActivity());
        width = FrameLayout.LayoutParams.MATCH_PARENT;
        height = FrameLayout.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        webView.setLayoutParams(params);

        // 设置webview 透明背景
        webView.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(webView);
        // initData must follow addView because it loads the URL into this WebView and may close
        // the dialog straight away.
        initData();
    }

    public void initData() {
        final WebSettings webSettings = webView.getSettings();
        // A text zoom of 100 keeps page text at its CSS size whatever the system font scale is.
        if (Build.VERSION.SDK_INT >= 14) {
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The assignment also sets the flag, so the chrome client knows to unblock images later in
        // the load.
        webSettings.setBlockNetworkImage(blockLoadingNetworkImage = true);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Picks a default zoom by screen density: DENSITY_HIGH, DENSITY_TV or DENSITY_XHIGH give
        // FAR, DENSITY_LOW gives CLOSE, and DENSITY_MEDIUM or any unlisted density gives MEDIUM.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM: {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }
            break;
            case DisplayMetrics.DENSITY_HIGH: {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
            break;
            case DisplayMetrics.DENSITY_TV: {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
            break;
            case DisplayMetrics.DENSITY_LOW: {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            }
            break;
            case DisplayMetrics.DENSITY_XHIGH: {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
            break;
            default:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebViewBaseChromeClient());

        // The bridge name must match the yhGameSpirit object that the scripts injected in
        // onPageFinished and isOpenAndroidInput call.
        webView.addJavascriptInterface(new JavaInterface(), "yhGameSpirit");

        HashMap<String, Object> info = ChannelManager.getInstance().getRole_info();
        url = ChannelManager.getInstance().getSvipUrl();
        // With no URL the dialog is dismissed and nothing below runs.
        if (TextUtils.isEmpty(url)) {
            closeDialog();
            return;
        }
        // Without role info the URL is loaded as given, with no query parameters.
        if (info != null) {
            // If any of uid, rid, rn or sid is missing, toString throws, the catch logs it, and
            // the bare URL is loaded; only the role name is URL-encoded.
            try {
                String param = "game_id=" + ChannelManager.getInstance().getGameID()
                        + "&app_id=" + ChannelManager.getInstance().getAppID()
                        + "&channel_id=" + ChannelManager.getInstance().getChannelID()
                        + "&user_id=" + info.get("uid").toString()
                        + "&game_role_id=" + info.get("rid").toString()
                        + "&game_role_name=" + URLEncoder.encode(info.get("rn").toString(), "UTF-8")
                        + "&server=" + info.get("sid").toString()
                        + "&sdk_v=" + ChannelManager.getInstance().getMySDKVersion();
                // The separator depends on an existing query: a URL ending in /svip gets
                // ?game_id=..., while one ending in /svip?a=1 gets &game_id=....
                url = url + (url.contains("?") ? "&" : "?") + param;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        webView.loadUrl(url);

        // The keyboard workaround is attached only when the activity is in portrait at load time.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AndroidBug5497Workaround.assistActivity(getActivity(), webView);
        }
        // The main looper runs the timeout on the UI thread, the same thread the WebView client
        // callbacks use.
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("访问超时");
                webViewClient.onReceivedError(webView, -1, "访问超时", webView.getUrl());
            }
        };
        // The timeout is removed by onProgressChanged above 60 or by onDestroy; otherwise the
        // dialog shows a failure toast and closes.
        handler.postDelayed(timeoutTask, 10000);

    }

    /**
     * Called with the text typed in WebInputFragmentManager when that dialog is destroyed.
     * JSONObject.quote makes it a quoted, escaped JavaScript string, so a double quote inside
     * cannot end the literal. setInputValue, defined by the injected script, then writes it into
     * the last clicked input.
     */
    @Override
    public void setInputText(String text) {
        super.setInputText(text);
        inputText = text;
        String javascript = "setInputValue(" + JSONObject.quote(inputText) + ");";
        webView.loadUrl("javascript:" + javascript);

        //修改H5輸入框的值
    }

    /**
     * Tracks load progress for the timeout and the image unblocking, and routes HTML file inputs
     * to showFile.
     */
    class WebViewBaseChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Passing 60 counts as a live page and cancels the timeout; progress 61 cancels it, 60
            // does not.
            if (newProgress > 60) {
                handler.removeCallbacks(timeoutTask);
            }

            // Images are unblocked once, the first time progress reaches 80, because the flag is
            // cleared here.
            if (newProgress >= 80 && blockLoadingNetworkImage) {
                blockLoadingNetworkImage = false;
                webView.getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            valueCallbackList = filePathCallback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
                    showFile(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    showFile("*/*");
                }
            }
            return true;
        }

        /**
         * These are not overrides of any shown method; they store the single-Uri callback that the
         * pre-Lollipop branches answer.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            valueCallback = uploadMsg;
            showFile(acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            valueCallback = uploadMsg;
            showFile(acceptType);
        }
    }

    /**
     * Below API 19 this uses ACTION_GET_CONTENT with the type; from 19 it picks from the external
     * image store with that type. In both cases the result comes back to onActivityResult under
     * INTENT_PHOTO.
     */
    public void showFile(String acceptType) {
        /*
         * 直接打开系统文件选择器的方法。
         * 存在文件类型过滤。
         */
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*";
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType(acceptType);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptType);
        }
        startActivityForResult(intent, INTENT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests return here, so their data never reaches the WebView
        // callbacks.
        if (requestCode != INTENT_PHOTO) {
            return;
        }

        // seleteH5File delivers a successful pick. Any other result answers the pending callback
        // with null, or below Lollipop with the returned data Uri, so the page's file input is not
        // left waiting.
        if (resultCode == Activity.RESULT_OK) {
            seleteH5File(data);
        } else {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(data != null ? data.getData() : null);
                    valueCallback = null;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (valueCallbackList != null) {
                    valueCallbackList.onReceiveValue(null);
                    valueCallbackList = null;
                }
            }
        }

    }

    public void seleteH5File(Intent data) {
        try {
            // Only the callback matching the platform level is answered; if it is missing, the
            // method logs and returns without clearing anything.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (valueCallback == null) {
                    Log.d("[GameSpiritFragmentManager] The fileChooserParams is null");
                    return;
                }
                // A null Intent throws here; the catch below logs it and the callbacks are still
                // cleared.
                Uri uri = data.getData();
                valueCallback.onReceiveValue(uri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (valueCallbackList == null) {
                    Log.d("[GameSpiritFragmentManager] The fileChooserParamsList is null");
                    return;
                }

                Uri uri = null;
                Uri[] uris = null;
                // The data string is used only when present; a null Intent gives null here and
                // skips the clip.
                String uriStr = data != null ? data.getDataString() : null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data != null) {
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        // The clip URIs reach the page unless a single data URI below replaces them.
                        uris = new Uri[clip.getItemCount()];
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            uris[i] = clip.getItemAt(i).getUri();
                        }
                    }
                }

                // With neither, the page gets null, as for a cancelled pick.
                if (uriStr != null) {
                    uri = Uri.parse(uriStr);
                    uris = new Uri[]{
                            uri
                    };
                }
                // A multi-select with no single data URI yields every clip item, e.g. three picked
                // images give a three-element array.
                valueCallbackList.onReceiveValue(uris);

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Clearing both here means a later picker result cannot reuse a callback this method has
        // already handled.
        valueCallback = null;
        valueCallbackList = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Injects the input-capture script after each page load and closes the dialog on load errors.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Runs after each finished page, so inputs on a newly loaded page get handlers too. Each
         * non-file input records its index in inputID and sends its current value to setInputID.
         * setInputValue then writes into that index and fires an input event so page listeners see
         * the change.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Must equal the bridge name registered in initData.
            String name = "yhGameSpirit";

            String script = new StringBuilder()
                    .append("javascript:")
                    .append("var inputList; var inputID; function getInputID() {")
                    .append("    inputList = document.getElementsByTagName('input');")
                    .append("   for (var i = 0; i < inputList.length; i++) {")
                    .append("       (function(i){")
                    .append("           if(inputList[i].type != 'file') {")
                    .append("               inputList[i].onclick = function () {")
                    .append("                   inputID = i;")
                    .append("                   ").append(name).append(".setInputID(inputList[i].value);")
                    .append("               }")
                    .append("           }")
                    .append("       })(i);")
                    .append("   }")
                    .append("}")
                    .append("function setInputValue(text) {")
                    .append("   inputList[inputID].value = text;")
                    .append("   inputList[inputID].dispatchEvent(new Event('input'));")
                    .append("}")
                    .append("getInputID();")
                    .toString();

            webView.loadUrl(script);
            super.onPageFinished(view, url);
        }

        /**
         * Also reached from the timeout with code -1, so real load errors and slow loads both show
         * the toast and close the dialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            MyCommon.showText(getActivity(), "加载失败");
            closeDialog();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Page script calls these methods on WebView's JavaScript bridge thread; isOpenAndroidInput
     * and closeDialog post their UI work to the main thread.
     */
    class JavaInterface {
        @JavascriptInterface
        public void setInputID(String value) {
            Log.d("[GameSpiritFragmentManager] Web input onClick");
            // The clicked input's current value becomes the starting text of the native input
            // dialog.
            inputText = value;
            final WebInputFragmentManager inputDialog = new WebInputFragmentManager();
            inputDialog.setViewType("gameSpirit");
            inputDialog.setEnableTouchCancel(true);
            inputDialog.disableBackPress(true);
            inputDialog.setShowEditText(true);
            // setHostDialog must come before show, because the input dialog reads the text in its
            // initView and sends its result back to this host when destroyed.
            inputDialog.setHostDialog(SvipFragmentManager.this, value);
            inputDialog.show(getActivity().getFragmentManager(), "gameSpirit");
        }

        @JavascriptInterface
        public void isOpenAndroidInput(boolean open) {
            //js传来是否在安卓原生上加载输入框

            if (open) {
                // This is the same script as in onPageFinished, so the call re-attaches handlers
                // to the inputs present now and redefines inputList and inputID.
                final String script = new StringBuilder()
                        .append("javascript:")
                        .append("var inputList; var inputID; function getInputID() {")
                        .append("    inputList = document.getElementsByTagName('input');")
                        .append("   for (var i = 0; i < inputList.length; i++) {")
                        .append("       (function(i){")
                        .append("           if(inputList[i].type != 'file') {")
                        .append("               inputList[i].onclick = function () {")
                        .append("                   inputID = i;")
                        .append("                   yhGameSpirit.setInputID(inputList[i].value);")
                        .append("               }")
                        .append("           }")
                        .append("       })(i);")
                        .append("   }")
                        .append("}")
                        .append("function setInputValue(text) {")
                        .append("   inputList[inputID].value = text;")
                        .append("   inputList[inputID].dispatchEvent(new Event('input'))")
                        .append("}")
                        .append("getInputID();")
                        .toString();
                // loadUrl is posted to the WebView's thread rather than run on the bridge thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }

        @JavascriptInterface
        public void copyText(String text) {
            //复制到剪切板
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only a non-null clipboard service receives the text and shows the success toast.
            if (clipboard != null) {
                clipboard.setText(text);
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            closeDialog();
        }
    }

    /**
     * Posting to the main looper lets the bridge thread, the timeout and initData all call this;
     * if posting throws, dismiss runs directly.
     */
    public void closeDialog() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            dismiss();
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which casts to 15.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A window closed before its page loaded leaves no timeout behind (none is set without a url).
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // Child views are removed before destroy, so the WebView itself is torn down last.
        webView.removeAllViews();
        webView.destroy();
    }
}
