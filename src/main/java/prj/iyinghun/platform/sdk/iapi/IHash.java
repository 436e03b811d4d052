package prj.iyinghun.platform.sdk.iapi;

/**
 * 描述: 摘要算法, 返回小写十六进制
 */
public interface IHash {

    /**
     * As lowercase hex, md5 gives 32 characters and sha256 gives 64.
     */
    String md5(String key);

    String sha256(String key);
}
