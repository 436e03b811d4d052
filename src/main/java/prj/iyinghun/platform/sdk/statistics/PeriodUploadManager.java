/*
 * Reports cumulative online progress at fixed checkpoints. A 60-second CountDownTimer runs
 * repeatedly, each expiry adds one to currentTime, and when currentTime reaches the next value in
 * periodTimes an upload goes to StatsReporter with the role's sid and rid. initPeriod must run
 * first: it restores the per-uid count from PeriodTimeStore, picks the next checkpoint, sets
 * initialized and posts startPeriod to the main looper. startPeriod and tick then chain each
 * other, with tick saving the count after every expiry, until the app leaves the foreground or the
 * last checkpoint is reported.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.PeriodTimeStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * 间隔式 时间数据上报
 */
public final class PeriodUploadManager {
    private static final PeriodUploadManager instance = new PeriodUploadManager();
    public static PeriodUploadManager getInstance() {
        return instance;
    }
    // 在线时长数据上传时间节点
    private int[] periodTimes = {3, 5, 15, 30, 45, 60, 75, 90, 105, 120, 150, 180, 210, 240, 270, 300, 330, 360};;
    private boolean initialized = false;
    private int currentTime = 0;
    private int periodIndex = 0;
    private long defaultPeriodTime = 60; // 前期节点默认是每 60 秒执行一次
    /**
     * Seconds left in the current countdown, kept by onTick so that a startPeriod after stopTimer
     * resumes the interrupted countdown instead of starting a full one.
     */
    private long remainingTime = 0;
    private CountDownTimer timer;
    public void initPeriod() {
        try {
            // 重置现在执行到的位置
            currentTime = 0;
            periodIndex = 0;
            String uid = UserInfo.getInstance().getUid(); // 当前用户uid
            String periodTime = PeriodTimeStore.getInstance().getPeriod(uid);
            try {
                // A missing or non-numeric stored value throws here and is caught below, leaving
                // currentTime and periodIndex at 0.
                currentTime = Integer.valueOf(periodTime);
                try {
                    // Finds the first checkpoint above the restored count: for 20, i=2 matches 15
                    // <= 20 < 30, so periodIndex becomes 3 and the next upload fires at 30. Counts
                    // below 3 match nothing and keep index 0, and the short-circuit on
                    // periodTimes[i] keeps periodTimes[i + 1] from being read past the end.
                    for (int i = 0 ; i < periodTimes.length; i ++) {
                        if(currentTime >= periodTimes[periodTimes.length - 1]) {
                            periodIndex = -1;
                            break; // 最后一个节点都大于期望值了，直接退出
                        }
                        if(currentTime >= 0 && currentTime >= periodTimes[i] && currentTime < periodTimes[i + 1]) {
                            periodIndex = i + 1;
                            break;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            remainingTime = defaultPeriodTime;

            //防止重复开启计时器
            if (timer != null) {
                timer.cancel();
            }

            // At 360 or more every checkpoint has already been reported, so no timer starts and
            // initialized keeps its earlier value.
            if(periodIndex < 0) {
                Log.d("uploadData period fail , localTime" + currentTime);
                return;
            }

            initialized = true;

            // CountDownTimer delivers callbacks on the looper of the thread that creates it, so
            // creation is moved to the main thread and initPeriod can be called from a thread
            // without a looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startPeriod(); // 开始 执行时间上报
                }
            });

            Log.d("uploadData initPeriod Start , periodPositionTime : " + periodTimes[periodIndex] + " , currentTime : " + currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running timer first so two countdowns never run at once, and does nothing until
     * initPeriod has succeeded.
     */
    public void startPeriod() {

        //防止重复开启计时器
        if (timer != null) {
            timer.cancel();
        }

        if(!initialized) {
            Log.d("uploadData startPeriod Fial , No Init");
            return;
        }

        if(remainingTime <= 0) {
            remainingTime = defaultPeriodTime; // 每个倒计时结束后都会到这里，重置为默认时长
        }

        // 每秒更新剩余时间，倒计时结束后执行一次时间上报
        CountDownTimer numberTimer = new CountDownTimer(remainingTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished / 1000; // 防止中断后无法执行当前时间段的数据上报
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                tick();
            }
        };
        // 启动倒计时
        timer = numberTimer.start();
    }


    /**
     * Runs once per finished countdown: advances the count, uploads on a checkpoint, saves the
     * count per uid so initPeriod can resume from it, and decides whether to chain another
     * countdown.
     */
    private void tick() {

        try {

            int periodPositionTime = periodTimes[periodIndex];
            currentTime += 1;
            Log.d("uploadData startPeriod , periodPositionTime : " + periodTimes[periodIndex] + " , currentTime : " + currentTime);
            if(currentTime == periodPositionTime) {

                // This is the map uploadEvent stores in ChannelManager; without it sid and rid are
                // sent empty.
                HashMap role_info = ChannelManager.getInstance().getRole_info();
                String sid = "";
                String rid = "";
                if (role_info != null && role_info.containsKey("sid")) {
                    sid = role_info.get("sid").toString();
                }
                if (role_info != null && role_info.containsKey("rid")) {
                    rid = role_info.get("rid").toString();
                }

                // 数据上报
                StatsReporter.getInstance().uploadPeriod(periodTimes[periodIndex], sid, rid);
                periodIndex += 1;
            }

            // 保存时间数据到本地
            String uid = UserInfo.getInstance().getUid();
            PeriodTimeStore periodTimeStore = PeriodTimeStore.getInstance();
            periodTimeStore.savePeriod(uid, currentTime);

            // In the background no new countdown starts; the saved count waits until startPeriod
            // or initPeriod runs again.
            if(periodIndex < periodTimes.length) {
                if(MyCommon.isAppOnForeground(YH_Common.getInstance().getCurrentActivity())) {
                    startPeriod(); // app在前台，继续计时，否则停止计时
                }
            } else {
                Log.d("uploadData startPeriod End , periodPosition : " + periodIndex );
                timer.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 重新校准 位置 periodPosition
    private void recalculatePeriodIndex() {
        try {
            for (int i = 0 ; i < periodTimes.length; i ++) {
                if(currentTime >= periodTimes[periodTimes.length - 1]) {
                    periodIndex = -1;
                    break; // 最后一个节点都大于期望值了，直接退出
                }
                if(currentTime >= 0 && currentTime >= periodTimes[i] && currentTime < periodTimes[i + 1]) {
                    periodIndex = i + 1;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
