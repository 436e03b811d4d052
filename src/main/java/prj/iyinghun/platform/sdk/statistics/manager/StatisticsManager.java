/*
 * Forwards the game SDK's statistics events to up to two reporters: YouYiSDK, which is enabled by
 * a channel setting, and GdtLogSDK, which is enabled when ChannelManager reports the channel as
 * one. applicationInit must run first, because it reads that setting into youYiAsSdk. init then
 * stores the context and starts YouYiSDK. Each later event re-checks the flag and ChannelManager,
 * so both reporters can receive the same event independently. Many lifecycle hooks only log.
 */
package prj.iyinghun.platform.sdk.statistics.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.iapi.StatisticsApi;
import prj.iyinghun.platform.sdk.youyi.statistics.YouYiSDK;

/**
 * 数据统计管理类
 */
public final class StatisticsManager implements StatisticsApi{
    /**
     * Created eagerly, so every caller shares the one flag and context below.
     */
    private static final StatisticsManager instance = new StatisticsManager();

    /**
     * Stays false unless loadYouYiAsSdk reads a channel value that parses as true; it gates every
     * YouYiSDK call in this class.
     */
    private boolean youYiAsSdk = false;

    private String channel;
    private String appId;
    /**
     * Set only by init and read by onResume, so init must run before onResume for that check to
     * receive a real context.
     */
    private Context context;

    public static StatisticsManager getInstance(){
        return instance;
    }

    /**
     * SDK初始化start
     */
    @Override
    public final void applicationInit(Context context) {
        // The YouYiSDK flag is loaded here so that init and every later event can read it; calling
        // init before this leaves YouYiSDK off.
        Log.d("[StatisticsManager] applicationInit start");

        // 判断是否渠道SDK统计数据直接用游一
        loadYouYiAsSdk(context);

        //判断是否是广点通接入，初始化广点通
        if (ChannelManager.getInstance().isGdtSdk(context)){
            // GdtLogSDK is started at application start, while YouYiSDK waits for init.
            GdtLogSDK.getInstance().init(context);
        }

    }

    /**
     * SDK初始化init
     */
    @Override
    public final void init(Context context) {
        Log.d("[StatisticsManager] init start");
        this.context = context;
        //判断是否是游一接入，初始化游一数据统计
        if (youYiAsSdk){
            // Starts only if applicationInit has already set the flag to true.
            YouYiSDK.getInstance().init(context);
        }
    }

    /**
     * 游一激活
     */
    @Override
    public final void activation() {
        Log.d("[StatisticsManager] activation start");
        if (youYiAsSdk){
            YouYiSDK.getInstance().activation();
        }
    }

    /**
     * 登录时,初始化统计数据的标识游戏用户
     */
    @Override
    public final void setUid(Context context,AdvertEntity advertEntity) {
        Log.d("[StatisticsManager] setUid start");
        if (ChannelManager.getInstance().isGdtSdk(context)){
            // Reads the uid from advertEntity.login, so the entity and its login part must be
            // filled before this call; YouYiSDK receives no uid here.
            GdtLogSDK.getInstance().setUid(advertEntity.login.uid);
        }
    }

    /**
     * 创建角色
     */
    @Override
    public final void createRole(Context context,HashMap<String, Object> extData) {
        Log.d("[StatisticsManager] createRole start");
        if (youYiAsSdk){
            YouYiSDK.getInstance().createRole(extData);
        }
        // The two checks are independent rather than else-if, so the same role data goes to both
        // reporters when both are enabled.
        if (ChannelManager.getInstance().isGdtSdk(context)){
            GdtLogSDK.getInstance().createRole(extData);
        }
    }

    /**
     * 进入区服
     */
    @Override
    public final void enterServer(HashMap<String, Object> extData) {
        Log.d("[StatisticsManager] enterServer start");
        if (youYiAsSdk){
            YouYiSDK.getInstance().enterServer(extData);
        }
    }

    /**
     * 角色升级
     */
    @Override
    public final void roleUpdate(Context context,HashMap<String, Object> extData) {
        Log.d("[StatisticsManager] roleUpdate start");
        if (youYiAsSdk){
            YouYiSDK.getInstance().roleUpdate(extData);
        }
        if (ChannelManager.getInstance().isGdtSdk(context)){
            GdtLogSDK.getInstance().roleUpdate(extData);
        }
    }

    /**
     * 登录开始
     */
    @Override
    public final void loginStart() {
        // No reporter is notified for this event.
        Log.d("[StatisticsManager] loginStart");

    }

    /**
     * 用户登录
     */
    @Override
    public final void login(Context context) {
        Log.d("[StatisticsManager] login");
        // Neither reporter call passes user data, so login depends on what each SDK already holds.
        if (youYiAsSdk){
            YouYiSDK.getInstance().login();
        }
        if (ChannelManager.getInstance().isGdtSdk(context)){
            GdtLogSDK.getInstance().login();
        }
    }

    /**
     * 登录完成
     */
    @Override
    public final void loginFinish() {
        Log.d("[StatisticsManager] loginFinish");
    }

    /**
     * 注销
     */
    @Override
    public final void logout() {
        Log.d("[StatisticsManager] logout start");
        // Only YouYiSDK is told about logout.
        if (youYiAsSdk){
            YouYiSDK.getInstance().logout();
        }
    }

    /**
     * 注册
     */
    @Override
    public final void signUp(Context context,AdvertEntity entity) {
        Log.d("[StatisticsManager] signUp start");
        if (youYiAsSdk){
            // YouYiSDK gets the context rather than the entity.
            YouYiSDK.getInstance().signUp(context);
        }
        if (ChannelManager.getInstance().isGdtSdk(context)){
            // GdtLogSDK records a registration only when the channel is not switched and the
            // channel ID is not "2"; it always passes a fixed false.
            if (!ChannelManager.getInstance().getSwitchChannel()){
                if (!ChannelManager.getInstance().getChannelID().equals("2")){
                    GdtLogSDK.getInstance().signUp(false);
                }
            }
        }
    }

    /**
     * 下单开始
     */
    @Override
    public final void buyStart() {
        Log.d("[StatisticsManager] buyStart");
    }

    /**
     * 下单(支付)
     */
    @Override
    public final void buy(Context context,AdvertEntity entity,HashMap<String, Object> extData) {
        Log.d("[StatisticsManager] buy");
        if (youYiAsSdk){
            // YouYiSDK receives the whole entity plus extData, whatever the GdtLogSDK setting is.
            YouYiSDK.getInstance().buy(entity,extData);
        }
        if (ChannelManager.getInstance().isGdtSdk(context)){
            //如果是本地上报
            if (ChannelManager.getInstance().getIsOpenGdtBuy() == 1){
                GdtLogSDK.getInstance().buy(entity.buy.isSuccess,entity.buy.amount);
            //否则为渠道上报
            }else{
                Log.d("[StatisticsManager] GdtLogSDK buy , Api Report");
            }

        }
    }

    /**
     * 下单完成
     */
    @Override
    public final void buyFinish() {
        Log.d("[StatisticsManager] buyFinish");
    }

    /**
     * 自定义统计调用
     */
    @Override
    public final void customEvent() {
        Log.d("[StatisticsManager] customEvent start");
    }

    /**
     * 退出游戏
     */
    @Override
    public final void exitGame() {
        Log.d("[StatisticsManager] exitGame start");

    }

    /**
     * onCreate方法
     */
    @Override
    public final void onCreate() {
        Log.d("[StatisticsManager] onCreate start");
    }

    /**
     * onStart方法
     */
    @Override
    public final void onStart() {
        Log.d("[StatisticsManager] onStart start");
    }

    /**
     * onResume方法
     */
    @Override
    public final void onResume(Activity activity) {
        Log.d("[StatisticsManager] onResume start");

        // Uses the context stored by init, not the activity passed in, to decide whether GdtLogSDK
        // is active.
        if (ChannelManager.getInstance().isGdtSdk(context)){
            GdtLogSDK.getInstance().onResume(activity);
        }
    }

    /**
     * onRestart方法
     */
    @Override
    public final void onRestart() {
        Log.d("[StatisticsManager] onRestart start");
    }

    /**
     * onPause方法
     */
    @Override
    public final void onPause() {
        Log.d("[StatisticsManager] onPause start");

    }

    /**
     * onStop方法
     */
    @Override
    public final void onStop() {
        Log.d("[StatisticsManager] onStop start");
    }

    /**
     * onDestroy方法
     */
    @Override
    public final void onDestroy() {
        Log.d("[StatisticsManager] onDestroy start");
    }

    /**
     * onNewIntent方法
     */
    @Override
    public final void onNewIntent() {
        Log.d("[StatisticsManager] onNewIntent start");
    }

    /**
     * onWindowFocusChanged方法
     */
    @Override
    public final void onWindowFocusChanged() {
        Log.d("[StatisticsManager] onWindowFocusChanged start");

    }

    /**
     * onActivityResult方法
     */
    @Override
    public final void onActivityResult() {
        Log.d("[StatisticsManager] onActivityResult start");
    }

    /**
     * 加载数据直接使用游一
     */
    public final void loadYouYiAsSdk(Context context){
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" set the
        // flag false. An empty or missing value, or an exception from the lookup, leaves the
        // earlier value untouched.
        try {
            String str = ChannelManager.getInstance().getChannelXml(context, "IS_YOU_YI_AS_SDK");
            if (!TextUtils.isEmpty(str)){
                youYiAsSdk = Boolean.valueOf(str);
            }
        }catch (Exception e){

        }

        Log.d("[StatisticsManager] getYouYiAsSdk = "+youYiAsSdk);
    }

    /**
     * Returns the value at key from a JSON text as a string (a number such as 5 comes back as
     * "5"). It returns "" when the text does not parse or the key is absent.
     */
    private static String getJsonString(String json, String key) {
        String ret = "";
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has(key))
                ret = jsonObj.optString(key, "");
        } catch (Exception e) {
        }
        return ret;
    }
}
