package prj.iyinghun.platform.sdk.buy;

/**
 * 描述: 支付类型, BuyFactory 实现本接口, BuyFactory.BuyType 即此类型
 */
public interface BuyTypes {

    /**
     * UNKNOWN is the only value, and it is the one BuyFactory maps to H5Buy.
     */
    enum BuyType {
        UNKNOWN
    }
}
