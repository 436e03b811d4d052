/*
 * Declares the contract a channel SDK adapter fulfils, with results passed back through ICallback.
 * It covers two forms of initialization, forwarding of the host Activity's lifecycle and result
 * events, login and login-response handling, payment, real-name and window display, user-info
 * updates, logout and exit. Nested interfaces split off data reporting (YH_Update, Update),
 * runtime permission handling (Permission) and game identity queries (GameInfo). ChannelAPI
 * implements the outer interface and the first three nested ones, and Instantializer points its
 * static delegates at a concrete adapter.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.InitConfig;

public interface IAppStatus {

    /**
     * Takes the init options as separate arguments; orientation is an int here, the same type
     * InitConfig carries.
     */
    void init(Activity activity, int orientation, boolean debug, String otherWsData, ICallback callback);

    /**
     * Bundles orientation, debug flag, a permission toggle and an optional permission list in one
     * InitConfig, where the other overload passes them one by one.
     */
    void init(Activity activity,InitConfig initConfig,ICallback callback);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onNewIntent(Activity activity , Intent intent);

    void onActivityResult(Activity activity , int requestCode , int resultCode , Intent data);

    void login(Activity activity, ICallback callback);

    void getUserInfo(Activity activity, ICallback callback);

    void onLoginRsp(String rsp, ICallback callback);

    /**
     * Takes an extra information map on top of the raw response string the two-argument overload
     * receives.
     */
    void onLoginRsp(String rsp, HashMap<String, Object> information, ICallback callback);

    void buy(Activity activity, HashMap<String, Object> payInfo, ICallback callback);

    void showRealName(Activity activity, ICallback callback);

    void showSvipWindow(Activity activity);

    void showGameSpirit(Activity activity);

    void setOnRnListener(Activity activity, ICallback callback);

    void updateUserInfo(Activity activity, HashMap<String, Object> param);

    void logout(Activity activity, ICallback callback);

    void exit(Activity activity, ICallback callback);



    /**
     * Reporting hooks for login responses, payment failures and game start, each carrying its data
     * in a string-keyed map.
     */
    interface YH_Update{

        void onUploadLoginRsp(Activity activity, HashMap<String , Object> data);

        void onPayFail(Activity activity, HashMap<String , Object> data);

        void onUploadGameStart(Activity activity, HashMap<String , Object> data);
    }

    interface Update{

        void onUpdateRoleInfo(Activity activity, HashMap<String , Object> data);

        /**
         * Receives the order map and, separately, a second map; ChannelAPI names that second
         * parameter role.
         */
        void onBuyItem(Activity activity, HashMap<String , Object> order, HashMap<String , Object> data);

        void onReportTaskEvent(Activity activity, String eventName, HashMap<String , Object> data);

        void onUploadCreateRole(Activity activity, HashMap<String , Object> data);

        void onLoginRoleInfo(Activity activity, HashMap<String , Object> data);

    }

    /**
     * Lets the caller request a list of runtime permissions and forward the system's permission
     * result back in.
     */
    interface Permission {

        void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback);

        void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults);
    }

    /**
     * Identity and feature-flag queries; ChannelManager exposes methods with the same names but
     * does not declare this interface.
     */
    interface GameInfo{
        String getGameID();

        String getChannelID();

        String getAppID();

        boolean isShowGameSpiritButton();

        boolean isShowSvipButton();

    }



}
