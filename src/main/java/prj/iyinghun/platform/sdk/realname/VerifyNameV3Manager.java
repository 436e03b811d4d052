/*
 * Runs the real-name and minor play-time checks after login. startVerifyName picks a path from the
 * verify mode and from whether the player is already named; it shows verify dialogs through
 * VerifyNameV3ShowAdapter and sends results to the host through OnVerifiNameCallBack. setData
 * copies the limits, reminder minutes and curfew window from UserInfo into fields that the later
 * checks read, so it must run before them; childProtect calls it again itself. Two one-minute
 * Handler loops on the main thread count play time, one for visitors and one for minors. Each tick
 * adds a minute to a per-uid JSON record in external storage, shows a weak hint at set minutes
 * before a limit, and shows a strong, exiting hint at the limit or in curfew. A state field per
 * loop is moved by suspend, reStart and closeTime, and each runnable reposts itself only while its
 * state is running or resumed.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.FileUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 * Each new VerifyNameV3ShowAdapter is given this manager through init(this), so the adapter's
 * dialog buttons come back here as vnSure and vnCancel.
 */
public class VerifyNameV3Manager implements VerifyNameV3ShowAdapter.OnVerifyNameCallBack {
    /**
     * One tick of both countdowns, in milliseconds. Each tick adds exactly one to the stored
     * totalMinute, so limits are compared in whole minutes: limit_hour 2 is reached after 120
     * ticks.
     */
    public static final int INTERVAL_TIME = 60 * 1000;
    public static final int INTERVAL_TIME_MIN = 1;

    /**
     * Tags passed with each dialog, returned by its callbacks and handed on to the host. The
     * callbacks branch on them with equals, so a tag must match one of these strings exactly.
     */
    public static final String MODE_VISITOR_START = "mode_visitor_start";
    public static final String MODE_UNVISITOR_STRONG_TIPS = "mode_unvisitor_strong_tips";
    public static final String MODE_VISITOR_STRONG_TIPS = "mode_visitor_strong_tips";

    public static final String MODE_VISITOR_COUNTDOWN_NOW = "mode_visitor_countdown_now";
    public static final String MODE_VISITOR_WEAK_TIPS = "mode_visitor_weak_tips";
    public static final String MODE_CURFEW_STRONG_TIPS = "mode_curfew_strong_tips";
    public static final String MODE_CURFEW_WEAK_TIPS = "mode_curfew_weak_tips";
    public static final String MODE_PLAYTIME_STRONG_TIPS = "mode_playtime_strong_tips";
    public static final String MODE_PLAYTIME_WEAK_TIPS = "mode_playtime_weak_tips";

    public static final String MODE_UNFORCE_VN = "mode_unforce_vn";
    public static final String MODE_NO_HINT = "mode_no_hint";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile VerifyNameV3Manager verifyNameV3Manager;


    /**
     * A fresh adapter is made by each startVerifyName that reaches the verify path. verifiName
     * shows every dialog through it, so dialogs depend on that call having run.
     */
    private VerifyNameV3ShowAdapter verifyNameV3ShowAdapter;
    /**
     * childProtect treats only an is_adult of "0" as a minor. is_verify_v3 is the mode given to
     * startVerifyName: "1" is forced and "2" is unforced.
     */
    private String is_adult, is_verify_v3;
    /**
     * Set by limitCurfew. It is true when the curfew end hour is before the start hour, so the
     * window runs past midnight.
     */
    private boolean isNextDay;

    private int verifyNameState = 0;//0-default,1-force,2-visitor,3-unforce
    private int forceVisitorTimeState = 0;//0-no timing,1-timing,2-suspended,3-resume

    private int childTimeState = 0;//0-no timing,1-timing,2-suspended,3-resume

    /**
     * Makes each dialog answer count once. verifiName sets 1, and vnCancel acts only while the
     * value is 1 and then sets 2. vnSure does the same, except for MODE_VISITOR_COUNTDOWN_NOW.
     */
    private int vnState = 0;//0-默认,1-弹窗,2-取消操作弹窗
    private Handler handler;
    /**
     * Visitor daily limit in hours. It is -1 when missing or unparsable, which turns the visitor
     * countdown off. A value of 0 makes beforeStart treat the day's time as already used.
     */
    private double limit_hour = -1;
    /**
     * Daily number of unforced dialogs; -1 turns them off.
     */
    private int tip_count = -1;
    /**
     * Daily number of visitor start hints; -1 skips the hint and starts the countdown at once.
     */
    private int visitor_tip_cnt = -1;
    /**
     * Minutes before the visitor limit at which endTime shows a weak hint.
     */
    private List<Integer> tipmins = new ArrayList<>();

    /**
     * Minor daily limit in hours. A value of 0 or -1 means no limit in limitChildTime and
     * childplayEndTime.
     */
    private double child_limit_hour = -1;
    private List<Integer> childTipMins = new ArrayList<>();
    /**
     * Curfew window as two "H:M" strings, start then end. limitCurfew ignores any other shape.
     * restTipMins holds the minutes before the curfew start at which a reminder shows.
     */
    private List<String> restTimes = new ArrayList<>();
    private List<Integer> restTipMins = new ArrayList<>();
    /**
     * Only "1" gives visitors a timed countdown. Any other value, null included, lets a visitor
     * play untimed.
     */
    private String verifyLimitSwitch = "0";//1-visitor limit on

    /**
     * Curfew start and end in minutes from midnight. They are written only when limitCurfew parses
     * restTimes, and childplayEndTime skips its curfew check while either is -1.
     */
    private int curfewLeftMin = -1;
    private int curfewRightMin = -1;


    private OnVerifiNameCallBack onVerifiNameCallBack;

    public static VerifyNameV3Manager getInstance() {
        if (verifyNameV3Manager == null) {
            synchronized (VerifyNameV3Manager.class) {
                if (verifyNameV3Manager == null) {
                    verifyNameV3Manager = new VerifyNameV3Manager();
                }
            }
        }

        return verifyNameV3Manager;
    }

    /**
     * Prefixes the class name so these lines can be picked out of the shared log.
     */
    private void showLog(String msg) {
        Log.d("[VerifyNameV3Manager] " + msg);
    }

    /**
     * Reloads every limit from UserInfo's verify_v3 info. Each numeric field is reset to -1 first,
     * so a missing or bad value turns that limit off instead of keeping an older one. When the
     * info is null nothing changes, and the fields keep what an earlier call left.
     */
    public void setData() {
        showLog("get info data start");
        if (UserInfo.getInstance().getInfoVerify_v3() != null) {
            limit_hour = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour())) {
                try {
                    limit_hour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour());
                } catch (Exception e) {
                    showLog("get limit_hour error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Stored as given, null included; only an exact "1" switches the visitor countdown on.
            verifyLimitSwitch = UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_witch();

            showLog("will get verify tips");
            // Each reminder list is replaced, not merged, and becomes an empty list when the
            // config value is empty.
            tipmins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_tip_min());

            tip_count = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getTip_count())) {
                try {
                    tip_count = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getTip_count());
                } catch (Exception e) {
                    showLog("get tip_count error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            visitor_tip_cnt = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getVisitor_tip_cnt())) {
                try {
                    visitor_tip_cnt = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getVisitor_tip_cnt());
                } catch (Exception e) {
                    showLog("get visitor_tip_cnt error " + e.getMessage());
                    e.printStackTrace();
                }
            }

            //未成年参数
            child_limit_hour = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getChild_limit_hour())) {
                try {
                    child_limit_hour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getChild_limit_hour());
                } catch (Exception e) {
                    showLog("get child_limit_hour error " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // A null is kept as null; childProtect then treats the player like an adult, since it
            // checks only for "0".
            is_adult = UserInfo.getInstance().getInfoVerify_v3().getIs_adult();
            showLog("will get child tips");
            childTipMins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getChild_tip_min());
            showLog("will get rest tips");
            restTipMins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getRest_tip_min());
            restTimes = getTimeSlot(UserInfo.getInstance().getInfoVerify_v3().getRest_time());
            showLog("set verifyname data result limit_hour : " + limit_hour + " , tip_count : " + tip_count);
        } else {
            showLog("can not verifyname, accountInfoEntity or verify_v3 is null");
        }
    }

    /**
     * Parses a comma list of whole minutes and drops the entries Integer.parseInt rejects:
     * "10,x,5" gives [10, 5], and " 5" with a leading space is dropped too. Empty or null input
     * gives an empty list, never null.
     */
    private List<Integer> getTipsList(String tips) {
        List<Integer> mins = new ArrayList<>();
        if (!TextUtils.isEmpty(tips)) {
            try {
                String[] split = tips.split(",");
                showLog("split tips and the size is " + split.length);
                for (int i = 0; i < split.length; i++) {
                    try {
                        mins.add(Integer.parseInt(split[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                showLog("get tips error " + e.getMessage());
                e.printStackTrace();
            }
        }
        return mins;
    }

    /**
     * Splits on commas and keeps the pieces unparsed, so "22:00,08:00" gives ["22:00", "08:00"];
     * limitCurfew does the checking. Empty or null input gives an empty list.
     */
    private List<String> getTimeSlot(String tips) {
        List<String> mins = new ArrayList<>();
        if (!TextUtils.isEmpty(tips)) {
            try {
                String[] split = tips.split(",");
                showLog("split time slot and the size is " + split.length);
                for (int i = 0; i < split.length; i++) {
                    mins.add(split[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mins;
    }


    /**
     * Entry point after login; setData must have run first, since the limits and counts read here
     * come from it. In forced mode "1", isVisitor chooses between the blocking dialog for a
     * non-visitor and the countdown path for a visitor. Mode "2" offers an optional dialog, and
     * any other mode just closes.
     */
    public void startVerifyName(final String is_verify_v3, final boolean isVisitor) {
        showLog("start verify name state : " + is_verify_v3 + " , isVisitor : " + isVisitor);
        this.is_verify_v3 = is_verify_v3;
        String real_name = UserInfo.getInstance().getReal_name();
        String real_id = UserInfo.getInstance().getIdCard();
        String cRealName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String cRealId = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean cRealIsRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        // A player counts as verified with a name and ID card from the platform record, a name and
        // ID from the channel, or the channel's own flag. Such a player skips every verify dialog
        // and goes straight to the minor checks.
        if ((!TextUtils.isEmpty(real_name) && !TextUtils.isEmpty(real_id))
                || (!TextUtils.isEmpty(cRealName) && !TextUtils.isEmpty(cRealId))
                || cRealIsRealName) {
            Log.d("startVerifyName , FX RealName , Name : " + (TextUtils.isEmpty(real_name) ? "" : "***")
                    + " , idCard : " + (TextUtils.isEmpty(real_id) ? "" : "***"));
            Log.d("startVerifyName , Channel isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            showLog("real_name or real_id is not null , isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            childProtect();
            return;
        }

        // Made only here, after the already-named players have returned, so those players never
        // get a verify dialog from this manager.
        verifyNameV3ShowAdapter = new VerifyNameV3ShowAdapter();
        verifyNameV3ShowAdapter.init(this);
        showLog("will start verify name");
        if ("1".equals(is_verify_v3)) {
            if (!isVisitor) {
                // A non-visitor in forced mode gets the strong dialog, whose cancel makes the host
                // exit the game.
                verifyNameState = 1;
                forceVerifyName();
            } else {
                // Called before verifyNameState becomes 2, because back holds close back while the
                // state is 2. The host therefore gets close here, unless an earlier run already
                // left the state at 2.
                back(2, MODE_NO_HINT);
                verifyNameState = 2;
                if ("1".equals(verifyLimitSwitch)) {
                    // Reading the count also stores it plus one, so each visitor login in a day
                    // uses up one hint.
                    int vnTimes = getVnTimesFromNative(1);
                    showLog("get visitor times form native is " + vnTimes + " and max " + visitor_tip_cnt);
                    // The start hint is skipped, and the countdown starts at once, when the daily
                    // hint limit is missing, the count cannot be read (no uid), or today's hints
                    // are used up. Example: visitor_tip_cnt 2 shows the hint for counts 0 and 1,
                    // then goes straight to the countdown from the third login on. Only the hint
                    // branch resets the timing state; closing the hint starts the countdown.
                    if (visitor_tip_cnt < 0 || vnTimes < 0 || vnTimes >= visitor_tip_cnt) {
                        startTime();
                    } else {
                        forceVisitorTimeState = 0;
                        // Confirming this hint goes to vnSure instead, which leaves the countdown
                        // off and runs childProtect.
                        verifiName(MODE_VISITOR_START, VerifyNameV3JointHelper.getVisitorStartHint(limit_hour));
                    }
                }
            }
        } else if ("2".equals(is_verify_v3)) {
            verifyNameState = 3;
            // verifyNameState 3 keeps back's close available for this path.
            unforcedVerifyName();
        } else {
            back(2, MODE_NO_HINT);
        }
    }

    /**
     * Shows the optional dialog for the first tip_count calls of a day, counting from 0. Example:
     * with tip_count 2, the reads 0 and 1 show it and the third login gets none. A missing uid
     * (count -1) or a tip_count of -1 goes straight to close. Cancelling the dialog also ends in
     * close, through vnCancel.
     */
    private void unforcedVerifyName() {
        //是否需要判断tip_count
        showLog("get unforce times max " + tip_count);
        if (tip_count != -1) {
            int vnTimes = getVnTimesFromNative(0);
            showLog("get unforce times form native is " + vnTimes + " and max " + tip_count);
            if (vnTimes != -1 && vnTimes < tip_count) {
                verifiName(MODE_UNFORCE_VN, VerifyNameV3JointHelper.getUnforceHint());
            } else {
                back(2, MODE_NO_HINT);
            }
        } else {
            back(2, MODE_NO_HINT);
        }
    }


    /**
     * type
     * 0-非强制实名提示
     * 1-游客
     * 2-未成年提示
     */
    private int getVnTimesFromNative(int type) {
        // Returns the chosen counter as it was before this call and stores it plus one, so the
        // first call of a day returns 0 and the second returns 1. The record is one JSON file per
        // uid under the app's folder. endTime and beforeStart keep visitor minutes in the same
        // file.
        String path = FileUtil.getExternalStoragePath("jaltano") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        // Without a uid there is no file name, so -1 tells callers the count is unknown; nothing
        // is written.
        if (TextUtils.isEmpty(uid)) {
            return -1;
        }
        String cacheData = FileUtil.readFileText(path, uid);
        Calendar calendar = Calendar.getInstance();
        VerifyNameTimeEntity cacheTime;
        // With no file yet, or JSON that Gson cannot parse, a zeroed record for today is used, so
        // the caller sees 0.
        if (TextUtils.isEmpty(cacheData)) {
            cacheTime = new VerifyNameTimeEntity();
            cacheTime.year = calendar.get(Calendar.YEAR);
            cacheTime.month = calendar.get(Calendar.MONTH) + 1;
            cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
            cacheTime.v3_times = 0;
            cacheTime.visitor_times = 0;
            cacheTime.not_adult_num = 0;
        } else {
            try {
                Gson gson = new Gson();
                cacheTime = gson.fromJson(cacheData, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                cacheTime = new VerifyNameTimeEntity();
                cacheTime.year = calendar.get(Calendar.YEAR);
                cacheTime.month = calendar.get(Calendar.MONTH) + 1;
                cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
                cacheTime.v3_times = 0;
                cacheTime.visitor_times = 0;
                cacheTime.not_adult_num = 0;
            }
        }
        int temp = 0;
        // Only the requested counter moves; the other two keep today's values.
        if (TimeUtil.isToday(cacheTime.year, cacheTime.month, cacheTime.day)) {
            if (type == 0) {
                temp = cacheTime.v3_times;
                cacheTime.v3_times += 1;
            } else if (type == 1) {
                temp = cacheTime.visitor_times;
                cacheTime.visitor_times += 1;
            } else if (type == 2) {
                temp = cacheTime.not_adult_num;
                cacheTime.not_adult_num += 1;
            }
        } else {
            // A record from another day resets all three counters to 1, which counts this call,
            // and the method returns 0.
            cacheTime.year = calendar.get(Calendar.YEAR);
            cacheTime.month = calendar.get(Calendar.MONTH) + 1;
            cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
            cacheTime.v3_times = 1;
            cacheTime.visitor_times = 1;
            cacheTime.not_adult_num = 1;
            // an earlier day's play time does not count today
            cacheTime.totalMinute = 0;
        }
        showLog("current time , totalMinute : " + cacheTime.totalMinute);
        // Written back on every call, so just asking for a count uses it up.
        saveTimeToNative(path, uid, cacheTime);
        showLog("get native times, the result is " + temp);
        return temp;
    }

    /**
     * 1-强制弹出，进行切换身份操作
     */
    public void forceVerifyName() {
        // Shows no timer text; the dialog stays until the player confirms or exits.
        showLog("force verifyname and no visitor");
        verifiName(MODE_UNVISITOR_STRONG_TIPS);
    }

    /**
     * 开始游客倒计时
     */
    public void startTime() {
        // Starts or restarts the visitor minute loop. With no limit (-1) nothing is timed. When
        // today's stored minutes already reach the limit, the strong dialog shows at once and no
        // loop starts.
        showLog("start countdown");
        if (limit_hour == -1) {
            showLog("start countdown finish, limit hour is null");
            return;
        }
        if (beforeStart()) {
            showLog("timeover befour countdown");
            verifiName(MODE_VISITOR_STRONG_TIPS, VerifyNameV3JointHelper.getVisitorTimeendHint(limit_hour));
            return;
        }
        // State 1 lets the runnable repost itself and lets suspend pause it.
        forceVisitorTimeState = 1;
        if (verifyNameV3ShowAdapter != null) {
            // Tells the adapter the countdown is running; stopTime sets it back to 0.
            verifyNameV3ShowAdapter.setCountdownState(1);
        }
        if (null == handler) {
            // Created once on the main looper, so the ticks and the dialogs they open run on the
            // UI thread.
            handler = new Handler(Looper.getMainLooper());
        }
        // The first minute is counted only after a full interval. Time spent before the first tick
        // is not added. A countdown already running is replaced, not doubled.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, INTERVAL_TIME);
    }

    /**
     * Tells whether today's visitor time is used up before a countdown starts. A limit_hour of 0
     * always counts as used up. A missing uid, a missing or unparsable record, or a record from
     * another day counts as time left. Example: limit_hour 1.5 is used up at 90 stored minutes.
     */
    private boolean beforeStart() {
        if (limit_hour == 0) {
            return true;
        } else {
            try {
                String path = FileUtil.getExternalStoragePath("jaltano") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
                String uid = UserInfo.getInstance().getUid();
                if (TextUtils.isEmpty(uid)) {
                    showLog("before start time error uid is null");
                    return false;
                }
                String cacheData = FileUtil.readFileText(path, uid);
                if (TextUtils.isEmpty(cacheData)) {
                    showLog("before start time error cache is null");
                    return false;
                }
                Gson gson = new Gson();
                VerifyNameTimeEntity cacheTime = gson.fromJson(cacheData, VerifyNameTimeEntity.class);
                if (cacheTime == null) {
                    showLog("before start time error cacheData is null");
                    return false;
                }
                if (TimeUtil.isToday(cacheTime.year, cacheTime.month, cacheTime.day)) {
                    // 如果今天的总时间大于限制的小时数
                    if (cacheTime.totalMinute >= limit_hour * 60) {
                        showLog("before start time end, exceeding number");
                        return true;
                    }
                }
            } catch (Exception e) {
                showLog("before start time error " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * One visitor tick. It reads the record and adds a minute; at the limit it stops the loop and
     * shows the strong dialog, and otherwise it checks the weak reminders. Example: limit_hour 1
     * with tipmins [10, 5] shows weak hints at minutes 50 and 55 and the strong dialog at minute
     * 60.
     */
    private void endTime() {
        String path = FileUtil.getExternalStoragePath("jaltano") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            showLog("end time error, uid is null");
            return;
        }
        String cacheData = FileUtil.readFileText(path, uid);
        Calendar calendar = Calendar.getInstance();
        VerifyNameTimeEntity cacheTime;
        boolean isOver = false;
        if (TextUtils.isEmpty(cacheData)) {
            showLog("end time and create cache data");
            // With no record yet, the day starts at 0 so that this tick makes it 1.
            cacheTime = new VerifyNameTimeEntity();
            cacheTime.year = calendar.get(Calendar.YEAR);
            cacheTime.month = calendar.get(Calendar.MONTH) + 1;
            cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
            cacheTime.totalMinute = 0;
        } else {
            try {
                Gson gson = new Gson();
                cacheTime = gson.fromJson(cacheData, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                showLog("end time error, and reset cache data " + e.getMessage());
                e.printStackTrace();
                cacheTime = new VerifyNameTimeEntity();
                cacheTime.year = calendar.get(Calendar.YEAR);
                cacheTime.month = calendar.get(Calendar.MONTH) + 1;
                cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
                cacheTime.totalMinute = 0;
            }
        }

        if (TimeUtil.isToday(cacheTime.year, cacheTime.month, cacheTime.day)) {
            cacheTime.totalMinute++;
            if (cacheTime.totalMinute >= limit_hour * 60) {//用户已超过限制的游玩时间
                isOver = true;
                showLog("end time and exceeding time");
                // State 0 before stopTime ends the chain for good: the runnable will not repost,
                // and reStart will not resume it because it needs state 2.
                forceVisitorTimeState = 0;
                stopTime();
                verifiName(MODE_VISITOR_STRONG_TIPS, VerifyNameV3JointHelper.getVisitorTimeendHint(limit_hour));
            }
        } else {
            // A record from another day counts this tick as minute 1 and skips the limit check for
            // this tick.
            cacheTime.year = calendar.get(Calendar.YEAR);
            cacheTime.month = calendar.get(Calendar.MONTH) + 1;
            cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
            cacheTime.totalMinute = 1;
        }
        //是否需要进行缓存提示，发放验证,中间不包括限制的时间内
        if (!isOver) {
            // An int is compared for equality with the double limit_hour*60 - tip. A reminder
            // fires in the one tick that lands on it, never when limit_hour*60 is not a whole
            // number, and never for a tip longer than the limit.
            for (int i = 0; i < tipmins.size(); i++) {
                if (cacheTime.totalMinute == limit_hour * 60 - tipmins.get(i)) {
                    verifiName(MODE_VISITOR_WEAK_TIPS, VerifyNameV3JointHelper.getVisitorTimeWillHint(limit_hour, cacheTime.totalMinute));
                }
            }
        }

        showLog("current time , totalMinute : " + cacheTime.totalMinute);
        // Saved on every tick, including the one that reached the limit, so beforeStart sees the
        // used-up total on the next start.
        saveTimeToNative(path, uid, cacheTime);
    }

    /**
     * Writes the record as JSON, null fields included, to the file named by uid under path. Any
     * exception is printed and dropped, so a tick can go unsaved without the caller knowing.
     */
    public void saveTimeToNative(String path, String uid, VerifyNameTimeEntity time) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String cacheData = gson.toJson(time);
            if (TextUtils.isEmpty(cacheData)) {
                return;
            }
            showLog("will save time data to native");
            FileUtil.writeFileText(path, uid, cacheData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resumes the visitor loop only from the suspended state 2, moving it to 3, which the runnable
     * treats like 1. The partial minute before suspend is lost: the next tick comes a full
     * interval after this call.
     */
    public void reStart() {
        if (forceVisitorTimeState == 2) {
            forceVisitorTimeState = 3;
            if (verifyNameV3ShowAdapter != null) {
                verifyNameV3ShowAdapter.setCountdownState(1);
            }
            if (handler != null) {
                showLog("reStart time");
                handler.postDelayed(runnable, INTERVAL_TIME);
            }
        }
    }

    /**
     * Pauses only a running loop (state 1 or 3). A second call finds state 2 and does nothing, and
     * reStart undoes the pause.
     */
    public void suspend() {
        if (forceVisitorTimeState == 1 || forceVisitorTimeState == 3) {
            forceVisitorTimeState = 2;
            showLog("stop time");
            stopTime();
        }
    }

    /**
     * Removes pending ticks and sets the adapter's countdown to 0, but leaves
     * forceVisitorTimeState alone. Callers set that field first to mark the stop as a pause (2) or
     * an end (0).
     */
    public void stopTime() {
        if (verifyNameV3ShowAdapter != null) {
            verifyNameV3ShowAdapter.setCountdownState(0);
        }
        if (null != handler) {
            try {
                showLog("close time");
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
                showLog("stop time error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void verifiName(String tag) {
        // For dialogs that have no body text, such as the forced non-visitor one.
        verifiName(tag, null);
    }

    /**
     * Builds and shows one verify dialog. The tag picks the button texts and the type passed to
     * the adapter: 1 for the dismissible unforced, weak and start dialogs, and 2 for the strong
     * dialogs whose cancel exits. Any other tag leaves type 0 with only the tag set. vnState
     * becomes 1 so that the answer is handled once.
     */
    public synchronized void verifiName(String tag, CharSequence realNameTip) {
        showLog("show verifiName dialog , type : " + tag);
        showLog("即将展示实名认证弹框");
        vnState = 1;
        VerifyNameHintEntity hintEntity = new VerifyNameHintEntity();
        hintEntity.tag = tag;
        int type = 0;
        if (tag.equals(VerifyNameV3Manager.MODE_UNFORCE_VN)) {
            type = 1;
            hintEntity.contentHint = realNameTip;
            hintEntity.isChangeVn = true;
            hintEntity.cancelVn = "下次再说";
            hintEntity.verifyNameType = 1;
        } else if (tag.equals(VerifyNameV3Manager.MODE_UNVISITOR_STRONG_TIPS)) {
            type = 2;
            hintEntity.cancelVn = "退出游戏";
            hintEntity.verifyNameType = 2;
        } else if (tag.equals(VerifyNameV3Manager.MODE_VISITOR_STRONG_TIPS)) {
            type = 2;
            hintEntity.contentHint = realNameTip;
            hintEntity.cancelVn = "退出游戏";
            hintEntity.sureHint = "立即认证";
            hintEntity.cancelHint = "退出游戏";
            hintEntity.hintType = 2;
        } else if (tag.equals(VerifyNameV3Manager.MODE_VISITOR_WEAK_TIPS)) {
            type = 1;
            hintEntity.contentHint = realNameTip;
            hintEntity.cancelVn = "下次再说";
            hintEntity.sureHint = "立即认证";
            hintEntity.cancelHint = "下次再说";
            hintEntity.hintType = 1;
        } else if (tag.equals(MODE_VISITOR_START)) {
            type = 1;
            hintEntity.contentHint = realNameTip;
            hintEntity.isChangeVn = true;
            hintEntity.cancelVn = "下次再说";
            hintEntity.sureHint = "立即认证";
            hintEntity.cancelHint = "下次再说";
            hintEntity.hintType = 1;
        }
        // Shown over the activity that YH_Common holds as the login activity.
        hintEntity.context = YH_Common.getInstance().getLoginActivity();
        verifyNameV3ShowAdapter.show(hintEntity, type);
    }

    /**
     * Cancelling a strong dialog asks the host to exit, the unforced dialog just closes, and the
     * start hint begins the countdown. Cancelling a weak reminder only marks the dialog as
     * answered, and the countdown keeps going.
     */
    @Override
    public void vnCancel(String tag) {
        showLog("cancel vn dialog " + tag);
        showLog("回调实名认证取消  " + tag);
        if (vnState == 1) {
            vnState = 2;
            if (tag.equals(VerifyNameV3Manager.MODE_UNFORCE_VN)) {
                back(2, tag);
            } else if (tag.equals(VerifyNameV3Manager.MODE_UNVISITOR_STRONG_TIPS)) {//退出游戏
                back(0, tag);
            } else if (tag.equals(VerifyNameV3Manager.MODE_VISITOR_STRONG_TIPS)) {//退出游戏
                back(0, tag);
            } else if (tag.equals(MODE_VISITOR_START)) {
                startTime();
            }
        }
    }

    @Override
    public void vnSure(String tag) {
        showLog("sure vn dialog " + tag);
        showLog("回调实名认证确认  " + tag);
        forceVisitorTimeState = 0;
        stopTime();
        // Locks the singleton, the same monitor that the synchronized verifiName takes on that
        // instance, so a new dialog cannot change vnState in the middle of this check.
        synchronized (verifyNameV3Manager) {
            if (VerifyNameV3Manager.MODE_VISITOR_COUNTDOWN_NOW.equals(tag)) {
                childProtect();
            } else {
                if (vnState == 1) {
                    childProtect();
                }
                vnState = 2;
            }
        }
    }

    /**
     * Applies the minor rules to a player who is already named or has just confirmed. A player
     * whose is_adult is anything but "0", and any mode but forced "1", simply closes. Curfew is
     * checked before play time, and either check shows a strong hint whose buttons exit. Otherwise
     * the login notice may show, the minor minute loop starts, and the host gets close.
     */
    public void childProtect() {
        showLog("will start child protect");
        if (UserInfo.getInstance().getInfoVerify_v3() != null) {
            setData();
        }
        if (!"0".equals(is_adult)) {
            showLog("child protect end, the user adult");
            back(2, MODE_NO_HINT);
            return;
        }
        if (!"1".equals(is_verify_v3)) {
            showLog("child protect end, unforce");
            back(2, MODE_NO_HINT);
            return;
        }
        // Must run before the loop starts, because it stores the curfew bounds that every tick
        // checks.
        if (limitCurfew()) {
            showLog("child protect finish this time cannot play");
            showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
            return;
        }
        if (limitChildTime()) {
            showLog("child protect finish, over time");
            showChildOvertimeHint(MODE_PLAYTIME_STRONG_TIPS, VerifyNameV3JointHelper.getCpPlaytimeTimeendHint(child_limit_hour));
            return;
        }
        //提示用户未实名游戏设置的防沉迷规则
        int notAdultNum = -1;
        // The notice shows on the first two runs of a day, when the count read is 0 and then 1,
        // and only when the helper returns text for it. Reading the count also adds one, and it
        // uses the visitor record file.
        if (VerifyNameV3JointHelper.getCpPlaytimeLoginHint(child_limit_hour, restTimes) != null) {
            notAdultNum = getVnTimesFromNative(2);
            showLog("child protect , not adult prompt , num : " + notAdultNum);
            if (notAdultNum <= 1) {
                showNotAdultPrompt();
            }
        } else {
            showLog("child protect , not adult prompt show fail , time is null");
        }
        if (null == childplayHandler) {
            childplayHandler = new Handler(Looper.getMainLooper());
        }
        // Set before posting, so the first run of the runnable sees a running state and reposts
        // itself. A countdown already running is replaced, not doubled.
        childTimeState = 1;
        childplayHandler.removeCallbacks(childplayRunnable);
        childplayHandler.postDelayed(childplayRunnable, INTERVAL_TIME);
        // The host gets close while the loop keeps running, unless verifyNameState is still 2 from
        // a visitor run. The loop can later end the game through a strong hint.
        back(2, MODE_NO_HINT);
    }

    /**
     * 未实名游戏设置的防沉迷规则
     */
    public void showNotAdultPrompt() {
        // A notice only: both buttons just dismiss it and nothing waits on it, so childProtect
        // starts the loop while it is still open.
        final Activity context = YH_Common.getInstance().getLoginActivity();
        final HintDialog hintDialog = new HintDialog(context);
        hintDialog.setData("", VerifyNameV3JointHelper.getCpPlaytimeLoginHint(child_limit_hour, restTimes));
        hintDialog.setOnClick("关闭提示", "");
        hintDialog.setOnClickListener(new HintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                hintDialog.dismiss();
            }

            @Override
            public void clickRight() {
                hintDialog.dismiss();
            }
        });
        hintDialog.showDialog();
    }

    /**
     * Main-looper handler for the minor loop, made on the first childProtect. The visitor loop has
     * its own handler, so each loop can be stopped alone.
     */
    private Handler childplayHandler;

    /**
     * Same rule as reStart: it resumes only from state 2, and the next tick comes a full interval
     * later. Unlike reStart, it tells no adapter.
     */
    public void reStartChild() {
        if (childTimeState == 2) {
            childTimeState = 3;
            if (childplayHandler != null) {
                showLog("reStart child time from cp");
                childplayHandler.postDelayed(childplayRunnable, INTERVAL_TIME);
            }
        }
    }

    /**
     * Pauses only a running minor loop (state 1 or 3); reStartChild undoes it.
     */
    public void suspendChild() {
        if (childTimeState == 1 || childTimeState == 3) {
            showLog("stop child time from cp");
            childTimeState = 2;
            stopChildTime();
        }
    }

    /**
     * Ends both countdowns; with the states back at 0, reStart and reStartChild do not resume them.
     */
    public void closeTime() {
        forceVisitorTimeState = 0;
        childTimeState = 0;
        stopTime();
        stopChildTime();
    }

    /**
     * Only removes pending ticks. Callers set childTimeState first to say whether this is a pause
     * or an end.
     */
    public void stopChildTime() {
        if (childplayHandler != null) {
            try {
                showLog("close child time from cp");
                childplayHandler.removeCallbacks(childplayRunnable);
            } catch (Exception e) {
                showLog("stop time from cp error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Strong tags (curfew, play time) get an exit button, and either answer sends exitGame to the
     * host. Weak tags get a close button, and their answers do nothing more, so the minor loop
     * keeps ticking.
     */
    private void showChildOvertimeHint(String tag, CharSequence contentHint) {
        showLog("show child over time hint and type is " + tag);
        ChildProtectHintEntity entity = new ChildProtectHintEntity();
        entity.tag = tag;
        if (tag.equals(MODE_CURFEW_STRONG_TIPS)) {
            entity.contentHint = contentHint;
            entity.cancelHint = "退出游戏";
            entity.hintType = 2;
        } else if (tag.equals(MODE_CURFEW_WEAK_TIPS)) {
            entity.contentHint = contentHint;
            entity.cancelHint = "关闭提醒";
            entity.hintType = 1;
        } else if (tag.equals(MODE_PLAYTIME_STRONG_TIPS)) {
            entity.contentHint = contentHint;
            entity.cancelHint = "退出游戏";
            entity.hintType = 2;
        } else if (tag.equals(MODE_PLAYTIME_WEAK_TIPS)) {
            entity.contentHint = contentHint;
            entity.cancelHint = "关闭提醒";
            entity.hintType = 1;
        }
        entity.context = YH_Common.getInstance().getLoginActivity();
        entity.onChildProtectCallBack = new ChildProtectDialogManager.OnChildProtectCallBack() {
            @Override
            public void cancel(String tag) {
                showLog("cancel cp dialog " + tag);
                if (tag.equals(MODE_CURFEW_STRONG_TIPS) || tag.equals(MODE_PLAYTIME_STRONG_TIPS)) {
                    back(0, tag);
                }
            }

            @Override
            public void sure(String tag) {
                showLog("sure cp dialog " + tag);
                if (tag.equals(MODE_CURFEW_STRONG_TIPS) || tag.equals(MODE_PLAYTIME_STRONG_TIPS)) {
                    back(0, tag);
                }
            }
        };
        ChildProtectDialogManager.getInstance().show(entity);
    }

    /**
     * Tells whether the current clock time is in the curfew, and stores the window for
     * childplayEndTime. Both ends are inclusive. Example: "22:00","08:00" gives 1320 and 480 with
     * isNextDay, so 23:30 (1410) and 07:59 (479) are inside and 12:00 (720) is not.
     * "12:00","14:00" covers 720 to 840.
     */
    private boolean limitCurfew() {
        //1.是否有限制宵禁
        if (restTimes == null || restTimes.size() != 2
                || TextUtils.isEmpty(restTimes.get(0)) || TextUtils.isEmpty(restTimes.get(1))
                || restTimes.get(0).equals(restTimes.get(1))) {
            showLog("can get curfew time, restTimes error");
            return false;
        }
        //2.判断时间
        String curfewA = restTimes.get(0);
        String curfewB = restTimes.get(1);
        String[] splitA = curfewA.split(":");
        String[] splitB = curfewB.split(":");
        int hourLeft = -1;
        int minLeft = -1;
        int hourRight = -1;
        int minRight = -1;
        // Anything but "H:M" at both ends, or a part that does not parse, leaves a -1 and returns
        // false, meaning no curfew.
        if (splitA.length == 2 && splitB.length == 2) {
            try {
                hourLeft = Integer.parseInt(splitA[0]);
                minLeft = Integer.parseInt(splitA[1]);
                hourRight = Integer.parseInt(splitB[0]);
                minRight = Integer.parseInt(splitB[1]);
            } catch (Exception e) {
                e.printStackTrace();
                showLog("get xiaojin time error, change error");
            }
        }
        if (hourLeft == -1 || minLeft == -1 || hourRight == -1 || minRight == -1) {
            return false;
        }
        int minTotalLeft = hourLeft * 60 + minLeft;
        // Stored before the clock check, so the ticks get the bounds even when the player is
        // outside the curfew now.
        curfewLeftMin = minTotalLeft;
        int minTotalRight = hourRight * 60 + minRight;
        curfewRightMin = minTotalRight;
        isNextDay = false;
        // Decided from the hours alone; a window with the same hour at both ends counts as a
        // same-day window.
        if (hourRight < hourLeft) {
            isNextDay = true;
        }

        //3.判断当前休息时间
        int nowHour = -1;
        int nowMin = -1;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);
            nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            nowMin = calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            showLog("get now time error " + e.getMessage());
            e.printStackTrace();
        }
        if (nowHour == -1 || nowMin == -1) {
            return false;
        }
        if (isNextDay) {
            int nowTotal = nowHour * 60 + nowMin;
            if (nowTotal >= minTotalLeft || nowTotal <= minTotalRight) {//在宵禁时间内
                return true;
            }
        } else {
            int nowTotal = nowHour * 60 + nowMin;
            if (nowTotal >= minTotalLeft && nowTotal <= minTotalRight) {//在宵禁时间内
                return true;
            }
        }
        return false;
    }

    /**
     * child_limit_hour 0 (or -1, not configured) means no daily limit here, which is the opposite
     * of limit_hour 0 in beforeStart. A missing uid or cache, or a record from an earlier day, also
     * returns false.
     */
    private boolean limitChildTime() {
        if (child_limit_hour <= 0) {
            return false;
        }
        try {
            // Minor minutes live in a separate childplay folder, so visitor minutes played before
            // verification do not count against a minor's limit.
            String path = FileUtil.getExternalStoragePath("jaltano") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
            String uid = UserInfo.getInstance().getUid();
            if (TextUtils.isEmpty(uid)) {
                showLog("get cp limit time error, uid is null");
                return false;
            }
            String cacheData = FileUtil.readFileText(path, uid);
            if (TextUtils.isEmpty(cacheData)) {
                showLog("get cp limit time error, cache is null");
                return false;
            }
            Gson gson = new Gson();
            VerifyNameTimeEntity cacheTime = gson.fromJson(cacheData, VerifyNameTimeEntity.class);
            if (cacheTime == null) {
                return false;
            }

            if (TimeUtil.isToday(cacheTime.year, cacheTime.month, cacheTime.day)) {
                // 如果今天的总时间大于限制的小时数
                if (cacheTime.totalMinute >= child_limit_hour * 60) {
                    showLog("get cp limit time end, over time");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One minor tick: curfew first, then play time. In the curfew, the loop stops and a strong
     * hint ends the game, and this minute is not counted or saved. A reminder shows when the clock
     * minute equals the curfew start minus a tip: start 1320 (22:00) with tip 30 fires at 21:30.
     */
    private void childplayEndTime() {
        showLog("will judge this time is curfew");
        if (curfewLeftMin != -1 && curfewRightMin != -1) {
            int nowHour = -1;
            int nowMin = -1;
            try {
                long currentTimeMillis = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeMillis);
                nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                nowMin = calendar.get(Calendar.MINUTE);
            } catch (Exception e) {
                showLog("get now time error " + e.getMessage());
                e.printStackTrace();
            }
            if (nowHour != -1 && nowMin != -1) {
                if (isNextDay) {
                    int nowTotal = nowHour * 60 + nowMin;
                    if (nowTotal >= curfewLeftMin || nowTotal <= curfewRightMin) {//在宵禁时间内
                        //提示宵禁并退出
                        childTimeState = 0;
                        stopChildTime();
                        showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                        return;
                    }
                } else {
                    int nowTotal = nowHour * 60 + nowMin;
                    if (nowTotal >= curfewLeftMin && nowTotal <= curfewRightMin) {//在宵禁时间内
                        //提示宵禁并退出
                        childTimeState = 0;
                        stopChildTime();
                        showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                        return;
                    }
                }
                //提示提前提醒
                for (int i = 0; i < restTipMins.size(); i++) {
                    if (nowHour * 60 + nowMin == curfewLeftMin - restTipMins.get(i)) {
                        showChildOvertimeHint(MODE_CURFEW_WEAK_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                    }
                }
            }
        }

        showLog("will judge this time is cp overTime");
        String path = FileUtil.getExternalStoragePath("jaltano") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String cacheData = FileUtil.readFileText(path, uid);
        Calendar calendar = Calendar.getInstance();
        VerifyNameTimeEntity cacheTime;
        boolean isOver = false;
        if (TextUtils.isEmpty(cacheData)) {
            showLog("end time and create cache data");
            cacheTime = new VerifyNameTimeEntity();
            cacheTime.year = calendar.get(Calendar.YEAR);
            cacheTime.month = calendar.get(Calendar.MONTH) + 1;
            cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
            cacheTime.totalMinute = 0;
        } else {
            try {
                Gson gson = new Gson();
                cacheTime = gson.fromJson(cacheData, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                showLog("end time error, and reset cache data " + e.getMessage());
                e.printStackTrace();
                cacheTime = new VerifyNameTimeEntity();
                cacheTime.year = calendar.get(Calendar.YEAR);
                cacheTime.month = calendar.get(Calendar.MONTH) + 1;
                cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
                cacheTime.totalMinute = 0;
            }
        }

        // The same read-modify-write as endTime. A new day restarts the total at 1 and skips the
        // limit check for that tick. A limit of 0 or -1 is no limit, as in limitChildTime.
        if (TimeUtil.isToday(cacheTime.year, cacheTime.month, cacheTime.day)) {
            cacheTime.totalMinute++;
            // Example: child_limit_hour 1.5 shows the strong hint when the total reaches 90.
            if (child_limit_hour > 0 && cacheTime.totalMinute >= child_limit_hour * 60) {
                isOver = true;
                childTimeState = 0;
                stopChildTime();
                showChildOvertimeHint(MODE_PLAYTIME_STRONG_TIPS, VerifyNameV3JointHelper.getCpPlaytimeTimeendHint(child_limit_hour));
            }
        } else {
            cacheTime.year = calendar.get(Calendar.YEAR);
            cacheTime.month = calendar.get(Calendar.MONTH) + 1;
            cacheTime.day = calendar.get(Calendar.DAY_OF_MONTH);
            cacheTime.totalMinute = 1;
        }
        if (!isOver) {
            //提示提前提醒
            for (int i = 0; i < childTipMins.size(); i++) {
                // Example: child_limit_hour 1.5 with tip 10 shows the weak hint at minute 80. With
                // no limit (-1) the target is negative and never matches.
                if (cacheTime.totalMinute == child_limit_hour * 60 - childTipMins.get(i)) {
                    //提示游戏剩余
                    showChildOvertimeHint(MODE_PLAYTIME_WEAK_TIPS, VerifyNameV3JointHelper.getCpPlaytimeWeakHint(child_limit_hour, cacheTime.totalMinute));
                }
            }
        }

        showLog("current time , totalMinute : " + cacheTime.totalMinute);
        saveTimeToNative(path, uid, cacheTime);
    }

    /**
     * There is only one listener; a later call replaces it, and until one is set, back drops every
     * result.
     */
    public void setOnVerifiNameCallBack(OnVerifiNameCallBack onVerifiNameCallBack) {
        this.onVerifiNameCallBack = onVerifiNameCallBack;
    }

    /**
     * Type 0 asks the host to exit, 1 to finish, and anything else to close. close is held back
     * while verifyNameState is 2, the visitor path.
     */
    private void back(int type, String tag) {
        if (onVerifiNameCallBack == null) {
            return;
        }
        if (type == 0) {
            onVerifiNameCallBack.exitGame(tag);
        } else if (type == 1) {
            onVerifiNameCallBack.finish(tag);
        } else {
            if (verifyNameState != 2) {
                onVerifiNameCallBack.close(tag);
            }
        }
    }

    //每分钟执行一次
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            endTime();
            if (forceVisitorTimeState == 1 || forceVisitorTimeState == 3) {
                showLog("开始游客倒计时");
                handler.postDelayed(this, INTERVAL_TIME);
            }
        }
    };
    /**
     * Same pattern as runnable for the minor loop. childplayEndTime may set childTimeState to 0,
     * which stops the repost. childProtect makes childplayHandler before the first post.
     */
    private Runnable childplayRunnable = new Runnable() {
        @Override
        public void run() {
            childplayEndTime();
            if (childTimeState == 1 || childTimeState == 3) {
                showLog("开始未成年倒计时");
                childplayHandler.postDelayed(this, INTERVAL_TIME);
            }
        }
    };

    /**
     * Results for the host: exitGame when the player must leave, finish for back type 1, and close
     * when the flow ends without blocking. Each call carries the tag that caused it.
     */
    public interface OnVerifiNameCallBack {
        void finish(String tag);

        void exitGame(String tag);

        void close(String tag);
    }

}
