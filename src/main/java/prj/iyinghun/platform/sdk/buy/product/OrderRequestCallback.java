/*
 * Handles the HTTP result of an order request and turns it into an ICallback result code for the
 * waiting caller. A reply whose ret is 0 has its content object passed on, after any bnOrderId in
 * it is saved into the shared order info under yh_order_id. Any other reply, or a reply that
 * cannot be parsed, becomes a server-error result, and a transport failure also shows a toast with
 * the status code on the given activity.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.widget.Toast;

import com.jaltano.sdk.platform.BN_Constants;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * 描述: 下单请求(/pay/request)的回调
 */
final class OrderRequestCallback implements OkHttpInterface.CallBack {
    private final PayChannel.OrderRequester owner;
    private final ICallback callback;
    private final Activity activity;

    OrderRequestCallback(PayChannel.OrderRequester orderRequester, ICallback callback, Activity activity) {
        this.owner = orderRequester;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onSuccess(int code, Call call,
                          Response response, String value) {
        Log.i("requestOrder, server response: " + value);
        try {

            JSONObject replyJObject = new JSONObject(value);
            // A missing ret defaults to 1, so a reply without it counts as a failure. Example:
            // {"ret":0,"content":{...}} succeeds, while {"msg":"x"} goes to the else branch.
            int resultCode = replyJObject.optInt("ret", 1);
            if (resultCode == 0) {
                // 服务器返回生成的订单信息
                JSONObject contentJson = replyJObject.optJSONObject("content");
                if (contentJson.has("bnOrderId")) {
                    YH_Common.getInstance().getOrderInfo().put("yh_order_id", contentJson.optString("bnOrderId"));//下单后保存后台订单ID，用于和渠道订单ID区分
                }
                // Result codes: 38 means the order was created, 39 means the
                // server rejected it or the reply could not be parsed, and 241
                // means the connection or HTTP status failed.
                callback.onFinished(38, contentJson); //订单生成
            } else {
                //请求订单失败，返回错误消息
                JSONObject data = new JSONObject();
                // getString throws when msg is absent; the catch then reports 39 with null data
                // instead of a msg object.
                data.put("msg", replyJObject.getString("msg"));
                callback.onFinished(39, data); //服务器异常
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished(39, null); //服务器异常
        }
    }

    @Override
    public void onFailure(int code, Call call,
                          String message) {
        //连接错误或http状态异常
        Log.e("connect to server fail, msg : " + message);
        callback.onFinished(BN_Constants.NET_WORK_REQUEST_FAIL, null);
        Toast.makeText(activity, "状态码:" + code + "\n信息:" + message, Toast.LENGTH_SHORT).show();
    }
}
