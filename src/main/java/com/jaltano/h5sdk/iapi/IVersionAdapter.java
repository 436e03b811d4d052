/*
 * Contract a version adapter fills in: init with the activity, then string getters for URL,
 * orientation and IMEI, and a JSONArray of URLs.
 */
package com.jaltano.h5sdk.iapi;

import android.app.Activity;

import org.json.JSONArray;

/**
 * 描述: H5游戏版本适配, 提供游戏地址、横竖屏("0"竖屏, "1"横屏)、IMEI 与地址替换列表
 */
public interface IVersionAdapter {

    void init(Activity activity);

    String getH5Url();

    String getOrientation();

    String getIMEI();

    JSONArray getUrlArray();
}
