/*
 * Holds the base domains for the auth, payment and statistics services. The nested URL class turns
 * them into full endpoint addresses by appending fixed paths.
 */
package prj.iyinghun.platform.sdk.manager;

public final class COMMON_URL {

    /**
     * The domain fields are mutable, but URL's constants are computed once when URL is first
     * loaded, so any reassignment must happen before then to take effect.
     */
    public static String SDK_OAUTH_DOMAIN_NAME = "https://oauth.gamesdk.example";
    public static String SDK_PAY_DOMAIN_NAME = "https://pay.gamesdk.example";
    public static String SDK_TJ_DOMAIN_NAME = "https://tj.gamesdk.example";
    /**
     * A separate field from SDK_TJ_DOMAIN_NAME, so P_BN_UPDATE_DATA can point elsewhere even
     * though both hold the same value here.
     */
    public static String SDK_BN_TJ_DOMAIN_NAME = "https://tj.gamesdk.example";

    /**
     * Only KICK_URL is built from this domain.
     */
    public static String SDK_HEART_DOMAIN_NAME = "";

    /**
     * 域名请求
     */
    public static final class URL {

        /**初始化接口*/
        public static final String SDK_INIT = SDK_OAUTH_DOMAIN_NAME + "/app/init/v3";
        /**获取实名认证信息*/
        public static final String GET_REAL_NAME_INFO = SDK_OAUTH_DOMAIN_NAME + "/user/info/v2";
        /**实名认证*/
        public static final String REAL_NAME = SDK_OAUTH_DOMAIN_NAME + "/user/bind";

        /**充值相关请求*/
        public static final String IS_OPEN_URL = SDK_PAY_DOMAIN_NAME + "/api/init";
        /**预请求订单*/
        public static final String PRE_REQUEST = SDK_PAY_DOMAIN_NAME + "/api/preRequest";

        /**
         * Payment order request on the pay domain; YH_GET_ORDER_URL uses a different path on the
         * same domain.
         */
        public static final String GET_ORDER_URL = SDK_PAY_DOMAIN_NAME + "/api/request";
        public static final String TEST_LOGIN = SDK_OAUTH_DOMAIN_NAME + "/account/login";
        public static final String UPDATE_DATA = SDK_TJ_DOMAIN_NAME + "/fxapp";
        /**
         * Same statistics domain as UPDATE_DATA, with a different path.
         */
        public static final String P_UPDATE_DATA = SDK_TJ_DOMAIN_NAME + "/fxa1";
        /**
         * The only endpoint built from SDK_BN_TJ_DOMAIN_NAME.
         */
        public static final String P_BN_UPDATE_DATA = SDK_BN_TJ_DOMAIN_NAME + "/bna1";

        public static final String KICK_URL = SDK_HEART_DOMAIN_NAME + "/kick";

        public static final String BUY_URL = SDK_PAY_DOMAIN_NAME + "/pay/center";

        public static final String YH_GET_ORDER_URL = SDK_PAY_DOMAIN_NAME + "/pay/request";

        public static final String GET_ORDER_STATUS = SDK_PAY_DOMAIN_NAME + "/api/getOrderInfo";

        public static final String TEST_REG = SDK_OAUTH_DOMAIN_NAME + "/account/register";


    }
}
