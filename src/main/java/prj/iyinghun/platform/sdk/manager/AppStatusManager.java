/*
 * Acts as the SDK's single entry object: it answers the IAppStatus calls a game makes by turning
 * them into server requests, statistics uploads, timers and dialogs. init schedules a signed
 * startup request, and InitCallback turns its reply into a status for the game. onLoginRsp fetches
 * the player's real-name data into the shared UserInfo and ChannelManager singletons, which
 * showRealName, getUserInfo and notifyRealNameStatus later read. onStop and onResume share the
 * static inBackground flag, so the online-time, heartbeat, period and real-name timers stop when
 * the app leaves the front and restart only after it comes back. The other request methods build a
 * parameter map, sign it with MyCommon.getSign and pass the reply to a callback class or inline
 * callback that maps it to ICallback status codes; several interface methods only write a log
 * line.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.GameDataStore;
import prj.iyinghun.platform.sdk.data.PreferenceStore;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;
import prj.iyinghun.platform.sdk.realname.VerifyNameHelper;
import prj.iyinghun.platform.sdk.realname.VerifyNameManagerAdapter;
import prj.iyinghun.platform.sdk.realname.VerifyNameNewHelper;
import prj.iyinghun.platform.sdk.statistics.KickTimer;
import prj.iyinghun.platform.sdk.statistics.PeriodUploadManager;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.statistics.StatsReporter;
import prj.iyinghun.platform.sdk.statistics.manager.StatisticsManager;
import prj.iyinghun.platform.sdk.ui.RealNameView;
import prj.iyinghun.platform.sdk.ui.fragment.GameSpiritFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.SvipFragmentManager;

/**
 * 应用状态管理类，应用生命周期对象创建和分发，回调的管理
 */
public final class AppStatusManager implements IAppStatus,IAppStatus.Update,IAppStatus.YH_Update {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * works on this one object.
     */
    private static final AppStatusManager							instance		= new AppStatusManager();
    
    public static AppStatusManager getInstance() {
    	return instance;
    }

    /**
     * Static and shared; onStop sets it when the app is judged to have left the foreground and
     * onResume clears it. Only a true value lets onResume restart the timers, so a resume without
     * an earlier trip to the background leaves them alone.
     */
    private static boolean inBackground = false;


    // 0 无公告无更新
    // 1 初始化公告
    // 2 不公告 有更新
    // 3 初始化渠道公告拦截
    @Override
    public void init(Activity activity, int orientation, boolean isDebug, String debugHttpUrl, final ICallback callback) {

        // Setup up to the request check runs synchronously: orientation, channel data, statistics
        // and preference storage are initialized in that order. The result reaches callback later,
        // either directly with 0 when no server request is wanted or through InitCallback once the
        // delayed request returns.
        Log.i("Nimbus init Start");
        final AppStatusManager manager = this;
        SdkInfo.getInstance().setOrientation(orientation);
 
        //初始换渠道信息
        ChannelManager.getInstance().init(activity);
        // Keeps the channel ID exactly as ChannelManager.init read it, before the init reply can
        // set any switch-channel state.
        ChannelManager.getInstance().setOldChannelID(ChannelManager.getInstance().getChannelID());

        StatisticsManager.getInstance().init(activity);

        // 存储内容的初始化
        PreferenceStore.init(activity);

        // 初始化H5的判断
        Log.i("FxGame : " + ChannelManager.getInstance().isFxGame());
        Log.i("PurePlatform : " + ChannelManager.getInstance().isPurePlatform());
        // When isRequestYh is false the game gets status 0 (no notice, no update) at once, and no
        // init request, activation report or start-time record is made.
        if(!ChannelManager.getInstance().isRequestYh()){
            callback.onFinished(0, null);
            return;
        }

        // The request is posted to the main looper 500 ms later, so init returns before any
        // network work starts. Inside, the activity comes from YH_Common rather than the activity
        // argument. The POST is retried up to 3 times through OkHttpInfo, its reply goes to
        // InitCallback, and StatsReporter.recordTime runs right after the post call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        	
            @Override
            public void run() {

            	// 执行初始化请求
            	HashMap<String, Object> params = new HashMap<String, Object>();
            	// These fields mirror requestInit exactly, and a change to one list belongs in the
            	// other too, because the sign is computed over whatever the map holds.
            	params.put("gameId", ChannelManager.getInstance().getGameID());
            	params.put("channelId", ChannelManager.getInstance().getChannelID());
            	params.put("appId", ChannelManager.getInstance().getAppID());

                // The game version comes from the YH_VERSION channel config entry; it is cached on
                // ChannelManager as well as sent.
                String version = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getCurrentActivity(), "YH_VERSION");
                ChannelManager.getInstance().setGameVersion(version);
            	
            	params.put("gameVersion", version);
            	// SDK 版本号
            	params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
            	
            	// 操作系统 1-Android
            	params.put("os", 1);
            	
            	// 渠道相关参数
            	params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
            	
            	// 其他信息
            	params.put("fst_start", GameDataStore.getInstance().getStartGameTime());
            	params.put("info", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo()));
            	
            	// 包名效验
            	String paramValue = ChannelManager.getInstance().getApkPackageName();
            	// pkgCheck joins the package name, the getSignMd5Str value and the app name with
            	// semicolons, e.g. "a.b;F00;Game", then passes the result to RC4.encodeRC4 with
            	// the pay sign as the key argument.
            	paramValue += ";" + ApkInfo.getSignMd5Str(YH_Common.getInstance().getCurrentActivity());
            	paramValue += ";" + ApkInfo.getAppName(YH_Common.getInstance().getCurrentActivity());
            	String encode = RC4.encodeRC4(paramValue, ChannelManager.getInstance().getPaySign());
            	params.put("pkgCheck", encode);
            	
            	// 签名
            	String sign = MyCommon.getSign(params);
            	// MyCommon.getSign receives the map as it stands here, so a field must be put
            	// before this line to be part of the signed set.
            	params.put("sign", sign);
            	
            	// 启动标记为 true 时上报启动
            	if (!TextUtils.isEmpty(GameDataStore.getInstance().getStartGameFlag()) && "true".equals(GameDataStore.getInstance().getStartGameFlag())) {
                    // Activation is reported only when the stored start-game flag is exactly the
                    // string "true"; nothing in this method changes the flag.
                    StatisticsManager.getInstance().activation();
            	}

            	// 请求初始化公告
            	OkHttpClientInstance.getInstance().post( COMMON_URL.URL.SDK_INIT, params, new OkHttpInfo().setRetryNum(3), new InitCallback (manager, callback));
            	
            	// 记录开始游戏的时间
            	StatsReporter.getInstance().recordTime();
            }
        }, 500);


    }
    
    /**
     * 执行初始化的请求
     */
    public void requestInit(final ICallback callback) {
    	// 执行初始化请求
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	// Builds the same signed parameter set as the delayed block in init, but runs at once on
    	// the caller's thread and does not call StatsReporter.recordTime. Its reply also goes to
    	// InitCallback, with up to 3 retries.
    	params.put("gameId", ChannelManager.getInstance().getGameID());
    	params.put("channelId", ChannelManager.getInstance().getChannelID());
    	params.put("appId", ChannelManager.getInstance().getAppID());

        String version = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getCurrentActivity(), "YH_VERSION");
        ChannelManager.getInstance().setGameVersion(version);

        params.put("gameVersion", version);
    	// SDK 版本号
    	params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
    	
    	// 操作系统 1-Android
    	params.put("os", 1);
    	
    	// 渠道相关参数
    	params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
    	
    	// 其他信息
    	params.put("fst_start", GameDataStore.getInstance().getStartGameTime());
    	params.put("info", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo()));
    	
    	// 包名效验
    	String paramValue = ChannelManager.getInstance().getApkPackageName();
    	paramValue += ";" + ApkInfo.getSignMd5Str(YH_Common.getInstance().getCurrentActivity());
    	paramValue += ";" + ApkInfo.getAppName(YH_Common.getInstance().getCurrentActivity());
    	// Same pkgCheck encoding as in init: the three values are joined with ";" and passed to
    	// RC4.encodeRC4 with the pay sign.
    	String encode = RC4.encodeRC4(paramValue, ChannelManager.getInstance().getPaySign());
    	params.put("pkgCheck", encode);
    	
    	// 签名
    	String sign = MyCommon.getSign(params);
    	// The sign stays after every other put so that it covers all of them.
    	params.put("sign", sign);
    	
    	// 启动标记为 true 时上报启动
    	if (!TextUtils.isEmpty(GameDataStore.getInstance().getStartGameFlag()) && "true".equals(GameDataStore.getInstance().getStartGameFlag())) {
            // Each call runs the activation step again while the flag reads "true"; nothing here
            // clears the flag.
            StatisticsManager.getInstance().activation();
    	}

    	// 请求初始化公告
    	OkHttpClientInstance.getInstance().post( COMMON_URL.URL.SDK_INIT, params, new OkHttpInfo().setRetryNum(3), new InitCallback (this, callback));
    }

    @Override
    public void init(Activity activity, InitConfig initConfig, ICallback callback) {

    }

    @Override
    public void login(final Activity activity, final ICallback callback) {
        Log.i("Nimbus Login Start");
    	
    }

    @Override
    public void onLoginRsp(String loginRsp, final ICallback callback) {
        // Acts only when a login activity is registered. It starts the real-name request with
        // fromUserInfo false, whose reply also drives account binding, the login upload and the
        // verify-name flow, and it posts the heartbeat start to the main thread. loginRsp is only
        // logged, and callback is not invoked.
        Log.i("Nimbus onLoginRsp Start : " + loginRsp);
        if(null != YH_Common.getLoginActivity()){

            // 调用获取实名认证的接口
            Log.i("Nimbus getRealNameInfo Start");
            requestRealNameInfo(YH_Common.getLoginActivity(), false, null);

            // 启动心跳包检测
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {

                    if (!COMMON_URL.URL.KICK_URL.startsWith("http://") && !COMMON_URL.URL.KICK_URL.startsWith("https://") ) {
                        Log.d("[HeartBeatKick] no init, url is null");
                        return;
                    }
                    // start receives the current activity before startKickTime begins the timer.
                    KickTimer.getInstance().start(YH_Common.getInstance().getCurrentActivity());
                    KickTimer.getInstance().startKickTime();
                }
            });

        }else {
            // On this path there is no real-name request and no heartbeat.
            Log.i("getRealNameInfo Activity Null");
        }

    }

    @Override
    public void onLoginRsp(String loginRsp, HashMap<String, Object> userInfo, ICallback callback) {

    }


    @Override
    public void showRealName(final Activity activity, final ICallback callback) {

        Log.i("Nimbus showRealName Start");

        // The account counts as verified if the SDK name and ID card are both non-empty, or the
        // channel name and ID card are both non-empty, or the channel isRealName flag is set.
        // getUserInfo and notifyRealNameStatus repeat this test and should stay in step with it.
        String sdkName = UserInfo.getInstance().getReal_name();
        String sdkIdCard = UserInfo.getInstance().getIdCard();
        String fxName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String fxIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        if ((!TextUtils.isEmpty(sdkName) && !TextUtils.isEmpty(sdkIdCard))
                || (!TextUtils.isEmpty(fxName) && !TextUtils.isEmpty(fxIdCard))
                || isRealName) {
            Log.i("Nimbus showRealName Success, Current account verified by real name, isRealName : " + isRealName);
            // Verified accounts get status 2 with a message; for example, an empty SDK ID card
            // with channel isRealName true still lands here.
            callback.onFinished(2, MyCommon.jsonMsg("当前账户已实名认证"));
        } else {
            // RealNameView receives the callback, so for an unverified account the result comes
            // from that view.
            RealNameView realNameView = new RealNameView(activity, callback);
            realNameView.show();
        }
    }

    /**
     * 获取用户信息
     */
    @Override
    public void getUserInfo(final Activity activity, final ICallback callback) {
        // Answers from cached UserInfo when the account already passes the verified test.
        // Otherwise it first refreshes real-name data from the server and then answers, so on both
        // paths the game gets its result through notifyRealNameStatus.
        Log.i("Nimbus getUserState Start");

        String sdkName = UserInfo.getInstance().getReal_name();
        String sdkIdCard = UserInfo.getInstance().getIdCard();
        String fxName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String fxIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        if ((!TextUtils.isEmpty(sdkName) && !TextUtils.isEmpty(sdkIdCard))
                || (!TextUtils.isEmpty(fxName) && !TextUtils.isEmpty(fxIdCard))
                || isRealName) {
            notifyRealNameStatus(callback);
        } else {
            // With fromUserInfo true, requestRealNameInfo skips binding, the login upload and the
            // verify flow, and it calls back with status 1 after success or failure alike; the
            // request is made for YH_Common.getLoginActivity().
            requestRealNameInfo(YH_Common.getLoginActivity(), true, new ICallback(){

                @Override
                public void onFinished(int status, JSONObject data) {
                    // The status is ignored; notifyRealNameStatus rereads UserInfo, so a failed
                    // refresh reports the old cached state.
                    Log.d("getUserInfo , request info Success");
                    notifyRealNameStatus(callback);
                }
            });
        }
    }

    /**
     * 更新用户信息
     */
    @Override
    public void updateUserInfo(final Activity activity, final HashMap<String, Object> info) {

        Log.i("Nimbus updateUserInfo Start");

    }

	@Override
	public void setOnRnListener(final Activity activity, final ICallback callback) {
        Log.i("Nimbus setOnRnListener Start");
	}

    /**
     * 回调当前账号是否已实名（is_real_name：1 已实名，0 未实名）
     */
    public static void notifyRealNameStatus(ICallback callback){

        // Reports status 1 with "msg" and "is_real_name" when the result builds; any exception on
        // the way, including one from JSONObject.put, becomes status 0 with an error message
        // instead.
        try {

            String sdkName = UserInfo.getInstance().getReal_name();
            String sdkIdCard = UserInfo.getInstance().getIdCard();
            String fxName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
            String fxIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
            Log.d("getUserInfoCallBack , FX RealName , hasName : " + !TextUtils.isEmpty(sdkName) + " , hasIdCard : " + !TextUtils.isEmpty(sdkIdCard));
            Log.d("getUserInfoCallBack , Channel isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            int real_name = 0;

            if ((!TextUtils.isEmpty(sdkName) && !TextUtils.isEmpty(sdkIdCard))
                    || (!TextUtils.isEmpty(fxName) && !TextUtils.isEmpty(fxIdCard))
                    || UserInfo.getInstance().getChannelRealNameInfo().isRealName()) {
                // is_real_name becomes 1 under the same three-way test as showRealName; e.g.
                // channel name "A" with channel ID card "B" gives 1 even if the SDK fields are
                // empty.
                real_name = 1;
            }

            JSONObject result = new JSONObject();
            result.put("msg", "获取成功");
            result.put("is_real_name", real_name);
            callback.onFinished(1, result);
            Log.i("Nimbus getUserState Success, data : " + result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Nimbus getUserState Fail, Payment Exception");
            callback.onFinished(0, MyCommon.jsonMsg("数据解析异常"));
        }
    }

    /**
     * 注销
     */
    @Override
    public void logout(Activity activity, final ICallback callback) {
    	// 退出登陆
        Log.i("Nimbus Logout Start");
    }

    @Override
    public void buy(final Activity activity, HashMap<String, Object> buyInfo, final ICallback callback) {
    	// 支付流程
        Log.i("Nimbus Buy Start");

        // Accounts on the channel-B path never reach BuyManager. They get status 33 with an error
        // payload carrying buyInfo's yh_order_id, or "" when that key is absent.
        if (!ChannelManager.getInstance().isChannelB()) {
            BuyManager.getInstance().startPay(activity, buyInfo, callback);
        } else {
            // If buyInfo is null, or its yh_order_id value is null, the exception is caught and
            // only logged, and callback is not invoked on that path.
            try {
                callback.onFinished(33, MyCommon.jsonData("支付异常 , 对象缺失", buyInfo.containsKey("yh_order_id") ? buyInfo.get("yh_order_id").toString() : "", 33, getClass().getName()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Buy Fail , Payment Exception");
            }
        }
    }

    /**
     * 打开游戏中心
     */
    @Override
    public  void showGameSpirit(Activity activity){

        //gameSpirit
        Log.i("Nimbus ShowGameSpirit Start");

        // Shows a full-screen dialog fragment tagged "gameSpirit", with back press disabled and
        // the platform's transparent dark drawable as background, using the framework fragment
        // manager of the given activity.
        GameSpiritFragmentManager gameSpiritFragmentManager = new GameSpiritFragmentManager();
        gameSpiritFragmentManager.setViewType("gameSpirit");  //设置主页面，传入主页面的类型
        gameSpiritFragmentManager.disableBackPress(true);                               //禁止退出
        gameSpiritFragmentManager.setFullScreen(true);                                  //全屏显示
        gameSpiritFragmentManager.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);                   //开启透明
        gameSpiritFragmentManager.show(activity.getFragmentManager(),"gameSpirit");   //开启页面
    }

    /**
     * 打开VIP界面
     */
    @Override
    public  void showSvipWindow(Activity activity){
        //svipWindow
        Log.i("Nimbus showVipWindow Start");

        // Same setup as showGameSpirit, with "sVipWindow" as both view type and tag.
        SvipFragmentManager svipFragmentManager = new SvipFragmentManager();
        svipFragmentManager.setViewType("sVipWindow"); //设置主页面，传入主页面的类型
        svipFragmentManager.disableBackPress(true);                               //禁止退出
        svipFragmentManager.setFullScreen(true);                                  //全屏显示
        svipFragmentManager.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);                   //开启透明
        svipFragmentManager.show(activity.getFragmentManager(),"sVipWindow");   //开启页面
    }

    @Override
    public void exit(final Activity activity, final ICallback callback) {

        Log.i("Nimbus Exit Start");
    }


    /**
     * activity的生命周期回调
     */
    @Override
    public void onCreate(Activity activity) {
        Log.i("Nimbus onCreate Start");

    }
    
    @Override
    public void onStart(Activity activity) {
        Log.i("Nimbus onStart Start");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i("Nimbus onRestart Start");
    }

    @Override
    public void onPause(Activity activity) {
        Log.i("Nimbus onPause Start");

    }

    @Override
    public void onResume(Activity activity) {
        // The restart block runs only when three things hold: a current activity exists, onStop
        // earlier set inBackground, and the app is now either in the foreground or the top task.
        // StatisticsManager.onResume runs on every call regardless.
        Log.i("Nimbus onResume Start");

    	if (null != YH_Common.getInstance().getCurrentActivity() && inBackground == true) {

    		// This check uses OR while onStop uses AND: here the app counts as back when either
    		// check passes, while onStop counts it as still in front only when both pass.
    		if (MyCommon.isAppOnForeground(activity) || MyCommon.isAppOnTopTask(activity)) {
    			
    			Log.i("Nimbus Application Into The Foreground");
    			// The flag is cleared before restarting, so a later onResume without a new onStop
    			// does not restart the timers a second time.
    			inBackground = false;

    			// 重启计时器
                StatsReporter.getInstance().recordTime();
                // 重启申请重启
                KickTimer.getInstance().sendHeartBeat();
                // Each stop step in onStop has a restart here in the same order: start time, then
                // kick timer (preceded by an immediate heartbeat), then channel period, then
                // real-name timer.
                KickTimer.getInstance().startKickTime();
                // 渠道时长统计，开始计时
                PeriodUploadManager.getInstance().startPeriod();
                // 重启性玩实名
                VerifyNameManagerAdapter.getInstance().restartTime();
    		}
    	}
    	
        StatisticsManager.getInstance().onResume(activity);
    }
    
    
    @Override
    public void onStop(Activity activity) {
    	
        Log.i("Nimbus onStop Start");
        // With no current activity the stop logic is skipped entirely and inBackground keeps its
        // value.
        if (null == YH_Common.getInstance().getCurrentActivity()) {
        	return;
        }

        // When both checks say the app is still in front, only a log line is written and nothing
        // is stopped.
        if (MyCommon.isAppOnForeground(activity) && MyCommon.isAppOnTopTask(activity)) {
            Log.i("Nimbus Application Into The Background is true");
        } else {

            Log.i("Nimbus Application Into The Background");
            // The flag is set before the stop steps, and onResume needs it true to restart them.
            // If onStop runs again while already in the background, these steps run again.
            inBackground = true;

            // 上传在线时长
            StatsReporter.getInstance().uploadOnlineTime();
            // 停止申请重启
            KickTimer.getInstance().stopKickTime();
            //渠道时长统计，结束计时
            PeriodUploadManager.getInstance().stopTimer();
            // 停止防沉迷实名的计时器
            VerifyNameManagerAdapter.getInstance().stopTime();
        }
    }
    
    
    @Override
    public void onDestroy(Activity activity) {
        Log.i("Nimbus onDestroy Start");

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

        Log.i("Nimbus onNewIntent Start");

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.i("Nimbus onWindowFocusChanged Start , hasFocus : " + hasFocus);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        Log.i("Nimbus onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);

    }

    /**
     * 统计接口
     * 上传游戏启动参数
     */
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> param) {
        // Only activity is checked. param is logged on the null path but never sent, and the
        // upload is a fixed "START" record.
        if (null != activity) {
            Log.i("Nimbus onUploadGameStart Start");

            StatsReporter.getInstance().uploadData("START", null, null); //开始游戏

        } else {
            Log.i("Nimbus onUploadGameStart Parameter is empty , info = " + param);
        }
    }

    /**
     * 上传Fx自动登录和手动登录回调
     */
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> param) {
        if(null != activity) {
            Log.i("Nimbus onUploadLoginRsp Start");

            // As in onUploadGameStart, the param map is not passed on; any non-null activity
            // uploads an "ENTER" record.
            StatsReporter.getInstance().uploadData("ENTER", null, null);
        }else{
            Log.i("Nimbus onUploadLoginRsp Parameter is empty , info = "+ param);
        }
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> useInfo) {
        // Both arguments must be non-null; the same map feeds the "ROLE" record and then
        // BindInfoManager.updateBindInfo.
        if (null != activity && null != useInfo) {
            Log.i("Nimbus onUploadCreateRole Start");

            // 创建角色上报
            StatsReporter.getInstance().uploadData("ROLE", useInfo, null);

            // 绑定角色上报
            BindInfoManager.getInstance().updateBindInfo(activity, useInfo);
        } else {
            Log.i("Nimbus onUploadCreateRole Parameter is empty , userInfo = " + useInfo);
        }
    }


    /**
     * 游戏角色绑定接口
     */
    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        // Same pattern as onUploadCreateRole, with a "GAME" record.
        if(null != activity && null != userInfo) {
            Log.i("Nimbus onLoginRoleInfo Start");

            // 操作日志存储，登录游戏，绑定游戏游戏角色信息
            StatsReporter.getInstance().uploadData("GAME", userInfo, null);

            // 绑定账号的上报
            BindInfoManager.getInstance().updateBindInfo(activity, userInfo);

        } else {
            Log.i("Nimbus onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
        }
    }


    /**
     * 更新角色信息
     */
    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        // Same pattern again, with a "ROLEUPDATE" record.
        if(null != activity && null != userInfo){
            Log.i("Nimbus onUpdateRoleInfo Start");
            // 角色更新上报
            StatsReporter.getInstance().uploadData("ROLEUPDATE", userInfo, null);
            // 绑定账号的上报
            BindInfoManager.getInstance().updateBindInfo(activity, userInfo);
        }else {
            Log.i("Nimbus onUpdateRoleInfo Parameter is empty , userInfo = "+ userInfo);
        }
    }

    /**
     * 任务上报
     */
    @Override
    public void onReportTaskEvent(Activity activity, String event, HashMap<String, Object> userInfo) {

        // The event name must also be non-empty; it goes to uploadTask together with the role map.
        if (null != activity && null != userInfo && !TextUtils.isEmpty(event)){

            Log.i("Nimbus onReportTaskEvent Start");

            StatsReporter.getInstance().uploadTask(event, userInfo);

        } else {
            Log.i("Nimbus onReportTaskEvent Parameter is empty , userInfo = "+ userInfo);
        }
    }


    /**
     * 游戏内购买商品上报
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        // All three arguments must be non-null; the "CONSUME" record carries both maps.
        if(null != activity && null != userInfo && null != orderInfo){
            Log.i("Nimbus onBuyItem Start");
            // 操作日志存储，上报游戏内购买商品
            StatsReporter.getInstance().uploadData("CONSUME", userInfo, orderInfo);
        }else{
            Log.i("Nimbus onBuyItem Parameter is empty , userInfo = "+ userInfo +", orderInfo = "+ orderInfo);
        }
    }

    /**
     * 支付失败
     */
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        if (null != activity && null != orderInfo) {
            Log.i("Nimbus onPayFail Start");
            // Unlike the other reports, this one goes straight to StatisticsUploader.uploadEvent,
            // with a null second argument and the order map.
            StatisticsUploader.uploadEvent("PAYFAIL", null, orderInfo);
        } else {
            Log.i("Nimbus onPayFail Parameter is empty , orderInfo = "+ orderInfo);

        }
    }

    /**
     * Picks the message from updateType (0 reminder, 1 forced) and the channel ID, then shows a
     * non-cancelable dialog. Example: channel "17" with type 1 gets the store-specific forced
     * text, while channel "5" with type 0 gets the plain reminder.
     */
    private void showUpdateDialog(final Activity activity, final String updateUrl, final int updateType, final ICallback callback) {
        // 弹出更新窗口

        String channelID = ChannelManager.getInstance().getChannelID();
        String message = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载";
        if (updateType == 1) {
            message = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
        }
        // The first test guards against a null ID explicitly; "8".equals(channelID) is null-safe
        // by itself.
        if ((!TextUtils.isEmpty(channelID) && channelID.equals("17")) || "8".equals(channelID))
        {
            message = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载";

            if (updateType == 1) {
                message = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("当前游戏有更新")
                .setMessage(message)
                .setCancelable(false)// 不能取消
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //提示更新的更新类型  0 提醒更新   1 强制更新
                        Log.d("Update The Game , Open The Download Link");
                        Log.d("Download Link : "+ updateUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(updateUrl);
                        intent.setData(url);
                        // Opens updateUrl through a chooser. Only type 0 then calls back with 0 so
                        // the game continues; for any other type this button sends no callback.
                        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));

                        // 非强制更新时回调继续进入游戏
                        if(updateType == 0) {

                            Log.d("No Forced To Update The Game , Callback Enter Game");
                            callback.onFinished(0, null);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 提示更新的更新类型  0 提醒更新   1 强制更新
                        if(updateType == 1){

                            // 强制更新点击取消杀进程
                            Log.d("Forced To Update The Game , Click Cancel Exit The Game");
                            // Cancelling a forced update ends the app by killing its own process;
                            // the pid check skips the kill when myPid returns 0.
                            int pid = Process.myPid();
                            if (pid != 0) {
                                Process.killProcess(pid);
                            }
                        }else{
                            Log.d("No Forced To Update The Game , Click Cancel Dismiss Dialog");
                            // Every type other than 1, not only 0, takes this path: the dialog
                            // closes and the game continues with status 0.
                            dialog.dismiss();
                            callback.onFinished(0, null);
                        }
                    }
                }).show();
    }


    /**
     * Serves both the login path (fromUserInfo false) and the user-info refresh path. The reply
     * fills UserInfo and ChannelManager, and after that the two paths split as marked below; the
     * request is retried up to 3 times.
     */
    public  void requestRealNameInfo(final Activity activity, final boolean fromUserInfo, final ICallback callback){

        HashMap<String, Object> params = new HashMap<String, Object>();
        // 游戏标识
        params.put("gameId", ChannelManager.getInstance().getGameID());
        // 渠道标识
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        // 应用标识
        params.put("appId", ChannelManager.getInstance().getAppID());
        // 用户标识
        params.put("userId", UserInfo.getInstance().getUid());
        // realInfo is whatever MyCommon.getRealNameInfo returns; it is sent with the ids, and the
        // sign is then taken over the whole map.
        params.put("realInfo", MyCommon.getRealNameInfo());
        // 渠道相关参数
        params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));

        params.put("info", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo()));
        // 签名
        params.put("sign", MyCommon.getSign(params));
        
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_REAL_NAME_INFO, params, new OkHttpInfo().setRetryNum(3), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, String responseBodyStr) {
                try {
                    Log.i("Request realNameInfo Response : " + responseBodyStr);

                    //解析数据，得到所要的
                    JSONObject obj = new JSONObject(responseBodyStr);
                    // A missing ret reads as 1 and is treated like any non-zero code: nothing is
                    // stored, and the code after the try still runs.
                    int code = obj.optInt("ret", 1);

                    if(code == 0){
                        
                        // If content exists but is not a JSON object, optJSONObject returns null
                        // and the next line throws; the catch logs it and the steps after the try
                        // still run.
                        if (obj.has("content")) {
                            
                            JSONObject contentObject = obj.optJSONObject("content");
                            String fxUserId = contentObject.optString("userId", "");
                            int isNeedReal = contentObject.optInt("isNeedReal", 0);
                            String sdkName = contentObject.optString("name", "");
                            String sdkIdCard = contentObject.optString("idCard", "");
                            String bnNewUser = contentObject.optString("bnuser", "");
                            int isCollectInfo = contentObject.optInt("isCollectInfo", 0);
                            String svipUrl = contentObject.optString("svipUrl", "");
                            JSONObject verify_v3Object = contentObject.optJSONObject("verify_v3");
                            // fx实名认证的数据
                            JSONObject fxRealObject = contentObject.optJSONObject("realInfo");

                            // 新版实名防沉迷
                            if(null != verify_v3Object && verify_v3Object.length() > 0) {
                                // A throwaway UserInfo is made only because Verify_v3 is an inner
                                // class and needs an enclosing instance; the filled object is
                                // stored into the UserInfo singleton.
                                UserInfo userInfo = new UserInfo();
                                UserInfo.Verify_v3 verify_v3 = userInfo.new Verify_v3();
                                // optString returns "" for missing keys, so each absent field is
                                // stored as an empty string rather than null.
                                verify_v3.setIs_visitor(verify_v3Object.optString("is_visitor"));
                                verify_v3.setNot_verify_limit_hour(verify_v3Object.optString("not_verify_limit_hour"));
                                verify_v3.setNot_verify_tip_min(verify_v3Object.optString("not_verify_tip_min"));
                                verify_v3.setNot_verify_limit_witch(verify_v3Object.optString("not_verify_limit_witch"));
                                verify_v3.setTip_count(verify_v3Object.optString("tip_count"));
                                verify_v3.setVisitor_tip_cnt(verify_v3Object.optString("visitor_tip_cnt"));
                                verify_v3.setIs_adult(verify_v3Object.optString("is_adult"));
                                verify_v3.setChild_limit_hour(verify_v3Object.optString("child_limit_hour"));
                                verify_v3.setChild_tip_min(verify_v3Object.optString("child_tip_min"));
                                verify_v3.setRest_time(verify_v3Object.optString("rest_time"));
                                verify_v3.setRest_tip_min(verify_v3Object.optString("rest_tip_min"));
                                UserInfo.getInstance().setInfoVerify_v3(verify_v3);
                            }

                            // 返回svip数据
                            ChannelManager.getInstance().setShowSvipButton(isCollectInfo == 1);
                            // The SVIP button shows only when isCollectInfo is exactly 1; the URL
                            // is stored even when it is empty.
                            ChannelManager.getInstance().setSvipUrl(svipUrl);

                            //赋值
                            UserInfo.getInstance().setIdCard(sdkIdCard);
                            // SDK name and ID card are overwritten with the server values even
                            // when those are empty, which can make the SDK side of the verified
                            // test fail.
                            UserInfo.getInstance().setReal_name(sdkName);
                            // Channel real-name data changes only when realInfo is a non-empty
                            // object; otherwise the earlier values remain.
                            if (null != fxRealObject && fxRealObject.length() > 0) {

                                String isRealName = fxRealObject.optString("isRealName");
                                // Only the exact string "1" marks the channel account as verified;
                                // "0", "true" or a missing key all give false.
                                if (!TextUtils.isEmpty(isRealName) && isRealName.equals("1")) {
                                    UserInfo.getInstance().getChannelRealNameInfo().setIsRealName(true);
                                } else {
                                    UserInfo.getInstance().getChannelRealNameInfo().setIsRealName(false);
                                }

                                UserInfo.getInstance().getChannelRealNameInfo().setIdCard(fxRealObject.optString("idCard"));
                                UserInfo.getInstance().getChannelRealNameInfo().setReal_name(fxRealObject.optString("name"));
                                UserInfo.getInstance().getChannelRealNameInfo().setAge(fxRealObject.optString("age"));
                                UserInfo.getInstance().getChannelRealNameInfo().setIsAdult(fxRealObject.optString("isAdult"));
                            }

                            // Binding happens only on the login path and only when bnuser is
                            // non-empty.
                            if(!fromUserInfo) {
                                //开始绑定逻辑的操作
                                if (!TextUtils.isEmpty(bnNewUser)) {

                                    Log.i("Bind Account Start");
                                    BindInfoManager.getInstance().bindAccount(activity, bnNewUser);

                                } else {
                                    Log.e("Bind Account : No Bind Information Exists");
                                }
                            }
                        }

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Log.e("Get RealNameInfo Fail...");
                }

                // 不是用户信息界面请求，就开启实名验证流程
                if(!fromUserInfo) {

                    // 上传登陆回调
                    YH_Common.getInstance().onUploadLoginRsp(activity, null);

                    // 这是V3的登陆流程
                    Log.d("will verifyName after loginRsp");

                    // This runs outside the try, so on the login path the login upload and verify
                    // flow start even when the reply was unparseable or had a non-zero ret.
                    final VerifyNameNewHelper verifyNameHelper = new VerifyNameNewHelper();
                    VerifyNameHelper.OnVerifyNameHelperListener statusListener = new VerifyNameHelper.OnVerifyNameHelperListener() {
                        @Override
                        public void finish() {
                            Log.d("实名认证流程结束");
                        }

                        @Override
                        public void exitGame() {

                            //点击了退出游戏
                            Log.d("实名认证 界面点击了 退出游戏");

                            // Online time is uploaded before exit only when server requests are
                            // enabled for this channel; then the login activity is finished and
                            // the process is killed.
                            if (ChannelManager.getInstance().isRequestYh()) {

                                // 上传在线时长
                                StatsReporter.getInstance().uploadOnlineTime();
                            }

                            YH_Common.getLoginActivity().finish();
                            int pid = Process.myPid();
                            if (pid != 0) {
                                Process.killProcess(pid);
                            }
                        }
                    };
                    verifyNameHelper.setOnVerifyNameHelperListener(statusListener);
                    verifyNameHelper.verifyStart();
                }

                // The refresh path always gets status 1 with no data, whatever the outcome, and
                // the caller rereads UserInfo for the actual result.
                if(fromUserInfo && callback!=null) {
                    callback.onFinished(1, null);
                }

            }

            @Override
            public void onFailure(int status, Call call, String responseBodyStr) {

                Log.e("Request RealNameInfo Fail...");
                // On network failure the login path still uploads the login response, but the
                // verify-name flow does not start.
                if(!fromUserInfo) {
                    // 上传登陆回调
                    YH_Common.getInstance().onUploadLoginRsp(activity, null);
                }

                if(fromUserInfo && callback!=null) {
                    callback.onFinished(1, null);
                }
            }
        });
    }

    /**
     * Sends the name and ID card. ret 0 gives status 36; a non-zero or missing ret gives 37 with
     * the server msg; a parse error or request failure gives 37 with a local message.
     */
    public void registerRealName(String name, String idCard, final ICallback callback) {

        HashMap<String,  Object> params = new HashMap<String, Object>();
        // 游戏标识
        params.put("gameId", ChannelManager.getInstance().getGameID());
        // 渠道标识
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        // 应用标识
        params.put("appId", ChannelManager.getInstance().getAppID());
        // 用户标识
        params.put("userId", UserInfo.getInstance().getUid());

        // 姓名
        params.put("name", name);
        // 身份证
        params.put("idCard", idCard);

        // 签名
        params.put("sign", MyCommon.getSign(params));

        // 渠道相关参数
        params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));

        // The sign is taken before channel is put, so channel is not among the signed fields here,
        // unlike in requestRealNameInfo. This post also sets no OkHttpInfo retry count.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.REAL_NAME, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, String responseBodyStr) {
                try {
                    Log.d("Request realNameRegister Response : "+ responseBodyStr );

                    //解析数据，得到所要的
                    JSONObject obj = new JSONObject(responseBodyStr);
                    int code = obj.optInt("ret", 1);
                    String msg = obj.optString("msg");

                    if(code != 0){
                        callback.onFinished(37, MyCommon.jsonMsg(msg));
                    }else {
                        callback.onFinished(36, null);
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    Log.d("RealNameRegister Fail...");
                    callback.onFinished(37, MyCommon.jsonMsg("实名认证失败"));
                }
            }

            @Override
            public void onFailure(int status, Call call, String responseBodyStr) {

                Log.d("Request realNameRegister Fail...");
                callback.onFinished(37, MyCommon.jsonMsg("请求失败"));
            }
        });
    }

    /**
     * 是否要开启 某渠道的服务
     */
    public void checkOpenStatus(String totalMoney, String levelNo, String vipNo, final ICallback callback) {

        // This request carries no sign field. The money, level and VIP values are sent as the
        // given strings, and IsOpenCallback reduces the reply to 48 or 49.
        HashMap<String, Object> params = new HashMap<String, Object>();

        // 获取渠道的信息
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId",  UserInfo.getInstance().getUid());
        params.put("amount", totalMoney);
        params.put("roleLevel", levelNo);
        params.put("vipLevel", vipNo);
        // 渠道相关参数
        params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
        // 获取游戏的版本
        params.put("gameVersion", ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getCurrentActivity(), "YH_VERSION"));

        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.IS_OPEN_URL, params, new IsOpenCallback(this, callback));
    }


    /**
     * 向服务端请求订单号， 再提交到支付通道，如果不能生成，就不能支付
     * 下单接口
     */
    public void requestOrder(Map<String, Object>  params, final ICallback callback){

        // 获取一下Fx相关的后端标识
        HashMap<String, Object> infoMap = StatisticsUploader.getDeviceInfo();
        // The channel SDK version from YH_CHANNEL_SDK_VERSION is added to the device info as
        // "csdkv" only when it is configured.
        String channelSdkVersion = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getCurrentActivity(), "YH_CHANNEL_SDK_VERSION");

        if(!TextUtils.isEmpty(channelSdkVersion)){
            infoMap.put("csdkv", channelSdkVersion);
        }
        String  info = HttpParam.map2JsonURLEncodeString(infoMap);

        // 游戏标识
        HashMap<String, Object> mainParam = new HashMap<String, Object>();
        // Caller keys in snake_case map to the server's camelCase names; a missing key puts a null
        // value, which HashMap accepts.
        mainParam.put("gameId", ChannelManager.getInstance().getGameID());
        // 渠道标识
        mainParam.put("channelId", ChannelManager.getInstance().getChannelID());
        // 应用标识
        mainParam.put("appId",ChannelManager.getInstance().getAppID());
        // 角色Id
        mainParam.put("roleUid", params.get("role_id"));
        // 角色昵称
        mainParam.put("roleName", params.get("role_name"));
        // 服务器Id
        mainParam.put("serverId", params.get("server_id"));
        // 产品标识
        mainParam.put("productId", params.get("product_id"));
        // 产品名称
        mainParam.put("productName", params.get("product_name"));
        // 产品数量
        mainParam.put("productCount", params.get("product_count"));
        // 金额(元)
        mainParam.put("amount", params.get("amount"));
        // CP通知地址
        mainParam.put("notifyUrl", params.get("notify_url"));
        // CP订单号
        mainParam.put("cpOrderId", params.get("cp_order_id"));
        // 用户标识
        mainParam.put("userId", UserInfo.getInstance().getUid());
        // 渠道相关参数
        HashMap<String, Object> channelParam = StatisticsUploader.getAppInfo();
        // Adds jh_channel to the app info map, plus vc_id "1" when platform data is non-empty,
        // before the map is encoded as channel.
        channelParam.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());

        // 有平台数据时附加 vc_id
        if (!TextUtils.isEmpty(ChannelManager.getInstance().getPlatformData())) {
            channelParam.put("vc_id", "1");
        }

        mainParam.put("channel", HttpParam.map2JsonURLEncodeString(channelParam));
        // 其他信息
        mainParam.put("info", info);
        // 签名
        mainParam.put("sign", MyCommon.getSign(mainParam));

        // sandbox is put after the sign line, so it is not part of the signed set. Its value is
        // the YH_IS_SANDBOX string when configured, otherwise the integer 2.
        String sandbox = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getCurrentActivity(), "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(sandbox)){
            mainParam.put("sandbox", sandbox);
        }else {
            mainParam.put("sandbox", 2);
        }

        // OrderInfoCallback turns the reply into 38 with the order data, or 39 with a message.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_URL, mainParam, new OrderInfoCallback(this, callback));
    }



    /**
     * Returns a new map with yh_order_id, error, code and class taken from the arguments as given,
     * nulls included.
     */
    public final static  HashMap<String, Object> buildErrorMap(String error, String yhOrder, String errorCode, String errorClass){
        HashMap<String, Object> errorInfo = new HashMap<String, Object>();
        errorInfo.put("yh_order_id", yhOrder);
        errorInfo.put("error", error);
        errorInfo.put("code", errorCode);
        errorInfo.put("class", errorClass);
        return errorInfo;
    }

    /**
     * 在主线程展示退出确认框，确认退出时回调游戏
     */
    public void showExitConfirm(final Activity activity, final ICallback callback){

        try {
            // Posting to the main looper lets this be called from any thread. The catch covers
            // only creating the Handler and posting; the dialog itself runs later.
            new Handler(Looper.getMainLooper()).post(new ExitConfirmRunnable(this, activity, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
