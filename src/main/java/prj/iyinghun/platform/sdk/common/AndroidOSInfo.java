/*
 * Small device queries: a MIUI check plus the Android release string and API level from
 * Build.VERSION.
 */
package prj.iyinghun.platform.sdk.common;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 描述: 系统信息
 */
public class AndroidOSInfo {

    // MIUI 系统带有 ro.miui.ui.version.name 属性
    public static boolean isMIUI() {
        try {
            // SystemProperties is a hidden class reached by reflection; any failure, such as the
            // class being absent, is treated as not MIUI.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
