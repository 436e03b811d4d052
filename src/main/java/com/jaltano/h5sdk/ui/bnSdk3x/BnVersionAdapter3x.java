/*
 * Supplies the H5 game page with its URL, orientation, IMEI and URL replacement rules for the 3x
 * SDK, reading from BnH5Adapter when the app runs on its own SDK and from ChannelManager
 * otherwise. init reads the IS_FX_GAME entry of the channel config to decide isBn, and also sets
 * the shared BnVersionAdapter flag. init must run before getH5Url and getOrientation: until then
 * isBn is false and both go straight to ChannelManager. Every source lookup sits in its own
 * try/catch. A failure in the first source therefore falls through to the second, and when both
 * fail the result is "".
 */
package com.jaltano.h5sdk.ui.bnSdk3x;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.channel.BnH5Adapter;
import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.IVersionAdapter;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class BnVersionAdapter3x implements IVersionAdapter {

    /**
     * 渠道3x是否为自己的SDK
     */
    private boolean isBn = false;

    @Override
    public String getH5Url() {
        String ret = "";
        try {
            if (isBn) {// 为自有SDK
                // An exception here, such as missing init data, is caught and leaves ret as "",
                // which triggers the channel fallback below.
                ret = BnH5Adapter.getInstance().getInitData().game_url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (TextUtils.isEmpty(ret)) {// 渠道支付老版本
                ret = ChannelManager.getInstance().getH5GameUrl();
                // The buy-activity flag is set only on this fallback path, never when BnH5Adapter
                // supplied the URL.
                ChannelManager.getInstance().setBuyActivity(true );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String getOrientation() {
        String ret = "";

        try {
            if (isBn) {// 为自有SDK
                // Mapped to the string form the channel returns: 7 becomes "0" and 6 becomes "1".
                // Any other value, for example 4, leaves ret empty, so the channel value below is
                // used.
                int sdkOrientation = BnH5Adapter.getInstance().getOrientation();
                BnLog.easyLog("BnVersionAdapter3x", "H5 Game sdkOrientation : " + sdkOrientation);
                if (sdkOrientation == 7) {// SDK 竖屏参数是7
                    ret = "0";
                } else if (sdkOrientation == 6) {// SDK 横屏参数是6
                    ret = "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (TextUtils.isEmpty(ret)) {// 渠道支付老版本
                ret = ChannelManager.getInstance().getOrientation();
                BnLog.easyLog("BnVersionAdapter3x", "H5 Yh Game sdkOrientation : " + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" if neither source gave a value or both threw.
        return ret;
    }

    @Override
    public String getIMEI() {
        String ret = "";
        try {
            // Read from BnH5Adapter whatever isBn is; returns "" if the call throws.
            ret = BnH5Adapter.getInstance().getIMEI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public JSONArray getUrlArray() {
        JSONArray replaceH5Url = new JSONArray();
        // BN数据获取 优先级高
        List<InitEntity.ReplaceLp> replace_lp = BnH5Adapter.getInstance().getInitData().replace_lp;
        // A null list skips straight to the channel fallback with replaceH5Url still empty.
        if(replace_lp!=null){
            try {
                if (replace_lp.size() > 0) {
                    // Each entry becomes an object with intercept and replace keys, so the array
                    // has the same shape whichever source filled it. Two entries give [{intercept,
                    // replace}, {intercept, replace}].
                    for (int i = 0; i < replace_lp.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("intercept", replace_lp.get(i).intercept);
                        jsonObject.put("replace", replace_lp.get(i).replace);
                        replaceH5Url.put(jsonObject);
                    }
                    BnLog.easyLog("BnVersionAdapter3x", "H5Game replace_lp Success , BN Data : "+replaceH5Url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BnLog.easyLog("BnVersionAdapter3x", "H5Game replace_lp Fail , BN Data parsing exception");
            }
        }
        // Runs only when the BN data gave nothing, including after a conversion error left the
        // array empty.
        if(replaceH5Url.length()<=0){
            // 渠道扩展数据获取 优先级低
            try {
                // 防止没有导入渠道库时出现ClassNotFoundException异常
                if (Class.forName("prj.iyinghun.platform.sdk.manager.ChannelManager") != null) {
                    // Class.forName throws ClassNotFoundException rather than returning null when
                    // the library is absent; the catch below handles that case.
                    JSONObject initData = ChannelManager.getInstance().getInitData();
                    if (initData != null && initData.optJSONObject("content").has("replace_lp")) {
                        // optJSONArray returns null when replace_lp is not an array, so this
                        // method can also return null.
                        replaceH5Url = initData.optJSONObject("content").optJSONArray("replace_lp");
                        BnLog.easyLog("BnVersionAdapter3x", "H5Game replace_lp Success , FX Data : "+replaceH5Url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BnLog.easyLog("BnVersionAdapter3x", "H5Game replace_lp Fail , FX Data parsing exception");
            }
        }
        // An empty array when neither source had rules, a filled array, or possibly null from the
        // channel branch.
        return replaceH5Url;
    }

    @Override
    public void init(Activity activity) {
        // 判断渠道3x是否为自己的SDK
        String yhSDKConfig = H5Common.getYhSDKConfig(activity);// 渠道清单文件配置
        // isBn becomes true when the config is empty or IS_FX_GAME is anything but "true". For
        // example, a config with IS_FX_GAME "false" makes isBn true, while "true" leaves it false.
        if(TextUtils.isEmpty(yhSDKConfig) || !H5Common.getJsonDataValue(yhSDKConfig, "IS_FX_GAME").equals("true") ){
            // Sets the shared flag so code that reads getIsSDKManager takes the SDK path.
            BnVersionAdapter.getInstance().setIsSDKManager(true);
            isBn = true;// 为自有SDK
        }
        BnLog.easyLog("BnVersionAdapter3x", "isBn : "+isBn );
    }
}
