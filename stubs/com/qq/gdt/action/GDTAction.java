// 替身: 腾讯广点通行为上报 SDK 的 com.qq.gdt.action.GDTAction, 只有本工程调用的成员
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 不上报, 只按调用顺序记录每个动作 (连同 ActionUtils 的), 供测试查看
 */
public class GDTAction {

    private static final List<String> actions = new ArrayList<>();

    static void record(String action) {
        synchronized (actions) {
            actions.add(action);
        }
    }

    /**
     * The context and secret key are ignored and nothing is started, unlike the real SDK's init.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        record("init " + userActionSetId + " " + channel);
    }

    public static void setUserUniqueId(String uid) {
        record("setUserUniqueId " + uid);
    }

    public static void logAction(String type) {
        record(type);
    }

    public static void logAction(String type, JSONObject params) {
        record(type + " " + params);
    }

    public static List<String> getActions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }
}
