/*
 * Integer result codes and string keys shared by SDK callbacks and server replies, grouped by
 * area: users, init, payment, server responses and real-name status. A number is unique only
 * within its group, and the same value means different things elsewhere. A code must therefore be
 * read together with the callback or reply that delivered it.
 */
package com.jaltano.sdk.platform;

public class BN_Constants {
	/**
	 * CODE_ERROR 0 and CODE_SUCCESS 1 are the reverse of Server.CODE_OK 0 and Server.CODE_FAIL 1,
	 * so the two pairs cannot be swapped.
	 */
	public static final int CODE_ERROR=0;

	public static final int CODE_SUCCESS=1;
	/**
	 * 日志TAG
	 */
	public static final String TAG = "BINGNIAO";

	/**
	 * 数据请求错误返回码
	 */
	public static final int REQ_RETRY = 225;
	/**
	 * The request error codes use 225 and 240–241, above every code in the nested groups;
	 * User.NET_WORK_REQUEST_FAIL is a separate value, 170.
	 */
	public static final int INTERNAL_ERROR = 240;
	public static final int NET_WORK_REQUEST_FAIL = 241;

	/**
	 * 用户
	 */
	public static final class User {
		/**
		 * Login codes are not in numeric order: success is 0, and in-progress is 3.
		 */
		public static final int LOGIN_INPROGRESS = 3;
		public static final int LOGIN_SUCCESS = 0;
		public static final int LOGIN_FAIL = 1;
		public static final int LOGIN_CANCEL = 2;
		public static final int SWITCH_ACCOUNT = 5;
		public static final int NO_NETWORK = 4;
		public static final int LOGOUT = 6;// 注销
		public static final int LOGIN_RSP_SUCCESS = 7;//服务器回调成功
		public static final int LOGIN_RSP_FAIL = 8;//服务器回调失败

		public static final int LOGOUT_SUCCESS = 21;//退出登录－成功
		public static final int LOGOUT_FAIL = 22;//退出登录－失败

		/**
		 * 32 to 35 are also Buy.BUY_SUCCESS to Buy.BUY_INPROGRESS, so a handler has to know which
		 * request it is answering.
		 */
		public static final int BIND_TEL_SUCCESS = 32;//绑定手机－成功
		public static final int BIND_TEL_FAIL = 33;//绑定手机－失败
		public static final int NO_BIND_TEL = 34;//没有绑定手机回调
		public static final int BINDED_TEL = 35;//电话号码已经被绑定


		/**
		 * 36 and 37 are also Buy.BUY_NET_WORK_ERROR and Buy.BUY_UNKNOWN.
		 */
		public static final int REAL_NAME_SUCCESS = 36;//实名认证成功
		public static final int REAL_NAME_FAIL = 37;//实名认证失败

		public static final int REAL_NAME = 38;//需要实名认证回调
		public static final int NO_REAL_NAME = 39;//不需要实名认证回调


		/**
		 * BN_Platform.exit passes the outcome to its caller only when this code arrives.
		 */
		public static final int QUIT_GAME = 27;//退出游戏;
		public static final int NO_QUIT_VIEW = 28;//没有退出界面回调;

		public static final int SIGN_UP_SUCCESS = 16;//注册成功
		public static final int SIGN_UP_FAIL = 17;//注册失败

		/**
		 * The same "msg" string as Buy.MSG and Server.MSG.
		 */
		public static final String MSG = "msg";

		//网络不给力，免登录失败
		public static final int NET_WORK_REQUEST_FAIL = 170;
	}

	/**
	 * 初始化
	 */
	public static final class Init {
		/**
		 * Init and permission results use 64 to 67, outside the User and Buy ranges.
		 */
		public static final int INIT_FAIL = 65;
		public static final int INIT_OK = 64;

		//权限
		public static final int PERMISSION_SUCCESS = 66;
		public static final int PERMISSION_FAIL = 67;
	}

	/**
	 * 支付相关
	 */
	public static final class Buy {
		public final static String MSG = "msg";
		public final static String ORDER = "order";
		public final static String PAY_TYPE = "type";

		public static final int BUY_SUCCESS = 32;// 购买成功
		public static final int BUY_FAIL = 33;// 购买失败
		public static final int BUY_CANCEL = 34;// 取消支付
		public static final int BUY_INPROGRESS = 35;// 支付处理中
		public static final int BUY_NET_WORK_ERROR = 36;// 支付网络错误
		public static final int BUY_UNKNOWN = 37;// 未知错误

		/**
		 * These are callback codes; the switch values in a server reply are Server.OPEN_BUY 1 and
		 * Server.CLOSE_BUY 0.
		 */
		public static final int OPEN_BUY = 48;// 打开购买页面
		public static final int CLOSE_BUY = 49;// 关闭购买页面

		public static final int GET_ORDER_SUCCESS = 38;//获取订单成功
		public static final int GET_ORDER_FAIL = 39;//获取订单失败
	}

	/**
	 * 正常逻辑返回码的参数key
	 */
	public class Server {
		/**
		 * Server is declared without static, but all its members are compile-time constants, so
		 * BN_Constants.Server.RET_CODE is usable without an outer instance.
		 */
		public static final String RET_CODE = "ret";

		//主服务器返回值
		public static final int CODE_FAIL = 1;
		public static final int CODE_OK = 0;

		public static final String MSG = "msg";
		public static final String CONTENT = "content";

		//初始化接口返回code事件
		public static final int ENTER_GAME = 0;
		public static final int NO_OPEN_SERVICE = 1;
		public static final int UPDATE_GAME = 2;
		public static final int SWITCH_CHANNELS = 3;

		//获取下单接口返回的orderId
		public static final String ORDER_ID = "orderId";
		/**
		 * The key string is "exchangeRate", while the constant's name is Rate.
		 */
		public static final String Rate = "exchangeRate";

		public static final String YH_NOTIFY_URL = "notifyUrl";
		public static final String SWITCH = "switch";
		public static final int CLOSE_BUY = 0;
		public static final int OPEN_BUY = 1;

		public static final String SIGN = "sign";
	}


	//实名认证
	public static final class RealName {
		/**
		 * Status values 0 to 2, distinct from the callback codes User.REAL_NAME_SUCCESS 36 and
		 * User.REAL_NAME_FAIL 37.
		 */
		public static final int RN_ERROR = 0;      //实名认证失败
		public static final int RN_SUCCESS = 1;    //实名认证成功
		public static final int RN_ALREADY = 2;    //已实名认证
	}
}
