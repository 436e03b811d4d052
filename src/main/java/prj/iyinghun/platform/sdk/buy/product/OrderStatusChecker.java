/*
 * Checks the order status once for H5Buy's current order and reports the outcome through the
 * owner's callback. run posts the static orderId with the game, channel and app ids and a sign.
 * When the response has ret 0, a status above 1 is reported as success 32 and any other status as
 * 37. A non-zero ret, a parse error or a network failure also reports 37. Each path clears both
 * owner flags, so a later destroy2 does nothing until the next launch.
 */
package prj.iyinghun.platform.sdk.buy.product;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

final class OrderStatusChecker implements Runnable {
    /**
     * Used for its callback and logTag, and to clear its launch flags when the check finishes.
     */
    final H5Buy owner;

    OrderStatusChecker(H5Buy h5Buy) {
        this.owner = h5Buy;
    }


    @Override
    public final void run() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("orderId", H5Buy.orderId);
        param.put("gameId", ChannelManager.getInstance().getGameID());
        param.put("channelId", ChannelManager.getInstance().getChannelID());
        param.put("appId", ChannelManager.getInstance().getAppID());
        // The sign covers the four keys put before it. It must stay the last entry, or a later key
        // would fall outside the signature.
        param.put("sign", MyCommon.getSign(param));


        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_STATUS, param, new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int statusCode, Call call, Response response, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing ret defaults to 1, so a body without ret takes the error branch
                    // and reports 37.
                    int ret = json.optInt("ret", 1);
                    if (ret == 0) {
                        JSONObject content = json.optJSONObject("content");
                        // If content is absent, optInt throws on null and the catch reports 37.
                        // For example, status 2 gives 32, while status 0 or 1 gives 37.
                        int status = content.optInt("status");

                        if (status > 1) {
                            JSONObject returnObject = MyCommon.jsonMsg("支付成功");
                            OrderStatusChecker.this.owner.callback.onFinished(32, returnObject);
                        } else {
                            JSONObject returnObject = MyCommon.jsonData("支付关闭,结果以游戏币到账为准",H5Buy.orderId,37,OrderStatusChecker.this.owner.logTag + ",checkingOrder()");
                            OrderStatusChecker.this.owner.callback.onFinished(37, returnObject);
                        }
                    } else {
                        JSONObject returnObject = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准",H5Buy.orderId,37,OrderStatusChecker.this.owner.logTag + ",checkingOrder()");
                        OrderStatusChecker.this.owner.callback.onFinished(37, returnObject);
                    }
                    // The flags are cleared only after the callback has run.
                    OrderStatusChecker.this.owner.launchedExternal = false;
                    OrderStatusChecker.this.owner.awaitingResult = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    OrderStatusChecker.this.owner.launchedExternal = false;
                    OrderStatusChecker.this.owner.awaitingResult = false;

                    JSONObject returnObject = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准",H5Buy.orderId,37,OrderStatusChecker.this.owner.logTag + ",checkingOrder()");
                    OrderStatusChecker.this.owner.callback.onFinished(37, returnObject);
                }
            }
            @Override
            public final void onFailure(int statusCode, Call call, String message) {
                // Any network failure is reported as 37 with a message, without retrying.
                OrderStatusChecker.this.owner.launchedExternal = false;
                OrderStatusChecker.this.owner.awaitingResult = false;
                JSONObject returnObject = MyCommon.jsonData("查询订单失败,网络异常~",H5Buy.orderId,37,OrderStatusChecker.this.owner.logTag + ",checkingOrder()");
                OrderStatusChecker.this.owner.callback.onFinished(37, returnObject);
            }
        });
    }
}
