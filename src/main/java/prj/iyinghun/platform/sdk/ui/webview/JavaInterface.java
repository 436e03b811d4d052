/*
 * Exposes SDK data and payment actions to web pages as a JavaScript bridge. Pages read pay
 * parameters, pay info and channel identifiers through getters, and trigger actions that go to two
 * listeners: navigation calls go to a BuyQuitListener set per instance, and payment calls go to a
 * WebPayCallback held in a static field. The pay calls also record the type, type name and start
 * URL in static fields, which the static getters return later. Both listeners must be set before
 * the page calls a method that uses them.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class JavaInterface {

    private String payInfo;
    /**
     * Static, so the value set by setPayParams is shared by every bridge instance; payInfo, by
     * contrast, belongs to one instance.
     */
    private static String payParams;

    @JavascriptInterface
    public  String getPayParams(){
        return payParams;
    }


    public static  void setPayParams(String params){
        payParams = params;
    }

    public void setPayInfo(String payInfo){
        this.payInfo = payInfo;
    }

    @JavascriptInterface
    public String getPayInfo() {
        return payInfo;
    }

    public interface WebNavigationListener {

        void onBack();

        void onLastPageBack();

        void onBackToGame();

        void onQuit2();
    }

    @JavascriptInterface
    public void backPress() {
        quitCallback.close();
    }

    /**
     * Used by backPress, onQuit, back2LastPage and back2Game; backPress and onQuit both end in
     * close.
     */
    private BuyJSInterface.BuyQuitListener quitCallback;

    public void setQuitInterface(BuyJSInterface.BuyQuitListener listener) {
        this.quitCallback = listener;
    }

    @JavascriptInterface
    public void onQuit() {
        quitCallback.close();
    }

    @JavascriptInterface
    public void back2LastPage() {
        quitCallback.backToLastPage();
    }

    @JavascriptInterface
    public String getAppID() {
        Log.i("JavaInterface, getAppID");
        return ChannelManager.getInstance().getAppID();
    }

    @JavascriptInterface
    public String getGameID() {
        Log.i("JavaInterface, getGameID");
        return ChannelManager.getInstance().getGameID();
    }
    @JavascriptInterface
    public String getChannelID() {
        Log.i("JavaInterface, getChannelID");
        return ChannelManager.getInstance().getChannelID();
    }

    @JavascriptInterface
    public String getPaySign() {
        Log.i("JavaInterface, getPaySign");
        return ChannelManager.getInstance().getPaySign();
    }


    public interface WebPayCallback {

        /**
         * 退出支付
         */
        void onPayQuit();

        void notifyPayResult(int resultCode);

        void startPay(int type, String payParams);
    }

    private static String bridgeName = "android";

    /**
     * Static, so calling setWebPayInterface on any instance replaces the callback for all of them.
     */
    private static WebPayCallback payCallback;

    public void setWebPayInterface(WebPayCallback callback) {
        payCallback = callback;
    }

    /**
     * 退出支付
     */
    @JavascriptInterface
    public void showPayQuitDialog() {
        Log.i("webview call showPayQuitDialog");
        payCallback.onPayQuit();
    }

    @JavascriptInterface
    public void back2Game() {
        quitCallback.backToGame();
    }

    /**
     * 支付回调
     */
    @JavascriptInterface
    public void onPayResult(int resultCode) {
        payCallback.notifyPayResult(resultCode);

    }

    /**
     * Written by the pay calls from the page and read by the static getters; each keeps its last
     * value until it is overwritten.
     */
    private static int payType;
    private static int action;
    private static String payTypeName = "";
    private static String startUrl = "";

    // 调用支付
    @JavascriptInterface
    public void invokePay(int type, String jsonParams) {
        Log.i(getClass().getSimpleName() + ", webview call invokePay( type: "+type+", params: "+ jsonParams +")");
        // Only the type is recorded here; payTypeName and startUrl keep whatever an earlier
        // requestPayOrder call stored.
        payType = type;
        payCallback.startPay(type, jsonParams);
    }

    @JavascriptInterface
    public void requestPayOrder(int type, String params,String pType) {
        Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: "+type+",params: "+params+",payType: "+pType+",action: "+action+")");
        payType = type;
        payTypeName = pType;
        payCallback.startPay(type, params);
    }

    @JavascriptInterface
    public void requestPayOrder2(int type, String params,String pType,String url) {
        Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: "+type+",params: "+params+",payType: "+pType+",action: "+action+")");
        payType = type;
        payTypeName = pType;
        // Works like requestPayOrder, but also stores the URL the page passed, for getStartUrl.
        startUrl = url;
        payCallback.startPay(type, params);
    }

    /**
     * Not exposed to JavaScript; any exception from dismissing the loading view is only printed.
     */
    public void closeDialog() {
        try {
            WebViewActivity.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openWebUrl(String url) {
        // Opens the URL in a new WebViewActivity, started from the context that WebViewActivity
        // keeps.
        Intent intent = new Intent(WebViewActivity.getAppContext(), WebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        WebViewActivity.getAppContext().startActivity(intent);
    }

    @JavascriptInterface
    public void openWebUrl2(String url){
        // Works like openWebUrl, but opens BuyWebViewActivity, which reads the URL from the same
        // PARAM_URL extra.
        Intent intent = new Intent(WebViewActivity.getAppContext(), BuyWebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        WebViewActivity.getAppContext().startActivity(intent);
    }

    @JavascriptInterface
    public void openUrl(String shareUrl) {
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse(shareUrl);
        intent.setData(content_url);

        WebViewActivity.getAppContext().startActivity(intent);
    }

    @JavascriptInterface
    public void startOpenUrl(String arg){
        try {
            // Expects a JSON object with a shareUrl key; malformed JSON, a missing key or a failed
            // start is caught and only printed.
            JSONObject json = new JSONObject(arg);
            String shareUrl = json.get("shareUrl").toString();

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");

            Uri content_url = Uri.parse(shareUrl);
            intent.setData(content_url);
            WebViewActivity.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static int getType() {
        return payType;
    }

    public static void setType(int type){
        payType = type;
    }

    public static String getPayType(){
        // A null or empty name is replaced by the literal string "null" and written back, so later
        // calls also return "null" until a pay call stores a new name.
        if (TextUtils.isEmpty(payTypeName)) {
            payTypeName = "null";
        }
        return payTypeName;
    }

    public static int getAction(){
        return action;
    }

    public static String getStartUrl(){
        // Follows the same rule as getPayType: an empty start URL is stored and returned as the
        // string "null".
        if (TextUtils.isEmpty(startUrl)) {
            startUrl = "null";
        }
        return startUrl;
    }
}
