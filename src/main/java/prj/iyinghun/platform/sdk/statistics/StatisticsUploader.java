/*
 * Sends statistics events to the UPDATE_DATA endpoint as GET requests whose device, app and user
 * data are URL-encoded JSON strings. The requests are signed with an MD5 of the time, the app,
 * channel and game IDs, and the pay sign. uploadEvent assembles the request for each event type
 * and, for events that carry a role, stores the built user map in ChannelManager, where the
 * periodic uploader later reads sid and rid. Online duration is tracked with the static lifeId and
 * startTime: recordStartTime sets them and uploadOnlineTime sends the elapsed span. Failed live
 * sends are kept in the onlineTimeInfo SharedPreferences, keyed by send time, until a resend
 * through uploadSavedOnlineTimes succeeds and removes them.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.IntenetUtil;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;

public final class StatisticsUploader {

    /**
     * event must be non-null because it is compared with equals. role_info is dereferenced for
     * every event except START, ENTER and PAYFAIL, and order_info is dereferenced for PAYFAIL, so
     * callers may pass null only where the map is not read.
     */
    public static void uploadEvent(String event, HashMap<String, Object> role_info, HashMap<String, Object> order_info) {
        Log.d("Nebula uploadData Start");
        HashMap<String, Object> deviceInfo = getDeviceInfo();
        String encodedDeviceInfo = HttpParam.map2JsonURLEncodeString(deviceInfo);
        Log.d("device_info:\n" + encodedDeviceInfo);

        HashMap<String, Object> appInfo = getAppInfo();
        String encodedAppInfo = HttpParam.map2JsonURLEncodeString(appInfo);
        String appID = ChannelManager.getInstance().getAppID();
        String channelID = ChannelManager.getInstance().getChannelID();
        String gameID = ChannelManager.getInstance().getGameID();
        String paySign = ChannelManager.getInstance().getPaySign();
        String time = TimeUtil.unixTimeString();

        // The values are joined without separators in this fixed order; the same time string is
        // also sent, so the signature can be rebuilt from the request plus paySign.
        String prepareStr = time + appID + channelID + gameID + paySign;
        String sign = Cryptography.md5(prepareStr);
        Log.d("sign:" + sign);
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("event", event);
        requestParams.put("aid", appID);
        requestParams.put("cid", channelID);
        requestParams.put("gid", gameID);
        requestParams.put("di", encodedDeviceInfo);
        requestParams.put("ocid", encodedAppInfo);
        requestParams.put("time", time);
        requestParams.put("sign", sign);

        // 以下几种类型，不需要用户信息需要传递
        if(!event.equals("START") && !event.equals("ENTER") && !event.equals("PAYFAIL")) {

            HashMap<String, Object> user_info = new HashMap<>();
            user_info.put("uid", UserInfo.getInstance().getUid());
            user_info.put("sid", role_info.get("sid"));
            user_info.put("sn", role_info.get("sn"));
            user_info.put("rid", role_info.get("rid"));
            user_info.put("rn", role_info.get("rn"));
            user_info.put("rl", role_info.get("rl"));
            user_info.put("vl", role_info.get("vl"));
            user_info.put("rcoin", role_info.get("rcoin"));
            user_info.put("party", role_info.get("party"));

            if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
                user_info.put("bnuid", UserInfo.getInstance().getBnUid());
            }

            // Stored so that later uploads, such as PeriodUploadManager's checkpoints, read the
            // latest sid and rid.
            ChannelManager.getInstance().setRole_info(user_info);
            String encodedUserInfo = HttpParam.map2JsonURLEncodeString(user_info);

            // ROLE replaces the full map with one holding only the identity fields, both in the
            // request and in ChannelManager, so rl, vl, rcoin and party are dropped from both.
            if (event.equals("ROLE")) {
                // 角色等级变化时上传比较特殊
                user_info = new HashMap<>();
                user_info.put("uid", UserInfo.getInstance().getUid());
                user_info.put("sid", role_info.get("sid"));
                user_info.put("sn", role_info.get("sn"));
                user_info.put("rid", role_info.get("rid"));
                user_info.put("rn", role_info.get("rn"));
                if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
                    user_info.put("bnuid", UserInfo.getInstance().getBnUid());
                }

                ChannelManager.getInstance().setRole_info(user_info);
                encodedUserInfo = HttpParam.map2JsonURLEncodeString(user_info);
            }

            Log.d("user_info:\n" + encodedUserInfo);
            requestParams.put("ui", encodedUserInfo);
        }

        // 进入游戏
        if(event.equals("ENTER")) {
            requestParams.put("uid", UserInfo.getInstance().getUid());
            if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
                requestParams.put("bnuid", UserInfo.getInstance().getBnUid());
            }
        }
        // 支付失败
        if(event.equals("PAYFAIL")) {
            requestParams.put("uid", UserInfo.getInstance().getUid());
            // A null order_info throws here, before the request is sent.
            requestParams.put("order", order_info.get("yh_order_id"));
            requestParams.put("error", order_info.get("error"));
            requestParams.put("code", order_info.get("code"));
            requestParams.put("class", order_info.get("class"));
            if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
                requestParams.put("bnuid", UserInfo.getInstance().getBnUid());
            }
        }
        // 消费时
        if (event.equals("CONSUME")) {
            String encodedOrderInfo = HttpParam.map2JsonURLEncodeString(order_info);
            Log.d("order_info:\n" + encodedOrderInfo);
            requestParams.put("oi", encodedOrderInfo);
        }

        Log.d("Request body:\n" + requestParams.toString());
        // Sent with a retry count of 3; both callbacks are empty, so the result is neither logged
        // nor kept.
        OkHttpClientInstance.getInstance().get(COMMON_URL.URL.UPDATE_DATA, requestParams, new OkHttpInfo().setRetryNum(3), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String result) {

            }

            @Override
            public void onFailure(int code, Call call, String error) {

            }
        });
    }

    // 获取设备信息device_info
    public static HashMap<String, Object> getDeviceInfo() {
        // Built fresh on every call from the current activity, so network type and screen reflect
        // the moment of sending; os is always 1.
        Activity activity = YH_Common.getInstance().getCurrentActivity();
        String networkType = IntenetUtil.getNetworkType(activity);

        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("os", 1);
        deviceInfo.put("net", networkType);
        deviceInfo.put("did", ChannelManager.getInstance().getDeviceId());
        deviceInfo.put("dn", ChannelManager.getInstance().getDeviceName()); // 手机名称/品牌
        deviceInfo.put("sc", ScreenUtils.getScreen(activity));
        deviceInfo.put("osv", ChannelManager.getInstance().getAndroidVersion());
        deviceInfo.put("imei", ChannelManager.getInstance().getIMEI());
        deviceInfo.put("ad_id", ChannelManager.getInstance().getADID());
        deviceInfo.put("and_id", ChannelManager.getInstance().getAndroidID());
        deviceInfo.put("sdkv", ChannelManager.getInstance().getMySDKVersion());
        deviceInfo.put("gv", ChannelManager.getInstance().getGameVersion());
        deviceInfo.put("oaid", MiitUtils.getInstance().getOaid());

        return deviceInfo;
    }

    /**
     * Same full identity map that uploadEvent builds inline, and it is likewise stored in
     * ChannelManager as a side effect.
     */
    private static HashMap<String, Object> buildFullRoleInfo(HashMap<String, Object> roleInfo) {
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put("uid", UserInfo.getInstance().getUid());
        userInfo.put("sid", roleInfo.get("sid"));
        userInfo.put("sn", roleInfo.get("sn"));
        userInfo.put("rid", roleInfo.get("rid"));
        userInfo.put("rn", roleInfo.get("rn"));
        userInfo.put("rl", roleInfo.get("rl"));
        userInfo.put("vl", roleInfo.get("vl"));
        userInfo.put("rcoin", roleInfo.get("rcoin"));
        userInfo.put("party", roleInfo.get("party"));

        if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
            userInfo.put("bnuid", UserInfo.getInstance().getBnUid());
        }
        ChannelManager.getInstance().setRole_info(userInfo);
        return userInfo;
    }

    /**
     * Reduced map matching the ROLE case of uploadEvent, also stored in ChannelManager.
     */
    private static HashMap<String, Object> buildBasicRoleInfo(HashMap<String, Object> roleInfo) {
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put("uid", UserInfo.getInstance().getUid());
        userInfo.put("sid", roleInfo.get("sid"));
        userInfo.put("sn", roleInfo.get("sn"));
        userInfo.put("rid", roleInfo.get("rid"));
        userInfo.put("rn", roleInfo.get("rn"));

        if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
            userInfo.put("bnuid", UserInfo.getInstance().getBnUid());
        }

        ChannelManager.getInstance().setRole_info(userInfo);
        return userInfo;
    }
    // 获取游戏信息app_info
    public static HashMap<String, Object> getAppInfo() {
        String gameID = "";
        // For fx games app_key is the Bn app ID, falling back to the Bn app key when that is
        // empty; otherwise it is the plain app ID.
        if (ChannelManager.getInstance().isFxGame()) {
            gameID = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(gameID)) {
                gameID = ChannelManager.getInstance().getBnAppKey();
            }
        } else {
            gameID = ChannelManager.getInstance().getAppID();
        }
        String gameChannel = ChannelManager.getInstance().getJHChannel();

        HashMap<String, Object> appInfo = new HashMap<>();
        appInfo.put("app_key", gameID);
        appInfo.put("jh_channel", gameChannel);

        return appInfo;
    }

    /*
     * 在线时长统计 -- start
     */
    // 生命ID，首次记录开始时间时设置，之后保持不变
    private static long lifeId = -1;
    // 开始计时时间点，在线时长按 (当前时间 - startTime) 计算
    private static long startTime = -1;
    // 记录激活时间点和开始计时时间点
    public static void recordStartTime() {
        // lifeId is set only on the first call in the process, so every duration sent while the
        // process lives shares one ID, while startTime moves on every call.
        if(lifeId < 0) {
            lifeId = TimeUtil.unixTime(); // 记录一个激活时间点，作为生命ID
        }
        startTime = TimeUtil.unixTime(); // 记录一个开始计时时间点
    }
    /*
     * 计算在线时长并上传
     * 在线时长 = 当前时间 - 记录开始计时的时间
     */
    private static void uploadOnlineTime() {
        // Span since the last recordStartTime in TimeUtil.unixTime units; while startTime is still
        // -1 this value is meaningless, but the check below keeps it from being sent.
        long gTime = TimeUtil.unixTime() - startTime;

        // unixTime is read again here and again for cTime, so the logged and sent instants can
        // differ from the one used for gTime.
        Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + gTime);
        Log.d("Online Time : " + gTime);
        String appID = ChannelManager.getInstance().getAppID();
        String channelID = ChannelManager.getInstance().getChannelID();
        String gameID = ChannelManager.getInstance().getGameID();
        String ocID = HttpParam.map2JsonURLEncodeString(getAppInfo());
        String uid = UserInfo.getInstance().getUid();
        HashMap<String, Object> deviceInfo = getDeviceInfo();
        String encodedDeviceInfo = HttpParam.map2JsonURLEncodeString(deviceInfo);


        String bnuid = "";
        if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
            bnuid = UserInfo.getInstance().getBnUid();
        }

        // 判断是否有激活时间和开始计数时间
        if(lifeId > 0 && startTime > 0) {
            postOnlineTime(1, lifeId, encodedDeviceInfo, gTime, appID, channelID, gameID, ocID, uid, bnuid, TimeUtil.unixTime());
        } else {
            recordStartTime(); // 防止 lifeId 没有记录时在线时长无法统计
            Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + lifeId + " , StartTime : " + startTime);
        }
    }

    /**
     * type 1 is a live duration and type 2 a resend of a stored one; cTime is also the storage
     * key, which is why the callbacks need it.
     */
    private static void postOnlineTime(final int type, final long id, final String deviceInfo, final long gTime, final String appID, final String channelID, final String gameID, final String ocID, final String uid, final String bnuid, final long cTime) {
        Log.d("Nebula uploadData Start");
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("event", "DUR");

        requestParams.put("aid", appID);
        requestParams.put("cid", channelID);
        requestParams.put("gid", gameID);
        requestParams.put("ocid", ocID);
        requestParams.put("di", deviceInfo);
        requestParams.put("uid", uid);

        if(!TextUtils.isEmpty(bnuid)) {
            requestParams.put("bnuid", bnuid);
        }
        requestParams.put("lifeid", id);
        requestParams.put("dur", gTime);
        requestParams.put("st", cTime);

        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String result) {
                if (type == 1) {
                    // Restarting after each send keeps spans from overlapping: each upload covers
                    // only the time since the previous one.
                    recordStartTime(); // 上传成功后刷新一次时间
                } else if(type == 2) {
                    // A stored entry is deleted only on success; a failed resend leaves it in
                    // storage for the next pass.
                    removeSavedOnlineTime(cTime);
                }
                Log.i("Upload OnlineTime Success");
            }

            @Override
            public void onFailure(int code, Call call, String error) {
                if (type == 1) {
                    recordStartTime(); // 上传失败后刷新一次时间
                    // startTime was reset just above, so this span is stored once and not counted
                    // again in the next live upload.
                    saveOnlineTime(id, deviceInfo, gTime, appID, channelID, gameID, ocID, uid, cTime); // 将新的数据保存到本地
                }
                Log.i("Upload OnlineTime Fail , Need To Save The Data");
            }
        };
        OkHttpClientInstance.getInstance().get(COMMON_URL.URL.UPDATE_DATA, requestParams, callBack);
    }
    /*
     * 在线时间信息保存相关
     */
    private static void uploadSavedOnlineTimes(Activity activity) {
        // With no activity there is no SharedPreferences handle, so nothing is resent.
        if(activity == null) {
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        Map<String, ?> data = sp.getAll();
        if(data.size() > 0) {
            // Each entry is posted as type 2 on its own; malformed JSON throws and is caught, and
            // that entry stays stored while the loop continues.
            for (Object key: data.keySet()) {
                try {
                    String oneData = sp.getString(key.toString(), "");
                    if(!TextUtils.isEmpty(oneData)) {
                        JSONObject json = new JSONObject(oneData);
                        // bnuid defaults to empty, so postOnlineTime omits it for entries saved
                        // without one.
                        postOnlineTime(2, json.optLong("id"), json.optString("device_info"), json.optLong("gTime"), json.optString("appID"), json.optString("channelID"), json.optString("gameID"), json.optString("ocID"), json.optString("uid"), json.optString("bnuid",""), json.optLong("cTime"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private static void saveOnlineTime(long id, String deviceInfo, long gTime, String appID, String channelID, String gameID, String ocID, String uid, long cTime) {
        try {
            Activity activity = YH_Common.getInstance().getCurrentActivity();
            if(activity == null) {
                return;
            }
            SharedPreferences sp = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // 准备数据
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("device_info", deviceInfo);
            entry.put("gTime", gTime);
            entry.put("appID", appID);
            entry.put("channelID", channelID);
            entry.put("gameID", gameID);
            entry.put("ocID", ocID);
            entry.put("uid", uid);
            // bnuid comes from UserInfo when the failure callback runs rather than from a
            // parameter, so it reflects the user at save time.
            if (!TextUtils.isEmpty(UserInfo.getInstance().getBnUid())) {
                entry.put("bnuid", UserInfo.getInstance().getBnUid());
            }
            entry.put("cTime", cTime);
            // 以 cTime 为键保存本次数据
            editor.putString(String.valueOf(cTime), entry.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void removeSavedOnlineTime(long cTime) {
        Activity activity = YH_Common.getInstance().getCurrentActivity();
        // Without an activity the entry stays stored and is resent on the next pass.
        if(activity == null) {
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(String.valueOf(cTime));
        editor.apply();
    }
    /*
     * 在线时长统计 -- end
     */
}
