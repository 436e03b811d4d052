/*
 * Shows a web page as a full-size dialog inside the game and connects that page to native
 * features. On first view creation it builds a transparent WebView in code and configures it. It
 * then loads the configured page URL with game, channel, user and role values appended, and starts
 * a ten-second timeout that closes the dialog unless loading passes 60% first. After each page
 * load, injected script sends input-field clicks to the native `yhGameSpirit` bridge, and text
 * typed natively is written back through `setInputText`. The bridge also lets the page copy text,
 * close the dialog or open further web dialogs. File inputs are served through a picker activity
 * whose result is handed back to the pending WebView callback.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import java.net.URLEncoder;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * The layout is built in code rather than from a resource, and `onClick` handles no view ids.
 */
public class GameSpiritFragmentManager extends BaseDialog implements View.OnClickListener{
    private View rootView;
    private FrameLayout frameLayout;
    private RelativeLayout layout_fragment;
    private WebView webView;
    private double size = 0.9;
    private int width;
    private int height;
    /**
     * Runs on the main looper; it is created only after a non-empty URL has been loaded, so it
     * stays null when the dialog closes early.
     */
    private Handler handler;
    /**
     * Fires the error path of `webViewClient` if loading has not passed 60% within ten seconds.
     */
    private Runnable timeoutTask;
    /**
     * Kept as a field so the timeout task can call its `onReceivedError` directly.
     */
    private MyWebViewClient webViewClient;
    /**
     * True while network images are blocked to speed up the first load; it is cleared once, at 80%
     * progress.
     */
    private boolean blockLoadingNetworkImage = false;
    private ValueCallback<Uri> valueCallback;                       //供5.0以下版本使用
    private ValueCallback<Uri[]> valueCallbackList;                 //供5.0及以上版本使用
    /**
     * Request code shared by `showFile` and `onActivityResult` to recognise the picker's result.
     */
    private final int INTENT_PHOTO = 1001;
    private String inputID = "";    //input 的 ID
    /**
     * Holds the page address after the query string has been appended.
     */
    private String url;
    /**
     * Last input value, either sent by the page when a field is clicked or pushed back by
     * `setInputText`.
     */
    private String inputText = "";

    @Override
    protected int getLayoutResId() {
        // Returning 0 means no layout resource is used, because `onCreateView` creates the view
        // itself.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is created once and reused, so a second call does not rebuild the WebView
        // or reload the page.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }

        return rootView;
    }

    public void initView() {
        frameLayout = (FrameLayout) rootView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);

        webView = new WebView(getActivity());
        width = ScreenUtils.getScreenWidth(getActivity());
        height = ScreenUtils.getScreenHeight(getActivity());

        width = WebView.LayoutParams.MATCH_PARENT;
        height = WebView.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        webView.setLayoutParams(params);

        //不填默认为白色
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The WebView must be attached before `initData` configures it and starts loading.
        frameLayout.addView(webView);
        initData();
    }

    public void initData() {
        WebSettings settings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed 100% text zoom keeps the system font-size setting from scaling page text;
            // older devices fall back to the normal text size.
            settings.setTextZoom(100);
        }else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);

        settings.setSupportZoom(true);

        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setDefaultTextEncodingName("utf-8");


        CookieManager.getInstance().setAcceptCookie(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images stay blocked until the progress callback lifts the block, and the flag records
        // that this is pending.
        settings.setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;

        //根据屏幕分辨率设置网页的缩放比例
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // HIGH, XHIGH and TV densities map to FAR, LOW maps to CLOSE, and MEDIUM and any other
        // density map to MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }


        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebViewBaseChromeClient());
        // The page calls the methods of `JavaInterface` through this name; the injected script
        // depends on it as well.
        webView.addJavascriptInterface(new JavaInterface(), "yhGameSpirit");

        url = ChannelManager.getInstance().getGameSpiritUrl();
        // Without a URL there is nothing to show, so the dialog is dismissed and no timeout is
        // scheduled.
        if (TextUtils.isEmpty(url)) {
            closeDialog();
            return;
        }

            try {
                // The role map is turned into a JSON string and parsed, and each `optString`
                // yields an empty string for a missing key rather than failing.
                JSONObject roleInfo = new JSONObject(MyCommon.mapJsonString(ChannelManager.getInstance().getRole_info()));

                // 设置请求参数
                String param= "s_game_id=" + ChannelManager.getInstance().getGameID()
                        + "&s_app_id=" + ChannelManager.getInstance().getAppID()
                        + "&s_channel_id=" + ChannelManager.getInstance().getChannelID()
                        + "&role_id=" + roleInfo.optString("rid")
                        + "&user_id=" + UserInfo.getInstance().getUid()
                        + "&service_id=" + roleInfo.optString("sid")
                        + "&role_name=" + URLEncoder.encode(roleInfo.optString("rn"), "UTF-8")
                        + "&vip=" + roleInfo.optString("vl")
                        + "&role_rank=" + roleInfo.optString("rl")
                        + "&sdk_v=" + ChannelManager.getInstance().getMySDKVersion();

                // The separator depends on whether a query string already exists. For example,
                // `page` becomes `page?s_game_id=…`, while `page?a=1` becomes
                // `page?a=1&s_game_id=…`.
                url = url + (url.contains("?") ? "&" : "?") + param;



            } catch (Exception e) {
                // If building the parameters fails, `url` stays as read from the channel manager
                // and is loaded without them.
                e.printStackTrace();

            }

        // Only role names are URL-encoded here; all other values are appended as they are.
        webView.loadUrl(url);

        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("[GameSpiritFragmentManager] 访问超时");
                // The timeout reuses the normal error path, passing code -1, so it shows the same
                // failure toast and closes the dialog.
                webViewClient.onReceivedError(webView, -1, "访问超时", webView.getUrl());
            }
        };

        // The delay is 10000 ms; `onProgressChanged` removes the task once progress exceeds 60.
        handler.postDelayed(timeoutTask, 10000);
    }

    //游戏里返回输入框内容
    @Override
    public void setInputText(String text) {
        super.setInputText(text);
        this.inputText = text;
        // 作为 JS 字符串字面量转义后再拼接
        String js = "setInputValue(" + JSONObject.quote(this.inputText) + ");";
        // The call only works after the injected page script has defined `setInputValue` and
        // recorded which input was clicked.
        webView.loadUrl("javascript:" + js);
    }

    /**
     * Provides the WebView hooks for page completion, load errors and certificate errors.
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

        @Override
        public void onPageFinished(WebView view, String url) {
            // The script collects all `input` elements and gives each non-file input a click
            // handler. That handler stores its index and passes its value to the bridge's
            // `setInputID`. `setInputValue` writes text into the stored input and fires an `input`
            // event so page bindings notice the change. The body click handler rebinds inputs that
            // have no handler, such as ones added after load, and then re-sends the click.
            String js = "javascript:"
                    + "var inputList; var inputID; function getInputID() {" +
                    "    inputList = document.getElementsByTagName('input');" +
                    "   for (var i = 0; i < inputList.length; i++) {" +
                    "       (function(i){" +
                    "           if(inputList[i].type != 'file') {" +
                    "               inputList[i].onclick = function () {" +
                    "                   inputID = i;" +
                    "                   yhGameSpirit.setInputID(inputList[i].value);" +
                    "               }" +
                    "           }" +
                    "       })(i);" +
                    "   }" +
                    "}function setInputValue(text) {" +
                    "   inputList[inputID].value = text;" +
                    "   inputList[inputID].dispatchEvent(new Event('input'));" +
                    "}getInputID();" +
                    "document.body.onclick = function(e) {" +
                    "   if(e.target.nodeName.toLowerCase() == 'input') {" +
                    "       for (var i = 0; i < inputList.length; i++) {" +
                    "           if(e.target.onclick == null) {" +
                    "               getInputID();" +
                    "               e.target.dispatchEvent(new Event('click'));" +
                    "               console.log('按钮没有点击事件(添加)');" +
                    "           }" +
                    "       }" +
                    "   }" +
                    "}";


            // Loading a `javascript:` URL runs the script inside the current page instead of
            // navigating away.
            webView.loadUrl(js);

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error, including the synthetic timeout, shows a toast and closes
            // the whole dialog.
            MyCommon.showText(getActivity(), "加载失败");
            closeDialog();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled instead of proceeding.
            handler.cancel();
        }
    }

    class WebViewBaseChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Example: progress 70 removes the timeout while images stay blocked. Progress 85 then
            // unblocks them, and the flag stops this from repeating on later updates.
            if (newProgress > 60) {
                handler.removeCallbacks(timeoutTask);
            }

            if (newProgress >= 80 && blockLoadingNetworkImage) {
                blockLoadingNetworkImage = false;
                webView.getSettings().setBlockNetworkImage(false);
            }
        }

        /**
         * Both `openFileChooser` overloads store the single-URI callback used before API 21 and
         * open the picker with the requested type; the capture argument is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            valueCallback = filePathCallback;
            showFile(acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            valueCallback = filePathCallback;
            showFile(acceptType);
        }

        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            valueCallbackList = filePathCallback;
            if (Build.VERSION.SDK_INT >= 21) {
                // Only the first accept type is used to filter the picker; with no types, all
                // files are allowed.
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
                    showFile(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    showFile("*/*");          //打开所有类型文件
                }
            }

            return true;
        }
    }

    public void showFile(String acceptType) {
        // An empty type from the page is widened to all types.
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*";
        }
        Intent intent = new Intent();
        //Build.VERSION_CODES.KITKAT，4.4系统是19
        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19 a generic content request filtered by type is used; from API 19 the
            // picker is aimed at the external image store.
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
        // Check that the response is a good one
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode == INTENT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                seleteH5File(data);
            } else {
                //重置
                if (Build.VERSION.SDK_INT < 21 && valueCallback != null) {
                    valueCallback.onReceiveValue(data == null ? null : data.getData());
                    valueCallback = null;
                } else if (Build.VERSION.SDK_INT >= 21 && valueCallbackList != null) {      //5.0及以上
                    valueCallbackList.onReceiveValue(null);
                    valueCallbackList = null;
                }

            }

        }
    }



    /**
     * Delivers the picked file to whichever callback matches the API level. Below 21 it passes a
     * single URI; from 21 it passes an array.
     */
    public void seleteH5File(Intent intent) {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                if (valueCallback == null) {
                    Log.d("[GameSpiritFragmentManager] The fileChooserParams is null");
                    return;
                }
                Uri result = intent.getData();
                valueCallback.onReceiveValue(result);
            } else {
                if (valueCallbackList == null) {
                    Log.d("[GameSpiritFragmentManager] The fileChooserParamsList is null");
                    return;
                }
                String dataString = intent != null ? intent.getDataString() : null;
                Uri[] uris = null;
                // Multiple selections arrive as clip data, giving an array of one URI per item.
                if (Build.VERSION.SDK_INT >= 16 && intent != null) {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uris[i] = clipData.getItemAt(i).getUri();
                        }

                    }
                }

                // A data string takes priority: if present, the clip-data array is replaced by a
                // one-element array. For example, a single pick returns `[uri]`, while three clip
                // items with no data string return three URIs.
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
                valueCallbackList.onReceiveValue(uris);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks are cleared after delivery, or after an exception is caught, so a later
        // chooser request starts fresh.
        valueCallback = null;
        valueCallbackList = null;
    }

    /**
     * These methods are called from the page's script on a WebView thread, which is why WebView
     * calls are posted to the UI thread and dismissal goes through `closeDialog`.
     */
    class JavaInterface {
        //复制
        @JavascriptInterface
        public void copyText(String value) {
            // Copies the page-supplied text and shows a toast only when the clipboard service is
            // available.
            ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                manager.setText(value);
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void setInputID(String text) {
            Log.d("[GameSpiritFragmentManager] Web input onClick");

            // Called by the injected click handler with the field's current value, which becomes
            // the starting text for the native input dialog.
            inputText = text;

            WebInputFragmentManager manager = new WebInputFragmentManager();
            manager.setViewType("gameSpirit");
            manager.setEnableTouchCancel(true);
            manager.disableBackPress(true);
            manager.setShowEditText(true);
            // The input dialog is given this dialog and the current value as its host.
            manager.setHostDialog(GameSpiritFragmentManager.this, text);
            manager.show(getActivity().getFragmentManager(), "gameSpirit");

        }

        @JavascriptInterface
        public void isOpenAndroidInput(boolean isAndroid) {
            if (isAndroid) {
                // Re-injects the input-binding script on request, without the body click handler
                // that the page-finished script adds.
                String js = "javascript:"
                        + "var inputList; var inputID; function getInputID() {" +
                        "    inputList = document.getElementsByTagName('input');" +
                        "   for (var i = 0; i < inputList.length; i++) {" +
                        "       (function(i){" +
                        "           if(inputList[i].type != 'file') {" +
                        "               inputList[i].onclick = function () {" +
                        "                   inputID = i;" +
                        "                   yhGameSpirit.setInputID(inputList[i].value);" +
                        "               }" +
                        "           }" +
                        "       })(i);" +
                        "   }" +
                        "}function setInputValue(text) {" +
                        "   inputList[inputID].value = text;" +
                        "   inputList[inputID].dispatchEvent(new Event('input'))" +
                        "}getInputID();";
                // `loadUrl` must run on the WebView's thread, so the call is posted rather than
                // made from the bridge thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(js);
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            // Lets the page close the dialog, going through `closeDialog` so that `dismiss` runs
            // on the main thread.
            closeDialog();
        }

        @JavascriptInterface
        public void showForum(String bbsUrl) {
            // Opens the given forum page in a full-screen, portrait, white dialog with the bar
            // shown.
            if (TextUtils.isEmpty(bbsUrl)) {
                Log.d("[GameSpiritFragmentManager] showForum Fail , url is null");
                return;
            }

            try {
                // The token and uid are appended with the same `?`/`&` rule as the main URL. If
                // this throws, the forum page opens without them.
                String token = "bnsdk_token=" + UserInfo.getInstance().getToken();
                token +="&bn_account=" + UserInfo.getInstance().getUid();
                bbsUrl = bbsUrl + (bbsUrl.contains("?") ? "&" : "?") + token;
            } catch (Exception e) {
               ThrowableExtension.printStackTrace(e);
            }

            // 日志中隐去 token
            Log.d("[GameSpiritFragmentManager] bbsUrl : " + bbsUrl.replaceAll("bnsdk_token=[^&]*", "bnsdk_token=***"));
            // The replace masks everything after `bnsdk_token=` up to the next `&` in the log
            // line, so `bnsdk_token=abc&bn_account=7` is logged as `bnsdk_token=***&bn_account=7`.
            Bundle bundle = new Bundle();
            bundle.putString("url", bbsUrl);
            bundle.putBoolean("isLandscape", false);
            bundle.putBoolean("isShowBar", true);
            BbsFragmentManager manager = new BbsFragmentManager();
            manager.setViewType("bbs");
            manager.disableBackPress(true);
            manager.setFullScreen(true);
            manager.setBundleInfo(bundle);
            manager.setDialogBackgroundColor(Color.WHITE);
            manager.show(getFragmentManager(), "gameSpirit");
        }

        @JavascriptInterface
        public void showWebView(String url, boolean isLandscape, boolean isShowBar) {
            // Opens any page the script names in a full-screen dialog, with orientation and bar
            // chosen by the caller.
            if (TextUtils.isEmpty(url)) {
                Log.d("[GameSpiritFragmentManager] showWebView Fail , url is null");
                return;
            }
            Log.d("[GameSpiritFragmentManager] showWebView url : " + url);
           try {
               // This parameter set uses different names from the main page and also carries the
               // user token and the server name. Only role and server names are URL-encoded.
               JSONObject roleInfo = new JSONObject(MyCommon.mapJsonString(ChannelManager.getInstance().getRole_info()));

                // 设置请求参数
                String param= "s_game_id=" + ChannelManager.getInstance().getGameID()
                        + "&s_app_id=" + ChannelManager.getInstance().getAppID()
                        + "&s_channel_id=" + ChannelManager.getInstance().getChannelID()
                        + "&s_uid=" + UserInfo.getInstance().getUid()
                        + "&s_token=" + UserInfo.getInstance().getToken()

                        + "&s_rid=" + roleInfo.optString("rid")
                        + "&s_rn=" + URLEncoder.encode(roleInfo.optString("rn"), "UTF-8")
                        + "&s_rl=" + roleInfo.optString("rl")

                        + "&s_sid=" + roleInfo.optString("sid")
                        + "&s_sn=" + URLEncoder.encode(roleInfo.optString("sn"), "UTF-8")

                        + "&s_vip=" + roleInfo.optString("vl")

                        + "&sdk_v=" + ChannelManager.getInstance().getMySDKVersion();

                // On a parsing failure the URL is opened without these parameters.
                url = url + (url.contains("?") ? "&" : "?") + param;
           } catch (Exception e) {
               ThrowableExtension.printStackTrace(e);
            }

            // The bundle carries the address and display flags that `BbsFragmentManager` reads.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isLandscape", isLandscape);
            bundle.putBoolean("isShowBar", isShowBar);
            BbsFragmentManager manager = new BbsFragmentManager();
            manager.setViewType("view");
            manager.disableBackPress(true);
            manager.setFullScreen(true);
            manager.setBundleInfo(bundle);
            manager.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
            manager.show(getFragmentManager(), "gameSpirit");




        }

    }

    public void closeDialog() {
        try {
            // Dismissal is posted to the main looper because callers include bridge methods
            // running off the UI thread; if posting throws, `dismiss` is called directly.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }

    }

    public int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel for positive values. For example, at density 1.5, 15 dp
        // gives 22.5 + 0.5 = 23 px, and at density 2.0, 10 dp gives 20 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面未加载完就关闭时, 取消超时 (没有 url 时未设)
        if (handler != null) {
            // Removing the timeout keeps it from calling the error path on a destroyed WebView.
            handler.removeCallbacks(timeoutTask);
        }
        // Child views are removed before `destroy` releases the WebView.
        webView.removeAllViews();
        webView.destroy();
    }

}
