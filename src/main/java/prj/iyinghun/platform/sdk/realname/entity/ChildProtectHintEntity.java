/*
 * Plain public-field holder for a minor-protection prompt: its texts, a hint type, a tag, the
 * context to show it in and the callback to notify.
 */
package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

import prj.iyinghun.platform.sdk.realname.ChildProtectDialogManager;

/**
 * 描述: 未成年防沉迷弹框数据
 */
public class ChildProtectHintEntity {

    public String tag;
    public CharSequence contentHint;
    public String cancelHint;
    public String sureHint;
    public int hintType;
    public Context context;
    public ChildProtectDialogManager.OnChildProtectCallBack onChildProtectCallBack;
}
