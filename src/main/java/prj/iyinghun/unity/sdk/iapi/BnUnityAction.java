package prj.iyinghun.unity.sdk.iapi;

/**
 * None of these methods returns a value; every one is declared void.
 */
public interface BnUnityAction {
    /**
     * Orientation is passed as an int, and the game version and callback as strings.
     */
    void init(int orientation, boolean isDebug, String gameVersion, String callback);

    /**
     * 登录
     */
    void login();

    /**
     * 登录授权
     */
    void loginRsp(String userInfo);

    /**
     * 登出
     */
    void logout();

    /**
     * 支付
     */
    void pay(String payInfo);

    /**
     * 退出
     */
    void exit();

    /**
     * 获取用户信息
     */
    void getUserInfo();

    void isShowSvipButton();

    void isShowGameSpiritButton();

    void showSvipWindow();

    void showGameSpirit();

    void getSDKConfigInfo();

    void showRealName();
}
