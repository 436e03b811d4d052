/*
 * Maps a BuyType to a newly built payment channel; only UNKNOWN yields one, an H5Buy.
 */
package prj.iyinghun.platform.sdk.buy;

import prj.iyinghun.platform.sdk.buy.product.H5Buy;
import prj.iyinghun.platform.sdk.buy.product.PayChannel;

/**
 * 描述: 按支付类型创建支付渠道
 */
public final class BuyFactory implements BuyTypes {

    private BuyFactory() {
    }

    /**
     * 每次 createChannel 都新建渠道, 没有缓存要清
     */
    public static void reset() {
    }

    /**
     * Each call builds a new H5Buy for UNKNOWN; a null buyType falls through to the null return.
     */
    public static PayChannel createChannel(BuyType buyType) {
        if (buyType == BuyType.UNKNOWN) {
            return new H5Buy();
        }
        return null;
    }
}
