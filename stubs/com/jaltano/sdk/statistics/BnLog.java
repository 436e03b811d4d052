// Stand-in for com.jaltano.sdk.statistics.BnLog of the separate jaltano SDK library (not served here).
package com.jaltano.sdk.statistics;

import android.util.Log;

public class BnLog {

    public static void easyLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
