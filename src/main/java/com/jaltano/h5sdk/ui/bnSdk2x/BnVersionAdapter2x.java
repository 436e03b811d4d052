/*
 * Supplies the H5 game page with its launch URL, screen orientation, device IMEI and URL
 * replacement list, choosing between the SDKManager library and ChannelManager. getH5Url checks at
 * runtime whether the SDKManager class can be loaded and stores the answer on the shared
 * BnVersionAdapter singleton. getOrientation and getUrlArray read that stored flag rather than
 * checking again. Because getH5Url is the only method here that sets the flag, it has to run
 * before the other two for them to use SDKManager. init does nothing.
 */
package com.jaltano.h5sdk.ui.bnSdk2x;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.IVersionAdapter;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.sdk.union.SDKManager;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class BnVersionAdapter2x implements IVersionAdapter {

    @Override
    public void init(Activity activity) {

    }

    @Override
    public String getH5Url() {

        // Starts false, so when the library is absent every later SDKManager branch that checks
        // this flag stays off.
        boolean isSDKManager=false;
        try {
            // 检测是否引入新版SDK库
            Class.forName("com.jaltano.sdk.union.SDKManager");
            isSDKManager=true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Kept on the singleton so later calls, here and in other adapters, can read the result
        // without loading the class again.
        BnVersionAdapter.getInstance().setIsSDKManager(isSDKManager);

        if (isSDKManager) {
            // The replacement list is only logged here; getUrlArray fetches it again when it is
            // needed.
            JSONArray jsonArray = SDKManager.getInstance().getReplaceH5Url();
            if(jsonArray!=null){
                H5Common.showLog("H5Game ReplaceH5Url : "+jsonArray.toString());
            }
        }

        String ret = "";
        if (!ChannelManager.getInstance().isRequestYh()) { //开关关闭，使用新库获取链接
            // Marks SDKManager for payment before its URL is requested.
            SDKManager.setIsPayActivity(true);
            ret = SDKManager.getInstance().getH5Url();
        }else{// 开关开启，使用老库支付地址
            if (isSDKManager) {
                ret = SDKManager.getInstance().getH5Url();
            }
            ChannelManager.getInstance().setBuyActivity(true);
        }
        // TextUtils.isEmpty is true for both null and "", so a missing URL from either branch
        // falls back to the channel URL.
        if(TextUtils.isEmpty(ret)){// 取不到H5地址时从渠道再取一次
            ret = ChannelManager.getInstance().getH5GameUrl();
        }
        return ret;
    }

    @Override
    public String getOrientation() {
        String ret = ChannelManager.getInstance().getOrientation();
        // The channel value wins when it is present; SDKManager is asked only when that value is
        // empty and getH5Url has recorded the library as present.
        if (TextUtils.isEmpty(ret) && BnVersionAdapter.getInstance().getIsSDKManager()) {// 兼容默认横竖屏处理
            ret = SDKManager.getInstance().getOrientation();
        }
        return ret;
    }

    @Override
    public String getIMEI() {
        return ChannelManager.getInstance().getIMEI();
    }

    @Override
    public JSONArray getUrlArray() {
        JSONArray replace_lp = null;
        // BN数据获取 优先级高
        if (BnVersionAdapter.getInstance().getIsSDKManager()) {
            H5Common.showLog("H5Game replace_lp Success , BN Data");
            replace_lp = SDKManager.getInstance().getReplaceH5Url();
        }
        // Null and a zero-length array both count as no data, so the channel fallback runs.
        if(replace_lp==null || replace_lp.length()<=0){
            // 渠道扩展数据获取 优先级低
            try {
                JSONObject initData = ChannelManager.getInstance().getInitData();
                // If initData has no content object, optJSONObject returns null and has throws
                // NullPointerException; the catch below logs it and the result stays null.
                if (initData != null && initData.optJSONObject("content").has("replace_lp")) {
                    replace_lp = initData.optJSONObject("content").optJSONArray("replace_lp");
                    H5Common.showLog("H5Game replace_lp Success , FX Data : "+replace_lp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                H5Common.showLog("H5Game replace_lp Fail , FX Data parsing exception");
            }
        }
        // Null when neither source produced replace_lp.
        return replace_lp;
    }
}
