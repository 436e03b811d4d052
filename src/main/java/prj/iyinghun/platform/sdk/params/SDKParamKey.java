/*
 * Groups the short keys the SDK uses for device data, role data, reported events, in-game
 * spending, user data and payment orders. Each group is a nested class of string constants. The
 * nested classes are inner rather than static, but their fields are compile-time constants, so
 * callers read them as SDKParamKey.PAY.AMOUNT without any instance. No state or logic lives here.
 */
package prj.iyinghun.platform.sdk.params;

public class SDKParamKey {
	public static final String ORIENTATION = "orientation";
	public static final String DEBUG = "DEBUG";
	
	/**
	 * Abbreviated keys for device fields. The short text, not the constant name, is what appears
	 * in a map: DEVICE_NAME is stored under dn, for example.
	 */
	public class DeviceInfo{
		public static final String DEVICE_NAME = "dn"; //设备型号
		public static final String OS = "os";
		public static final String OS_VERSION = "osv"; //系统版本
		public static final String NETWORK = "net"; //网络类型
		public static final String IMEI = "imei"; //IMEI
		public static final String DEVICE_ID = "did";
		public static final String ANDROID_ID = "and_id"; //Android ID
		public static final String AD_ID = "ad_id";
		public static final String OAID = "oaid"; 
		public static final String SCREEN_SIZE = "sc";
		public static final String SDK_VERSION = "sdkv";
		public static final String GAME_VERSION = "gv"; //gameVersion
	}
	
	/**
	 * UID repeats the text uid used by User.UID, and REMAIN_COIN shares rcoin with
	 * Consume.REMAIN_COIN. A map that mixes these groups therefore keeps only one value per shared
	 * key.
	 */
	public class RoleData{
		public static final String SERVER_ID = "sid";
		public static final String SERVER_NAME = "sn";
		public static final String ROLE_ID = "rid";
		public static final String ROLE_NAME = "rn";
		public static final String ROLE_LEVEL = "rl"; //角色等级
		public static final String REMAIN_COIN = "rcoin";
		public static final String VIP_LEVEL = "vl";
		public static final String ROLE_CTIME = "rctime"; //角色创建时间
		public static final String BN_UID = "bnuid";
		public static final String PARTY = "party"; //帮派信息
		public static final String UID = "uid";
	}
	
	/**
	 * Event type names whose values equal their constant names, unlike the abbreviated keys in the
	 * other groups.
	 */
	public class UpData{
		public static final String START = "START"; //第一次点击开始游戏
		public static final String GAME = "GAME"; //登录事件
		public static final String ROLE = "ROLE"; //创角事件
		public static final String TASK = "TASK"; //任务事件
		public static final String ENTER = "ENTER"; //进入游戏事件
		public static final String CONSUME = "CONSUME"; //游戏内消费
		public static final String ROLEUPDATE = "ROLEUPDATE"; //角色升级
		public static final String PAYFAIL = "PAYFAIL"; //支付失败上报
	}
	
	public class Consume{
		public static final String ACTION_NAME = "aname"; //行为
		public static final String ITEM_NAME = "iname"; //物品
		public static final String ITEM_COUNT = "icount"; //个数
		public static final String ITEM_DESC = "idecs"; //描述
		public static final String COIN = "coin";
		public static final String BIND = "bind"; // 0为使用绑定，1为使用非绑
		public static final String IS_GAIN = "isGain"; // 1为获取金币，0为消费金币
		public static final String REMAIN_COIN = "rcoin";
		public static final String FROM_PAY = "isPay"; // 是否为支付二次校验流程的产生的数据上报
	}
	
	public class User{
		public static final String UID = "uid";
		public static final String SID = "sid";
		public static final String EXTRA = "extra";
		public static final String REAL_ID = "real_id";
		public static final String REAL_NAME = "real_name";
		public static final String IS_REAL_NAME = "is_real_name";
	}
	
	/**
	 * Order keys in snake_case. VerifNameLimitHelper reads amount, role, server, product and VIP
	 * values from the caller's order map by these keys, so an order built with other key text
	 * reaches its pre-request with null values.
	 */
	public class PAY{
		public static final String SERVER_ID = "server_id";
		public static final String SERVER_NAME = "server_name";
		public static final String AMOUNT = "amount";
		public static final String PRODUCT_ID = "product_id";
		public static final String PRODUCT_COUNT = "product_count";
		public static final String PRODUCT_NAME = "product_name";
		public static final String PRODUCT_TYPE = "product_type";
		public static final String DESC = "desc";
		public static final String NOTIFY_URL = "notify_url";
		public static final String CALLBACK_INFO = "callback_info";
		public static final String CP_ORDER_ID = "cp_order_id";
		public static final String ROLE_ID = "role_id";
		public static final String ROLE_NAME = "role_name";
		public static final String ROLE_LEVEL = "role_level";
		public static final String VIP_LEVEL = "vip_level";
		public static final String SIGN = "sign";
		public static final String YH_ORDER_ID = "yh_order_id";
		public static final String YH_NOTIFY_URL = "yh_notify_url";
		public static final String RATE = "rate";
	}
}
