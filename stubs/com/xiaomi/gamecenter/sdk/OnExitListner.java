// 替身: 小米游戏中心 SDK (com.xiaomi.gamecenter.sdk) 的退出回调
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {

    void onExit(int code);
}
