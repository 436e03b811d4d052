/*
 * Reports game lifecycle events (activation, login, account creation, role creation, server entry,
 * level-up, payment and a periodic online heartbeat) to a statistics endpoint. A single shared
 * instance is configured by init, which reads an app ID and channel ID from a config file; every
 * reporting method returns early until that succeeds. Each event method builds a map of common
 * fields plus its own, and requestApi serializes it to JSON and sends it through the shared OkHttp
 * client, whose callback only logs the outcome. The heartbeat is a self-rescheduling runnable on
 * the main looper: enterServer starts it, each onlineTime tick posts the next one, and logout or a
 * missing uid cancels it.
 */
package prj.iyinghun.platform.sdk.youyi.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;

public class YouYiSDK {
    /**
     * Eagerly created singleton, so the IDs, init flag and heartbeat state are shared by all
     * callers.
     */
    private static final YouYiSDK youYiSDK = new YouYiSDK();

    private final String TAG = "[YouYiSDK] ";
    private String url = "https://sdk-data.rpgmoba.com/api";
    private String appID = "";
    private String channelID = "";

    /**
     * Config path passed to SdkInfo.getAccessConfig; init reads the YouYi_AppID and
     * YouYi_ChannelID keys from the JSON it returns.
     */
    private String configPath = "yhsdk/config/statistics/youyi_sdk_config.json";

    private Context context;

    /**
     * Only init sets this, and only when both IDs are non-empty; events reported while it is false
     * are dropped, not queued.
     */
    private boolean isInit = false;

    /**
     * Bound to the main looper, so heartbeat ticks run on the main thread whatever thread called
     * timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The heartbeat task most recently posted by timer; logout and onlineTime use this reference
     * to cancel it.
     */
    private Runnable runnable;

    public static YouYiSDK getInstance() {
        return youYiSDK;
    }

    /**
     * The context is used only to read the config; it is not kept.
     */
    public void init(Context context) {
        Log.d(TAG + "init start");
        String youyiConfigJson = SdkInfo.getInstance().getAccessConfig(context, configPath);
        appID = MyCommon.getJsonDataValue(youyiConfigJson, "YouYi_AppID");
        channelID = MyCommon.getJsonDataValue(youyiConfigJson, "YouYi_ChannelID");
        // Both values must be non-empty; if either key is missing or blank, reporting stays
        // disabled.
        if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(channelID)){
            isInit = true;
            Log.d(TAG + "init Success , AppID : " + appID + " , channelID : " + channelID);
        }else {
            Log.d(TAG + "init Fail , data does not exist");
        }
    }


    /**
     * Activation carries device and app fields only, with no account or role fields.
     */
    public void activation() {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload activation start");
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"active");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.DEVICE_NAME,ChannelManager.getInstance().getDeviceName());
        // The type string only labels the log lines; the server tells events apart by logType.
        requestApi("activation",params);
    }

    public void login() {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload login start");
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"login");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        // Read from UserInfo at call time, so it is empty if no user is logged in.
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.DEVICE_NAME,ChannelManager.getInstance().getDeviceName());
        requestApi("login",params);
    }

    public void signUp(Context context) {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload createAccount(signUp) start");
        // The flag is stored before the request is sent. For uid "123", the first call finds no
        // flag, stores true and reports; every later call returns here. A failed request is
        // therefore not resent.
        boolean isUpload = getActivationInfo(context,UserInfo.getInstance().getUid());
        if(isUpload){
            Log.d(TAG + "upload createAccount(signUp) Fial , isUpload = true");
            return;
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"accountCreate");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.DEVICE_NAME,ChannelManager.getInstance().getDeviceName());

        requestApi("accountCreate(signUp)",params);
    }

    /**
     * Sends nothing; it only cancels any pending heartbeat so ticks stop after the account leaves.
     */
    public void logout() {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload logout start");
        if (handler != null && runnable != null) {
            Log.d(TAG + "remove onlineTime runnable");
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Runs every five minutes from the runnable posted by timer. Role fields come from the role
     * info held by ChannelManager rather than from an argument, and this payload has no IMEI or
     * device name.
     */
    public void onlineTime() {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload onlineTime start");
        String uid = UserInfo.getInstance().getUid();
        // An empty uid ends the chain: the pending tick is removed and timer is not called, so no
        // ticks run until enterServer starts them again.
        if (TextUtils.isEmpty(uid)) {
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            Log.d(TAG + "upload onlineTime Fial , uid is null");
            return;
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"online");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.ROLE_ID,getValue(ChannelManager.getInstance().getRole_info(),"rid"));
        params.put(Key.ROLE_NAME,getValue(ChannelManager.getInstance().getRole_info(),"rn"));
        params.put(Key.SERVER_ID,getValue(ChannelManager.getInstance().getRole_info(),"sid"));
        requestApi("onlineTime",params);
        // Rescheduling after each send keeps the heartbeat going, one request about every five
        // minutes.
        timer();
    }

    public void createRole(HashMap<String, Object> data) {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload createRole start");
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"roleCreate");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.ROLE_ID,getValue(data,"rid"));
        params.put(Key.ROLE_NAME,getValue(data,"rn"));
        params.put(Key.SERVER_ID,getValue(data,"sid"));
        params.put(Key.DEVICE_NAME,ChannelManager.getInstance().getDeviceName());
        requestApi("createRole",params);
    }

    /**
     * Uses logType "login" like login(), but adds role, server and level fields.
     */
    public void enterServer(HashMap<String, Object> data) {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload enterServer start");
        // Restarts the countdown on each server entry; timer removes any earlier tick first, so
        // there is at most one pending heartbeat.
        timer();
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"login");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.ROLE_ID,getValue(data,"rid"));
        params.put(Key.ROLE_NAME,getValue(data,"rn"));
        params.put(Key.SERVER_ID,getValue(data,"sid"));
        // "rl" and "vl" carry the role level and VIP level; missing keys become empty strings
        // through getValue.
        params.put(Key.LEVEL,getValue(data,"rl"));
        params.put(Key.VIP_LEVEL,getValue(data,"vl"));
        params.put(Key.DEVICE_NAME,ChannelManager.getInstance().getDeviceName());
        requestApi("enterServer",params);
    }

    /**
     * Sent as logType "levelup" with the same role fields as enterServer.
     */
    public void roleUpdate(HashMap<String, Object> data) {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload roleUpdate start");
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"levelup");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.ROLE_ID,getValue(data,"rid"));
        params.put(Key.ROLE_NAME,getValue(data,"rn"));
        params.put(Key.SERVER_ID,getValue(data,"sid"));
        params.put(Key.LEVEL,getValue(data,"rl"));
        params.put(Key.VIP_LEVEL,getValue(data,"vl"));
        params.put(Key.DEVICE_NAME,ChannelManager.getInstance().getDeviceName());
        requestApi("roleUpdate",params);
    }

    /**
     * Needs a non-null entity with a non-null buy field. Unlike the role events, this method reads
     * the "role_id", "role_name" and "server_id" keys from data.
     */
    public void buy(AdvertEntity entity, HashMap<String, Object> data) {
        if(!isInit){
            return;
        }
        Log.d(TAG + "upload buy");
        // Only successful purchases are reported.
        if(!entity.buy.isSuccess){
            Log.d(TAG + "upload buy Fial , buy Fial !");
            return;
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put(Key.LOG_TYPE,"pay");
        params.put(Key.PLATFORM,"android");
        params.put(Key.CHANNEL,channelID);
        params.put(Key.SYSTEM_NAME,"android");
        params.put(Key.APP_ID,appID);
        params.put(Key.APP_VERSION,ChannelManager.getInstance().getApkVersion());
        params.put(Key.IMEI,getImeiOrUid());
        params.put(Key.ACCOUNT_ID,UserInfo.getInstance().getUid());
        params.put(Key.ROLE_ID,getValue(data,"role_id"));
        params.put(Key.ROLE_NAME,getValue(data,"role_name"));
        params.put(Key.SERVER_ID,getValue(data,"server_id"));
        // amount is divided by 100 and truncated to int, e.g. "1999" becomes 19; a purchase with
        // a missing or non-numeric amount is not reported.
        try {
            params.put(Key.PAY_MONEY,(int) (Double.valueOf(getValue(data,"amount")) / 100));
        } catch (NumberFormatException e) {
            Log.d(TAG + "upload buy Fial , amount : " + getValue(data,"amount"));
            return;
        }
        params.put(Key.PRODICT_ID,getValue(data,"product_id"));
        String chOrderID = getValue(data,"yh_order_id");
        // Prefers yh_order_id and falls back to cp_order_id. For example, {"yh_order_id": "",
        // "cp_order_id": "A1"} sends "A1".
        params.put(Key.CH_ORDER_ID,TextUtils.isEmpty(chOrderID) ? getValue(data,"cp_order_id") : chOrderID);
        requestApi("buy",params);
    }

    /**
     * Removing the previous task before posting a new one keeps a single pending heartbeat, even
     * when timer is called from a tick or again from enterServer.
     */
    public void timer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            Log.d(TAG + "remove onlineTime runnable Restart");
        } else {
            Log.d(TAG + "start onlineTime Timer");
        }
        runnable = new Runnable() {
            public void run() {
                onlineTime();
            }
        };
        // The delay is 1000 * 60 * 5 = 300000 ms, which is five minutes.
        handler.postDelayed(runnable, 1000 * 60 * 5);
    }

    //HashMap取值（防止空指针）
    public String getValue(HashMap<String, Object> data, String key) {
        // Returns "" for a null map or a missing key. A key present with a null value throws on
        // toString, and the catch also turns that into "", so callers always get a non-null
        // string.
        try {
            if (null != data &&
                    data.containsKey(key)) {
                return data.get(key).toString();
            }
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * The whole payload becomes one JSON string sent as the "data" parameter of a GET request,
     * with time 20 and retry count 2 set on OkHttpInfo. Nothing is returned to the caller, so
     * success and failure only appear in the log.
     */
    public void requestApi(String type, HashMap<String, Object> params) {
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(2);
        String data = MyCommon.mapJsonString(params);
        HashMap<String, Object> requestParam = new HashMap<>();
        // Only this single key is sent, so the endpoint receives every field inside the data JSON.
        requestParam.put("data", data);
        OkHttpClientInstance.getInstance().get(url, requestParam, okHttpInfo, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int state, Call call, Response response, String msg) {
                Log.d(TAG + "upload requestApi Success , Type : " + type);
            }

            @Override
            public void onFailure(int state, Call call, String error) {
                Log.d(TAG + "upload requestApi Fail , Type : " + type + " , Msg : " + error);
            }

        });
    }

    /**
     * Falls back to UserInfo's cUid when ChannelManager has no IMEI; the result is empty if both
     * are empty.
     */
    public String getImeiOrUid() {
        String imei = ChannelManager.getInstance().getIMEI();
        if (TextUtils.isEmpty(imei)) {
            imei = UserInfo.getInstance().getcUid();
        }
        return imei;
    }

    /**
     * Returns true if this uid was already recorded. Otherwise it records the uid and returns
     * false, so callers such as signUp report once per uid for as long as the app's preferences
     * are kept.
     */
    public boolean getActivationInfo(Context context,String uid) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("youyiSignUpInfo", Context.MODE_PRIVATE);
            boolean isUpload = prefs.getBoolean(uid, false);
            Log.i(TAG + "getActivationInfo , uid : " + uid + " , " + isUpload);
            if(isUpload){
                return true;
            }else{
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(uid,true);
                // apply writes asynchronously, but the in-memory value is updated at once, so an
                // immediate second call already sees true.
                editor.apply();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * JSON field names used in the event payloads built above.
     */
    public class Key {
        public static final String ACCOUNT_ID = "accountId";
        public static final String ROLE_ID = "roleId";
        public static final String ROLE_NAME = "roleName";
        public static final String SERVER_ID = "serverId";
        public static final String PAY_MONEY = "payMoney";
        public static final String PRODICT_ID = "productId";
        public static final String CH_ORDER_ID = "chOrderId";
        public static final String PAY_TYPE = "payType";
        public static final String CURRENCY = "currency";
        public static final String DEVICE_TYPE = "deviceType";
        public static final String MAC = "mac";
        public static final String IMEI = "imei";
        public static final String LEVEL = "level";
        public static final String VIP_LEVEL = "vipLevel";
        public static final String APP_ID = "appId";
        public static final String ORDER_ID = "orderId";
        public static final String DURATION = "duration";
        public static final String LEVEL_TYPE = "levelType";
        public static final String START_LEVEL = "startLevel";
        public static final String END_LEVEL = "endLevel";
        public static final String LOG_TYPE = "logType";
        public static final String PLATFORM = "platform";
        public static final String CHANNEL = "channel";
        public static final String SYSTEM_NAME = "systemName";
        public static final String APP_VERSION = "appVersion";
        public static final String REGION = "region";
        public static final String DEVICE_NAME = "deviceName";
    }
}
