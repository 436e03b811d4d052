/*
 * Serves as a process-wide singleton that caches the host Activity and a DeviceInfo. It answers
 * configuration queries: IDs and keys from SdkInfo, APK and OS details, device identifiers, and
 * flags parsed from the channel and SDK config JSON. It also stores values set by other code, such
 * as server init data, page URLs, orientation, role info and login extras. init must run before
 * the device-identifier getters, because deviceInfo is assigned only there; getAppID and the
 * channel getters fall back to YH_Application.context when no Activity has been stored.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.DeviceIdStore;

@SuppressLint("StaticFieldLeak")
public class ChannelManager {

	/**
	 * Returned by getMySDKVersion and logged on the first init.
	 */
	private static final String MY_SDK_VERSION = "2.2.8.2";  // 当前版本号

	private static final ChannelManager instance = new ChannelManager();

	public static ChannelManager getInstance() {
		return instance;
	}

	/**
	 * Only init assigns this field, and only once; nothing in this class clears it, hence the
	 * StaticFieldLeak suppression.
	 */
	private static Activity context;

	private static DeviceInfo deviceInfo;

	private boolean isBuyActivity = false;//是否是 购买的Activity

	private boolean isSwChannel = false;

	/**
	 * isOpenGdtBuy starts at 0, which keeps getJHChannelGdt from adding the gdt_ prefix;
	 * isOpenRealName starts at 1.
	 */
	private int isOpenGdtBuy = 0,isOpenRealName = 1;

	/**
	 * Both flags start false, one by Java's default and one explicitly, until the setters change
	 * them.
	 */
	private boolean isShowGameSpiritButton,isShowSvipButton = false;

	private String gameVersion,platform,platformData,config,oldChannelID,
			orientation,h5GameUrl,gameSpiritUrl,sVipUrl,toBnAppKey,sdkConfig;

	private JSONObject initData;

	private JSONObject initVerify_v3;

	private HashMap<String, Object> loginRspExtra;

	private int isChecking = 0;
	//数组
	private JSONArray replaceH5Url = null;

	//role_info
	private HashMap<String ,Object> role_info = null;

	/**
	 * The first Activity passed in wins; later calls only log, even if they pass a different
	 * Activity. The getADID result is discarded here.
	 */
	public void init(Activity pContext) {

		if(context == null){

			Log.i("YINGHUN SDK INIT");

			Log.i("YINGHUN SDK Version: " + getMySDKVersion());

			context = pContext;

			deviceInfo = DeviceInfo.getInstance(context);

			deviceInfo.getADID();

		}else{
			Log.d("ChannelManager init 不重复初始化");
		}

	}

	public String getGameID() {
		return  SdkInfo.getInstance().getGameID(context);
	}

	/**
	 * While the switch-channel flag is set, the configured channel ID is ignored and "2" is
	 * returned.
	 */
	public String getChannelID() {
		if(isSwChannel){
			Log.i("SwitchChannel , ChannelID : " + "2");
			return "2";
		}else{
			return  SdkInfo.getInstance().getChannelId(context);
		}
	}

	public String getOldChannelID() {
		// Turns a null or empty stored value into "", so callers can compare it without a null
		// check.
		return TextUtils.isEmpty(oldChannelID) ? "":oldChannelID;
	}

	public void setOldChannelID(String oldChannelID) {
		this.oldChannelID = oldChannelID;
	}

	public boolean isShowGameSpiritButton(){
		return isShowGameSpiritButton;
	}

	public void setShowGameSpiritButton(boolean show){
		this.isShowGameSpiritButton = show;
	}


	public boolean isShowSvipButton(){
		return isShowSvipButton;
	}

	public void setShowSvipButton(boolean show){
		this.isShowSvipButton = show;
	}

	public String getPaySign() {
		return  SdkInfo.getInstance().getPaySign(context);
	}

	public String getAppID() {
		if(context != null){
			return SdkInfo.getInstance().getAppID(context);
		}else{
			return SdkInfo.getInstance().getAppID(YH_Application.context);
		}
	}

	public String getBnAppKey() {
		return SdkInfo.getInstance().getBnAppKey(context);
	}

	public String getBnAppID() {
		return SdkInfo.getInstance().getBnAppID(context);
	}

	/**
	 * Reads bn_channel.txt from the APK's META-INF and falls back to SdkInfo when it is empty.
	 * When the old channel ID is "17" and the GDT SDK flag is on, "gdt_" is prepended, so "abc"
	 * becomes "gdt_abc".
	 */
	public String getJHChannel() {

		Context curcontext = context;

		if(context == null)
			curcontext = YH_Application.context;

		String JHChannel = ApkInfo.getMetaInfFile(curcontext, "bn_channel.txt");

		if (TextUtils.isEmpty(JHChannel)) {
			JHChannel =  SdkInfo.getInstance().getJHChannel(curcontext);
		}

		if(!TextUtils.isEmpty(getOldChannelID()) && getOldChannelID().equals("17")){
			if(isGdtSdk(curcontext))
				return "gdt_" + JHChannel;
		}

		return JHChannel;
	}

	/**
	 * Same lookup as getJHChannel, but the "gdt_" prefix also requires isOpenGdtBuy == 1; with the
	 * default 0 it returns plain "abc".
	 */
	public String getJHChannelGdt() {

		Context curcontext = context;

		if(context == null)
			curcontext = YH_Application.context;

		String JHChannel = ApkInfo.getMetaInfFile(curcontext, "bn_channel.txt");

		if (TextUtils.isEmpty(JHChannel)) {
			JHChannel =  SdkInfo.getInstance().getJHChannel(curcontext);
		}

		if(!TextUtils.isEmpty(getOldChannelID()) && getOldChannelID().equals("17")){
			if(isGdtSdk(curcontext)){
				if(isOpenGdtBuy == 1)
					return "gdt_" + JHChannel;
			}
		}

		return JHChannel;
	}

	/**
	 * 获取设备ID
	 */
	public String getDeviceId() {

		// Returns only what DeviceIdStore already holds, and "" when it holds nothing; this method
		// generates no ID.
		String cachedId = DeviceIdStore.getInstance().getDeviceId(context);

		if (!TextUtils.isEmpty(cachedId)) {
			return cachedId;
		}

		return "";
	}

	/**
	 * 获取广告ID
	 */
	public String getADID(){
		// This and the other deviceInfo getters require init to have run, since deviceInfo is set
		// only there.
		return deviceInfo.getAD_ID();
	}

	public String getAndroidID(){
		return deviceInfo.getAndroidID();
	}

	public String getIMEI(){
		return deviceInfo.getIMEI();
	}

	public String getApkPackageName(){
		return ApkInfo.getApkPackageName(context);
	}

	public String getApkVersion(){
		return ApkInfo.getApkVersion(context);
	}

	public int getApkVersionCode(){
		return ApkInfo.getVersionCode(context);
	}

	public String getDeviceName(){
		return deviceInfo.getDeviceName();
	}

	public String getLocalIpAddress(){
		return deviceInfo.getLocalIpAddress();
	}

	public String getMACAddress(){
		return deviceInfo.getMACAddress();
	}

	public String getAndroidVersion(){
		return AndroidOSInfo.getAndroidVersion();
	}

	public String getAndroidSDKLevel(){
		// Converts the int SDK level to a string by concatenation, so 30 becomes "30".
		return "" + AndroidOSInfo.getAndroidSDKInt();
	}

	public static boolean isDebugEnble(Context pContext){
		return SdkInfo.isDebugEnable(pContext);
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformData() {
		return platformData;
	}

	public void setPlatformData(String platformData) {
		this.platformData = platformData;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	/**
	 * An empty version is replaced with "1.0.0" and stored, so later calls return the same value.
	 */
	public String getGameVersion() {

		if (TextUtils.isEmpty(gameVersion))
			gameVersion = "1.0.0";

		return gameVersion;
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * "0" selects sensor portrait and "1" sensor landscape in YH_Common; any other value is stored
	 * but leaves YH_Common's orientation untouched.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
		if(!TextUtils.isEmpty(orientation) && orientation.equals("0")){
			YH_Common.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(!TextUtils.isEmpty(orientation) && orientation.equals("1")){
			YH_Common.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

	}

	public String getH5GameUrl() {
		return h5GameUrl;
	}

	public void setH5GameUrl(String h5GameUrl) {
		this.h5GameUrl = h5GameUrl;
	}

	public String getGameSpiritUrl() {
		return gameSpiritUrl;
	}

	public void setGameSpiritUrl(String gameSpiritUrl) {
		this.gameSpiritUrl = gameSpiritUrl;
	}

	public String getSvipUrl() {
		return sVipUrl;
	}

	public void setSvipUrl(String sVipUrl) {
		this.sVipUrl = sVipUrl;
	}

	public String getToBnAppKey() {
		return toBnAppKey;
	}

	public void setToBnAppKey(String toBnAppKey) {
		this.toBnAppKey = toBnAppKey;
	}

	public boolean getSwitchChannel() {
		return isSwChannel;
	}

	public void setSwitchChannel(boolean switchChannel) {
		isSwChannel = switchChannel;
	}

	public int getIsChecking() {
		return isChecking;
	}

	public void setIsChecking(int isChecking) {
		this.isChecking = isChecking;
	}

	public int getIsOpenGdtBuy() {
		return isOpenGdtBuy;
	}

	public void setIsOpenGdtBuy(int isOpenGdtBuy) {
		this.isOpenGdtBuy = isOpenGdtBuy;
	}

	public int getIsOpenRealName() {
		return isOpenRealName;
	}

	public void setIsOpenRealName(int isOpenRealName) {
		this.isOpenRealName = isOpenRealName;
	}

	/**
	 * Lazily creates an empty object so callers never get null. The keyed overload uses it to
	 * return "" for missing keys, so a key absent from the object gives "".
	 */
	public JSONObject getInitVerify_v3(){

		if(initVerify_v3 == null)
			initVerify_v3 = new JSONObject();

		return initVerify_v3;

	}

	public String getInitVerify_v3(String key){

		if(getInitVerify_v3().has(key))
			return getInitVerify_v3().optString(key,"");
		else
			return "";
	}

	public void setInitVerify_v3(JSONObject init_verify) {
		this.initVerify_v3 = init_verify;
	}

	/**
	 * 替换url
	 */
	public JSONArray getReplaceH5Url() {
		return replaceH5Url;
	}

	public void setReplaceH5Url(JSONArray replaceH5Url) {
		this.replaceH5Url = replaceH5Url;
	}

	/**
	 * Lazily creates an empty map so callers can add entries without a null check;
	 * setLoginRspExtra(null) resets it to a new map on the next call.
	 */
	public HashMap<String,Object> getLoginRspExtra(){

		if(loginRspExtra == null)
			loginRspExtra = new HashMap<>();

		return loginRspExtra;

	}

	public void setLoginRspExtra(HashMap<String,Object> rsp){
		this.loginRspExtra = rsp;
	}

	public boolean isGdtSdk(Context pContext) {
		return  SdkInfo.getInstance().getIsGdtSdk(pContext);
	}

	public JSONObject getInitData() {
		return initData;
	}

	public void setInitData(JSONObject pInitData) {
		this.initData = pInitData;

	}

	public void setRole_info(HashMap<String,Object> role_info){
		this.role_info = role_info;
	}

	public HashMap<String,Object> getRole_info(){
		return this.role_info;
	}

	public boolean isBuyActivity() {
		return isBuyActivity;
	}

	public void setBuyActivity(boolean buyActivity) {
		isBuyActivity = buyActivity;
	}

	/**
	 *获取渠道配置
	 */
	public String getChannelConfig(Context pContext,String key){

		// The config JSON is fetched from SdkInfo only while the cached string is empty, so
		// pContext matters only on that first load.
		if(TextUtils.isEmpty(config))
			config =  SdkInfo.getInstance().getConfig(pContext);

		String value = MyCommon.getJsonDataValue(config,key);

		Log.i("Get Channel Config Info : " + key + " ===> " + value );

		return value;
	}

	public String getSDKConfig(Context pContext,String key){

		if(TextUtils.isEmpty(sdkConfig))
			sdkConfig =  SdkInfo.getInstance().getSDKConfig(pContext);

		String value = MyCommon.getJsonDataValue(sdkConfig,key);

		return value;
	}

	public String getChannelXml(Context pContext,String key) {

		String value = SdkInfo.getInstance().getChannelXml(pContext, key);

		Log.i("Get Channel XML , Config Info : " + key + " ===> " + value );

		return value;
	}

	/**
	 * 是否是 纯平台 渠道
     */
	public boolean isPurePlatform() {

		// Boolean.valueOf yields true only for "true", ignoring case, so "1" or "yes" read as
		// false; a missing key or any exception keeps the default false.
		boolean value = false;

		try{

			String is_purebn = getInstance().getSDKConfig(context, "IS_PURE_BN");
			if(!TextUtils.isEmpty(is_purebn))
				value = Boolean.valueOf(is_purebn);

		}catch (Exception e){
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 是否是 放心 游戏
     */
	public boolean isFxGame(){

		// Unlike the other two flags this one defaults to true: a missing or empty IS_FX_GAME
		// means a fx game, and only a value other than "true" turns it off.
		boolean value = true;

		try{

			String is_fx_game = getInstance().getSDKConfig(context, "IS_FX_GAME");
			if(!TextUtils.isEmpty(is_fx_game))
				value = Boolean.valueOf(is_fx_game);

		}catch (Exception e){
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 是否是B级渠道
     */
	public boolean isChannelB() {

		boolean value = false;

		try{

			String is_channel_b = getInstance().getSDKConfig(context, "IS_CHANNEL_B");
			if (!TextUtils.isEmpty(is_channel_b))
				value = Boolean.valueOf(is_channel_b);

		}catch (Exception e){
			e.printStackTrace();
		}

		return value;

	}

	/**
	 * An fx game always requests; otherwise a request happens only when the build is neither a
	 * pure platform nor switched. For example, isFxGame false, isPurePlatform false and
	 * switch-channel true gives false.
	 */
	public boolean isRequestYh(){

		if(isFxGame())
			return true;

		return !isPurePlatform() && !getSwitchChannel();
	}

	/**
	 *获取 SDK 版本号
	 */
	public String getMySDKVersion() {

		return MY_SDK_VERSION;
	}
}
