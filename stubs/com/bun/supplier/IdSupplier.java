// 替身: MSA OAID SDK 的 com.bun.supplier.IdSupplier, 只有本工程调用的成员
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
