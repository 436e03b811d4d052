/*
 * Bridges a Unity game to the YH_Platform SDK: Unity calls the action methods on the singleton
 * from getInstance, each forwards to YH_Platform with UnityPlayer.currentActivity, and each
 * asynchronous result comes back through the matching *CallBack method. Every callback method
 * sends a message to the Unity GameObject named in the callback field. It uses its own method name
 * as the Unity method and a JSON string with "retCode" added as the payload. init must run first,
 * because until it stores callback every send to Unity is skipped. Role and purchase JSON strings
 * from Unity are flattened into HashMaps by getRoleInfo and getBuyInfo before they are uploaded.
 */
package prj.iyinghun.unity.sdk;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.unity.sdk.iapi.BnUnityAction;
import prj.iyinghun.unity.sdk.iapi.BnUnityCallBack;
import prj.iyinghun.unity.sdk.iapi.BnUploadAction;

/**
 * Implements the action, callback and upload interfaces in one object, so each platform result
 * handler can call the matching callback method on this same instance and reuse the stored
 * callback name.
 */
public class BnUnitySDK implements BnUnityAction, BnUnityCallBack, BnUploadAction {

    /**
     * Lazily created instance shared by every Unity call; it keeps the callback name for as long
     * as the process lives.
     */
    private static BnUnitySDK bnUnitySdk;

    /**
     * 获取BnUnitySDK单例
     */
    public static BnUnitySDK getInstance() {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two threads that both saw null from each building an instance.
        if (bnUnitySdk == null) {
            synchronized (BnUnitySDK.class) {
                if (bnUnitySdk == null) {
                    bnUnitySdk = new BnUnitySDK();
                }
            }
        }
        return bnUnitySdk;
    }

    /**
     * Every start and fail message goes through here with the FX_UNITY tag and a class prefix, so
     * one logcat filter shows the whole bridge.
     */
    final void showLog(String msg) {
        Log.d("FX_UNITY", "[BnUnitySdk] " + msg);
    }

    /**
     * 获取所需权限
     */
    public void getPermission(Activity activity, ICallback listener) {
        // The test uses the app's targetSdkVersion, not the device's API level. An app targeting
        // below 23 (M) skips the runtime request and reports PERMISSION_SUCCESS straight away.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // The permission list comes from BnPermissionManager for this activity and is handed
            // whole to the platform's request.
            List<String> permissionList = BnPermissionManager.getAllPermissions(activity);
            showLog("onRequestRunPermission Start , PermissionList : " + permissionList);
            YH_Platform.getInstance().onRequestRunPermission(activity, permissionList, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    // The platform's result data is dropped and only the code is passed on; init
                    // compares that code with PERMISSION_SUCCESS.
                    listener.onFinished(code, null);
                }
            });
        } else {
            showLog("onRequestRunPermission Start , api < 23");
            // Uses the same success code as a granted request, so init goes on to platform
            // initialisation on old targets too.
            listener.onFinished(Constants.Init.PERMISSION_SUCCESS, null);
        }
    }

    @Override
    public void init(final int orientation, final boolean isDebug, final String gameVersion, final String callback) {
        // Stored before the permission request so that initCallBack, and every later callback, has
        // a GameObject name to send to.
        this.callback = callback;
        // Platform initialisation starts only inside this permission callback, so it always
        // follows the permission step.
        getPermission(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // For any other code, YH_Platform.init is never called and no initCallBack is
                // sent, so Unity gets no reply and only the log records the failure.
                if (code == Constants.Init.PERMISSION_SUCCESS) {
                    showLog("Init Start , Orientation : " + orientation
                            + " , isDebug : " + isDebug + " , gameVersion : " + gameVersion + " , callback : " + callback);
                    YH_Platform.getInstance().init(UnityPlayer.currentActivity,
                            orientation, isDebug, gameVersion, new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject data) {
                                    initCallBack(code, data);
                                }
                            });
                } else {
                    showLog("onRequestRunPermission Fail");
                }
            }
        });
    }

    @Override
    public void getSDKConfigInfo() {
        showLog("getSDKConfigInfo Start");
        // The three IDs are read synchronously, so the reply reaches Unity during this call rather
        // than later from a platform callback.
        getSDKConfigInfoCallBack(
                YH_Platform.getInstance().getGameID(),
                YH_Platform.getInstance().getChannelID(),
                YH_Platform.getInstance().getAppID());
    }

    @Override
    public void login() {
        showLog("login Start");
        YH_Platform.getInstance().login(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // A LOGOUT code arriving from the login flow is reported to Unity as
                // logoutCallBack, with LOGOUT_SUCCESS and a message built by MyCommon.jsonMsg.
                // Every other code, success or failure, goes to loginCallBack.
                if (code == Constants.User.LOGOUT) {
                    logoutCallBack(Constants.User.LOGOUT_SUCCESS ,MyCommon.jsonMsg("注销成功"));
                } else {
                    loginCallBack(code, data);
                }
            }
        });
    }

    @Override
    public void loginRsp(String token) {
        showLog("loginRsp Start , Data : " + token);
        // The token string from Unity is passed to the platform unchanged; its verdict comes back
        // through loginRspCallBack.
        YH_Platform.getInstance().onLoginRsp(token, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                loginRspCallBack(code, data);
            }
        });
    }

    @Override
    public void getUserInfo() {
        showLog("getUserInfo Start");
        YH_Platform.getInstance().getUserInfo(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                getUserInfoCallBack(code, data);
            }
        });
    }

    @Override
    public void showRealName() {
        showLog("showRealName Start");
        YH_Platform.getInstance().showRealName(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                showRealNameCallBack(code, data);
            }
        });
    }

    @Override
    public void logout() {
        showLog("logout Start");
        YH_Platform.getInstance().logout(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                logoutCallBack(code, data);
            }
        });
    }

    @Override
    public void pay(String orderInfo) {
        showLog("pay Start , OrderInfo :  " + orderInfo);
        try {
            // orderInfo must be a JSON object string. If it fails to parse, the catch below logs
            // the error and no payCallBack is sent, so Unity gets no reply.
            JSONObject object = new JSONObject(orderInfo);
            HashMap<String, Object> payMap = new HashMap<>();
            // opt returns null for absent keys, so missing fields go into the map as null values
            // instead of failing. For example, {"amount":6} yields amount=6 and the other 14 keys
            // null. Values keep their JSON types: a number stays numeric and a string stays a
            // String.
            payMap.put("cp_order_id", object.opt("cp_order_id"));
            payMap.put("role_id", object.opt("role_id"));
            payMap.put("role_name", object.opt("role_name"));
            payMap.put("role_level", object.opt("role_level"));
            payMap.put("vip_level", object.opt("vip_level"));
            payMap.put("server_id", object.opt("server_id"));
            payMap.put("server_name", object.opt("server_name"));
            payMap.put("amount", object.opt("amount"));
            payMap.put("product_count", object.opt("product_count"));
            payMap.put("product_name", object.opt("product_name"));
            payMap.put("product_type", object.opt("product_type"));
            payMap.put("product_id", object.opt("product_id"));
            payMap.put("desc", object.opt("desc"));
            payMap.put("rate", object.opt("rate"));
            payMap.put("notify_url", object.opt("notify_url"));
            YH_Platform.getInstance().buy(UnityPlayer.currentActivity, payMap, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    payCallBack(code, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("pay Fail , Msg :  " + e.getMessage());
        }
    }

    @Override
    public void isShowGameSpiritButton() {
        showLog("isShowGameSpiritButton Start");
        // The platform answers synchronously, and the boolean is relayed to Unity at once.
        isShowGameSpiritButtonCallBack(YH_Platform.getInstance().isShowGameSpiritButton());
    }

    @Override
    public void showGameSpirit() {
        showLog("showGameSpirit Start");
        // Fire-and-forget: no callback is registered, so nothing is reported back to Unity.
        YH_Platform.getInstance().showGameSpirit(UnityPlayer.currentActivity);
    }

    @Override
    public void isShowSvipButton() {
        showLog("isShowGameSpiritButton Start");
        // Same synchronous pattern as the game spirit button query, relayed through
        // isShowSvipButtonCallBack.
        isShowSvipButtonCallBack(YH_Platform.getInstance().isShowSvipButton());
    }

    @Override
    public void showSvipWindow() {
        showLog("showSvipWindow Start");
        YH_Platform.getInstance().showSvipWindow(UnityPlayer.currentActivity);
    }

    @Override
    public void exit() {
        showLog("exit Start");
        YH_Platform.getInstance().exit(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // Only QUIT_GAME is handled. Any other code leaves the game running and sends
                // nothing to Unity.
                switch (code) {
                    case Constants.User.QUIT_GAME:
                        try {
                            showLog("exit Success , kill process");
                            // The activity is finished first, then the process is killed, and
                            // System.exit runs as the last step. The kill is skipped when myPid
                            // returns 0.
                            UnityPlayer.currentActivity.finish();
                            int myPid = android.os.Process.myPid();
                            if (myPid != 0) {
                                android.os.Process.killProcess(myPid);
                            }
                            System.exit(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onUploadCreateRole(String roleInfo) {
        showLog("start onUploadCreateRole , RoleInfo : " + roleInfo);
        try {
            // All three role upload methods parse through getRoleInfo and differ only in which
            // platform method receives the map. A parse failure means nothing is uploaded.
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onUploadCreateRole(UnityPlayer.currentActivity, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onUploadCreateRole Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onLoginRoleInfo(String roleInfo) {
        showLog("start onLoginRoleInfo , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onLoginRoleInfo(UnityPlayer.currentActivity, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onLoginRoleInfo Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onUpdateRoleInfo(String roleInfo) {
        showLog("start onUpdateRoleInfo , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onUpdateRoleInfo(UnityPlayer.currentActivity, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onUpdateRoleInfo Fail , Msg : " + e.getMessage());
        }
    }

    /**
     * Copies ten fixed keys from the role JSON under the same names. Absent keys map to null, and
     * extra keys are ignored. Invalid JSON throws, and every caller catches it and only logs.
     */
    private HashMap<String, Object> getRoleInfo (String roleInfo) throws Exception {
        JSONObject object = new JSONObject(roleInfo);
        HashMap<String, Object> roleMap = new HashMap<>();
        roleMap.put("uid", object.opt("uid"));
        roleMap.put("rid", object.opt("rid"));
        roleMap.put("rn", object.opt("rn"));
        roleMap.put("rl", object.opt("rl"));
        roleMap.put("vl", object.opt("vl"));
        roleMap.put("sid", object.opt("sid"));
        roleMap.put("sn", object.opt("sn"));
        roleMap.put("rcoin", object.opt("rcoin"));
        roleMap.put("party", object.opt("party"));
        roleMap.put("rctime", object.opt("rctime"));
        return roleMap;
    }

    @Override
    public void onReportTaskEvent(String roleInfo, String taskName) {
        showLog("onReportTaskEvent Start , taskName : " + taskName + " , RoleInfo : " + roleInfo);
        try {
            // getRoleInfo runs before the platform call, so bad role JSON means the task event is
            // never reported.
            YH_Platform.getInstance().onReportTaskEvent(UnityPlayer.currentActivity, taskName, getRoleInfo(roleInfo));
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onReportTaskEvent Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onBuyItem(String roleInfo, String buyInfo) {
        showLog("onBuyItem Start , RoleInfo : " + roleInfo + " , OrderInfo : " + buyInfo);
        try {
            // Both strings are parsed before the platform call, so if either one is invalid,
            // neither the role nor the purchase is sent.
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            HashMap<String, Object> buyMap = getBuyInfo(buyInfo);
            YH_Platform.getInstance().onBuyItem(UnityPlayer.currentActivity, roleMap, buyMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onBuyItem Fail , Msg : " + e.getMessage());
        }
    }

    /**
     * Same approach as getRoleInfo, with nine purchase keys copied as given and absent ones stored
     * as null.
     */
    private HashMap<String, Object> getBuyInfo (String buyInfo) throws Exception {
        JSONObject object = new JSONObject(buyInfo);
        HashMap<String, Object> buyMap = new HashMap<>();
        buyMap.put("isPay", object.opt("isPay"));
        buyMap.put("isGain", object.opt("isGain"));
        buyMap.put("bind", object.opt("bind"));
        buyMap.put("coin", object.opt("coin"));
        buyMap.put("rcoin", object.opt("rcoin"));
        buyMap.put("icount", object.opt("icount"));
        buyMap.put("idecs", object.opt("idecs"));
        buyMap.put("iname", object.opt("iname"));
        buyMap.put("aname", object.opt("aname"));
        return buyMap;
    }

    @Override
    public void initCallBack(int code, JSONObject data) {
                // The send is skipped when callback is null or empty. A null data is replaced with
                // an empty object so retCode can always be added. put mutates the platform's
                // object and overwrites any existing retCode. Example: code 1 with {"msg":"ok"}
                // sends {"msg":"ok","retCode":1} to the GameObject's initCallBack method.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("initCallBack Start , callback : " + data.toString());
                        // The arguments are the GameObject name, the method name on that object,
                        // and a single string payload.
                        UnityPlayer.UnitySendMessage(callback, "initCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("initCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void getSDKConfigInfoCallBack(String gameId, String channelId, String appId) {
        // The reply is built from fresh YH_Platform getters under the keys gameID, channelID and
        // appID.
        JSONObject object = new JSONObject();
        try {
            object.put("gameID", YH_Platform.getInstance().getGameID());
            object.put("channelID", YH_Platform.getInstance().getChannelID());
            object.put("appID", YH_Platform.getInstance().getAppID());
            // The JSON is built before the callback check, so puts still run even when there is no
            // receiver to send to.
            if (!TextUtils.isEmpty(callback)) {
                showLog("getSDKConfigInfoCallBack Start , callback : " + object.toString());
                UnityPlayer.UnitySendMessage(callback, "getSDKConfigInfoCallBack", object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLog("getSDKConfigInfoCallBack Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void loginCallBack(int code, JSONObject data) {
                // Same pattern as initCallBack; it receives every non-logout login result,
                // including failures, because the code is passed through as retCode.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("loginCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "loginCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("loginCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void loginRspCallBack(int code, JSONObject data) {
                // Same pattern; Unity receives the platform's token verification result under
                // loginRspCallBack.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("loginRspCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "loginRspCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("loginRspCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void getUserInfoCallBack(int code, JSONObject data) {
                // Same pattern; the user info JSON from the platform is forwarded with retCode
                // added.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("getUserInfoCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "getUserInfoCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("getUserInfoCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void showRealNameCallBack(int code, JSONObject data) {
                // Same pattern; reports the real-name dialog result under showRealNameCallBack.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("showRealNameCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "showRealNameCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("showRealNameCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void logoutCallBack(int code, JSONObject data) {
                // Reached from both logout and login. When login reports LOGOUT, data is the
                // MyCommon.jsonMsg object and code is LOGOUT_SUCCESS.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("logoutCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "logoutCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("logoutCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void payCallBack(int code, JSONObject data) {
                // Same pattern; reports the purchase result to Unity under payCallBack.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("payCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "payCallBack", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLog("payCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    @Override
    public void isShowGameSpiritButtonCallBack(boolean isShow) {
                if (!TextUtils.isEmpty(callback)) {
                    showLog("isShowGameSpiritButtonCallBack Start , " + isShow);
                    // The boolean is sent as the plain string "true" or "false", not as JSON.
                    UnityPlayer.UnitySendMessage(callback, "isShowGameSpiritButtonCallBack", "" + isShow);
                }
    }

    @Override
    public void isShowSvipButtonCallBack(boolean isShow) {
                if (!TextUtils.isEmpty(callback)) {
                    showLog("isShowSvipButtonCallBack Start , " + isShow);
                    // Same as the game spirit flag: a plain "true" or "false" string sent to
                    // isShowSvipButtonCallBack.
                    UnityPlayer.UnitySendMessage(callback, "isShowSvipButtonCallBack", "" + isShow);
                }
    }

    @Override
    public void exitCallBack(int code, JSONObject data) {
                // Same pattern, sending to the exitCallBack method on the Unity side.
                if (!TextUtils.isEmpty(callback)) {
                    try {
                        if (data == null) {
                            data = new JSONObject();
                        }
                        data.put("retCode", code);
                        showLog("exitCallBack Start , callback : " + data.toString());
                        UnityPlayer.UnitySendMessage(callback, "exitCallBack", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLog("exitCallBack Fail , Msg : " + e.getMessage());
                    }
                }
    }

    /**
     * Sends the raw game ID string rather than JSON, using the method name getGameId. The log line
     * is written even when callback is unset.
     */
    public void getGameId() {
        showLog("getGameId Start");
                if (!TextUtils.isEmpty(callback)) {
                    UnityPlayer.UnitySendMessage(callback, "getGameId", YH_Platform.getInstance().getGameID());
                }
    }

    public void getChannelId() {
        showLog("getChannelId Start");
                // Raw channel ID string, sent to the Unity method getChannelId.
                if (!TextUtils.isEmpty(callback)) {
                    UnityPlayer.UnitySendMessage(callback, "getChannelId", YH_Platform.getInstance().getChannelID());
                }
    }

    public void getAppId() {
        showLog("getAppId Start");
                // Raw app ID string, sent to the Unity method getAppId.
                if (!TextUtils.isEmpty(callback)) {
                    UnityPlayer.UnitySendMessage(callback, "getAppId", YH_Platform.getInstance().getAppID());
                }
    }

    /**
     * The Unity GameObject name set by init. It is null until then, and TextUtils.isEmpty treats
     * null and "" alike, so every send is skipped in that state.
     */
    private String callback;

}
