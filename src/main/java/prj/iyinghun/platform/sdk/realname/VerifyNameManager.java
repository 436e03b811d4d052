/*
 * Counts play minutes per user per day with a main-thread Handler and stores the tally as JSON in
 * preferences. startTime records the uid and the hour limit and schedules runnable every
 * INTERVAL_TIME. Each tick runs endTime, which loads the record under a uid-keyed entry, adds five
 * minutes if it is dated today or restarts at five for a new day, notifies the listener and saves
 * it back. When the total reaches hour * 60, timeFinish fires and stopTime cancels further ticks.
 * isExceedTime reads the same record on its own, without a running timer.
 */
package prj.iyinghun.platform.sdk.realname;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;

import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.PreferenceStore;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;

public class VerifyNameManager {


    /**
     * Tick length in minutes; each tick adds exactly this much to the daily total.
     */
    public static final int INTERVAL_TIME_MIN = 5;

    /**
     * The same tick in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final int INTERVAL_TIME = 1000 * 60 * INTERVAL_TIME_MIN;

    /**
     * The uid is appended to this prefix, so each user keeps a separate daily record.
     */
    private static final String HINT_VNAME_NATIVE = "save_VerName_native";

    public static VerifyNameManager verifyNameManager;

    /**
     * Set by stopTime, cleared by startTime, and read after each tick to decide whether to post
     * the next one.
     */
    private boolean stop = false;

    /**
     * Daily limit in hours; it is compared with minutes as hour * 60, so 1.5 means 90 minutes.
     */
    private double hour;

    private String uid;

    private OnTimeListener onTimeListener;

    private Handler handler;

    private VerifyNameManager() {

    }

    public static VerifyNameManager getInstance() {
        if (verifyNameManager == null) {
            synchronized (VerifyNameManager.class) {
                if (verifyNameManager == null) {
                    verifyNameManager = new VerifyNameManager();
                }
            }
        }
        return verifyNameManager;
    }

    /**
     * Re-posts itself after each tick unless stopTime ran in the meantime, including when endTime
     * itself stopped the timer.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            endTime();
            if (!stop) {
                handler.postDelayed(this, INTERVAL_TIME);
            }
        }
    };


    /**
     * The first tick runs INTERVAL_TIME after this call, not at once, so a session shorter than
     * five minutes adds nothing to the total.
     */
    public void startTime(String uid, double hour) {
        this.hour = hour;
        this.uid = uid;
        stop = false;

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, INTERVAL_TIME);
        if (onTimeListener != null) {
            onTimeListener.timeStart();
        }
    }

    /**
     * removeCallbacks drops a pending tick; the flag also stops the re-post when this runs from
     * inside a tick.
     */
    public void stopTime() {
        stop = true;
        if (handler != null) {
            try {
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when there is no record, it cannot be parsed, or it is dated another day.
     * Example with hour 1.5, limit 90: a total of 95 gives true and 90 gives false.
     */
    public static boolean isExceedTime(String uid, double hour) {
        String hintVnNative = PreferenceStore.getString(HINT_VNAME_NATIVE + uid);
        Gson gson = new Gson();
        VerifyNameTimeEntity verifyNameTimeEntity;
        if (TextUtils.isEmpty(hintVnNative)) {
            return false;
        } else {
            try {
                verifyNameTimeEntity = gson.fromJson(hintVnNative, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (TimeUtil.isToday(verifyNameTimeEntity.year, verifyNameTimeEntity.month, verifyNameTimeEntity.day)) {
                // Uses > while endTime uses >=, so reaching exactly the limit ends the timer but
                // is not yet reported as exceeded here.
                if (verifyNameTimeEntity.totalMinute > hour * 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing or unreadable record becomes a record for today at 0, so the today branch below
     * raises it to 5 on this tick.
     */
    private void endTime() {
        String hintVnNative = PreferenceStore.getString(HINT_VNAME_NATIVE + uid);
        Gson gson = new Gson();
        VerifyNameTimeEntity verifyNameTimeEntity;


        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(hintVnNative)) {
            verifyNameTimeEntity = new VerifyNameTimeEntity();
            verifyNameTimeEntity.year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so +1 stores months as 1 to 12, the same form compared
            // below.
            verifyNameTimeEntity.month = calendar.get(Calendar.MONTH) + 1;
            verifyNameTimeEntity.day = calendar.get(Calendar.DAY_OF_MONTH);
            verifyNameTimeEntity.totalMinute = 0;
        } else {
            try {
                verifyNameTimeEntity = gson.fromJson(hintVnNative, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                verifyNameTimeEntity = new VerifyNameTimeEntity();
                verifyNameTimeEntity.year = calendar.get(Calendar.YEAR);
                verifyNameTimeEntity.month = calendar.get(Calendar.MONTH) + 1;
                verifyNameTimeEntity.day = calendar.get(Calendar.DAY_OF_MONTH);
                verifyNameTimeEntity.totalMinute = 0;
            }
        }


        if (verifyNameTimeEntity.year == calendar.get(Calendar.YEAR)
                && verifyNameTimeEntity.month == calendar.get(Calendar.MONTH) + 1
                && verifyNameTimeEntity.day == calendar.get(Calendar.DAY_OF_MONTH)) {

            // Example with hour 1, limit 60: the twelfth tick of the day brings the total to 60,
            // fires timeFinish(60) and stops the timer.
            verifyNameTimeEntity.totalMinute += INTERVAL_TIME_MIN;
            if (verifyNameTimeEntity.totalMinute >= hour * 60) {
                if (onTimeListener != null) {
                    onTimeListener.timeFinish(verifyNameTimeEntity.totalMinute);
                }
                stopTime();
            }

        } else {
            // A record from any other day restarts at INTERVAL_TIME_MIN, counting the current tick
            // and dropping the old total.
            verifyNameTimeEntity.year = calendar.get(Calendar.YEAR);
            verifyNameTimeEntity.month = calendar.get(Calendar.MONTH) + 1;
            verifyNameTimeEntity.day = calendar.get(Calendar.DAY_OF_MONTH);
            verifyNameTimeEntity.totalMinute = INTERVAL_TIME_MIN;

        }

        // On the tick that reached the limit stopTime has already set stop, so the listener gets
        // timeFinish instead of timeLoop; the record is still saved.
        if (onTimeListener != null && !stop) {
            onTimeListener.timeLoop(verifyNameTimeEntity.totalMinute);
        }

        // 与读取时使用同一个键保存
        saveTimeToNative(HINT_VNAME_NATIVE + uid, verifyNameTimeEntity);


    }


    /**
     * Nulls are written out; if serializing fails, the key is overwritten with null instead of
     * keeping the old record.
     */
    public static void saveTimeToNative(String key, VerifyNameTimeEntity timeEntity) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String realNameNativeData = gson.toJson(timeEntity);
            PreferenceStore.putString(key, realNameNativeData);
        } catch (Exception e) {
            PreferenceStore.putString(key, null);
            e.printStackTrace();
        }
    }

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    public interface OnTimeListener {
        void timeStart();

        void timeLoop(int totalMinute);

        void timeFinish(int totalMinute);
    }

}
