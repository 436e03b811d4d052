// 替身: Unity 引擎的 com.unity3d.player.UnityPlayer, 只有本工程调用的成员
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 记录并打印发给 Unity 的每条消息 {gameObject, method, message}, 供测试查看
 */
public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<>();

    /**
     * Unity would call the named method on the game object; this stub delivers nothing.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + " : " + message);
    }

    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
