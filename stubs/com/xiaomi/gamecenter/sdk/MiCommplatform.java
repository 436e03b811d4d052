// 替身: 小米游戏中心 SDK (com.xiaomi.gamecenter.sdk) 的 MiCommplatform, 只有本工程调用的成员
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 描述: 登录成功 (code 0), 账号 uid 本进程内固定, 每次登录新 session; 支付记下购买信息, 默认未付 (-18003),
 * 测试可设下一次支付结果; 实名和退出按测试设置回答, 默认成功和 10001; 记录初始化和角色数据
 */
public class MiCommplatform {

    public static final int REAL_NAME_SUCCESS = 0;
    public static final int REAL_NAME_CLOSE = 1;
    public static final int REAL_NAME_FAILURE = 2;

    private static final MiCommplatform instance = new MiCommplatform();
    private static final String uid = UUID.randomUUID().toString().replace("-", "");
    private static final List<RoleData> roleDataList = new ArrayList<>();
    private static MiAppInfo initAppInfo;
    private static Integer nextPayCode;
    private static MiBuyInfo lastBuyInfo;
    private static int realNameAnswer = REAL_NAME_SUCCESS;
    private static int exitCode = 10001;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /**
     * The context is ignored and nothing is set up. The listener always gets an empty list with
     * code 0 and then the splash end.
     */
    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        initAppInfo = appInfo;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityDestory() {
    }

    /**
     * No login screen is shown and the activity is ignored; the call always answers code 0.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(0, account);
            }
        });
    }

    public void realNameVerify(Activity activity, final OnRealNameVerifyProcessListener listener) {
        final int answer = realNameAnswer;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer == REAL_NAME_SUCCESS) {
                    listener.onSuccess();
                } else if (answer == REAL_NAME_CLOSE) {
                    listener.closeProgress();
                } else {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * No payment screen appears; only the buy info is kept for tests.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        // 未设置时按未付 (-18003) 回答, 设置只用一次
        final int code = nextPayCode == null ? -18003 : nextPayCode;
        nextPayCode = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    /**
     * Role data stays in this list and is not sent anywhere.
     */
    public void submitRoleData(Activity activity, RoleData roleData) {
        synchronized (roleDataList) {
            roleDataList.add(roleData);
        }
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = exitCode;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(code);
            }
        });
    }

    // 回调像真 SDK 一样在主线程执行
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // 以下供测试设置回答和查看记录

    public static void setNextPayCode(int code) {
        nextPayCode = code;
    }

    public static void setRealNameAnswer(int answer) {
        realNameAnswer = answer;
    }

    public static void setExitCode(int code) {
        exitCode = code;
    }

    public static MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public static MiAppInfo getInitAppInfo() {
        return initAppInfo;
    }

    public static List<RoleData> getRoleDataList() {
        synchronized (roleDataList) {
            return new ArrayList<>(roleDataList);
        }
    }
}
