/*
 * Connects the shared ChannelAPI lifecycle to the game-center SDK behind MiCommplatform. init
 * checks the channel config and registers the main activity. login runs miLogin on the main
 * thread. buy turns an order into a MiBuyInfo and maps the pay result codes. Role events submit
 * RoleData, and exit reports back only when the platform confirms. Each operation keeps its
 * ICallback in a field that the asynchronous listener reads later, so calling an operation again
 * before the first call finishes sends the earlier result to the newer callback. Results go back
 * as numeric codes with JSON built by MyCommon.jsonMsg or jsonData.
 */
package prj.iyinghun.platform.sdk.mi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.VerifyNameManagerAdapter;

public class Mi_YingHunSDK extends ChannelAPI {
    /**
     * The simple class name, appended to payment-failure payloads so they read like
     * "Mi_YingHunSDK,buy()".
     */
    private String className = this.getClass().getSimpleName();

    /**
     * Kept as the Context for show()'s toast, so init must run before show.
     */
    private Activity initActivity;
    private ICallback initCallback;

    private Activity loginActivity;
    private ICallback loginCallback;

    private ICallback logoutCallback;

    private ICallback payCallback;

    private ICallback exitCallback;


    /**
     * Static, so the values are shared across instances; they are set from the last login or
     * update role event, using the "vl", "rcoin" and "party" keys.
     */
    private static String party = "";
    private static String remainCoin;
    private static String vipLevel;

    /**
     * Success (code 64) needs both YHC_APP_ID and YHC_APP_KEY in the channel config; only then is
     * the SDK told about the main activity and the shared init status set. Otherwise it reports 65
     * with a missing-channel-config message.
     */
    @Override
    public void init(Activity activity, int screen, boolean leadingSdk, String sdkSign,
                     final ICallback callback) {
        super.init(activity, screen, leadingSdk, sdkSign, callback);
        initActivity = activity;
        this.initCallback = callback;
        // The platform tag is set before the config check, so it reads "mi" even when init reports
        // failure.
        ChannelManager.getInstance().setPlatform("mi");
        final String appID = ChannelManager.getInstance().getChannelXml(activity, "YHC_APP_ID");
        final String appKey = ChannelManager.getInstance().getChannelXml(activity, "YHC_APP_KEY");
        if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appKey)) {
            // 初始化SDK
            MiCommplatform.getInstance().onMainActivityCreate(activity);
            Log.d("Platform Init Success");
            YH_Common.getInstance().setInitStatus(true);
            // The callback runs synchronously on the caller's thread, unlike the login and pay
            // results, which are delivered through the main looper.
            callback.onFinished(64, null);
        } else {
            callback.onFinished(65,
                    MyCommon.jsonMsg("渠道配置文件缺失"));
        }
    }

    /**
     * Clears the real-name update flag, then posts miLogin to the main looper, so login may be
     * called from any thread. Code 0 goes to onLoginSuccess, -12 reports 2 (cancel), and -102 or
     * any unlisted code reports 1 (fail). -18006 gives no callback; the login already in flight
     * then reports to loginCallback, which now holds this call's callback.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
        super.login(activity, callback);
        this.loginActivity = activity;
        this.loginCallback = callback;

        UserInfo.getInstance().setUpdateRealName(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                        switch (code) {
                            case -102:
                                Log.d("Platform Login Fail");
                                loginCallback.onFinished(1,
                                        MyCommon.jsonMsg("登录失败"));
                                break;
                            case -12:
                                Log.d("Platform Login Cancel");
                                loginCallback.onFinished(2,
                                        MyCommon.jsonMsg("登录取消"));
                                break;
                            case -18006:
                                // 登录正在进行中
                                Log.d("Platform Login Fail Action Executed");
                                break;
                            case 0:
                                // Only the uid and session id are taken from MiAccountInfo; they
                                // become the "uid" and "sid" of the success payload.
                                String uid = miAccountInfo.getUid();// 用户id
                                String sessionId = miAccountInfo.getSessionId();

                                onLoginSuccess(sessionId, uid);
                                break;
                            default:
                                Log.d("Platform Login Fail_1");
                                loginCallback.onFinished(1,
                                        MyCommon.jsonMsg("登录失败"));
                                break;
                        }
                    }

                });
            }
        });

    }

    /**
     * Builds {sid, uid, msg}, stores the session id in UserInfo and then posts code 0 to the main
     * thread, so UserInfo already has the session when the callback runs.
     */
    public void onLoginSuccess(String sessionId, String uid) {
        JSONObject loginRsp = new JSONObject();
        try {
            loginRsp.put("sid", sessionId);
            loginRsp.put("uid", uid);
            loginRsp.put("msg", "登录成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Platform Login Success");

        UserInfo.getInstance().setSessionID(sessionId);

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                loginCallback.onFinished(0, loginRsp);
            }
        });

    }

    @Override
    public void onLoginRsp(String loginInfo, ICallback callback) {
        super.onLoginRsp(loginInfo, callback);
    }

    /**
     * Returns code 1 at once when UserInfo already marks the account verified; otherwise it opens
     * the platform verification. Success sets the verified flag and stops the
     * VerifyNameManagerAdapter timer before reporting 1, while closing the dialog or failing
     * reports 0. Here 1 means verified, the reverse of login's convention where 0 is success.
     */
    @Override
    public void showRealName(Activity activity, final ICallback callback) {
        super.showRealName(activity, callback);
        Log.d("Platform showRealName Start");

        if (UserInfo.getInstance().getChannelRealNameInfo().isRealName()){
            Log.d("Platform showRealName Success, isRealName");
            callback.onFinished(1,
                    MyCommon.jsonMsg("当前账号已实名"));
            return;
        }

        MiCommplatform.getInstance().realNameVerify(activity, new OnRealNameVerifyProcessListener() {
            @Override
            public void onSuccess() {
                Log.d("Platform showRealName Success");
                UserInfo.getInstance().getChannelRealNameInfo().setIsRealName(true);
                VerifyNameManagerAdapter.getInstance().closeTime();
                callback.onFinished(1,
                        MyCommon.jsonMsg("实名认证成功"));
            }

            @Override
            public void closeProgress() {
                Log.d("Platform showRealName Fail , Cancel");
                callback.onFinished(0,
                        MyCommon.jsonMsg("实名认证取消"));
            }

            @Override
            public void onFailure() {
                Log.d("Platform showRealName Fail , No Login");
                callback.onFinished(0,
                        MyCommon.jsonMsg("实名认证失败"));
            }
        });
    }

    /**
     * Clears UserInfo and reports 21 immediately; this method makes no MiCommplatform call.
     */
    @Override
    public void logout(Activity activity, ICallback callback) {
        super.logout(activity, callback);
        logoutCallback = callback;
        Log.d("Platform Logout Success");
        UserInfo.getInstance().Logout();
        callback.onFinished(21,
                MyCommon.jsonMsg("注销成功"));
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> payInfo, ICallback callback) {
        super.buy(activity, payInfo, callback);
        payCallback = callback;

        // The amount is divided by 100 and truncated, and the int cast binds before the division:
        // "650.7" becomes 650, then 6.507, then 6, and "99" becomes 0.
        double ammount_double_yuan = Double.valueOf(payInfo.get("amount").toString());
        int ammount = Double.valueOf((int) ammount_double_yuan / 100.0).intValue();// 小米支付把单位转成元
        // Every payInfo key read here must be present: get(...).toString() throws
        // NullPointerException for a missing key, and because this is outside the try below, buy
        // throws to its caller. Of these values, only yh_order_id and the amount reach MiBuyInfo.
        String yh_order_id = payInfo.get("yh_order_id").toString();// 提供商订单号
        String yh_notify_url = payInfo.get("yh_notify_url").toString();// 支付结果回调地址

        String role_id = payInfo.get("role_id").toString();// 角色id
        String role_name = payInfo.get("role_name").toString();// 角色名
        String role_level = payInfo.get("role_level").toString();// 角色等级
        String server_id = payInfo.get("server_id").toString();// 区服id
        String server_name = payInfo.get("server_name").toString();// 区服名称
        String vip_level = payInfo.get("vip_level").toString();// vip等级
        String product_id = payInfo.get("product_id").toString();// 商品id
        String product_count = payInfo.get("product_count").toString();// 商品数量
        String product_name = payInfo.get("product_name").toString();// 商品名称
        String desc = payInfo.get("desc").toString();// 描述
        String product_type = payInfo.get("product_type").toString();// 商品类型
        String rate = payInfo.get("rate").toString();


        String sign = payInfo.get("sign").toString();

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(yh_order_id);
        // No extra user data is attached to the platform order, only the order id and amount.
        miBuyInfo.setCpUserInfo("");
        miBuyInfo.setAmount(ammount);

        try {
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo,
                    new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code) {
                            // Results are handled on the main thread. 0 reports 32 (success),
                            // -18004 reports 34 (cancel), and -18003 or any unlisted code reports
                            // 33 (fail) with jsonData carrying the order id and raw code. -18006
                            // gives no callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (code) {
                                        case -18004:
                                            // 用户已经取消充值操作
                                            Log.d("Platform Buy Cancel");
                                            payCallback.onFinished(34,
                                                    jsonData("支付取消", yh_order_id, code, className + ",buy()"));
                                            break;
                                        case -18006:
                                            // 充值正在进行中
                                            Log.d("Platform Action Executed");
                                            break;
                                        case 0:
                                            // 充值成功
                                            Log.d("Platform Buy Success");
                                            payCallback.onFinished(32,
                                                    MyCommon.jsonMsg("支付成功"));
                                            break;
                                        case -18003:
                                            Log.d("Platform Buy Fail");
                                            payCallback.onFinished(33,
                                                    jsonData("支付失败", yh_order_id, code, className + ",buy()"));
                                            break;
                                        default:
                                            Log.d("Platform Buy Fail, code : " + code);
                                            payCallback.onFinished(33,
                                                    jsonData("支付失败", yh_order_id, code, className + ",buy()"));
                                            break;
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Platform Buy Fail , Channel Interface Wrong");
        }
    }

    /**
     * Creation simply forwards to onUploadRoleInfo, so dataInfo needs every key that method reads.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> dataInfo) {
        super.onUploadCreateRole(activity, dataInfo);
        Log.d("Platform onUploadCreateRole");
        onUploadRoleInfo(activity, dataInfo);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        super.onLoginRoleInfo(activity, roleInfo);
        Log.d("Platform onLoginRoleInfo");

        // "vl", "rcoin" and "party" must all be present; a missing one throws NullPointerException
        // before any role data is submitted.
        vipLevel = roleInfo.get("vl").toString();
        remainCoin = roleInfo.get("rcoin").toString();
        party = roleInfo.get("party").toString();

        onUploadRoleInfo(activity, roleInfo);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> updateRoleInfo) {
        super.onUpdateRoleInfo(activity, updateRoleInfo);
        Log.d("Platform onUpdateRoleInfo");

        vipLevel = updateRoleInfo.get("vl").toString();
        remainCoin = updateRoleInfo.get("rcoin").toString();
        party = updateRoleInfo.get("party").toString();

        onUploadRoleInfo(activity, updateRoleInfo);
    }

    /**
     * Reads sid, sn, rid, rn, rl, rctime, vl, rcoin and party, and a missing key throws
     * NullPointerException. Only the level, role id and name, and server id and name go into the
     * RoleData submitted to the platform.
     */
    public void onUploadRoleInfo(Activity activity, HashMap<String, Object> dataInfo) {
        String cUid = UserInfo.getInstance().getcUid();// 返回的用户id
        String server_id = dataInfo.get("sid").toString();
        String server_name = dataInfo.get("sn").toString();
        String role_id = dataInfo.get("rid").toString();
        String role_name = dataInfo.get("rn").toString();
        String role_level = dataInfo.get("rl").toString();
        String create_time = dataInfo.get("rctime").toString();

        String vip_level = dataInfo.get("vl").toString();
        String remain_coin = dataInfo.get("rcoin").toString();
        String party = dataInfo.get("party").toString();

        RoleData roleData = new RoleData();
        roleData.setLevel(role_level);// 角色等级
        roleData.setRoleId(role_id); // 角色ID
        roleData.setRoleName(role_name); // 角色名称
        roleData.setServerId(server_id);// 服务器ID
        roleData.setServerName(server_name);// 服务器名称
        // The zone fields reuse the server id and name.
        roleData.setZoneId(server_id); // 分区ID
        roleData.setZoneName(server_name); // 分区名称
        MiCommplatform.getInstance().submitRoleData(activity, roleData);
    }

    /**
     * Opens the platform's exit flow. Only code 10001 posts 27 to the main thread; every other
     * code returns without calling the callback.
     */
    @Override
    public void exit(final Activity activity, ICallback callback) {
        super.exit(activity, callback);
        exitCallback = callback;
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                switch (code) {
                    case 10001:
                        // 只有code为10001时才走退出游戏的逻辑
                        Log.d("Platform Exit Game");

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                exitCallback.onFinished(27,
                                        MyCommon.jsonMsg("退出游戏"));
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * new Handler() with no argument binds to the calling thread's Looper, so show must be called
     * from a thread that has one, such as the main thread, or the constructor throws.
     */
    public void show(final String msg) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(initActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the pay-failure payload. For example, a cancel on order "A1" gives
     * {"msg":"支付取消","yh_order_id":"A1","code":-18004,"class":"Mi_YingHunSDK,buy()"}.
     */
    private JSONObject jsonData(String msg, String yh_order_id, int exceptCode, String aClass) {
        JSONObject rspJson = new JSONObject();
        try {
            rspJson.put("msg", msg);
            rspJson.put("yh_order_id", yh_order_id);
            rspJson.put("code", exceptCode);
            rspJson.put("class", aClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rspJson;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    /**
     * Tells the platform SDK the main activity is gone, pairing with onMainActivityCreate in init.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        MiCommplatform.getInstance().onMainActivityDestory();
    }

}
