/*
 * Provides a base class for channel adapters that implements every method of IAppStatus, Update,
 * YH_Update and Permission with an empty body, so a subclass overrides only what its channel
 * supports. It also holds three static delegate references that SingleSDKInstantializer's
 * constructor fills with the concrete adapter. getInstance returns a plain ChannelAPI whose own
 * methods do nothing, so callers reach the real adapter through the three getters.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class ChannelAPI implements IAppStatus ,IAppStatus.Permission, IAppStatus.Update ,IAppStatus.YH_Update {

    /**
     * Eagerly created instance of the base class itself, not of any adapter subclass.
     */
    private static final ChannelAPI instance = new ChannelAPI();

    public static ChannelAPI getInstance() {
        return instance;
    }

    /**
     * Static so that a subclass constructor can set it and it is then visible through the base
     * singleton; each later construction overwrites it.
     */
    protected static IAppStatus iAppStatus;

    protected static IAppStatus.Update iUpdate;

    protected static IAppStatus.YH_Update iYH_Update;

    /**
     * Returns null until a SingleSDKInstantializer subclass has been constructed.
     */
    public IAppStatus getIAppStatus(){
        return iAppStatus;
    }

    /**
     * Exposes the same adapter object as getIAppStatus, seen through its Update interface.
     */
    public IAppStatus.Update getIAppsUpdate(){
        return iUpdate;
    }

    public IAppStatus.YH_Update getIAppsYH_Update(){
        return iYH_Update;
    }

    /**
     * Lifecycle hooks are no-ops here; an adapter overrides those it needs, and anything else
     * silently does nothing.
     */
    @Override
    public void onCreate(final Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


    /**
     * Both init overloads are empty, so an adapter that overrides only one leaves the other doing
     * nothing.
     */
    @Override
    public void init(Activity activity, int orientation, boolean debug, String otherWsData, ICallback callback) {
    }

    @Override
    public void init(Activity activity, InitConfig info, ICallback callback) {
    }

    /**
     * No callback is ever invoked by these base bodies, so a caller waiting on ICallback gets no
     * answer unless a subclass overrides the method.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
    }

    @Override
    public void onLoginRsp(String rsp, ICallback callback) {
    }

    @Override
    public void onLoginRsp(String rsp, HashMap<String, Object> information, ICallback callback) {
    }

    @Override
    public void getUserInfo(Activity activity, ICallback callback) {
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> payInfo, ICallback callback) {
    }

    @Override
    public void showRealName(Activity activity, ICallback callback) {
    }

    @Override
    public void showSvipWindow(Activity activity) {
    }

    @Override
    public void showGameSpirit(Activity activity) {
    }

    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {
    }

    @Override
    public void updateUserInfo(Activity activity, HashMap<String , Object> param) {
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
    }


    /**
     * update
     */
    @Override
    public void onReportTaskEvent(Activity activity, String event, HashMap<String,Object> map) {
    }


    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> data) {
    }

    /**
     * The second map is named role here, while the interface names it data.
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> order, HashMap<String, Object> role) {
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> data) {
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> data) {
    }




    /**
     * YH_Update
     */
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> data) {
    }


    /**
     * Empty like every other reporting hook; the adapter decides whether a payment failure is sent
     * anywhere.
     */
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> data) {
    }

    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> data) {
    }


    /**
     * Permission
     */

    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
    }

    /**
     * Empty base body, so permission results reach an adapter only if it overrides this method.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
