// 替身: MSA OAID SDK 的 com.bun.miitmdid.core.MdidSdkHelper, 只有本工程调用的成员
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/**
 * 描述: 本设备不提供 OAID, 回调 "不支持" 并返回非 0 结果码
 */
public class MdidSdkHelper {

    private static final int CODE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return CODE_NOT_SUPPORTED;
    }
}
