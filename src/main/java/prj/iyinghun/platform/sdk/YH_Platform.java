/*
 * Exposes the SDK's game-facing API as one eagerly created singleton that implements IAppStatus
 * together with its GameInfo, Permission and Update parts, and does no work of its own. Each call
 * goes straight to one of three managers: YH_Common for init, login, payment, windows, lifecycle
 * hooks and role reporting; ChannelManager for the game, channel and app IDs and the button
 * visibility flags; PermissionManager for runtime permission requests and results. Only onResume
 * touches two managers, calling PermissionManager before YH_Common. No order between init, login
 * and the other calls is enforced here.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.PermissionManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The suppression covers the ActivityInfo sensor orientation constants below, whose values are
 * compile-time constants copied into this class and its callers.
 */
@SuppressLint("InlinedApi")
public class YH_Platform implements IAppStatus, IAppStatus.GameInfo,
        IAppStatus.Permission, IAppStatus.Update {

    // 跟随传感器方向
    public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    // 用于切换到SensorLandscape
    public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    // 用于切换到SensorPortrait
    public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Built during class initialization, so getInstance never returns null and needs no locking.
     */
    private static final YH_Platform instance = new YH_Platform();

    public static YH_Platform getInstance() {
        return instance;
    }

    /**
     * The permission list and callback pass to PermissionManager unchanged; the result is
     * delivered through the callback, not a return value.
     */
    @Override
    public void onRequestRunPermission(Activity activity,
                                       List<String> permissionList, ICallback callback) {
        PermissionManager.getInstance().onRequestRunPermission(activity,
                permissionList, callback);
    }

    /**
     * Takes the same arguments as an Activity's permission result callback and hands all of them,
     * requestCode included, to PermissionManager without reading them.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity,
                                           int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity,
                requestCode, permissions, grantResults);
    }

    /**
     * Older entry point taking loose orientation and debug arguments; the InitConfig overload
     * below is the other way to start the same init.
     */
    @Override
    public void init(Activity activity, int orientation, boolean debug,
                     String extra, ICallback callback) {
        // The loose orientation, debug and extra values go to YH_Common as separate arguments; any
        // packing into a config happens there.
        YH_Common.getInstance().init(activity, orientation, debug, extra, callback);
    }

    /**
     * Same init as above, but the settings arrive already bundled in an InitConfig.
     */
    @Override
    public void init(Activity activity, InitConfig config, ICallback callback) {
        YH_Common.getInstance().init(activity, config, callback);
    }

    /**
     * Login, logout, payment and exit all report back only through the given callback.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
        YH_Common.getInstance().login(activity, callback);
    }

    /**
     * Both onLoginRsp overloads are passed on unchanged; the first takes only the login response,
     * the second the response plus extras.
     */
    @Override
    public void onLoginRsp(String loginRsp, ICallback callback) {
        YH_Common.getInstance().onLoginRsp(loginRsp, callback);

    }

    @Override
    public void onLoginRsp(String loginRsp, HashMap<String, Object> extras,
                           ICallback callback) {
        // The extras map is passed by reference, so later changes by the caller are visible to
        // YH_Common if it keeps it.
        YH_Common.getInstance().onLoginRsp(loginRsp, extras, callback);
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        YH_Common.getInstance().logout(activity, callback);
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> payInfo,
                    ICallback callback) {
        YH_Common.getInstance().buy(activity, payInfo, callback);
    }

    @Override
    public void showGameSpirit(Activity activity) {
        YH_Common.getInstance().showGameSpirit(activity);
    }

    @Override
    public void showSvipWindow(Activity activity) {
        YH_Common.getInstance().showSvipWindow(activity);
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
        YH_Common.getInstance().exit(activity, callback);
    }

    /**
     * The ID getters and button flags read from ChannelManager, not YH_Common, so their values
     * come from whatever channel data it holds.
     */
    @Override
    public String getGameID() {
        return ChannelManager.getInstance().getGameID();
    }

    @Override
    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    @Override
    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }

    @Override
    public boolean isShowGameSpiritButton() {
        return ChannelManager.getInstance().isShowGameSpiritButton();
    }

    @Override
    public boolean isShowSvipButton() {
        return ChannelManager.getInstance().isShowSvipButton();
    }

    @Override
    public void showRealName(Activity activity, ICallback callback) {
        YH_Common.getInstance().showRealName(activity, callback);
    }

    @Override
    public void getUserInfo(Activity activity, ICallback callback) {
        YH_Common.getInstance().getUserInfo(activity, callback);
    }

    @Override
    public void updateUserInfo(Activity activity,
                               HashMap<String, Object> userInfo) {
        YH_Common.getInstance().updateUserInfo(activity, userInfo);
    }

    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {
        YH_Common.getInstance().setOnRnListener(activity, callback);
    }

    /**
     * Each lifecycle hook from here on passes the same Activity to the matching YH_Common method
     * and is meant to be called from that Activity's own callback.
     */
    @Override
    public void onCreate(Activity activity) {
        YH_Common.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        YH_Common.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        YH_Common.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        YH_Common.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        // PermissionManager is resumed first, so its state is updated before YH_Common runs its
        // own resume step.
        PermissionManager.getInstance().onResume(activity);
        YH_Common.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        YH_Common.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        YH_Common.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        YH_Common.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity,
                                     boolean hasFocus) {
        YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The role and task reporting calls hand their maps to YH_Common as given, with no key checks
     * here.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> map) {
        YH_Common.getInstance().onUploadCreateRole(activity, map);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> map) {
        YH_Common.getInstance().onLoginRoleInfo(activity, map);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> map) {
        YH_Common.getInstance().onUpdateRoleInfo(activity, map);
    }

    @Override
    public void onReportTaskEvent(Activity activity, String eventName, HashMap<String, Object> map) {
        YH_Common.getInstance().onReportTaskEvent(activity, eventName, map);
    }

    /**
     * Takes both the payment details and the role details for one purchase event, unlike buy,
     * which takes only payment details plus a callback.
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> payInfo, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onBuyItem(activity, payInfo, roleInfo);
    }
}
