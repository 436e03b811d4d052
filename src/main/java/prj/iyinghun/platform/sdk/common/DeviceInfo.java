package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

@SuppressLint(value = {"NewApi", "HardwareIds", "StaticFieldLeak"})
public class DeviceInfo {
    private static DeviceInfo ourInstance = new DeviceInfo();
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static volatile String advertisingId = "";

    // Each call overwrites the shared context, so the latest caller's context is the one every
    // later getter uses.
    public static DeviceInfo getInstance(Context con) {
        context = con;
        return ourInstance;
    }

    private DeviceInfo() {
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. A model of "Pixel 5" from manufacturer "google" gives
        // "Google Pixel 5", while a model "google X" gives "Google X".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Null or empty input gives "". Only the first character is uppercased and the rest is kept as
    // is.
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAD_ID() {
        return advertisingId;
    }

    // Returns at once. The id is stored later by the thread, and any failure, such as the lookup
    // throwing, only prints a stack trace and leaves the previous value.
    public void getADID() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // advertisingId is volatile, so a read of getAD_ID on another thread sees this
                    // write once it happens.
                    advertisingId = adInfo.getId();
                    final boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                    Log.i("advertisingId" + advertisingId);
                    Log.i("optOutEnabled" + optOutEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        thread.start();
    }

    @SuppressLint("MissingPermission")
    public String getIMEI() {
        String imeiStr;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or any thrown exception gives "". The check below also
            // turns a null id into "".
            imeiStr = (telephonyManager != null ? telephonyManager.getDeviceId() : "");
        } catch (Exception ex) {
            imeiStr = "";
        }
        if (imeiStr != null && !imeiStr.isEmpty()) {
            return imeiStr;
        }
        return "";
    }

    public String getLocalIpAddress() {
        // Goes through the application context when looking up the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The address is read in little-endian order; intToIp prints the low byte first.
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        } else {
            return "0.0.0.0";
        }
    }

    public String getMACAddress() {
        String macAddress;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When there is no Wi-Fi manager or connection info, the result is "".
        WifiInfo info = (null == wm ? null : wm.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
        } else {
            macAddress = "";
        }
        return macAddress;
    }

    private String intToIp(int i) {
        // The first octet is the low byte; >>> keeps the last one in 0 to 255 for negative ints.
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >>> 24);
    }

}
