// 替身: 小米游戏中心 SDK (com.xiaomi.gamecenter.sdk) 的初始化回调
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {

    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
