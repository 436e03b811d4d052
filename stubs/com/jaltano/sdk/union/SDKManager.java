// Stand-in for com.jaltano.sdk.union.SDKManager of the separate jaltano SDK library (not served here).
// It holds no data until a test or an app sets it.
package com.jaltano.sdk.union;

import org.json.JSONArray;

public class SDKManager {

    private static SDKManager instance = new SDKManager();

    private static boolean isPayActivity = false;

    private JSONArray replaceH5Url;
    private String h5Url;
    private String orientation;

    public static SDKManager getInstance() {
        return instance;
    }

    public static void setIsPayActivity(boolean payActivity) {
        isPayActivity = payActivity;
    }

    public static boolean isPayActivity() {
        return isPayActivity;
    }

    public JSONArray getReplaceH5Url() {
        return replaceH5Url;
    }

    public void setReplaceH5Url(JSONArray replaceH5Url) {
        this.replaceH5Url = replaceH5Url;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    // "0" portrait, "1" landscape
    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
