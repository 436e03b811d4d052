/*
 * Thin wrappers that send every message to android.util.Log at four levels under one fixed tag.
 */
package prj.iyinghun.platform.sdk.common;

/**
 * 描述: sdk日志, 统一使用 "YH_SDK" 标签输出到 android.util.Log
 */
public class Log {

    private static final String TAG = "YH_SDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null before it reaches
        // android.util.Log.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
