/*
 * Runs an H5 purchase. pay builds a signed order request from the caller's parameter map plus
 * channel, device and user data, then posts it. The order callback then picks a launch path from
 * the response: a content-provider query when three provider fields are present, an ACTION_VIEW
 * intent when the URL starts with either of two known prefixes, and BuyWebViewActivity otherwise.
 * The flags awaitingResult and launchedExternal record that a launch happened. destroy2 then
 * reports the result held in BuyJSInterface.buyCode, or schedules OrderStatusChecker to ask the
 * server after two seconds. orderId is static and shared with OrderStatusChecker, so each pay call
 * overwrites it for every instance.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class H5Buy extends PayChannel {

    /**
     * Used only by H5WebClient, which destroys it once it hands a URL to another app.
     */
    private WebView webView;
    private Activity activity;
    /**
     * Reset at the start of each pay and filled from the response's bnOrderId. OrderStatusChecker
     * and buildResultJson read it through the class, so it always holds the latest order.
     */
    static String orderId = "";
    private static String payUrl;
    /**
     * Set when the flow goes to the provider query or the in-app web activity. launchedExternal is
     * set only after an ACTION_VIEW intent starts. destroy2 acts only while either flag is true,
     * and every result path clears both.
     */
    boolean awaitingResult = false;
    boolean launchedExternal = false;
    /**
     * Filled from the order response under Base64-encoded key names. The provider path runs only
     * when all three are non-empty.
     */
    private String providerTarget = "";
    private String providerSuffix = "";
    private String providerKey = "";
    String logTag = "CommonH5Buy";

    @Override
    public final void pay(final Activity activity, final HashMap<String, Object> payParam, final ICallback callback){
        super.pay(activity, payParam, callback);

        // Kept so that the order callback, destroy2, H5WebClient and OrderStatusChecker can report
        // back later.
        this.callback = callback;
        this.activity = activity;
        // Cleared so that failures reported before the response arrives carry an empty id rather
        // than the previous purchase's id.
        orderId = "";

        final OrderRequester orderRequester = OrderRequester.getInstance();
        int payType = JavaInterface.getType();
        ICallback orderCallback = new ICallback() {
            @Override
            public final void onFinished(int statusCode, JSONObject content) {
                Log.i(H5Buy.class.getSimpleName() + ", requestOrder, retCode: " + statusCode + ", data: " + content);

                // Only 38 starts a payment. A 241 is reported to the caller as 36. A 39 and any
                // other code are reported as 33, even though the data object built for them
                // carries 39.
                switch (statusCode) {
                    case 38:

                        payUrl = content.optString("url");
                        orderId = content.optString("bnOrderId");
                        providerTarget = content.optString(new String(Base64.decode("bWluaV9wcm9ncmFtX2lk", Base64.DEFAULT)));
                        providerSuffix = content.optString(new String(Base64.decode("dG9rZW5faWQ=", Base64.DEFAULT)));
                        providerKey = content.optString(new String(Base64.decode("d3hfYXBwX2lk",Base64.DEFAULT)));

                        // If any one of the three provider fields is empty, the flow falls back to
                        // the URL.
                        if (!TextUtils.isEmpty(providerTarget) && !TextUtils.isEmpty(providerSuffix) && !TextUtils.isEmpty(providerKey)) {
                            awaitingResult = true;
                            openProviderPay();
                        }else if (!TextUtils.isEmpty(payUrl)){
                            // A URL matching either prefix is opened in another app through
                            // startPay. Any other non-empty URL loads inside BuyWebViewActivity,
                            // and awaitingResult is set so that destroy2 checks the result later.
                            if(payUrl.startsWith(BuyManager.decodedValue)){
                                startPay(payUrl);
                            }else if (payUrl.startsWith(JavaInterface.getStartUrl())){
                                startPay(payUrl);
                            }else{
                                awaitingResult = true;
                                Intent intent = new Intent(activity, BuyWebViewActivity.class);
                                intent.putExtra("PARAM_URL", payUrl);
                                activity.startActivity(intent);
                            }
                        }else{
                            // A successful order response with no URL is still reported as failure
                            // 33.
                            JSONObject returnObject = MyCommon.jsonData("Url为空",orderId,33,logTag + ",requestOrder()");
                            H5Buy.this.callback.onFinished(33, returnObject);
                        }
                        break;
                    case 241:
                        JSONObject returnObject = MyCommon.jsonData("下单请求超时",orderId,36,logTag + ",requestOrder()");
                        H5Buy.this.callback.onFinished(36, returnObject);
                        break;
                    case 39:
                        returnObject = MyCommon.jsonData("创建订单失败",orderId,39,logTag + ",requestOrder()");
                        H5Buy.this.callback.onFinished(33, returnObject);
                        break;
                    default:
                        returnObject = MyCommon.jsonData("下单失败",orderId,39,logTag + ",requestOrder()");
                        H5Buy.this.callback.onFinished(33, returnObject);
                        break;
                }
            }
        };


        Log.i("IPay, requestOrder, params from web: " + payParam);
        String infoJson = HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo());

        HashMap<String, Object> requestParamHashMap = new HashMap<>();
        requestParamHashMap.put("gameId", ChannelManager.getInstance().getGameID());
        requestParamHashMap.put("channelId", ChannelManager.getInstance().getChannelID());
        requestParamHashMap.put("appId", ChannelManager.getInstance().getAppID());
        // The caller's snake_case keys are renamed to the server's camelCase names. A missing key
        // puts a null value, because HashMap.get returns null.
        requestParamHashMap.put("roleUid", payParam.get("role_id"));
        requestParamHashMap.put("roleName", payParam.get("role_name"));
        requestParamHashMap.put("serverId", payParam.get("server_id"));
        requestParamHashMap.put("payType", payType);
        requestParamHashMap.put("productId", payParam.get("product_id"));
        requestParamHashMap.put("productName", payParam.get("product_name"));
        requestParamHashMap.put("productCount", payParam.get("product_count"));
        requestParamHashMap.put("amount", payParam.get("amount"));
        requestParamHashMap.put("notifyUrl", payParam.get("notify_url"));
        requestParamHashMap.put("cpOrderId", payParam.get("cp_order_id"));
        requestParamHashMap.put("userId", UserInfo.getInstance().getUid());

        // The app info plus jh_channel is nested into the request as a single encoded string under
        // "channel".
        HashMap<String, Object> channelParamMap = StatisticsUploader.getAppInfo();
        channelParamMap.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());

        requestParamHashMap.put("channel", HttpParam.map2JsonURLEncodeString(channelParamMap));
        requestParamHashMap.put("info", infoJson);

        // Added only when canResolveViewIntent returns true for this activity. Otherwise the key
        // is absent rather than "N".
        if (OrderRequester.canResolveViewIntent(activity)) {
            requestParamHashMap.put("aliAppPay", "Y");     //是否支持使用支付宝app支付
        }

        // The sign is computed over every key put so far, so any field added to
        // requestParamHashMap after this line would not be covered by it.
        requestParamHashMap.put("sign", MyCommon.getSign(requestParamHashMap));
        // The sandbox value goes into the caller's payParam map, not the signed request. It falls
        // back to the integer 2 when the channel config value is empty.
        String sandBox = ChannelManager.getInstance().getChannelXml(activity, "YH_IS_SANDBOX");
        if(!TextUtils.isEmpty(sandBox)){
            payParam.put("sandbox", sandBox);
        }else{
            payParam.put("sandbox", 2);
        }
        // The HTTP result reaches orderCallback through OrderRequestCallback, which is also given
        // orderRequester and the activity.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, requestParamHashMap, new OrderRequestCallback(orderRequester, orderCallback, activity));

    }


    @Override
    public final void destroy2(){
        // Does nothing unless a launch was recorded. A buyCode of -1 means no result has been
        // reported, and then the order is checked on the server instead.
        if (this.awaitingResult || this.launchedExternal) {
            Log.d("IS Client Buy CallBack , BuyCode : " + BuyJSInterface.buyCode);
            // buyCode is reset to -1 and both flags are cleared before dispatch, so a second
            // destroy2 call does not report again. The codes map as 1 to success 32 with null
            // data, 2 to 33, 3 to 34, and anything else to 37.
            if(BuyJSInterface.buyCode != -1){
                int code = BuyJSInterface.buyCode;
                this.launchedExternal = false;
                this.awaitingResult = false;
                BuyJSInterface.buyCode = -1;
                switch (code) {
                    case 1:
                        Log.d("Client Buy CallBack , Buy Success");
                        this.callback.onFinished(32, null);
                        break;
                    case 2:
                        Log.d("Client Buy CallBack , Buy Fail");
                        JSONObject returnObject = MyCommon.jsonData("支付失败",orderId,33,this.logTag + ",buyCallBack()");
                        this.callback.onFinished(33, returnObject);
                        break;
                    case 3:
                        Log.d("Client Buy CallBack , Buy Cancel");
                        returnObject = MyCommon.jsonData("支付取消",orderId,34,this.logTag + ",buyCallBack()");
                        this.callback.onFinished(34, returnObject);
                        break;
                    default:
                        Log.d("Client Buy CallBack , Buy Unknown");
                        returnObject = MyCommon.jsonData("支付结果未知",orderId,37,this.logTag + ",buyCallBack()");
                        this.callback.onFinished(37, returnObject);
                        break;
                }

            }else{
                // Waits 2 * 1000 = 2000 ms on the main looper. Both flags stay set until
                // OrderStatusChecker gets its response and clears them.
                new Handler(Looper.getMainLooper()).postDelayed(new OrderStatusChecker(this), 2 * 1000);
            }
        }

    }

    /**
     * Builds msg plus yh_order_id from the static orderId. If a put throws, the exception is
     * swallowed and a partial object is returned.
     */
    private static JSONObject buildResultJson(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("yh_order_id", H5Buy.orderId);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Uses the same code-to-status mapping as the buyCode branch of destroy2, and clears the state
     * first in the same way.
     */
    private void buyCallBack(int code) {
        this.launchedExternal = false;
        this.awaitingResult = false;
        BuyJSInterface.buyCode = -1;
        switch (code) {
            case 1:
                Log.d("Client Buy CallBack , Buy Success");
                this.callback.onFinished(32, null);
                break;
            case 2:
                Log.d("Client Buy CallBack , Buy Fail");
                JSONObject returnObject = MyCommon.jsonData("支付失败",orderId,33,this.logTag + ",buyCallBack()");
                this.callback.onFinished(33, returnObject);
                break;
            case 3:
                Log.d("Client Buy CallBack , Buy Cancel");
                returnObject = MyCommon.jsonData("支付取消",orderId,34,this.logTag + ",buyCallBack()");
                this.callback.onFinished(34, returnObject);
                break;
            default:
                Log.d("Client Buy CallBack , Buy Unknown");
                returnObject = MyCommon.jsonData("支付结果未知",orderId,37,this.logTag + ",buyCallBack()");
                this.callback.onFinished(37, returnObject);
                break;
        }
    }

    private void checkingOrder() {
        new Handler(Looper.getMainLooper()).postDelayed(new OrderStatusChecker(this), 2 * 1000);
    }

    /**
     * launchedExternal is set only after startActivity returns. If no app can open the URL, the
     * exception path reports 33 and the flag stays false, so destroy2 later does nothing.
     */
    private void startPay(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.activity.startActivity(intent);
            this.launchedExternal = true;
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject returnObject = MyCommon.jsonData("打开微信App失败",orderId,33,this.logTag + ",startPay()");
            this.callback.onFinished(33, returnObject);
        }
    }

    // Queries a content provider with the values returned by the order request
    private void openProviderPay() {
        try {
            ContentResolver resolver = this.activity.getContentResolver();
            // The provider URI and the selection prefix below are decoded from Base64 at run time.
            String uriString = new String(Base64.decode("Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=",Base64.DEFAULT));
            Uri uri = Uri.parse(uriString);
            String selectionValue = new String(Base64.decode("cGFnZXMvcGF5bWVudC9yZXN1bHQ/dG9rZW5pZD0=",Base64.DEFAULT)) + providerSuffix + "&isBack=1";
            // Passed as selectionArgs in the order providerKey, providerTarget, the path built
            // with providerSuffix and "&isBack=1", then "0". The projection, selection and sort
            // order are all null.
            String[] args = {providerKey, providerTarget, selectionValue, "0"};
            // No rows are read, and a non-null cursor is closed at once.
            Cursor cursor = resolver.query(uri, null, null, args, null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Failures are only logged and no callback is made here, so the caller hears back only
            // through destroy2 or OrderStatusChecker.
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Applies the same two prefix rules as pay to each page that starts loading, handing matching
     * URLs to another app.
     */
    final class H5WebClient extends WebViewClient {
        private H5Buy owner;

        private H5WebClient() {
            // Captures the enclosing H5Buy so that the callbacks can reach its activity, flags and
            // callback.
            this.owner = H5Buy.this;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            // After the external app starts, launchedExternal is set and the WebView is destroyed.
            // A launch failure reports 33 and leaves the WebView alive.
            if(url.startsWith(BuyManager.decodedValue)){
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    this.owner.activity.startActivity(intent);
                    this.owner.launchedExternal = true;
                    owner.webView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONObject returnObject = MyCommon.jsonData("打开微信App失败",orderId,33,this.owner.logTag + ",onPageStarted()");
                    this.owner.callback.onFinished(33, returnObject);
                }
            }else if (url.startsWith(JavaInterface.getStartUrl())){
                // The WebView is destroyed whether or not startPay managed to open the URL.
                owner.startPay(url);
                owner.webView.destroy();
            }
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

            // Any load error reported through this callback ends the purchase with status 33.
            JSONObject returnObject = MyCommon.jsonData("加载失败",orderId,33,this.owner.logTag + ",onReceivedError()");
            this.owner.callback.onFinished(33, returnObject);
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on every SSL error. No result is reported from here.
            handler.cancel();
        }
    }
}
