/*
 * Plain public-field holder for a real-name prompt: texts, hint and verification types, a tag, the
 * context and a change flag.
 */
package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

/**
 * 描述: 实名认证弹框数据
 */
public class VerifyNameHintEntity {

    public int hintType;
    public int verifyNameType;
    public Context context;
    public CharSequence contentHint;
    public String cancelHint;
    public String sureHint;
    public String cancelVn;
    public String tag;
    public boolean isChangeVn;
}
