/*
 * String keys for the maps and JSON objects the SDK exchanges: debug and orientation flags, device
 * info, user session, payment fields, reporting event names, role data and in-game spending. Many
 * device and role keys are two- to five-letter abbreviations, so these constants are the only
 * readable record of what each key holds. The nested classes are not static, but their members are
 * compile-time constants, so they are used as BN_ParamKey.PAY.AMOUNT and the like without an outer
 * instance.
 */
package com.jaltano.sdk.platform;

public class BN_ParamKey {
    /**
     * 打开SDK调试日志
     */
    public static final String DEBUG="DEBUG";
    public static final String ORIENTATION="orientation";

    public class DeviceInfo{

        /**
         * Short literals such as "did" or "sc" say little by themselves; referring to the
         * constants keeps senders and readers on the same spelling.
         */
        public static final String DEVICE_ID="did";
        public static final String DEVICE_NAME = "dn";
        public static final String OS = "os";
        public static final String SCREEN_SIZE = "sc";
        public static final String OS_VERSION = "osv";
        public static final String NETWORK= "net";
        public static final String SDK_VERSION = "sdkv";
        public static final String AD_ID="ad_id";//广告追踪ID
        public static final String ANDROID_ID="and_id";//android id
        public static final String IMEI="imei";
        public static final String GAME_VERSION="gv";


    }

    public class User{
        /**
         * "sid" is also RoleData.SERVER_ID, so putting a session ID and a role's server ID in one
         * map under these keys would overwrite one with the other.
         */
        public static final String SID="sid";
        public static final String UID="uid";
        public static final String EXTRA="extra";
        public static final String IS_REAL_NAME="is_real_name";//是否实名认证


    }

    public class PAY{
        public static final String AMOUNT="amount";
        public static final String PRODUCT_NAME="product_name";
        public static final String PRODUCT_ID="product_id";
        public static final String SERVER_NAME="server_name";
        public static final String SERVER_ID="server_id";
        public static final String ROLE_NAME="role_name";
        public static final String ROLE_ID="role_id";
        public static final String ROLE_LEVEL="role_level";
        public static final String VIP_LEVEL="vip_level";
        public static final String PRODUCT_COUNT ="product_count"; //购买数量

        /**
         * cp_order_id and yh_order_id are separate keys, so one order map can carry both IDs.
         */
        public static final String CP_ORDER_ID="cp_order_id";

        public static final String NOTIFY_URL="notify_url";		//CP回调地址
        /**
         * The spelling differs from BN_Constants.Server.YH_NOTIFY_URL, which is "notifyUrl", so
         * the two keys are not interchangeable.
         */
        public static final String YH_NOTIFY_URL="yh_notify_url";			//yh回调地址
        public static final String YH_ORDER_ID="yh_order_id";
        public static final String SIGN="sign";

        public static final String RATE="rate";//交易比率

        public static final String PRODUCT_TYPE="product_type";//购买的商品类型
        public static final String DESC="desc";//订单描述

    }

    public class UpData {
        /**
         * Upper-case event names, unlike all other keys here except DEBUG.
         */
        public static final String START="START";
        public static final String ENTER="ENTER";
        public static final String CONSUME="CONSUME";
        public static final String PAYFAIL="PAYFAIL";
        public static final String ROLE = "ROLE";
        public static final String ROLEUPDATE ="ROLEUPDATE";

        public static final String GAME ="GAME";
    }

    public class RoleData{
        /**
         * Abbreviated role keys; UID equals User.UID, and SERVER_ID equals User.SID.
         */
        public static final String UID = "uid";
        public static final String ROLE_NAME = "rn";
        public static final String ROLE_ID = "rid";
        public static final String ROLE_LEVEL = "rl";
        public static final String SERVER_NAME = "sn";
        public static final String SERVER_ID = "sid";
        /**
         * "rcoin" is shared with Consume.REMAIN_COIN, so both name the same field when role and
         * spending data are merged.
         */
        public static final String REMAIN_COIN = "rcoin";
        public static final String ROLE_CTIME = "rctime";
        public static final String VIP_LEVEL="vl";

        /**
         * "bnuid" differs from UID "uid", so both IDs can sit in one role map.
         */
        public static final String BN_UID = "bnuid";

        public static final String PARTY = "party";
    }

    public class Consume{
        /**
         * Spending keys for one purchase or action: item name, count, action, description, coins
         * spent and coins left.
         */
        public static final String ITEM_NAME = "iname";//购买物品的名字

        public static final String ITEM_COUNT = "icount";//购买物品的数量
        public static final String ACTION_NAME = "aname";//进行的动作名称:升级、复活等

        public static final String ITEM_DESC = "idecs";//物品描述

        public static final String REMAIN_COIN = "rcoin";//购买后剩余游戏币
        public static final String COIN = "coin";//消费游戏币数量

    }

}
