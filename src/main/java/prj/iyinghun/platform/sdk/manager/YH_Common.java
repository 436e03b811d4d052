/*
 * Acts as the single entry point through which a game drives the SDK: each public call is checked
 * (initialized flag, non-null arguments, a logged-in uid) and then forwarded first to
 * AppStatusManager when ChannelManager.isRequestYh() is true, and always to the channel
 * implementation held in channelApi. channelApi is filled by reflection in
 * initStatisticsAndChannel, or later by switchToBnChannel, so one of them must run before any
 * forwarding method. Shared static state links the calls: init records currentActivity, login
 * records the login activity and wrapped callback, and setInitStatus opens the gate that most
 * other methods test. A purchase runs buy, then an optional limit check, then startBuy, which
 * takes a lock shown as a progress dialog, then an optional open-status query, then
 * requestOrderInfo, then the channel's buy. Results come back through a wrapping callback that
 * reports statistics and payment failures.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.realname.VerifNameLimitHelper;
import prj.iyinghun.platform.sdk.realname.VerifyNameManagerAdapter;
import prj.iyinghun.platform.sdk.statistics.StatsReporter;
import prj.iyinghun.platform.sdk.statistics.PeriodUploadManager;
import prj.iyinghun.platform.sdk.statistics.manager.StatisticsManager;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import prj.iyinghun.platform.sdk.ui.AnnouncementView;
import prj.iyinghun.platform.sdk.ui.UpdateView;

@SuppressLint("StaticFieldLeak")
public class YH_Common implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {
    /**
     * Eager singleton, built at class load; getInstance always returns this same object.
     */
    private static final YH_Common instance = new YH_Common();
    /**
     * Gate for login, purchase, real-name and upload calls; in this class it changes only through
     * setInitStatus, and init never sets it itself.
     */
    private static boolean initialized = false;
    /**
     * Replaced by each login call that passes its checks, and also used as the toast context when
     * onLoginRsp gets empty input.
     */
    private static Activity loginActivity;
    /**
     * Holds the wrapper built inside login, not the game's own callback, so callers of
     * getLoginCallback get the uid normalisation and login statistics too.
     */
    private static ICallback loginCallback;
    /**
     * Set by the five-argument init once its checks pass; updateUserInfo, showGameSpirit,
     * showSvipWindow and exit do nothing while it is still null.
     */
    private static Activity currentActivity;
    /**
     * Purchase lock: startBuy sets it together with showing the dialog, and only
     * dismissProgressDialog clears it.
     */
    private static boolean buyInProgress = false;
    private static ProgressDialog progressDialog;
    /**
     * Package-visible and dereferenced by almost every forwarding method without a null check, so
     * it must be assigned before they run.
     */
    static ChannelAPI channelApi;
    /**
     * Overwritten by setOrientation and by init; the channel init calls read this field when the
     * server reply arrives, so a setOrientation made between init and that reply changes what the
     * channel receives.
     */
    int orientation = 6;
    private static boolean channelLoaded = false;
    /**
     * Yields "YH_Common" here, so error payloads carry sources such as "YH_Common,buy()".
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Purchase parameters of the order in progress; startBuy and requestOrderInfo point it at the
     * caller's own map, and the payment callback replaces it with an empty map after reporting.
     */
    private HashMap<String, Object> orderInfo = new HashMap<>();

    public static YH_Common getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Activity getLoginActivity() {
        return loginActivity;
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Loads statistics and monitoring first, then the channel class; returns true only when the
     * real channel loaded, and otherwise installs the test implementation, so a false result still
     * leaves a channelApi to forward to.
     */
    public static boolean initStatisticsAndChannel() {


        Log.d("[StatisticsManager] applicationInit start");
        // Statistics are loaded from the application context, so this can run before any Activity
        // exists.
        StatisticsManager.getInstance().loadYouYiAsSdk(YH_Application.context);

        //监测平台初始化
        if (ChannelManager.getInstance().isGdtSdk(YH_Application.context)) {
            // Initialized only when ChannelManager reports that this SDK applies to the current
            // build.
            GdtLogSDK.getInstance().init(YH_Application.context);
        }

        MiitUtils.getInstance().init(YH_Application.context);
        Log.i("开始加载 SDK 配置");
        try {
            //反射加载对应渠道 基础 SDK 配置渠道类
            channelApi = (ChannelAPI) Class.forName("prj.iyinghun.platform.sdk.manager.Instantializer").getMethod("instantialize").invoke(null);
            channelLoaded = true;
            Log.i("加载 渠道 SDK 配置 成功");
        } catch (IllegalAccessException exception) {
            // Every failure branch only logs, and the message marks the failure as ignorable for
            // the base package; channelLoaded stays false, which triggers the fallback below.
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + exception.getMessage());
            exception.printStackTrace();
        } catch (IllegalArgumentException exception) {
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + exception.getMessage());
            exception.printStackTrace();
        } catch (InvocationTargetException exception) {
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + exception.getMessage());
            exception.printStackTrace();
        } catch (NoSuchMethodException exception) {
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + exception.getMessage());
            exception.printStackTrace();
        } catch (ClassNotFoundException exception) {
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + exception.getMessage());
            exception.printStackTrace();
        }
        if (!channelLoaded) {
            Log.i("开始加载 test SDK 配置");
            // Reached for every caught failure, so channelApi is not left unset after a failed
            // reflective load.
            channelApi = TestInstantializer.create();
        }
        return channelLoaded;
    }

    /**
     * Replaces channelApi by the same reflective pattern; on any exception the previous channelApi
     * stays in place and the switch is only logged.
     */
    public static void switchToBnChannel() {
        Log.i("开始加载 冰鸟SDK 配置");
        try {
            //反射加载对应渠道 基础 SDK 配置渠道类
            channelApi = (ChannelAPI) Class.forName("prj.iyinghun.platform.sdk.manager.Bn_Instantializer").getMethod("instantialize").invoke(null);
            Log.i("加载 冰鸟 SDK 配置 成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("加载 冰鸟 SDK 配置 失败 , 切换渠道失败");
        }
    }

    /**
     * The only writer of initialized in this class; whatever calls it with true is what unlocks
     * login, buy and the upload methods.
     */
    public void setInitStatus(boolean isInited) {
        initialized = isInited;
    }

    @Override
    public void init(final Activity activity, InitConfig initConfig, final ICallback callback) {
        Log.d("permission init start");


        if (callback == null) {
            Log.d("init callback is null");
            return;
        }

        if (activity == null) {
            callback.onFinished(65, MyCommon.jsonMsg("Activity对象为空"));
            return;
        }

        if (initConfig == null) {
            Log.d("initConfig is null");
            initConfig = new InitConfig(6);
        }

        if (initConfig.isPermission()) {
            Log.d("permission start by init");
            final InitConfig config = initConfig;
            PermissionManager.getInstance().onRequestRunPermission(activity, initConfig.getPermissions(), new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    if (code == 66) {
                        Log.d("permission success, start init");
                        // Uses the config captured before the request, so the orientation and
                        // debug flag stay those the game passed in, and the floating-view argument
                        // receives isDebug.
                        YH_Common.this.init(activity, config.getOrientation(), config.isDebug(), "", callback);
                    }
                }
            });
        } else {
            this.init(activity, initConfig.getOrientation(), initConfig.isDebug(), "", callback);
        }


    }

    @Override
    public void init(final Activity activity, final int orientation, final boolean withFloatView, final String extra, final ICallback callback) {

        if (!MyCommon.hasMustPermission(activity)) {
            Log.d("init Fail, permission granted");
            callback.onFinished(65, MyCommon.jsonMsg("应用存在必须使用的权限未被申请"));
            return;
        }


        if (initialized) {
            callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("init Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(65, MyCommon.jsonMsg("参数不能为null"));
            }
            return;
        }

        Log.i("init Start");
        // Stored before the server round trip, so the methods that test currentActivity work even
        // while init is still pending.
        currentActivity = activity;
        this.orientation = orientation;
        AppStatusManager.getInstance().init(activity, orientation, withFloatView, extra, new ICallback() {
            /**
             * JSON{
             * "ret": 1,
             * "content": {
             * "updateUrl": "url_as",
             * "updateMsg": "fk update",
             * "isForce":1
             * }}
             *
             * */
            @Override
            public void onFinished(int code, final JSONObject data) {
                // Server result codes: 0 starts the channel, 1 shows a service-closed notice, 2
                // offers an update, 3 switches channel and then starts it, and 65 reports failure;
                // any other code only runs the shared steps after the switch.
                switch (code) {

                    case 0:
                        /*********************************启动主业务**********************************/
                        Log.i("init Config ENTER_GAME");
                        // The game callback is handed on to the channel, so the final init result
                        // reaches the game from the channel implementation.
                        channelApi.getIAppStatus().init(activity, YH_Common.this.orientation, withFloatView, extra, callback);
                        break;
                    case 1:
                        Log.i("init Config NO_OPEN_SERVICE");
                        // forceMsg defaults to 1 when the content object lacks it, and the value
                        // is handed to the announcement view as is.
                        int forceMsg = data.optJSONObject("content").optInt("forceMsg", 1);
                        AnnouncementView announcementView = new AnnouncementView(activity, forceMsg);
                        announcementView.setNoticeHtml(data.optJSONObject("content").optString("boardMsg"));
                        // Passes this anonymous callback itself together with the raw server data
                        // to the announcement view.
                        announcementView.setCallbackData(this, data);
                        announcementView.show();
                        /*********************************停服处理模块**********************************/
                        break;
                    case 2:
                        Log.i("init Config UPDATE_GAME");
                        /*********************************更新模块**********************************/
                        String updateUrl = data.optJSONObject("content").optString("updateUrl");
                        String updateMsg = data.optJSONObject("content").optString("updateMsg");
                        // optInt yields 0 when isForce is absent.
                        int isForce = data.optJSONObject("content").optInt("isForce");

                        new UpdateView(activity).show(isForce, updateMsg, updateUrl, new ICallback() {
                            @Override
                            public void onFinished(int code, JSONObject data) {
                                // Only code 0 from the update view continues into channel init;
                                // any other code leaves the game's init callback uncalled.
                                if (code == 0) {
                                    channelApi.getIAppStatus().init(activity, YH_Common.this.orientation, withFloatView, extra, callback);
                                }
                            }
                        });
                        break;
                    case 3:
                        Log.i("init Config SWITCH_CHANNELS");
                        // 切换渠道
                        YH_Common.switchToBnChannel();
                        channelApi.getIAppStatus().init(activity, YH_Common.this.orientation, withFloatView, extra, callback);
                        break;
                    case 65:
                        Log.i("init Config INIT_FAIL");
                        callback.onFinished(65, data);
                        break;
                    default:
                        break;

                }

                //初始化上传 统计数据
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUploadGameStart(activity, null);
                    }
                });

                //启动设备上报
                StatsReporter.getInstance().restoreOnlineTime(activity);

            }
        });
    }


    @Override
    public void login(Activity activity, final ICallback callback) {

        if (!initialized) {
            Log.e("Login Fail : The Game is Not Initialized");
            callback.onFinished(1, MyCommon.jsonMsg("未初始化"));
            return;
        }
        // Normalises the uid before the game sees it: with "uid" present and empty, both uid and
        // extra become "bn"; with {"uid":"123"} extra becomes "123"; without a uid key nothing
        // changes. Null data makes has() throw, the catch swallows it, and the game still gets the
        // null.
        ICallback loginResultCallback = new ICallback() {
            public void onFinished(int code, JSONObject data) {
                //渠道UID追加后操作，方法回调
                try {
                    if (data.has("uid")) {
                        if (TextUtils.isEmpty(data.optString("uid"))) {
                            data.put("uid", "bn");
                            data.put("extra", "bn");
                        } else {
                            data.put("extra",data.optString("uid"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only code 0 records a login in statistics.
                if (code == 0) {
                    AdvertEntity entity = new AdvertEntity();
                    StatisticsManager.getInstance().login(activity);
                }
                if (callback != null) {
                    callback.onFinished(code, data);
                }
            }
        };

        // The null check comes after building the wrapper so failures still go through it; a null
        // game callback then gets nothing, because the wrapper tests for null before calling it.
        if (activity == null || callback == null) {
            Log.e("Login Fail : Parameter Can Not Be Empty");
            loginResultCallback.onFinished(1, MyCommon.jsonMsg("参数不能为null"));
            return;
        }


        Log.i("login Start");
        loginActivity = activity;
        loginCallback = loginResultCallback;

        // Both targets receive the same wrapper when requestYh is on, so the game callback may be
        // invoked once by each.
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().login(activity, loginResultCallback);
        }
        channelApi.getIAppStatus().login(activity, loginResultCallback);
    }


    /**
     * 登录回传
     *
     * @param loginRsp json
     */
    @Override
    public void onLoginRsp(String loginRsp, ICallback callback) {
        onLoginRsp(loginRsp, null, callback);
    }

    /**
     * 登录回传
     *
     * @param loginRsp json
     */
    @Override
    public void onLoginRsp(String loginRsp, HashMap<String, Object> map, ICallback callback) {

        if (!initialized) {
            Log.e("onLoginRsp Fail : The Game is Not Initialized");
            callback.onFinished(8, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (TextUtils.isEmpty(loginRsp) || callback == null) {
            Log.e("onLoginRsp Fail : Parameter Can Not Be Empty");
            MyCommon.showText(loginActivity, "参数不能为null");
            return;
        }
        // Stored before parsing, so the extra map is replaced even when the response is rejected.
        ChannelManager.getInstance().setLoginRspExtra(map);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(loginRsp);
            Log.i("onLoginRsp Start : " + loginRsp);
            String userId, accessToken, channelUid;
            // Three shapes are accepted: {"ret":0,"content":{"data":{...}}}, {"data":{...}}, or a
            // flat object holding userId; a non-numeric ret reads as 1 and counts as failure.
            if (jsonObject.has("ret")) {
                if (jsonObject.optInt("ret", 1) == 0) {
                    jsonObject = jsonObject.optJSONObject("content").optJSONObject(
                            "data");
                } else {
                    Log.e("onLoginRsp Fail : The Server Returns ret != 0");
                    callback.onFinished(8, MyCommon.jsonMsg("服务器返回状态码错误"));
                    return;
                }
            } else if (jsonObject.has("data")) {
                jsonObject = jsonObject.optJSONObject("data");
            } else if (!jsonObject.has("userId")) {
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            }
            userId = jsonObject.optString("userId", "");
            accessToken = jsonObject.optString("accessToken", "");
            // A missing sdkData object makes this line throw, and the catch below turns that into
            // code 8.
            channelUid = jsonObject.optJSONObject("sdkData").optString("channelUid", "");

            // All three values must be non-empty; the token and channel uid are required just as
            // the user id is.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(channelUid)) {
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            } else {
                // 保存用户数据
                UserInfo.getInstance().setUid(userId);
                UserInfo.getInstance().setcUid(channelUid);
                UserInfo.getInstance().setToken(accessToken);

                AdvertEntity advertEntity = new AdvertEntity();
                advertEntity.login.uid = userId;
                StatisticsManager.getInstance().setUid(loginActivity, advertEntity);
                // Success is reported before forwarding, so the same callback may then also
                // receive the results of AppStatusManager and the channel.
                callback.onFinished(7, MyCommon.jsonMsg("回传数据成功"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onLoginRsp Fail : Data Exception");
            callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
            return;
        }

        // Reached only after a parsed response stored the uid; a failed one has returned above.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            StatisticsManager.getInstance().signUp(currentActivity, null);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onLoginRsp(loginRsp, callback);
            }
            channelApi.getIAppStatus().onLoginRsp(loginRsp, callback);
        }

    }

    /**
     * Failures all use code 0 here; a logged-out user additionally gets a toast.
     */
    @Override
    public void showRealName(final Activity activity, final ICallback callback) {

        if (!initialized) {
            Log.e("showRealName Fail : The Game is Not Initialized");
            callback.onFinished(0, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("showRealName Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }

        Log.i("showRealName Start");
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.i("showRealName Fial, uid is null");
            MyCommon.showText(activity, "账号未登录, 不能使用实名认证功能");
            callback.onFinished(0, MyCommon.jsonMsg("账号未登录, 不能使用实名认证功能"));
            return;
        }

        // Only the exact string "false" in the channel config suppresses the AppStatusManager
        // dialog; a missing entry counts as enabled, and the channel is called in both cases.
        if (ChannelManager.getInstance().isRequestYh() && !"false".equals(ChannelManager.getInstance().getChannelXml(activity, "IS_SHOW_FX_REAL_NAME"))) {
            AppStatusManager.getInstance().showRealName(activity, callback);
        }
        channelApi.getIAppStatus().showRealName(activity, callback);
    }

    /**
     * Logs use the name getUserState; failures return code 0, and the lookup is forwarded only for
     * a logged-in uid.
     */
    @Override
    public void getUserInfo(final Activity activity, final ICallback callback) {

        if (!initialized) {
            Log.e("getUserState Fail : The Game is Not Initialized");
            callback.onFinished(0, MyCommon.jsonMsg("未初始化"));
            return;
        }


        if (activity == null || callback == null) {
            Log.e("getUserState Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }

        Log.i("getUserState Start");
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.i("getUserState Fial, uid is null");
            callback.onFinished(0, MyCommon.jsonMsg("账号未登录"));
            return;
        }

        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().getUserInfo(activity, callback);
        }
        channelApi.getIAppStatus().getUserInfo(activity, callback);
    }

    /**
     * Unlike most calls it has no initialized or uid check and no callback; it needs init to have
     * stored currentActivity, and a null map is forwarded as is.
     */
    @Override
    public void updateUserInfo(final Activity activity, final HashMap<String, Object> userInfo) {

        if (activity == null || currentActivity == null) {
            Log.e("updateUserInfo Fail : Parameter Can Not Be Empty");
            return;
        }


        Log.i("updateUserInfo Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().updateUserInfo(activity, userInfo);
        }
        channelApi.getIAppStatus().updateUserInfo(activity, userInfo);
    }

    /**
     * Only the activity is checked; a null callback is passed on to both targets unchanged.
     */
    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {

        if (activity == null) {
            Log.e("setOnRnListener Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("setOnRnListener Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().setOnRnListener(activity, callback);
        }
        channelApi.getIAppStatus().setOnRnListener(activity, callback);
    }

    /**
     * Failures use code 22, and success or failure is reported by the forwarding targets through
     * the given callback.
     */
    @Override
    public void logout(final Activity activity, final ICallback callback) {


        if (!initialized) {
            Log.e("Logout Fail : The Game is Not Initialized");
            callback.onFinished(22, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("Logout Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(22, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }

        Log.i("Logout Start");
        // The period timer and the real-name countdowns are stopped before logout is forwarded, so
        // no periodic uploads are sent and no countdown runs for the user who is leaving.
        PeriodUploadManager.getInstance().stopTimer();
        VerifyNameManagerAdapter.getInstance().closeTime();
        //渠道回调
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().logout(activity, callback);
        }
        // Local uid data is not cleared here; whatever logout does to it happens in the forwarding
        // targets.
        channelApi.getIAppStatus().logout(activity, callback);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter the pending order's
     * data.
     */
    public final HashMap<String, Object> getOrderInfo() {
        return orderInfo;
    }

    private void setOrderInfo(HashMap<String, Object> info) {
        orderInfo = info;
    }

    /**
     * 购买
     *
     * @param activity activity
     * @param info     购买参数
     * @param callback 回调
     */
    @Override
    public void buy(final Activity activity, final HashMap<String, Object> info, final ICallback callback) {


        //支付回调
        final ICallback payCallback = new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // The game is told first, so an exception in the reporting below cannot stop its
                // callback.
                if (callback != null) {
                    callback.onFinished(code, data);
                }
                try {
                    AdvertEntity entity = new AdvertEntity();
                    // amount must be an integer string: "600" gives 600, while "6.00" or a missing
                    // key throws, and the catch skips both the statistics report and the orderInfo
                    // reset.
                    entity.buy.amount = Integer.valueOf(info.get("amount").toString());
                    switch (code) {
                        // Only code 32 counts as a successful purchase in statistics; every other
                        // code is reported as unsuccessful.
                        case 32:
                            entity.buy.isSuccess = true;
                            break;
                    }
                    StatisticsManager.getInstance().buy(activity, entity, orderInfo);
                    orderInfo = new HashMap<>();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Payment-failure reports go only to the requestYh path.
                if (!ChannelManager.getInstance().isRequestYh()) return;

                switch (code) {
                    // Code 34 falls back to the message "支付失败" when no msg key is present; the
                    // remaining fields default to empty strings.
                    case 34:
                        String errorMsg = "支付失败";
                        String yhOrderId = "";
                        String errorCode = "";
                        String errorClass = "";
                        if (data != null) {
                            if (data.has("msg")) {
                                errorMsg = data.optString("msg", "支付取消");
                            }
                            if (data.has("yh_order_id")) {
                                yhOrderId = data.optString("yh_order_id", "");
                            }
                            if (data.has("code")) {
                                errorCode = data.optString("code", "");
                            }
                            if (data.has("class")) {
                                errorClass = data.optString("class", "");
                            }
                        }
                        YH_Common.getInstance().onPayFail(activity,AppStatusManager.getInstance().buildErrorMap(errorMsg,yhOrderId,errorCode,errorClass));
                        break;
                    // Codes 33 and 37 produce the same failure report built from the same four
                    // fields.
                    case 33:
                    case 37:
                        String failErrorMsg = "支付失败";
                        String failYhOrderId = "";
                        String failErrorCode = "";
                        String failErrorClass = "";
                        if (data != null) {
                            if (data.has("msg")) {
                                failErrorMsg = data.optString("msg", "支付失败");
                            }
                            if (data.has("yh_order_id")) {
                                failYhOrderId = data.optString("yh_order_id", "");
                            }
                            if (data.has("code")) {
                                failErrorCode = data.optString("code", "");
                            }
                            if (data.has("class")) {
                                failErrorClass = data.optString("class", "");
                            }
                        }
                        YH_Common.getInstance().onPayFail(activity,AppStatusManager.getInstance().buildErrorMap(failErrorMsg,failYhOrderId,failErrorCode,failErrorClass));
                        break;
                    default:
                        break;

                }
            }
        };


        // This early failure calls the game callback directly, not payCallback, so no statistics
        // or payment-failure report is made.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(33, MyCommon.jsonData("当前用户 UserID 为 null", "", 33, tag + ",buy()"));
            return;
        }

        /*****************************************防沉迷 支付限制******************************************/
        String fork_open = ChannelManager.getInstance().getInitVerify_v3("open");
        String fork_limit_open = ChannelManager.getInstance().getInitVerify_v3("fork_limit_pay");
        //参照云控开关进行计算是否 有防沉迷支付限制
        if (fork_open.equals("1") && fork_limit_open.equals("1")) {
            Log.d("realName fork_limit_pay Pay Start");
            VerifNameLimitHelper helper = new VerifNameLimitHelper(activity, info);
            helper.setOnVerifNameHelperListener(new VerifNameLimitHelper.OnVerifNameHelperListener() {
                @Override
                public void onLimitResultListener(int code, String msg) {
                    // Code 1 lets the purchase continue; any other code shows the message and
                    // fails through payCallback with 33, so statistics see it.
                    if (code == 1) {
                        YH_Common.this.startBuy(activity, info, payCallback);
                    } else {
                        MyCommon.showText(activity, msg);
                        payCallback.onFinished(33, MyCommon.jsonData(msg, "", 33, "YH_Common,buy(),verifNameLimitHelper()"));
                    }
                }
            });
            helper.getLimitResult(3);
        } else {
            startBuy(activity, info, payCallback);
        }

    }

    /**
     * Public, so it can be reached without buy; it repeats the uid check and takes the purchase
     * lock before any network work.
     */
    public final void startBuy(final Activity activity, final HashMap<String, Object> info, final ICallback callback) {


        // These early failures come before the lock is taken, so they leave buyInProgress
        // untouched.
        if (!initialized) {
            Log.e("Buy Fail : The Game is Not Initialized");
            callback.onFinished(33, MyCommon.jsonData("未初始化", "", 33, tag + ",buy()"));
            return;
        }

        if (activity == null || info == null || callback == null) {
            Log.e("Buy Fail : Parameter Can Not Be Empty");
            callback.onFinished(33, MyCommon.jsonData("参数不能为 null", "", 33, tag + ",buy()"));
            return;
        }

        // The flag is cleared in dismissProgressDialog, which every path below ends in.
        if (buyInProgress) {
            // A second purchase while one is pending is dropped without any callback.
            return;
        } else {
            // Indeterminate and not cancelable, so the user cannot close it with back; only
            // dismissProgressDialog removes it.
            progressDialog = ProgressDialog.show(activity, null, "请求订单中，请稍候……",
                    true, false);
            buyInProgress = true;
        }

        // Points at the caller's map, so later writes into info also appear in orderInfo.
        orderInfo = info;

        Log.i("Buy Start");
        // Repeated here because startBuy is public; this path releases the lock it has just taken.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(33, MyCommon.jsonData("当前用户 UserID 为 null", "", 33, tag + ",buy()"));
            dismissProgressDialog();
            return;
        }

        try {
            // Channel "17" also sends an order report. All four keys must be present in info;
            // toString on a missing value throws, and the catch below fails the purchase.
            if (ChannelManager.getInstance().getChannelID().equals("17")) {
                String amount = info.get("amount").toString();
                String role_id = info.get("role_id").toString();
                String server_id = info.get("server_id").toString();
                String cpOrderId = info.get("cp_order_id").toString();
                // Happens before the platform branching, so the report goes out even when the
                // purchase later fails.
                StatsReporter.getInstance().uploadXiaoDan(role_id, server_id, amount, cpOrderId);
            }


            // The dialog is closed as soon as the channel's buy call returns, not when the payment
            // finishes.
            if (!ChannelManager.getInstance().isRequestYh()) {
                Log.i("Current Platform : PurePlatform");
                channelApi.getIAppStatus().buy(activity, info, callback);
                dismissProgressDialog();
                return;
            }

            // These platforms leave the try without returning and go straight to requestOrderInfo
            // below.
            if (ChannelManager.getInstance().getPlatform().equals("bingniao") || ChannelManager.getInstance().isChannelB()) {   //除非是冰鸟直接进入下单流程
                Log.i("Current Platform : bingniao or PureChannelB ");
            } else if (ChannelManager.getInstance().getPlatform().equals("yinghun")) {
                Log.i("Current Platform : yinghun");
                // Purchase handled fully by AppStatusManager, with no order requested here.
                AppStatusManager.getInstance().buy(activity, info, callback);
                dismissProgressDialog();
                return;
            } else {
                //查询开关
                String roleLevel = info.get("role_level").toString();
                String vipLevel = info.get("vip_level").toString();
                final String amount = info.get("amount").toString();
                AppStatusManager.getInstance().checkOpenStatus(amount, roleLevel, vipLevel, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject json) {
                        // Code 48 routes the purchase to AppStatusManager; any other answer
                        // requests an order here. The return below leaves the lock held until this
                        // callback runs.
                        if (code == 48) {
                            AppStatusManager.getInstance().buy(activity, info, callback);
                            dismissProgressDialog();
                        } else {
                            requestOrderInfo(activity, info, callback);
                        }
                    }
                });
                return;
            }
        } catch (Exception e) {
            // A purchase map without a key read here fails at once and frees the purchase lock.
            e.printStackTrace();
            callback.onFinished(33, MyCommon.jsonData("订单数据异常", "", 33, tag + ",buy()"));
            dismissProgressDialog();
            return;
        }

        // Reached only on the branch of the two platforms that skip the open-status check.
        requestOrderInfo(activity, info, callback);

    }


    /**
     * Code 38 means an order was issued; every other code is shown to the user and reported as 33.
     * The dialog and lock are released at the end of every path inside the callback.
     */
    public final void requestOrderInfo(final Activity activity, final HashMap<String, Object> info, final ICallback callback) {
        Log.i("GetOrderInfo Start");
        AppStatusManager.getInstance().requestOrder(info, new ICallback() {

            @Override
            public void onFinished(int code, JSONObject data) {
                if (code == 38) {
                    String orderId = data.optString("orderId", "");
                    String sign = data.optString("sign", "");
                    String notifyUrl = data.optString("notifyUrl", "");
                    String rate = data.optString("exchangeRate", "");
                    // The order is rejected when any of orderId, sign and notifyUrl is empty.
                    if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(notifyUrl)) {
                        MyCommon.showText(activity, "订单数据异常");
                        data = MyCommon.jsonData("订单数据异常", "", 33, tag + ",getOrderInfo()");
                        callback.onFinished(33, data);

                    } else {
                        // The order data is written into the caller's map, so the channel buy and
                        // the later statistics report see these keys; rate may be an empty string.
                        info.put("yh_order_id", orderId);
                        info.put("sign", sign);
                        info.put("yh_notify_url", notifyUrl);
                        info.put("rate", rate);
                        orderInfo = info;
                        try {
                            channelApi.getIAppStatus().buy(activity, info, callback);
                        } catch (Exception e) {
                            // A purchase map without a key that the channel reads fails here; the
                            // dialog and the purchase lock are released below.
                            e.printStackTrace();
                            callback.onFinished(33, MyCommon.jsonData("订单数据异常", "", 33, tag + ",getOrderInfo()"));
                        }
                    }
                } else {
                    // Uses the server's msg text for both the toast and the failure payload; a
                    // missing msg gives an empty string.
                    MyCommon.showText(activity, data.optString("msg"));
                    data = MyCommon.jsonData(data.optString("msg"), "", 33, tag + ",getOrderInfo()");
                    callback.onFinished(33, data);
                }
                // Runs after the channel buy call returns, and also after both failure branches.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Also clears buyInProgress, which is what allows the next purchase, whether or not the dialog
     * is still showing. Any exception from the dialog, for example one tied to a closed window, is
     * only logged.
     */
    public static void dismissProgressDialog() {
        try {
            buyInProgress = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showGameSpirit(final Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getGameSpiritUrl())) {
            Log.e("ShowGameSpirit Fail : URL IS NULL");
            return;
        }

        if (activity == null || currentActivity == null) {
            Log.e("ShowGameSpirit Fail : Parameter Can Not Be Empty");
            return;
        }


        Log.i("ShowGameSpirit Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().showGameSpirit(activity);
        }
        channelApi.getIAppStatus().showGameSpirit(activity);

    }

    @Override
    public void showSvipWindow(final Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getSvipUrl())) {
            Log.e("showVipWindow Fail : URL IS NULL");
            return;
        }

        if (activity == null || currentActivity == null) {
            Log.e("showVipWindow Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("showVipWindow Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().showSvipWindow(activity);
        }
        channelApi.getIAppStatus().showSvipWindow(activity);
    }

    @Override
    public void exit(final Activity activity, final ICallback callback) {

        // Code 27 sends the online time (requestYh only) and reports 27 with null data; 28 shows a
        // confirmation through AppStatusManager on the main thread, and only a confirmed 27 from
        // it reaches the game; other codes never reach the game callback.
        final ICallback exitCallback = new ICallback() {

            @Override
            public void onFinished(int code, final JSONObject jsonObj) {
                switch (code) {
                    case 27:
                        if (ChannelManager.getInstance().isRequestYh()) {
                            StatsReporter.getInstance().uploadOnlineTime();
                        }
                        //当接口返回退出的code时
                        callback.onFinished(27, null);
                        break;

                    case 28:
                        ICallback confirmCallback = new ICallback() {
                            @Override
                            public void onFinished(int code, JSONObject data) {
                                if (code == 27) {
                                    if (ChannelManager.getInstance().isRequestYh()) {
                                        StatsReporter.getInstance().uploadOnlineTime();
                                    }
                                    callback.onFinished(27, null);
                                }
                            }
                        };
                        try {
                            //处理 Fail
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // Posted to the main looper because the confirmation is UI, while this
                            // callback may arrive on another thread.
                            ExitConfirmRunnable exitConfirmRunnable = new ExitConfirmRunnable(AppStatusManager.getInstance(), activity, confirmCallback);
                            mainHandler.post(exitConfirmRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }
        };

        // Checked after building the wrapper; a failure here only logs and never calls the game
        // callback.
        if (activity == null || callback == null || currentActivity == null) {
            Log.e("ExitGame Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("Exit Start");
        // Both targets get the same wrapper, so with requestYh on the game may see 27 from each.
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().exit(activity, exitCallback);
        }
        channelApi.getIAppStatus().exit(activity, exitCallback);
    }

    /**
     * Each lifecycle method follows the same pattern: a null activity is only logged; otherwise
     * AppStatusManager is notified first, when requestYh, and then the channel, with no
     * initialized check.
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity != null) {
            Log.i("onCreate Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onCreate(activity);
            }
            channelApi.getIAppStatus().onCreate(activity);
        } else {
            Log.e("onCreate Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onCreate.
     */
    @Override
    public void onStart(Activity activity) {
        if (activity != null) {
            Log.i("onStart Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onStart(activity);
            }
            channelApi.getIAppStatus().onStart(activity);
        } else {
            Log.e("onStart Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onCreate.
     */
    @Override
    public void onRestart(Activity activity) {
        if (activity != null) {
            Log.i("onRestart Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onRestart(activity);
            }
            channelApi.getIAppStatus().onRestart(activity);
        } else {
            Log.e("onRestart Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onCreate.
     */
    @Override
    public void onPause(Activity activity) {
        if (activity != null) {
            Log.i("onPause Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onPause(activity);
            }
            channelApi.getIAppStatus().onPause(activity);
        } else {
            Log.e("onPause Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onCreate.
     */
    @Override
    public void onResume(Activity activity) {
        if (activity != null) {
            Log.i("onResume Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onResume(activity);
            }
            channelApi.getIAppStatus().onResume(activity);
        } else {
            Log.e("onResume Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onCreate.
     */
    @Override
    public void onStop(Activity activity) {
        if (activity != null) {
            Log.i("onStop Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onStop(activity);
            }
            channelApi.getIAppStatus().onStop(activity);
        } else {
            Log.e("onStop Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onCreate.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activity != null) {
            Log.i("onDestroy Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onDestroy(activity);
            }
            channelApi.getIAppStatus().onDestroy(activity);
        } else {
            Log.e("onDestroy Activity Null");
        }
    }

    /**
     * The intent is forwarded unchecked; only the activity must be non-null.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity != null) {
            Log.i("onNewIntent Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onNewIntent(activity, intent);
            }
            channelApi.getIAppStatus().onNewIntent(activity, intent);
        } else {
            Log.e("onNewIntent Activity Null");
        }
    }

    /**
     * The focus flag is logged and forwarded to both targets.
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity != null) {
            Log.i("onWindowFocusChanged Start , hasFocus : " + hasFocus);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onWindowFocusChanged(activity, hasFocus);
            }
            channelApi.getIAppStatus().onWindowFocusChanged(activity, hasFocus);
        } else {
            Log.e("onWindowFocusChanged Activity Null");
        }
    }

    /**
     * The request code, result code and intent are all logged before forwarding.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity != null) {
            Log.i("onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }
            channelApi.getIAppStatus().onActivityResult(activity, requestCode, resultCode, data);
        } else {
            Log.e("onActivityResult Activity Null");
        }
    }


    /**
     * Unlike the other upload methods it checks neither initialization nor a logged-in uid, which
     * lets init post it with null info before anyone logs in; it goes to the channel's YH_Update
     * interface.
     */
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
        if (activity != null) {
            Log.i("onUploadGameStart Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUploadGameStart(activity, info);
            }
            channelApi.getIAppsYH_Update().onUploadGameStart(activity, info);
        } else {
            Log.e("onUploadGameStart Parameter is empty , info = " + info);
        }
    }

    /**
     * Needs initialization and a uid; info itself may be null and is forwarded as is.
     */
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {

        if (!initialized) {
            Log.e("onUploadLoginRsp Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadLoginRsp Fail : UsetID 为 null ");
            return;
        }

        if (activity != null) {
            Log.i("onUploadLoginRsp Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUploadLoginRsp(activity, info);
            }
            channelApi.getIAppsYH_Update().onUploadLoginRsp(activity, info);
        } else {
            Log.e("onUploadLoginRsp Parameter is empty , info = ");
        }
    }


    /**
     * The role creation is recorded in statistics before forwarding, and both the activity and the
     * map must be non-null.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> userInfo) {

        if (!initialized) {
            Log.e("onUploadCreateRole Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadCreateRole Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null) {
            Log.i("onUploadCreateRole Start");
            StatisticsManager.getInstance().createRole(activity, userInfo);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUploadCreateRole(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onUploadCreateRole(activity, userInfo);
        } else {
            Log.e("onUploadCreateRole Parameter is empty , userInfo = " + userInfo);
        }
    }

    /**
     * Entering a server is recorded in statistics before forwarding.
     */
    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onLoginRoleInfo Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onLoginRoleInfo Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null) {
            Log.i("onLoginRoleInfo Start");
            StatisticsManager.getInstance().enterServer(userInfo);

            // Only channel "17" starts the period upload timer, which logout stops again.
            if (ChannelManager.getInstance().getChannelID().equals("17")) {
                PeriodUploadManager.getInstance().initPeriod();
            }
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onLoginRoleInfo(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onLoginRoleInfo(activity, userInfo);
        } else {
            Log.e("onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
        }
    }

    /**
     * The role update is recorded in statistics before forwarding.
     */
    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUpdateRoleInfo Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUpdateRoleInfo Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null) {
            Log.i("onUpdateRoleInfo Start");
            StatisticsManager.getInstance().roleUpdate(activity, userInfo);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUpdateRoleInfo(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onUpdateRoleInfo(activity, userInfo);
        } else {
            Log.e("onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo);
        }
    }

    @Override
    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> info) {
        if (!initialized) {
            Log.e("onReportTaskEvent Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onReportTaskEvent Fail : UsetID 为 null ");
            return;
        }
        // A missing task name becomes "unknown", so the check below fails only for a null activity
        // or null info.
        if (TextUtils.isEmpty(taskName)) {
            Log.d("onReportTaskEvent , taskName is Null");
            taskName = "unknown";
        }
        if (activity != null && info != null && !TextUtils.isEmpty(taskName)) {
            Log.i("onReportTaskEvent Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onReportTaskEvent(activity, taskName, info);
            }
            channelApi.getIAppsUpdate().onReportTaskEvent(activity, taskName, info);
        } else {
            Log.e("onReportTaskEvent Parameter is empty , userInfo = " + info);
        }
    }

    /**
     * The orderInfo parameter hides the field of the same name, so this method never reads or
     * changes the pending purchase.
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        if (!initialized) {
            Log.e("onBuyItem Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onBuyItem Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null && orderInfo != null) {
            Log.i("onBuyItem Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onBuyItem(activity, userInfo, orderInfo);
            }
            channelApi.getIAppsUpdate().onBuyItem(activity, userInfo, orderInfo);
        } else {
            Log.e("onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderInfo);
        }
    }

    /**
     * The parameter hides the orderInfo field; payCallback calls this with the error map built
     * from the channel's failure data.
     */
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {

        if (!initialized) {
            Log.e("onPayFail Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onPayFail Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && orderInfo != null) {
            Log.i("onPayFail Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onPayFail(activity, orderInfo);
            }
            // The channel receives the failure through its YH_Update interface.
            channelApi.getIAppsYH_Update().onPayFail(activity, orderInfo);
        } else {
            Log.e("onPayFail Parameter is empty , orderInfo = " + orderInfo);
        }
    }

}
