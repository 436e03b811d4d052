// 替身: MSA OAID SDK 的 com.bun.miitmdid.core.JLibrary, 只有本工程调用的成员
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    // 替身无本地库可加载
    public static void InitEntry(Context context) {
    }
}
