// 替身: 腾讯广点通行为上报 SDK 的 com.qq.gdt.action.ActionUtils, 只有本工程调用的成员
package com.qq.gdt.action;

/**
 * 描述: 动作记在 GDTAction 的记录里
 */
public class ActionUtils {

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.record("onLogin " + method + " " + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.record("onCreateRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("onUpdateLevel " + level);
    }
}
