/*
 * Holds the integer codes and string keys shared across the SDK: server response keys, plus result
 * codes for init, user, real-name and purchase flows. Most codes are built from CODE_ERROR (0) and
 * CODE_SUCCESS (1) by shifts and offsets, so changing one base value moves a whole group. Codes
 * are only unique inside their own nested class. For example, User.BIND_TEL_SUCCESS and
 * Buy.BUY_SUCCESS are both 32, so whoever reads a code must already know which group it comes
 * from.
 */
package prj.iyinghun.platform.sdk.common;

public class Constants {
    public static final String TAG = "YINGHUN";
    public static final int CODE_ERROR = 0x0;
    public static final int CODE_SUCCESS = 0x1;
    // 内部错误码
    public static final int INTERNAL_ERROR = 0xF0;
    //网络访问失败
    public static final int NET_WORK_REQUEST_FAIL = 0xF1;
    //重连
    public static final int REQ_RETRY = 0xE1;

    /**
     * Keys and values for reading the server's JSON reply. A reply's RET_CODE field is compared
     * with CODE_OK (0) or CODE_FAIL (1).
     */
    public class Server {
        //服务器端返回的code
        public static final String RET_CODE = "ret";
        public static final String MSG = "msg";
        public static final String CONTENT = "content";
        public static final String ORDER_ID = "orderId";
        public static final String SIGN = "sign";
        public static final String YH_NOTIFY_URL = "notifyUrl";
        public static final String Rate = "exchangeRate";
        public static final String SWITCH = "switch";
        public static final int CODE_OK = 0;
        public static final int CODE_FAIL = 1;
        public static final int OPEN_BUY = 1;
        public static final int CLOSE_BUY = 0;
        public static final int NO_OPEN_SERVICE = 1;
        //为0表示允许进入游戏
        public static final int ENTER_GAME = 0;
        //更新游戏，不允许进入游戏
        public static final int UPDATE_GAME = 2;
        //切换渠道
        public static final int SWITCH_CHANNELS = 3;
    }

    public static final class Init {
        /**
         * 1 << 6 is 64, so this group is 64 to 67.
         */
        public static final int INIT_OK = CODE_SUCCESS << 6;
        public static final int INIT_FAIL = INIT_OK + 1;
        public static final int PERMISSION_SUCCESS = INIT_OK + 2;
        public static final int PERMISSION_FAIL = INIT_OK + 3;
    }

    public static final class User {
        /**
         * The login group runs 0, 1, 2 (cancel), 3 (in progress), 4 (no network), 5 (switch
         * account), 6 (logout), 7 and 8.
         */
        public static final int LOGIN_SUCCESS = CODE_ERROR;
        public static final int LOGIN_FAIL = CODE_SUCCESS;
        public static final int LOGIN_CANCEL = CODE_SUCCESS << 1;
        public static final int LOGIN_INPROGRESS = LOGIN_CANCEL + 1;
        public static final int NO_NETWORK = LOGIN_CANCEL << 1;
        public static final String MSG = "msg";
        public static final int SWITCH_ACCOUNT = NO_NETWORK + 1;
        public static final int LOGOUT = SWITCH_ACCOUNT + 1;
        public static final int LOGIN_RSP_SUCCESS = LOGOUT + 1;
        public static final int LOGIN_RSP_FAIL = LOGIN_RSP_SUCCESS + 1;
        public static final int LOGOUT_SUCCESS = 21;
        public static final int LOGOUT_FAIL = 22;
        /**
         * 21 + 7 is 28, and QUIT_GAME below is 27, just under the logout pair 21 and 22.
         */
        public static final int NO_QUIT_VIEW = LOGOUT_SUCCESS + 7;
        public static final int QUIT_GAME = NO_QUIT_VIEW - 1;
        /**
         * 1 << 4 is 16, so sign-up is 16 and 17.
         */
        public static final int SIGN_UP_SUCCESS = CODE_SUCCESS << 4; //注册账号
        public static final int SIGN_UP_FAIL = SIGN_UP_SUCCESS + 1;
        /**
         * 1 << 5 is 32, and the following codes count up to NO_REAL_NAME at 39.
         */
        public static final int BIND_TEL_SUCCESS = CODE_SUCCESS << 5;
        public static final int BIND_TEL_FAIL = BIND_TEL_SUCCESS + 1;
        public static final int NO_BIND_TEL = BIND_TEL_FAIL + 1;
        public static final int BINDED_TEL = NO_BIND_TEL + 1;
        public static final int REAL_NAME_SUCCESS = BINDED_TEL + 1;
        public static final int REAL_NAME_FAIL = REAL_NAME_SUCCESS + 1;
        public static final int REAL_NAME = REAL_NAME_FAIL + 1;
        public static final int NO_REAL_NAME = REAL_NAME + 1;
        public static final int NET_WORK_REQUEST_FAIL = 170;
    }

    /**
     * 实名认证
     */
    public static final class RealName {
        public static final int RN_ERROR = CODE_ERROR;
        public static final int RN_SUCCESS = CODE_SUCCESS;
        /**
         * 0 + 2 is 2, the value just after RN_SUCCESS.
         */
        public static final int RN_ALREADY = RN_ERROR + 2;
    }

    public static final class Buy {
        /**
         * 1 << 5 is 32, so the buy results are 32 to 37 and the order results are 38 and 39.
         */
        public static final int BUY_SUCCESS = CODE_SUCCESS << 5;
        public static final int BUY_FAIL = BUY_SUCCESS + 1;
        public static final int BUY_CANCEL = BUY_SUCCESS + 2;
        public static final int BUY_INPROGRESS = BUY_SUCCESS + 3;
        public static final int BUY_NET_WORK_ERROR = BUY_SUCCESS + 4;
        public static final int BUY_UNKNOWN = BUY_SUCCESS + 5;
        public static final int GET_ORDER_SUCCESS = BUY_UNKNOWN + 1;
        public static final int GET_ORDER_FAIL = GET_ORDER_SUCCESS + 1;
        public static final String PAY_TYPE = "type";
        public static final String MSG = "msg";
        public static final String ORDER = "order";
        /**
         * 32 + 16 is 48, so open and close are 48 and 49, clear of the 32 to 39 range above.
         */
        public static final int OPEN_BUY = BUY_SUCCESS + 16;
        public static final int CLOSE_BUY = OPEN_BUY + 1;
    }

}
