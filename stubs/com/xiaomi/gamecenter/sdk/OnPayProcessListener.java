// 替身: 小米游戏中心 SDK (com.xiaomi.gamecenter.sdk) 的支付回调
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
