/*
 * Builds analytics messages from SDK and game state, serializes them with protocol buffers, and
 * sends each as a Base64 query string on an HTTP GET through the shared OkHttp client. Callers
 * pick an event through uploadData, uploadTask, uploadXiaoDan or uploadPeriod. Each one gathers
 * channel, user and device fields from ChannelManager, UserInfo and the helper builders, then
 * hands the bytes to postProtobuf, whose callbacks only log. Online-time tracking keeps state in
 * the singleton: recordTime fixes lifeId once and restarts startTime, and uploadOnlineTime reports
 * the elapsed span. That report is cached in SharedPreferences until a send succeeds, so
 * restoreOnlineTime can resend it. Role info parsed for ROLE, GAME and ROLEUPDATE events is stored
 * in ChannelManager and read back for online-time reports.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.AppInfo;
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

/**
 * Used through one eagerly created instance, so the timing fields below are shared by every caller
 * of getInstance.
 */
public final class StatsReporter {

    /**
     * Base URLs: uploadUrl takes the StatsProto events under paths such as /start and /dur, and
     * bnUploadUrl takes the BnStatsProto ones, /xiadan and /period.
     */
    private String uploadUrl = COMMON_URL.URL.P_UPDATE_DATA, bnUploadUrl = COMMON_URL.URL.P_BN_UPDATE_DATA;
    /**
     * -1 means not yet recorded; recordTime replaces both values, and uploadOnlineTime only
     * reports while both are positive.
     */
    private long startTime = -1, lifeId = -1;

    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    /**
     * 默认的数据统计接口
     *
     * @param type      类型
     * @param u_info    用户信息
     * @param order_info 订单信息
     */
    public final void uploadData(String type, HashMap<String, Object> u_info, HashMap<String, Object> order_info) {
        Log.d("uploadData Start , Type : [ " + type + " ]");

        if (u_info != null) {
            Log.d("uploadData UserInfo : " + u_info.toString());
        }

        if (order_info != null) {
            Log.d("uploadData OrderInfo : " + order_info.toString());
        }

        // A null type throws NullPointerException here, because a switch on a String calls
        // hashCode on it; an unknown type sends nothing. Each case builds one message and posts it
        // to uploadUrl plus its own path.
        switch (type) {
            case "START": {
                StatsProto.StartRequest build = buildStartRequest();
                postProtobuf(uploadUrl + "/start", build.toByteArray());
                break;
            }
            case "ENTER": {
                StatsProto.EnterRequest build = buildEnterRequest();
                postProtobuf(uploadUrl + "/enter", build.toByteArray());
                break;
            }
            // ROLE, GAME and ROLEUPDATE go through buildRoleInfo, which throws if u_info is null
            // or lacks one of its string keys, so nothing is posted in that case.
            case "ROLE": {
                StatsProto.RoleRequest build = buildRoleRequest(u_info);
                postProtobuf(uploadUrl + "/role", build.toByteArray());
                break;
            }
            case "GAME": {
                StatsProto.GameRequest build = buildGameRequest(u_info);
                postProtobuf(uploadUrl + "/game", build.toByteArray());
                break;
            }
            case "ROLEUPDATE": {
                StatsProto.RoleUpdateRequest build = buildRoleUpdateRequest(u_info);
                postProtobuf(uploadUrl + "/roleup", build.toByteArray());
                break;
            }
            // Consume events read both maps; buildConsumeRequest falls back to defaults for any
            // field it cannot read, so this case always posts.
            case "CONSUME": {
                StatsProto.ConsumeRequest build = buildConsumeRequest(u_info, order_info);
                postProtobuf(uploadUrl + "/gold", build.toByteArray());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts an order event to bnUploadUrl plus /xiadan, turning the price string into an integer
     * amount.
     */
    public final void uploadXiaoDan(String uid, String id, String price, String order) {
        Log.d("uploadData Start , Type : [ xiaodan ]");
        // Throws NumberFormatException for a non-numeric price. The int cast then drops the
        // fraction toward zero, so "6.99" is sent as 6 and "-0.5" as 0.
        double dPrice = Double.valueOf(price);
        int iPrice = (int) dPrice;
        Log.d("uploadData amount : " + iPrice);

        String xiaoDanUrl = bnUploadUrl + "/xiadan";

        // The same bnUid as uploadPeriod sends.
        String bnUid = UserInfo.getInstance().getBnUid();
        Log.d("getXiaoDanInfo uid : " + bnUid);

        BnStatsProto.XiaoDanRequest build = BnStatsProto.XiaoDanRequest.newBuilder()
                .setDeviceInfo(buildDeviceInfo())
                .setAppId(getBnAppId())
                .setPlatform("android")
                .setBnUid(bnUid)
                .setUid(uid)
                .setId(id)
                .setAmount(iPrice)
                .setOrder(order).build();
        postProtobuf(xiaoDanUrl, build.toByteArray());
    }

    /**
     * Posts a period event to bnUploadUrl plus /period using the shared lifeId, so its life id
     * matches the online-time reports of the same process.
     */
    public final void uploadPeriod(int period, String channel, String ct) {
        Log.d("uploadData Start , Type : [ Period ]");
        Log.d("uploadData lifeid : " + lifeId + " , period : " + period);

        String uploadPeriodUrl = bnUploadUrl + "/period";
        // Before the first recordTime, lifeId is still -1, so the text "-1" is sent.
        String lifeIdText = String.valueOf(lifeId);

        String bnUid = UserInfo.getInstance().getBnUid();
        Log.d("getPeriod , uid : " + bnUid);

        // Type is always 1 here; period is passed through unchanged.
        BnStatsProto.PeriodRequest build = BnStatsProto.PeriodRequest.newBuilder()
                .setDeviceInfo(buildDeviceInfo())
                .setAppId(getBnAppId())
                .setPlatform("android")
                .setBnUid(bnUid)
                .setCt(ct)
                .setChannel(channel)
                .setLifeId(lifeIdText)
                .setPeriod(period)
                .setType(1)
                .build();

        postProtobuf(uploadPeriodUrl, build.toByteArray());
    }

    /**
     * Posts a task event, with from sent as the task name.
     */
    public final void uploadTask(String from, HashMap<String, Object> u_info) {
        Log.d("uploadData taskName : " + from);
        if (u_info != null) {
            Log.d("uploadData UserInfo : " + u_info.toString());
        }

        // buildTaskRequest keeps defaults for missing role fields, so a task is reported even when
        // u_info is null.
        StatsProto.TaskRequest build = buildTaskRequest(from, u_info);

        postProtobuf(uploadUrl + "/task", build.toByteArray());
    }

    private void postProtobuf(String url, byte[] data) {
        // NO_WRAP keeps the Base64 text on one line so it can follow the "?" with no newline; the
        // text is appended to the URL without further encoding.
        String params = new String(Base64.encode(data, Base64.NO_WRAP));
        OkHttpInfo info = new OkHttpInfo();
        // Timeout and retry count for this request are passed to OkHttpClientInstance through
        // OkHttpInfo, which decides how they apply.
        info.setTime(15);
        info.setRetryNum(2);
        // Results are only logged, so callers of the upload methods get no signal of success or
        // failure.
        OkHttpClientInstance.getInstance().get(url + "?" + params, null, info, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String result) {
                Log.d("HttpProtobuf Success");
            }

            @Override
            public void onFailure(int code, Call call, String error) {
                Log.d("HttpProtobuf Fail , msg : " + error);
            }
        });
    }

    private StatsProto.StartRequest buildStartRequest() {
        StatsProto.StartRequest.Builder build = StatsProto.StartRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo());
        // App info is optional: any exception is printed and the start event is still built
        // without it, and a null or empty map adds no entries.
        try {
            HashMap<String, String> app_info = AppInfo.getAppInfo();

            if (app_info != null && app_info.size() > 0) {
                build.putAllAppInfo(app_info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return build.build();
    }

    private StatsProto.EnterRequest buildEnterRequest() {
        return StatsProto.EnterRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .build();
    }

    private StatsProto.RoleRequest buildRoleRequest(HashMap<String, Object> u_info) {
        return StatsProto.RoleRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .setRoleInfo(buildRoleInfo(u_info))
                .build();
    }

    private StatsProto.GameRequest buildGameRequest(HashMap<String, Object> u_info) {
        return StatsProto.GameRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .setRoleInfo(buildRoleInfo(u_info))
                .build();
    }

    private StatsProto.RoleUpdateRequest buildRoleUpdateRequest(HashMap<String, Object> u_info) {
        return StatsProto.RoleUpdateRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .setRoleInfo(buildRoleInfo(u_info))
                .build();
    }

    /**
     * Fills the same OnlineRequest fields that uploadOnlineTime assembles inline, but from values
     * the caller supplies.
     */
    private StatsProto.OnlineRequest buildOnlineRequest(String sid, String rid, int rl, int duration, int time, String lifeId) {
        return StatsProto.OnlineRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setServerId(sid)
                .setRoleId(rid)
                .setRoleLevel(rl)
                .setLifeId(lifeId)
                .setDuration(duration)
                .setTime(time)
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .build();
    }

    private StatsProto.TaskRequest buildTaskRequest(String from, HashMap<String, Object> u_info) {
        // Defaults stay for whatever is not read. The reads below run in order, and the first
        // failure (null u_info, a missing key, a non-numeric rl) skips the rest. For example, sid
        // "s1" with no rid key gives sid "s1", rid "" and rl 0.
        String sid = "", rid = "";
        int rl = 0;
        try {
            sid = u_info.get("sid").toString();
            rid = u_info.get("rid").toString();
            rl = Integer.valueOf(u_info.get("rl").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StatsProto.TaskRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setServerId(sid)
                .setRoleId(rid)
                .setRoleLevel(rl)
                .setTaskName(from)
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .build();
    }

    private StatsProto.ConsumeRequest buildConsumeRequest(HashMap<String, Object> u_info, HashMap<String, Object> o_info) {
        // Defaults: empty names, coin 0, item count 1, not gained, paid, not bound.
        String sid = "", rid = "", aname = "", iname = "";
        int rl = 0, coin = 0, icount = 1;
        boolean isGain = false;
        boolean isPay = true;
        boolean isBind = false;
        // Keys are read in this order, and the first exception ends the block, so later fields
        // keep their defaults even if present. With "coin" absent, coin stays 0, icount 1 and bind
        // false whatever else o_info holds.
        try {
            sid = u_info.get("sid").toString();
            rid = u_info.get("rid").toString();
            aname = o_info.get("aname").toString();
            iname = o_info.get("iname").toString();
            if (o_info.containsKey("isGain")) {
                // Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" give
                // false.
                isGain = Boolean.valueOf(o_info.get("isGain").toString());
            }

            if (o_info.containsKey("isPay")) {
                isPay = Boolean.valueOf(o_info.get("isPay").toString());
            }

            rl = Integer.valueOf(u_info.get("rl").toString());
            coin = Integer.valueOf(o_info.get("coin").toString());

            // A missing icount key makes get return null and toString throw, which also skips
            // bind; only an empty string keeps the default count of 1 and goes on.
            if (!TextUtils.isEmpty(o_info.get("icount").toString())){
                icount = Integer.valueOf(o_info.get("icount").toString());
            }

            if (o_info.containsKey("bind")) {
                isBind = Boolean.valueOf(o_info.get("bind").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StatsProto.ConsumeRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setServerId(sid)
                .setRoleId(rid)
                .setRoleLevel(rl)
                .setIsGain(isGain)
                .setCoin(coin)
                .setIsPay(isPay)
                .setAname(aname)
                .setIname(iname)
                .setItemCount(icount)
                .setAppKeyInfo(buildAppKeyInfo())
                .setCommonInfo(buildCommonInfo())
                .setBind(isBind)
                .build();
    }

    /**
     * Builds a XiaoDanRequest with the fields uploadXiaoDan sets, from an amount already converted
     * to int.
     */
    private BnStatsProto.XiaoDanRequest buildXiaoDanRequest(String uid, String id, int price, String order) {

        String bnUid = UserInfo.getInstance().getUid();
        Log.d("getXiaoDanInfo uid : " + bnUid);

        return BnStatsProto.XiaoDanRequest.newBuilder()
                .setDeviceInfo(buildDeviceInfo())
                .setAppId(getBnAppId())
                .setPlatform("android")
                .setBnUid(bnUid)
                .setUid(uid)
                .setId(id)
                .setAmount(price)
                .setOrder(order).build();
    }

    /**
     * Builds a PeriodRequest from an explicit life id string and period, with type fixed at 1.
     */
    private BnStatsProto.PeriodRequest buildPeriodRequest(String lifeid, int duration, String channel, String ct) {

        String bnUid = UserInfo.getInstance().getBnUid();
        Log.d("getPeriod , uid : " + bnUid);

        return BnStatsProto.PeriodRequest.newBuilder()
                .setDeviceInfo(buildDeviceInfo())
                .setAppId(getBnAppId())
                .setPlatform("android")
                .setBnUid(bnUid)
                .setCt(ct)
                .setChannel(channel)
                .setLifeId(lifeid)
                .setPeriod(duration)
                .setType(1)
                .build();
    }

    /**
     * Fallback chain for Fx games is BnAppID, then BnAppKey if that is empty, then AppID if both
     * are empty; other games always use AppID. For example, an Fx game with an empty BnAppID and
     * BnAppKey "k" gets "k".
     */
    private static String getBnAppId() {
        String bnAppId;
        if (ChannelManager.getInstance().isFxGame()) {
            bnAppId = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(bnAppId)) {
                bnAppId = ChannelManager.getInstance().getBnAppKey();
                if (TextUtils.isEmpty(bnAppId)) {
                    bnAppId = ChannelManager.getInstance().getAppID();
                }
            }
        } else {
            bnAppId = ChannelManager.getInstance().getAppID();
        }
        Log.d("uploadData getBnAppID : " + bnAppId);

        return bnAppId;
    }

    /**
     * Same choice as getBnAppId but without the final AppID fallback, so an Fx game whose BnAppID
     * and BnAppKey are both empty gets the BnAppKey value as it stands. The channel comes from
     * getJHChannel.
     */
    private StatsProto.AppKeyInfo buildAppKeyInfo() {
        String channel = ChannelManager.getInstance().getJHChannel();
        String appKey;
        if (ChannelManager.getInstance().isFxGame()) {
            appKey = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(appKey)) {
                appKey = ChannelManager.getInstance().getBnAppKey();
            }
        } else {
            appKey = ChannelManager.getInstance().getAppID();
        }
        return StatsProto.AppKeyInfo.newBuilder()
                .setAppKey(appKey)
                .setChannel(channel)
                .build();
    }

    /**
     * Gathered fresh for every message from the current activity and ChannelManager; OsType is
     * always 1 here.
     */
    private StatsProto.CommonInfo buildCommonInfo() {
        Activity act = YH_Common.getInstance().getCurrentActivity();
        String network = IntenetUtil.getNetworkType(act);
        return StatsProto.CommonInfo.newBuilder()
                .setOsType(1)
                .setDeviceId(ChannelManager.getInstance().getDeviceId())
                .setDeviceName(ChannelManager.getInstance().getDeviceName())
                .setScreen(ScreenUtils.getScreen(act))
                .setAndroidVersion(ChannelManager.getInstance().getAndroidVersion())
                .setNetworkType(network)
                .setSdkVersion(ChannelManager.getInstance().getMySDKVersion())
                .setImei(ChannelManager.getInstance().getIMEI())
                .setAdid(ChannelManager.getInstance().getADID())
                .setAndroidId(ChannelManager.getInstance().getAndroidID())
                .setGameVersion(ChannelManager.getInstance().getGameVersion())
                .setPackageName(ChannelManager.getInstance().getApkPackageName())
                .setOaid(MiitUtils.getInstance().getOaid())
                .build();
    }

    /**
     * Device block for BnStatsProto messages. Unlike buildCommonInfo, it carries the channel but
     * no OS type, package name or OAID.
     */
    private BnStatsProto.DeviceInfo buildDeviceInfo() {
        Activity act = YH_Common.getInstance().getCurrentActivity();
        String network = IntenetUtil.getNetworkType(act);
        return BnStatsProto.DeviceInfo.newBuilder()
                .setAdid(ChannelManager.getInstance().getADID())
                .setAndroidId(ChannelManager.getInstance().getAndroidID())
                .setChannel(ChannelManager.getInstance().getJHChannel())
                .setDeviceName(ChannelManager.getInstance().getDeviceName())
                .setDeviceId(ChannelManager.getInstance().getDeviceId())
                .setImei(ChannelManager.getInstance().getIMEI())
                .setNetworkType(network)
                .setAndroidVersion(ChannelManager.getInstance().getAndroidVersion())
                .setScreen(ScreenUtils.getScreen(act))
                .setSdkVersion(ChannelManager.getInstance().getMySDKVersion())
                .setGameVersion(ChannelManager.getInstance().getGameVersion())
                .build();
    }

    private StatsProto.RoleInfo buildRoleInfo(HashMap<String, Object> u_info) {
        int rl = 0, vl = 0, rcoin = 0;
        try {
            // The numeric fields share one try, so the first bad value ends it and leaves the rest
            // at 0: rl "12" with vl "x" gives rl 12, vl 0 and rcoin 0.
            rl = Integer.valueOf(u_info.get("rl").toString());
            vl = Integer.valueOf(u_info.get("vl").toString());
            rcoin = Integer.valueOf(u_info.get("rcoin").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These reads are outside the try. A null u_info or a missing sid, sn, rid, rn or party
        // key throws NullPointerException up to uploadData, and the role is then neither sent nor
        // saved.
        String sid = u_info.get("sid").toString();
        String sn = u_info.get("sn").toString();
        String rid = u_info.get("rid").toString();
        String rn = u_info.get("rn").toString();
        String party = u_info.get("party").toString();

        // After building, the u_info map itself is stored in ChannelManager, where
        // uploadOnlineTime reads sid, rid and rl from it.
        StatsProto.RoleInfo build = StatsProto.RoleInfo.newBuilder()
                .setServerId(sid)
                .setServerName(sn)
                .setRoleId(rid)
                .setRoleName(rn)
                .setRoleLevel(rl)
                .setVipLevel(vl)
                .setRoleCoin(rcoin)
                .setParty(party)
                .setUid(UserInfo.getInstance().getUid())
                .build();

        //保存角色信息
        ChannelManager.getInstance().setRole_info(u_info);

        return build;
    }

    public final void recordTime() {
        // lifeId is set only on the first call and then kept for the life of this instance.
        // startTime restarts on every call, opening a new measuring window.
        if (lifeId < 0) {
            lifeId = TimeUtil.unixTime();
        }

        startTime = TimeUtil.unixTime();
    }

    public final void uploadOnlineTime() {
        // Worked example: startTime 1000 and now 1600 give total 600. When startTime is still -1
        // this value is meaningless, but the check below keeps it from being sent.
        long total = TimeUtil.unixTime() - startTime;
        Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + total);
        Log.d("Online Time : " + total);

        // Both must have been set by recordTime; otherwise the else branch starts timing now and
        // nothing is reported for this call.
        if (lifeId > 0 && startTime > 0) {
            try {
                String sid = "", rid = "";
                int rl = 0;
                long now = TimeUtil.unixTime();
                // Role fields come from the map saved by buildRoleInfo, and each key is optional;
                // with no saved role they stay "" and 0. A non-numeric rl throws into the catch,
                // so no report is made.
                if (ChannelManager.getInstance().getRole_info() != null) {
                    if (ChannelManager.getInstance().getRole_info().containsKey("sid")) {
                        sid = ChannelManager.getInstance().getRole_info().get("sid").toString();
                    }

                    if (ChannelManager.getInstance().getRole_info().containsKey("rid")) {
                        rid = ChannelManager.getInstance().getRole_info().get("rid").toString();
                    }

                    if (ChannelManager.getInstance().getRole_info().containsKey("rl")) {
                        rl = Integer.valueOf(ChannelManager.getInstance().getRole_info().get("rl").toString());
                    }
                }

                // Duration and time are narrowed to int by a cast; the fields match those of
                // buildOnlineRequest.
                byte[] data = StatsProto.OnlineRequest.newBuilder()
                        .setGameId(ChannelManager.getInstance().getGameID())
                        .setChannelId(ChannelManager.getInstance().getChannelID())
                        .setAppId(ChannelManager.getInstance().getAppID())
                        .setUid(UserInfo.getInstance().getUid())
                        .setServerId(sid)
                        .setRoleId(rid)
                        .setRoleLevel(rl)
                        .setLifeId(String.valueOf(lifeId))
                        .setDuration((int) total)
                        .setTime((int) now)
                        .setAppKeyInfo(buildAppKeyInfo())
                        .setCommonInfo(buildCommonInfo())
                        .build()
                        .toByteArray();

                // Encoded with Base64.DEFAULT, and this same string is both cached and placed in
                // the URL.
                saveAndUploadOnlineTime(1, new String(Base64.encode(data, Base64.DEFAULT)));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("onUploadOnlineTime Fail , Error : " + e.getMessage());
            }
        } else {
            recordTime();
            Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + lifeId + " , StartTime : " + startTime);
        }
    }

    // type 1: new data, cached before upload and timer restarted afterwards; type 2: cached data being resent
    private void saveAndUploadOnlineTime(int type, String data_base64){
        Log.d("uploadData Start , Type : [ OnlineTime ]");
        // New reports are written to the onlineTimeInfo preferences before sending, so a report
        // lost with the process can be resent by restoreOnlineTime. Only one is kept, and each new
        // one overwrites the last; with no current activity nothing is cached.
        if (type == 1) {
            try {
                Activity act = YH_Common.getInstance().getCurrentActivity();
                if (act != null) {
                    SharedPreferences.Editor edit = act.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE).edit();
                    edit.putString("data", data_base64);
                    edit.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Base64 text is the whole query string after /dur?.
        OkHttpClientInstance.getInstance().get(uploadUrl + "/dur?" + data_base64, null, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String msg) {
                // For a new report the timer restarts only when a response or failure arrives, so
                // the next window starts then. Resent cached data leaves the timer alone.
                if (type == 1) {
                    recordTime();
                }

                // Success removes the cached report; failure keeps it for a later
                // restoreOnlineTime.
                clearOnlineTimeData();

                Log.i("uploadData OnlineTime Success");
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                if (type == 1) {
                    recordTime();
                }

                Log.i("uploadData OnlineTime Fail");
            }
        });
    }

    /**
     * Resends whatever report is cached. The entry stays until a successful send clears it, and
     * that clearing uses the current activity rather than act.
     */
    public final void restoreOnlineTime(Activity act) {
        if (act == null) {
            return;
        }

        SharedPreferences sp = act.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        // An empty stored string is treated like no entry, and nothing is sent.
        if (sp.contains("data")) {
            String data = sp.getString("data", "");
            if (!TextUtils.isEmpty(data)) {
                saveAndUploadOnlineTime(2, data);
            }
        }
    }

    /**
     * Writes the same preferences entry that saveAndUploadOnlineTime writes for a new report,
     * replacing any earlier value, and does nothing without a current activity.
     */
    private static void saveOnlineTimeData(String data) {
        try {
            Activity act = YH_Common.getInstance().getCurrentActivity();
            if (act == null) {
                return;
            }

            SharedPreferences sp = act.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("data", data);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a current activity the entry is left in place, so a later restoreOnlineTime would
     * send it again.
     */
    private static void clearOnlineTimeData() {
        Activity act = YH_Common.getInstance().getCurrentActivity();
        if (act == null) {
            return;
        }

        SharedPreferences sp = act.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("data");
        edit.apply();
    }

    /**
     * Returns its argument unchanged.
     */
    private static String identity(String value) {
        return value;
    }
}
