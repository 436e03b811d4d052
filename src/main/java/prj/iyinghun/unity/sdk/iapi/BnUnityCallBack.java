/*
 * Receives results from the SDK side; most methods take an int status code with a JSONObject
 * payload, while the button checks pass a single boolean and the config query passes three plain
 * strings.
 */
package prj.iyinghun.unity.sdk.iapi;

import org.json.JSONObject;

public interface BnUnityCallBack {
    void initCallBack(int code, JSONObject jsonObject);

    void loginCallBack(int code, JSONObject jsonObject);

    void loginRspCallBack(int code, JSONObject jsonObject);

    void logoutCallBack(int code, JSONObject jsonObject);

    void exitCallBack(int code, JSONObject jsonObject);

    void payCallBack(int code, JSONObject jsonObject);

    void getUserInfoCallBack(int code, JSONObject jsonObject);

    void isShowSvipButtonCallBack(boolean isShowSvip);

    void isShowGameSpiritButtonCallBack(boolean isShowGameSpirit);

    /**
     * The three IDs arrive as separate strings in game, channel, app order, so swapped arguments
     * would still compile.
     */
    void getSDKConfigInfoCallBack(String gameId, String channelId, String appId);

    void showRealNameCallBack(int code, JSONObject jsonObject);

    /**
     * Each constant equals the name of one callback method above, so renaming a method means
     * renaming its constant; note BUY holds payCallBack and SDK_CONFIG holds
     * getSDKConfigInfoCallBack.
     */
    class Name {
        public static final String INIT = "initCallBack";
        public static final String LOGIN = "loginCallBack";
        public static final String LOGIN_RSP = "loginRspCallBack";
        public static final String LOGOUT = "logoutCallBack";
        public static final String EXIT = "exitCallBack";
        public static final String SDK_CONFIG = "getSDKConfigInfoCallBack";
        public static final String BUY = "payCallBack";
        public static final String USER_INFO = "getUserInfoCallBack";
        public static final String SHOW_GAME_SPIRIT_BUTTON = "isShowGameSpiritButtonCallBack";
        public static final String SHOW_SVIP_BUTTON = "isShowSvipButtonCallBack";
        public static final String REAL_NAME = "showRealNameCallBack";

    }
}
