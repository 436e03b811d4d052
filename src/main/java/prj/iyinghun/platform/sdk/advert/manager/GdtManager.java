/*
 * Keeps the stored state and configuration behind GdtLogSDK's reports in one shared instance.
 * One-time flags live in the "gdtSignUpInfo" shared preferences and are set the first time they
 * are read. The purchase count used for the cap lives in GameDataStore: isArrivalsBuyNum checks
 * it, and savaGdtBuyNum raises it after a report. Configuration values come from the JSON asset
 * yhsdk/config/gdt_sdk_config.json, which getConfig reloads and parses on every call.
 */
package prj.iyinghun.platform.sdk.advert.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.GameDataStore;

public class GdtManager {

    public static final String IS_UPLOAD_SIGN_UP = "isUploadSignUp";
    public static final String IS_UPLOAD_SECOND_DAY = "isUploadSecondDay";
    private static final GdtManager instance = new GdtManager();
    /**
     * The cap GdtLogSDK uses when the buy-count switch is on; a value of 1 lets only the first
     * reported purchase through.
     */
    private final int limitBuyNum = 1; // 仅上报第一次核心付费点

    public static GdtManager getInstance() {
        return instance;
    }

    /**
     * Key names looked up in the channel configuration; GdtLogSDK compares their values with
     * "true".
     */
    public class Type {
        public static final String IS_LIMIT_REG_UPLOAD_BUY = "IS_LIMIT_REG_UPLOAD_BUY"; // 注册上报会先上报一次 START_APP 且只上报当天核心付费点 , 第二天上报 START_APP
        public static final String IS_LIMIT_GDT_BUY_NUM = "IS_LIMIT_GDT_BUY_NUM"; // 限制核心付费点上报次数
    }

    /**
     * 首次调用返回 false 并记录标记, 之后返回 true
     */
    public boolean getActivationInfo(Activity activity, String type) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("gdtSignUpInfo", Context.MODE_PRIVATE);
            // A missing key reads as false, which is what marks the first call.
            boolean isActivation = prefs.getBoolean(type, false);

            Log.i("[GdtLogSDK] getActivationInfo , " + type + " : " + isActivation);

            /**如果从来没有进入过程序, isActivation则为false，反之为true*/
            if (isActivation) {
                return true;
            }

            // This check always passes after the early return. apply updates the in-memory
            // preferences at once and writes to disk in the background.
            if (!isActivation) { // 保存激活状态
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(type, true);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on the first call and also when reading preferences throws, so an error looks
        // like a first call and the flag may stay unset.
        return false;
    }

    /**
     * buy info
     */
    // 检测是否超过次数
    public boolean isArrivalsBuyNum(final int limitNum) {
        try {

            int buyNum = GameDataStore.getInstance().getGdtBuyNum();

            // With a limit of 1, a count of 0 is allowed and a count of 1 or more is blocked. An
            // exception counts as not reached, so the purchase still goes out.
            if (buyNum >= limitNum) {
                Log.i("[GdtLogSDK] buy No Request, Limit Num > " + limitNum + " , Current Buy Num : " + buyNum);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // 成功消耗后保存购买次数
    public void savaGdtBuyNum() {
        try {

            int buyNum = GameDataStore.getInstance().getGdtBuyNum();

            GameDataStore.getInstance().saveDataFile("gdtBuyNum", buyNum + 1);
            Log.i("[GdtLogSDK] buy sava buyNum : " + (buyNum + 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存次数到预配置
    public void savaGdtInfo(Context context) {
        try {

            // A separate counter in "gdtBuyInfo", independent of the GameDataStore count that
            // isArrivalsBuyNum checks.
            SharedPreferences shared = context.getSharedPreferences("gdtBuyInfo", Context.MODE_PRIVATE);

            int buyNum = shared.getInt("buyNum", 0);

            SharedPreferences.Editor editor = shared.edit();
            editor.putInt("buyNum", buyNum + 1);
            editor.apply();

            Log.i("[GdtLogSDK] buy sava Num : " + (buyNum + 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否可以上报
    public boolean isUploadBuyInfo(Context context) {
        int currentNum = 0;
        try {
            SharedPreferences buyInfo = context.getSharedPreferences("gdtBuyInfo", Context.MODE_PRIVATE);

            currentNum = buyInfo.getInt("buyNum", 0);
            // Counts 0 and 1 pass, so only two increments by savaGdtInfo are allowed. An exception
            // also ends as false.
            if (currentNum < 2) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("[GdtLogSDK] buy Fail, Num > 2 , Num : " + currentNum);
        return false;
    }

    /**
     * 读取配置文件
     */
    public String getConfig(Context context, String type) {
        // The asset is reread on every call, so init's two lookups open the file twice. A missing
        // file gives "" and therefore an empty value.
        return getJsonDataValue(getJson(context, "yhsdk/config/gdt_sdk_config.json"), type);
    }

    public String getJsonDataValue(String mJsonData, String name) {
        String value = "";
        try {
            // Empty or invalid JSON throws and is swallowed, so any failure returns "".
            JSONObject mJsonObject = new JSONObject(mJsonData);
            if (mJsonObject.has(name)) {
                value = mJsonObject.optString(name, "");
            }
        } catch (Exception e) {
        }
        return value;
    }

    public String getJson(Context mContext, String file_url) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = mContext.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file_url)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Line breaks are dropped when lines are joined; JSON tokens do not depend on
                // them.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partial content is thrown away and "" is returned, which getJsonDataValue turns into
            // an empty value.
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        }
        String mJsonData = stringBuilder.toString();
        return mJsonData.trim();
    }

    public int getLimitBuyNum() {
        return limitBuyNum;
    }
}
