/*
 * Gives the SDK one shared source of configuration: manifest meta-data values read through the
 * PackageManager, a screen orientation setting, and JSON text loaded from the app's assets.
 * Callers reach the values through the single instance from getInstance. The game, app, channel,
 * pay-sign, BN and channel values are cached in static fields after the first successful read, so
 * later calls skip the PackageManager. Only non-null results are cached, so a failed read is tried
 * again on the next call. Failures give null from some getters and an empty string from others,
 * and callers must tell these apart.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 描述: sdk信息
 */

public class SdkInfo {

    public static final String MY_SDK_VERSION = "my_sdk_version";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SDK_TYPE = "sdk_type";

    /**
     * Meta-data keys looked up in the application's manifest entry; each getter below pairs with
     * one of them.
     */
    private static final String XML_YH_GAME_ID = "YH_GAME_ID";

    private static final String XML_YH_APP_ID = "YH_APP_ID";

    private static final String XML_YH_DEBUG = "BN_DEBUG";

    private static final String XML_YH_CHANNEL_ID = "YH_CHANNEL_ID";

    private static final String XML_YH_PAY_SIGN = "YH_PAY_SIGN";

    private static final String XML_BN_APP_KEY = "BN_APPKEY";
    private static final String XML_BN_APP_ID = "BN_APPID";

    /**
     * The key contains a space and must match the manifest entry character for character.
     */
    private static final String XML_JH_CHANNEL = "JUNHAI Channel";

    /**
     * Per-key caches filled by the getters; null means either not read yet or the last read
     * failed.
     */
    private static String gameID = null;

    private static String appID = null;

    private static String channelID = null;

    private static String paySign = null;

    private static String bn_app_key = null;

    private static String bn_app_id = null;

    private static String jh_channel = null;

    /**
     * An instance field that keeps the last value getIsGdtSdk parsed; it stays false until a
     * non-empty value is read.
     */
    private boolean IS_GDT_SDK = false;

    private static SdkInfo instance = new SdkInfo();

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return instance;
    }

    /**
     * Constant false; unlike isDebugEnable it never reads the manifest.
     */
    public static boolean getDebug() {
        return false;
    }

    // 读取gameID
    public String getGameID(Context context) {
        try {
            // The cache check comes before the context check, so once gameID is set it is returned
            // even for a null context.
            if (gameID != null) {
                return gameID;
            }
            if (context == null) {
                Log.e("context is null");
                return null;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // toString turns whatever type the meta-data holds into text, so a numeric entry such
            // as 123 comes back as "123".
            gameID = appInfo.metaData.get(XML_YH_GAME_ID).toString();
            return gameID;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 读取appID
    public String getAppID(Context context) {
        try {
            if (appID != null) {
                return appID;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appID = appInfo.metaData.get(XML_YH_APP_ID).toString();
            return appID;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getChannelId(Context context) {
        try {
            if (channelID != null) {
                return channelID;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any exception, including a missing key, is caught below, so the caller gets null and
            // channelID stays null for the next attempt.
            channelID = appInfo.metaData.get(XML_YH_CHANNEL_ID).toString();
            return channelID;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return null;
    }

    public String getPaySign(Context context) {
        try {
            if (paySign != null) {
                return paySign;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            paySign = appInfo.metaData.get(XML_YH_PAY_SIGN).toString();
            return paySign;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return null;
    }

    public String getBnAppKey(Context context) {
        try{
            if (bn_app_key != null) {
                return bn_app_key;
            }
            ApplicationInfo  appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bn_app_key = appInfo.metaData.get(XML_BN_APP_KEY).toString();
            return bn_app_key;
        }catch (Exception e){
            Log.w("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        // Failure gives an empty string here, while getChannelId and getPaySign give null; the
        // cache stays null, so the next call reads again.
        return "";
    }

    public String getBnAppID(Context context) {
        try{
            if (bn_app_id != null) {
                return bn_app_id;
            }
            ApplicationInfo  appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bn_app_id = appInfo.metaData.get(XML_BN_APP_ID).toString();
            return bn_app_id;
        }catch (Exception e){
            Log.w("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return "";
    }

    public String getJHChannel(Context context) {
        try{
            if (jh_channel != null) {
                return jh_channel;
            }
            ApplicationInfo  appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            jh_channel = appInfo.metaData.get(XML_JH_CHANNEL).toString();
            return jh_channel;
        }catch (Exception e){
            Log.w("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return "";
    }

    public String getChannelXml(Context context, String key) {
        try {
            // Reads any key on every call without caching, unlike the fixed-key getters above.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.get(key).toString();
            // A leading YH_ marker is stripped: a stored "YH_42" comes back as "42", while "42" is
            // returned unchanged.
            if (value.startsWith("YH_")) {
                Log.d("获取渠道参数 带 YH_");
                value = value.substring(3, value.length());
            } else {
                Log.d("获取渠道参数 不带 YH_");
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return "";
    }

    public boolean getIsGdtSdk(Context context) {
        try {
            // The value passes through getChannelXml, so "YH_true" and "true" both parse as true;
            // Boolean.valueOf ignores case and maps any other text to false.
            String result = getChannelXml(context, "IS_GDT_SDK");
            // An empty result, which is also what getChannelXml returns on failure, leaves the
            // earlier value of IS_GDT_SDK in place.
            if (!TextUtils.isEmpty(result)) {
                IS_GDT_SDK = Boolean.valueOf(result);
            }
            Log.d("getIsGdtSdk : " + IS_GDT_SDK);
        } catch (Exception e) {
            Log.d("Read TouTiaoSdk Failed");
            e.printStackTrace();
        }
        return IS_GDT_SDK;
    }

    public static boolean isDebugEnable(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false when the key is absent, so a missing flag means debug
            // off; this result is not cached.
            return appInfo.metaData.getBoolean(XML_YH_DEBUG);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // orientation
    public static final int LANDSCAPE = 6;
    public static final int PORTRAIT = 7;

    public static final int SENSOR = 4;

    /**
     * Static, so the setting is shared by the whole process; it stays LANDSCAPE until
     * setOrientation is called.
     */
    private static int SCREEN_ORIENTATION = LANDSCAPE; // default is landscape

    // set orientation
    public void setOrientation(int orientation) {
        this.SCREEN_ORIENTATION = orientation;
    }

    // get orientation
    public int getOrientation() {
        return SCREEN_ORIENTATION;
    }

    public String getAccessConfig(Context mContext, String url) {
        // The path is relative to the assets root, like the fixed config paths below.
        return getJson(mContext, url);
    }

    public String getConfig(Context mContext) {
        return getJson(mContext, "yhsdk/config/channel_config.json");
    }

    public String getSDKConfig(Context mContext) {
        return getJson(mContext, "yhsdk/config/yh_sdk_config.json");
    }

    public String getPermissionConfig(Context context) {
        return getJson(context, "yhsdk/config/permission_config.json");
    }

    private String getJson(Context mContext, String url) {
        StringBuilder sb = new StringBuilder();

        AssetManager am = mContext.getAssets();
        // Lines are appended without separators, so a multi-line file loses its newlines: the
        // lines "{" and "\"a\":1}" become "{\"a\":1}".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(url)))) {
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset or a read error returns an empty string, never partial content.
            sb.delete(0, sb.length());
            return "";
        }
        return sb.toString().trim();
    }
}
