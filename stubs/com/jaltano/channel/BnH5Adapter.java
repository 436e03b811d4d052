// Stand-in for com.jaltano.channel.BnH5Adapter of the separate jaltano SDK library (not served here).
// It holds no data until a test or an app sets it (the init data starts empty).
package com.jaltano.channel;

import com.jaltano.sdk.entity.InitEntity;

public class BnH5Adapter {

    private static BnH5Adapter instance = new BnH5Adapter();

    private InitEntity initData = new InitEntity();
    private int orientation;
    private String imei;

    public static BnH5Adapter getInstance() {
        return instance;
    }

    public InitEntity getInitData() {
        return initData;
    }

    // 7 portrait, 6 landscape (SdkInfo.PORTRAIT / LANDSCAPE); 0 while unset
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getIMEI() {
        return imei;
    }

    public void setIMEI(String imei) {
        this.imei = imei;
    }
}
