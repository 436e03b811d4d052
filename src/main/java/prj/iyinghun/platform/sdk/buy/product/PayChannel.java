/*
 * Builds and submits an order request to the platform order server, and gives payment channels a
 * base class whose pay, destroy2 and onActivityResult hooks have empty bodies here. OrderRequester
 * holds one eagerly created instance. Its requestOrder maps the game's snake_case keys onto the
 * server's camelCase fields and adds ids from ChannelManager and UserInfo plus URL-encoded device
 * and app info. It flags whether a fixed view URI can be opened, adds MyCommon.getSign's result as
 * sign, and posts the map, handing the reply to an OrderRequestCallback built with the caller's
 * callback and activity.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;

/**
 * <Pre>
 *     充值业务综合类
 * </Pre>
 */

public class PayChannel {
    private static String channelName = "EXAMPLE";// 渠道标识
    /**
     * 充值回调接口
     */
    protected ICallback callback = null;

    /**
     * The body is empty here, so calling pay on a plain PayChannel sends nothing and never invokes
     * the callback.
     */
    public void pay(Activity context, HashMap<String, Object> params,
                    ICallback callback) {
    }

    public void destroy2() {

    }

    public void onActivityResult(Activity context, int requestCode,
                                 int resultCode, Intent data) {

    }

    // 请求订单单例对象
    public static final class OrderRequester {
        /**
         * Created when the class is initialised, so getInstance returns this same object on every
         * call and never null.
         */
        private static OrderRequester instance = new OrderRequester();

        private OrderRequester() {
        }

        public static OrderRequester getInstance() {
            return instance;
        }

        /**
         * 请求订单
         *
         * @param activity 上下文对象
         * @param params   游戏传过来的参数
         * @param callback 订单请求回调
         */
        public final void requestOrder(final Activity activity, final int payType, final HashMap<String, Object> params, final ICallback callback) {

            // Logs the whole game parameter map, including role and order fields.
            Log.i("IPay, requestOrder, params from web: " + params);

            // Device info is JSON- and URL-encoded once here and sent unchanged as the info field.
            final String info = HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo());

            // Values copied from params keep whatever type the game supplied, and a missing key
            // puts null under the server field name instead of skipping it.
            HashMap<String, Object> orderParams = new HashMap<String, Object>();

            //游戏渠道ID
            orderParams.put("gameId", ChannelManager.getInstance().getGameID());
            //渠道ID
            orderParams.put("channelId", ChannelManager.getInstance().getChannelID());
            //APPID
            orderParams.put("appId", ChannelManager.getInstance().getAppID());
            //角色ID
            orderParams.put("roleUid", params.get("role_id"));
            //角色名称
            orderParams.put("roleName", params.get("role_name"));
            //服务器ID
            orderParams.put("serverId", params.get("server_id"));
            //支付类型
            orderParams.put("payType", payType);
            //产品ID
            orderParams.put("productId", params.get("product_id"));
            //产品名称
            orderParams.put("productName", params.get("product_name"));
            //产品数量
            orderParams.put("productCount", params.get("product_count"));
            //支付金额
            orderParams.put("amount", params.get("amount"));
            //支付结果回调地址
            orderParams.put("notifyUrl", params.get("notify_url"));
            //厂商订单ID
            orderParams.put("cpOrderId", params.get("cp_order_id"));
            //用户ID
            orderParams.put("userId", UserInfo.getInstance().getUid());
            HashMap<String, Object> appMap = StatisticsUploader.getAppInfo();
            // jh_channel is added to the app info before encoding, so it travels inside the
            // channel JSON rather than as a top-level field.
            appMap.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());
            orderParams.put("channel", HttpParam.map2JsonURLEncodeString(appMap));
            orderParams.put("info", info);
            // The view intent for the URI decoded from a fixed Base64 string is resolved against
            // installed activities; aliAppPay=Y is sent only when some activity can handle it, and
            // the key is absent otherwise rather than set to N.
            Uri uri = Uri.parse(new String(Base64.decode("YWxpcGF5czovL3BsYXRmb3JtYXBpL3N0YXJ0QXBw", 0)));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            boolean canResolveIntent = it.resolveActivity(activity.getPackageManager()) != null;
            if (canResolveIntent) {
                orderParams.put("aliAppPay", "Y");
            }

            //-------------------签名-------------------
            orderParams.put("sign", MyCommon.getSign(orderParams));

            //-------------------设置是否是沙盒模式-------------------
            String sandbox = ChannelManager.getInstance().getChannelXml(activity, "YH_IS_SANDBOX");
            // The sandbox value is written into the caller's params map after sign was computed,
            // so it is not among the posted orderParams; a configured YH_IS_SANDBOX is stored as
            // its string, an empty or missing one as the integer 2.
            if (!TextUtils.isEmpty(sandbox)) {
                params.put("sandbox", sandbox);
            } else {
                //默认为非沙盒模式
                params.put("sandbox", 2);
            }

            // The reply goes to OrderRequestCallback, which receives this requester, the caller's
            // callback and the activity; requestOrder itself returns nothing.
            OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, orderParams,
                    new OrderRequestCallback(this, callback, activity));
        }

        /**
         * Same check as inside requestOrder, usable with any Context; true when at least one
         * activity can handle the view intent.
         */
        public static boolean canResolveViewIntent(Context context) {
            Uri uri = Uri.parse(new String(Base64.decode("YWxpcGF5czovL3BsYXRmb3JtYXBpL3N0YXJ0QXBw", 0)));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            return intent.resolveActivity(context.getPackageManager()) != null;
        }
    }
}
