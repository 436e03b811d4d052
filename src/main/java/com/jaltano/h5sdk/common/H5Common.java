/*
 * Static helpers for the H5 layer that pass straight through to the SDK's Log, the SdkInfo
 * singleton and MyCommon, adding no logic of their own.
 */
package com.jaltano.h5sdk.common;

import android.app.Activity;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * 描述: H5公共方法, 交由 SdkInfo 与 MyCommon 处理
 */
public class H5Common {

    public static void showLog(String msg) {
        Log.d(msg);
    }

    // 渠道清单文件配置 yhsdk/config/yh_sdk_config.json
    public static String getYhSDKConfig(Activity activity) {
        return SdkInfo.getInstance().getSDKConfig(activity);
    }

    public static String getJsonDataValue(String json, String key) {
        return MyCommon.getJsonDataValue(json, key);
    }
}
