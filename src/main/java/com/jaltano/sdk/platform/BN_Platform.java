/*
 * Game-facing facade that exposes the SDK's user, payment, permission, lifecycle and reporting
 * calls as one eagerly created singleton and passes each call to the YH_Platform singleton. Most
 * methods forward their arguments unchanged. Only three add behaviour: buy wraps the callback,
 * exit filters which results reach the caller, and onResume notifies PermissionManager first. The
 * host activity has to call each lifecycle method from its own matching callback, because this
 * class registers nothing itself.
 */
package com.jaltano.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.PermissionManager;

/**
 * The orientation constants below copy ActivityInfo values that are inlined at compile time; the
 * annotation suppresses the lint warning about using them on older API levels.
 */
@SuppressLint("InlinedApi")
public class BN_Platform implements IAppStatus,IAppStatus.Permission,IAppStatus.Update{
	/**
	 * Aliases of the ActivityInfo sensor orientations, meant for the orientation argument of init.
	 */
	public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	/**
	 * Built when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final BN_Platform instance=new BN_Platform();

	/**
     * 获取实例
     * @return 单例
     */
    public static BN_Platform getInstance() {
        return instance;
    }


	@Override
	public void onRequestRunPermission(Activity act, List<String> list, ICallback callback) {
		YH_Platform.getInstance().onRequestRunPermission(act,list,callback);
	}

	@Override
	public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
		YH_Platform.getInstance().onRequestPermissionsResult(act,requestCode,permissions,grantResults);
	}

	@Override
	public void init(Activity act, int orientation, boolean isDebug, String extra, ICallback callback) {
		// Two init forms exist: this one takes loose arguments, and the next takes an InitConfig.
		// Both go straight to YH_Platform.
		YH_Platform.getInstance().init(act,orientation,isDebug,extra,callback);
	}

	@Override
	public void init(Activity act, InitConfig config, ICallback callback) {
		YH_Platform.getInstance().init(act,config,callback);
	}

	@Override
	public void login(Activity act, ICallback callback) {
		YH_Platform.getInstance().login(act,callback);
	}

	@Override
	public void showRealName(Activity act, ICallback callback) {
		YH_Platform.getInstance().showRealName(act,callback);
	}

	@Override
	public void getUserInfo(Activity act, ICallback callback) {
		YH_Platform.getInstance().getUserInfo(act,callback);
	}

	@Override
	public void updateUserInfo(Activity act, HashMap<String,Object> params) {
		YH_Platform.getInstance().updateUserInfo(act,params);
	}

	@Override
	public void setOnRnListener(Activity context, ICallback callback) {
		YH_Platform.getInstance().setOnRnListener(context,callback);
	}

	@Override
	public void onLoginRsp(String data, ICallback callback) {
		// Two onLoginRsp forms; the second also passes an extra parameter map.
		YH_Platform.getInstance().onLoginRsp(data,callback);
	}

	@Override
	public void onLoginRsp(String data, HashMap<String, Object> params, ICallback callback) {
		YH_Platform.getInstance().onLoginRsp(data,params,callback);
	}

	@Override
	public void logout(Activity act, ICallback callback) {
		YH_Platform.getInstance().logout(act,callback);
	}

	@Override
	public void buy(Activity act, HashMap<String,Object> params, final ICallback callback) {
		// The wrapper forwards every code and result unchanged, so the caller receives the same
		// success, fail and cancel codes YH_Platform reports.
		YH_Platform.getInstance().buy(act, params, new ICallback() {
			@Override
			public void onFinished(int code, JSONObject res) {
				callback.onFinished(code,res);
			}
		});
	}

	@Override
	public void showGameSpirit(Activity act) {
		YH_Platform.getInstance().showGameSpirit(act);
	}

	@Override
	public void showSvipWindow(Activity act) {
		YH_Platform.getInstance().showSvipWindow(act);
	}

	@Override
	public void exit(Activity act, final ICallback callback) {
		// Only BN_Constants.User.QUIT_GAME reaches the caller, and with a null result. Any other
		// code, such as the no-quit-view code 28, is dropped, so the caller hears nothing unless
		// the game is quitting.
		YH_Platform.getInstance().exit(act, new ICallback() {
			@Override
			public void onFinished(int code, JSONObject res) {
				if(code==BN_Constants.User.QUIT_GAME){
					callback.onFinished(BN_Constants.User.QUIT_GAME,null);
				}
			}
		});
	}

	public String getGameID() {
		// These three IDs are returned exactly as YH_Platform reports them.
		return YH_Platform.getInstance().getGameID();
	}

	public String getChannelID() {
		return YH_Platform.getInstance().getChannelID();
	}

	public String getAppID() {
		return YH_Platform.getInstance().getAppID();
	}

	@Override
	public void onCreate(Activity act) {
		// Lifecycle calls pass straight through; the host activity has to forward each one from
		// its own callback.
		YH_Platform.getInstance().onCreate(act);
	}

	@Override
	public void onStart(Activity act) {
		YH_Platform.getInstance().onStart(act);
	}

	@Override
	public void onRestart(Activity act) {
		YH_Platform.getInstance().onRestart(act);
	}

	@Override
	public void onPause(Activity act) {
		YH_Platform.getInstance().onPause(act);
	}

	@Override
	public void onResume(Activity act) {
		// PermissionManager hears about the resume before YH_Platform does.
		PermissionManager.getInstance().onResume(act);
		YH_Platform.getInstance().onResume(act);
	}

	@Override
	public void onStop(Activity act) {
		YH_Platform.getInstance().onStop(act);
	}

	@Override
	public void onDestroy(Activity act) {
		YH_Platform.getInstance().onDestroy(act);
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
		YH_Platform.getInstance().onNewIntent(act,intent);
	}

	@Override
	public void onWindowFocusChanged(Activity act, boolean hasFocus) {
		YH_Platform.getInstance().onWindowFocusChanged(act,hasFocus);
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Lets the SDK handle results of activities it started; the host must forward every
		// result.
		YH_Platform.getInstance().onActivityResult(act,requestCode,resultCode,data);
	}

//--------------------------------接口导入----------------------------------------
	@Override
	public void onUploadCreateRole(Activity act, HashMap<String,Object> params) {
		// Role and purchase reports below pass their parameter maps to YH_Platform unchanged.
		YH_Platform.getInstance().onUploadCreateRole(act,params);
	}

	@Override
	public void onLoginRoleInfo(Activity act, HashMap<String,Object> params) {
		YH_Platform.getInstance().onLoginRoleInfo(act,params);
	}

	@Override
	public void onUpdateRoleInfo(Activity act, HashMap<String,Object> params) {
		YH_Platform.getInstance().onUpdateRoleInfo(act,params);
	}

	@Override
	public void onReportTaskEvent(Activity act, String taskName, HashMap<String,Object> params) {
		YH_Platform.getInstance().onReportTaskEvent(act,taskName,params);
	}

	@Override
	public void onBuyItem(Activity act, HashMap<String,Object> params, HashMap<String,Object> upParams) {
		// Takes two maps, params and upParams, and passes both through in that order.
		YH_Platform.getInstance().onBuyItem(act,params,upParams);
	}

}
