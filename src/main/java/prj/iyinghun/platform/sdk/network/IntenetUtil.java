/*
 * Classifies the active network as WIFI or a mobile generation label from its subtype, returning
 * an empty string for a null context, no connection, or any error.
 */
package prj.iyinghun.platform.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 描述: 网络类型 (WIFI, 2G, 3G, 4G, 5G), 无网络或无法获取时为空串
 */
public class IntenetUtil {

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager and no active network both lead to the "" return below.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Only the listed subtypes map to 2G, 4G or 5G; any other mobile subtype, including an
            // unknown one, is reported as 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "3G";
            }
        } catch (Exception e) {
            // Any exception from the system calls also yields "", so callers cannot tell it apart
            // from being offline.
            return "";
        }
    }
}
