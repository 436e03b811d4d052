/*
 * Reports registration, login, role, purchase and app-start events through the GDTAction and
 * ActionUtils library calls, shaped by channel switches that are read once in init. init must find
 * both UserActionSetID and AppSecretKey in the asset config before the shared isInit flag is set.
 * Until then, every public method returns at once. Two string switches change the reports.
 * isLimitRegUploadBuy keeps purchase reports to the first day and changes signUp and onResume.
 * isLimitGdtBuyNum caps reported purchases using a count kept by GdtManager and GameDataStore.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.advert.manager.GdtManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.GameDataStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class GdtLogSDK {

    private static final GdtLogSDK instance = new GdtLogSDK();

    public static GdtLogSDK getInstance() {
        return instance;
    }

    private final String TAG = "[GdtLogSDK] ";
    /**
     * Set only after GDTAction.init has been called; it stays false if either config value is
     * empty or init throws.
     */
    private boolean isInit = false;
    private Context context;
    /**
     * Hold the channel's raw value; only the exact string "true" turns a switch on, so an empty or
     * any other value leaves it off.
     */
    private String isLimitGdtBuyNum = "";
    private String isLimitRegUploadBuy = "";

    public void init(Context context) {
        try {
            isLimitGdtBuyNum = ChannelManager.getInstance().getChannelXml(context, GdtManager.Type.IS_LIMIT_GDT_BUY_NUM);
            isLimitRegUploadBuy = ChannelManager.getInstance().getChannelXml(context, GdtManager.Type.IS_LIMIT_REG_UPLOAD_BUY);

            String userActionSetId = GdtManager.getInstance().getConfig(context, "UserActionSetID");
            String appSecretKey = GdtManager.getInstance().getConfig(context, "AppSecretKey");
            String channel = ChannelManager.getInstance().getJHChannel();
            // The secret is masked in the log, which shows only whether it is set.
            Log.i(TAG + "UserActionSetID : " + userActionSetId
                    + " , AppSecretKey : " + (TextUtils.isEmpty(appSecretKey) ? "" : "******")
                    + " , ChannelID : " + channel
            );

            if (!TextUtils.isEmpty(userActionSetId) && !TextUtils.isEmpty(appSecretKey)) {
                // The library gets the application context from YH_Application, while the context
                // passed in is only kept in the field.
                GDTAction.init(YH_Application.context, userActionSetId, appSecretKey, channel);
                this.context = context;
                isInit = true;
                Log.i(TAG + "Init Success");
            }

        } catch (Exception e) {
            // Any exception leaves isInit false, so every later call does nothing.
            e.printStackTrace();
        }
    }

    public void setUid(String uid) {
        if (!isInit) {
            Log.d(TAG + "setUid Fail , no init");
            return;
        }
        // A null or empty uid is skipped instead of being sent.
        if (TextUtils.isEmpty(uid)) {
            Log.d(TAG + "setUid Fail , uid is null");
            return;
        }

        GDTAction.setUserUniqueId(uid);
        Log.d(TAG + "setUid Success");
    }

    public void signUp(boolean isRepeat) {
        if (!isInit) {
            return;
        }

        try {
            // The first call returns false and stores the flag, so false means no sign-up was
            // recorded before. The flag is read and set before the repeat check below, so even a
            // repeated registration uses up the one-time mark.
            boolean isNewUser = GdtManager.getInstance().getActivationInfo(YH_Common.getInstance().getCurrentActivity(), GdtManager.IS_UPLOAD_SIGN_UP);
            // A repeated registration is reported at once, unless the limit switch is on; in that
            // case it falls through to the one-time flag check.
            if (isRepeat && !"true".equals(isLimitRegUploadBuy)){
                GDTAction.logAction("REGISTER");
                Log.i(TAG + "SignUp Success , isRepeat : true");
                return;
            }

            if (!isNewUser) {
                // With the limit switch on, START_APP is sent before REGISTER, so the first
                // registration also counts as an app start.
                if ("true".equals(isLimitRegUploadBuy)) {
                    GDTAction.logAction("START_APP");
                    Log.i(TAG + "START_APP Report Success , Type : isLimitRegUploadBuy = true");
                }

                GDTAction.logAction("REGISTER");
                Log.i(TAG + "SignUp Success");
            } else {
                // Already recorded, so nothing is sent; both branches only log.
                if ("true".equals(isLimitRegUploadBuy)) {
                    Log.i(TAG + "SignUp Fail , No New User , Type : isLimitRegUploadBuy = true");
                    return;
                }

                Log.i(TAG + "SignUp Fail , No New User");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login() {
        if (!isInit) {
            return;
        }

        // Login is reported with the fixed label "default" and a true flag; no user data is
        // passed.
        ActionUtils.onLogin("default", true);
        Log.i(TAG + "upload login Success");
    }

    public void createRole(HashMap<String, Object> keys) {
        if (!isInit) {
            return;
        }

        try {
            if (null != keys) {
                // Only the "rn" entry is used, and a map without it sends nothing. A null value
                // under "rn" throws on toString and is caught below.
                if (keys.containsKey("rn")) {
                    ActionUtils.onCreateRole(keys.get("rn").toString());
                    Log.i(TAG + "upload createRole Success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG + "upload createRole Fail , " + e.getMessage());
        }
    }

    public void roleUpdate(HashMap<String, Object> keys) {
        if (!isInit) {
            return;
        }

        try {
            if (null != keys) {
                if (keys.containsKey("rl")) {
                    // The "rl" value must parse as an integer, for example "12" becomes 12. A
                    // value like "12a" throws NumberFormatException, which is logged and
                    // swallowed.
                    ActionUtils.onUpdateLevel(Integer.valueOf(keys.get("rl").toString()));
                    Log.i(TAG + "upload roleUpdate Success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG + "upload roleUpdate Fail , " + e.getMessage());
        }
    }

    public void buy(boolean isSuccess, int amount) {
        if (!isInit) {
            return;
        }

        // 如果首次购买只上报第一天
        if ("true".equals(isLimitRegUploadBuy)) {

            // getStartGameTime gives seconds as a string, and multiplying by 1000 gives
            // milliseconds, for example "60" becomes 60000. A non-numeric value throws here,
            // outside any try block, and reaches the caller.
            boolean isToday = TimeUtil.isToday(
                    TimeUtil.formatTime(Long.valueOf(GameDataStore.getInstance().getStartGameTime()) * 1000L));

            if (!isToday) {
                Log.i(TAG + "buy isSuccess : " + isSuccess + " , isLimitRegUploadBuy : " + isLimitRegUploadBuy + " , isToday = " + isToday);
                return;
            }
        }

        // 如果启用了 gdtNum 上报次数限制
        if ("true".equals(isLimitGdtBuyNum)) {

            // The cap is fixed at 1 in GdtManager, so while this switch is on only the first
            // reported purchase goes out.
            int limitBuyNum = GdtManager.getInstance().getLimitBuyNum();

            Log.i(TAG + "buy isSuccess : " + isSuccess + " , isLimitGdtBuyNum : " + isLimitGdtBuyNum + " , Limit Num : " + limitBuyNum);

            // 如果超过限制次数,直接返回
            if (GdtManager.getInstance().isArrivalsBuyNum(limitBuyNum)) {
                // With a limit of 1, a stored count of 0 passes; after one report the count is 1,
                // and 1 >= 1 blocks every later purchase.
                return;
            }
        }

        // The limit checks run before the success check, so a failed purchase is dropped without
        // changing the count.
        if (!isSuccess) {
            Log.i(TAG + "buy Fail , Not reported");
            return;
        }

        try {
            JSONObject parameters = new JSONObject();
            // The amount is sent unchanged as "value", in whatever unit the caller passed.
            parameters.put("value", amount);
            parameters.put("name", ChannelManager.getInstance().getDeviceName());

            GDTAction.logAction("PURCHASE", parameters);
            // The count rises only after logAction returns without an exception, so a report that
            // throws does not use up the cap.
            GdtManager.getInstance().savaGdtBuyNum(); // 告知成功后保存限制次数信息
            Log.i(TAG + "buy Success , Request Success !");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG + "buy Fail , Msg : " + e.getMessage());
        }
    }

    public void onResume(Activity activity) {
        if (!isInit) {
            return;
        }

        try {
            String finalType = "START_APP";
            // With the limit switch on, onResume never sends a normal START_APP; the only possible
            // report is a single second-day one.
            if ("true".equals(isLimitRegUploadBuy)) {
                Log.i(TAG + "onResume START_APP Report Fail , Type : isLimitRegUploadBuy = true");
                String startGameTime = GameDataStore.getInstance().getStartGameTime();

                // The true flag tells isYesterday that the start time is in seconds; a report is
                // considered only when the game started the day before.
                boolean isYesterday = TimeUtil.isYesterday(startGameTime, true);
                if (isYesterday) {
                    // The first call returns false and stores the flag, so the second-day
                    // START_APP is sent at most once. Later resumes fall through to the return
                    // below.
                    boolean isUploadSecondDay = GdtManager.getInstance().getActivationInfo(activity, GdtManager.IS_UPLOAD_SECOND_DAY);
                    if (!isUploadSecondDay) {
                        finalType = "START_APP";
                        GDTAction.logAction(finalType, new JSONObject());
                        Log.i(TAG + "onResume " + finalType + " SecondDay Report Success");
                        return;
                    }
                } else {
                    Log.i(TAG + "onResume START_APP SecondDay Fail , isYesterday = " + isYesterday + " , Time : " + startGameTime);
                }
                return;
            }

            String startGameTime = GameDataStore.getInstance().getStartGameTime(); // 返回为秒
            // Without the limit switch, every resume sends START_APP. The second-day case differs
            // only in passing an empty JSONObject and in its log text.
            boolean isSecondDay = TimeUtil.isYesterday(startGameTime, true);
            if (isSecondDay) {
                finalType = "START_APP" + " SecondDay";
                GDTAction.logAction("START_APP", new JSONObject());
                Log.i(TAG + "onResume " + finalType + " Success");
            } else {
                finalType = "START_APP";
                GDTAction.logAction(finalType);
                Log.i(TAG + "onResume " + finalType + " Success");
            }
        } catch (Exception e) {
            // Failures are swallowed, so a resume never fails because of reporting.
            e.printStackTrace();
        }

    }

}
