/*
 * Repeats the same seventeen private static parameter-name keys as BuyParamKeys in a final class.
 * Its only constructor is private and ignores its BuyParamKeys argument, so code outside the class
 * cannot create an instance.
 */
package prj.iyinghun.platform.sdk.buy.common;

public final class BuyParamKeysHolder {

    private static  String bnOrderIdKey = "bn_order_id";
    private static  String cpOrderIdKey = "cp_order_id";
    private static  String roleIdKey = "role_id";
    private static  String roleNameKey = "role_name";
    private static  String roleLevelKey = "role_level";
    private static  String serverIdKey = "server_id";
    private static  String serverNameKey = "server_name";
    private static  String amountKey = "amount";
    private static  String productCountKey = "product_count";
    private static  String productNameKey = "product_name";
    private static  String productTypeKey = "product_type";
    private static  String productIdKey = "product_id";
    private static  String descKey = "desc";
    private static  String rateKey = "rate";
    private static  String notifyUrlKey = "notify_url";
    private static  String callbackInfoKey = "callback_info";
    private static  String signKey = "sign";
    /**
     * Never assigned by the constructor, so it stays null.
     */
    private BuyParamKeys parentRef;

    private BuyParamKeysHolder(BuyParamKeys holder){

    }

}
