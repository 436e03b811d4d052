/*
 * Holds further groups of string keys and flag values: shared request fields, real-name data,
 * device fields, bn account fields, channel and SDK configuration names, and app install states.
 * Each group is a nested class of constants only, with no state or behavior.
 */
package prj.iyinghun.platform.sdk.params;

public class YH_Params {

	/*
	 * 公共参数
	 */
	public class Common {
		public static final String CHANNEL_ID = "channelId"; // 渠道ID
		public static final String APP_ID = "appId";
		public static final String REAL_INFO = "realInfo";
		public static final String CHANNEL = "channel"; // 渠道信息
		public static final String SIGN = "sign";
		public static final String SDK_VERSION = "sdkVersion";
		public static final String GAME_VERSION = "gameVersion";
		public static final String USER_ID = "userId";
		public static final String GAME_ID = "gameId";
		public static final String START_TIME = "fst_start"; // 初次启动时间
	}

	public class RealName {
		public static final String BN_USER = "bnuser";
		public static final String NAME = "name";
		public static final String ID_CARD = "idCard";
		public static final String IS_NEED_REAL = "isNeedReal";
	}
	
	/**
	 * VERSION_CODE maps to gameVersion, the same text as Common.GAME_VERSION, so both name one
	 * entry in a shared map.
	 */
	public class DeviceInfo {
		public static final String DEVICE_ID = "deviceId";
		public static final String OS = "os";
		public static final String VERSION_CODE = "gameVersion";
	}

	/**
	 * Mixes snake_case keys with camelCase ones such as bnUid and isBind, so each must be used
	 * with its exact text.
	 */
	public class BnInfo {
		public static final String USER_NAME = "user_name";
		public static final String APP_ID = "app_id";
		public static final String SERVER_NAME = "server_name";
		public static final String SERVER_ID = "server_id";
		public static final String ROLE_NAME = "role_name";
		public static final String USER_ID = "user_id";
		public static final String GAME_NAME = "game_name";
		public static final String BN_UID = "bnUid";
		public static final String IS_BIND = "isBind";
		public static final String PASS = "pass";
	}

	/**
	 * Upper-case configuration names, in contrast to the lower-case request keys above.
	 */
	public class ChannelConfig {
		public static final String C_SDK_VERSION = "CHANNEL_SDK_VERSION";
		public static final String IS_LANDSCAPE = "LANDSCAPE";
		public static final String SPLASH_SCREEN = "SPLASH_SCREEN";
		public static final String REAL_NAME = "REAL_NAME";
	}

	public class SDKConfig {
		public static final String IS_FX_GAME = "IS_FX_GAME";
		public static final String IS_CHANNEL_B = "IS_CHANNEL_B";
		public static final String IS_PURE_BN = "IS_PURE_BN"; // 是否完全使用bn平台进行登录
	}
	
	/*
	 * 用来获取应用程序安装的状态
	 */
	public class InstallApp {
		/**
		 * These three are result values for an install check, not map keys.
		 */
		public static final String INSTALLED = "installed";
		public static final String NOT_INSTALLED = "not_installed";
		public static final String UNKNOWN = "unknown";
	}
}
