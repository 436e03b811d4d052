// 替身: 小米游戏中心 SDK (com.xiaomi.gamecenter.sdk) 的登录回调
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
