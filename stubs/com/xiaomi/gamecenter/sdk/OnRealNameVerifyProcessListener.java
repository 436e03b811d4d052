// 替身: 小米游戏中心 SDK (com.xiaomi.gamecenter.sdk) 的实名认证回调
package com.xiaomi.gamecenter.sdk;

public interface OnRealNameVerifyProcessListener {

    void onSuccess();

    void closeProgress();

    void onFailure();
}
