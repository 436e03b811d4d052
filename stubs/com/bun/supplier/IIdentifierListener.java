// 替身: MSA OAID SDK 的 com.bun.supplier.IIdentifierListener
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
