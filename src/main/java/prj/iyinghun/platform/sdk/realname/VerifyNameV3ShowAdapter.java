/*
 * Shows one levelled real-name dialog at a time through VerifyNameDialogManager and reports the
 * answer by the entity's tag. A new hint replaces the current one only at the same or a higher
 * level. When no dialog is up, a one-shot callback is bound; on sure or cancel it clears the
 * entity, resets the level and passes the tag to the init callback. setCountdownState separately
 * binds a countdown listener with a fixed key.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;

public class VerifyNameV3ShowAdapter {

    private VerifyNameHintEntity mVerifyNameHintEntity;
    /**
     * Level of the dialog now showing. 0 means none; it is reset to 0 whenever that dialog is
     * answered.
     */
    private int mLevel;
    private OnVerifyNameCallBack mOnVerifyNameCallBack;

    private int countdownState = 0;

    private void showLog(String log) {
        Log.d("[VerifyNameV3ShowAdapter] "+log);
    }

    public void init(OnVerifyNameCallBack callback) {
        mOnVerifyNameCallBack = callback;
    }

    public synchronized void show(VerifyNameHintEntity verifyNameHintEntity, int level) {
        if(verifyNameHintEntity == null) {
            showLog("show dialog error, data is null");
            return;
        }

        // Equal levels pass. For example, with level 2 showing, a level 1 hint is dropped but
        // another level 2 hint replaces it.
        if(level < mLevel) {
            showLog("this level less than now level");
            return;
        }

        // Binding happens only when nothing is showing, so a replacing hint reuses the callback
        // that is already bound.
        if(mLevel == 0) {
            VerifyNameDialogManager.getInstance().bind(new VerifyNameDialogManager.OnVerifyNameCallBack() {
                @Override
                public void cancel() {
                    if(mOnVerifyNameCallBack!= null) {
                        String key = "";
                        if(mVerifyNameHintEntity != null) {
                            VerifyNameDialogManager.getInstance().unbind(this);
                            key = mVerifyNameHintEntity.tag;
                            mVerifyNameHintEntity = null;
                        }

                        mLevel = 0;
                        // With no entity or an empty tag nothing is reported, but the level is
                        // still reset.
                        if(!TextUtils.isEmpty(key)) {
                            mOnVerifyNameCallBack.vnCancel(key);
                        }
                    }
                }

                @Override
                public void sure() {
                    if(mOnVerifyNameCallBack!= null) {
                        VerifyNameDialogManager.getInstance().unbind(this);
                        String key = "";
                        if(mVerifyNameHintEntity != null) {
                            key = mVerifyNameHintEntity.tag;
                            mVerifyNameHintEntity = null;
                        }

                        mLevel = 0;

                        if(!TextUtils.isEmpty(key)) {
                            mOnVerifyNameCallBack.vnSure(key);
                        }
                    }
                }
            });
        }

        mLevel = level;
        mVerifyNameHintEntity = verifyNameHintEntity;
        VerifyNameDialogManager.getInstance().show(mVerifyNameHintEntity);
    }

    public interface OnVerifyNameCallBack {
        void vnSure(String key);
        void vnCancel(String key);
    }

    public void setCountdownState(int state) {
        countdownState = state;
        // 1 binds the countdown listener and 0 unbinds it. Any other value is stored without
        // changing the binding.
        if(state == 1) {
            VerifyNameDialogManager.getInstance().bind(timeVn);
        }else if(state == 0) {
            VerifyNameDialogManager.getInstance().unbind(timeVn);
        }
    }

    private VerifyNameDialogManager.OnVerifyNameCallBack timeVn = new VerifyNameDialogManager.OnVerifyNameCallBack() {
        @Override
        public void cancel() {
            if(mOnVerifyNameCallBack!= null) {
                // 取消实名
                if(mLevel == 0){
                    mOnVerifyNameCallBack.vnCancel(VerifyNameV3Manager.MODE_VISITOR_COUNTDOWN_NOW);
                }
            }
        }

        @Override
        public void sure() {
            if(mOnVerifyNameCallBack!= null) {
                // 确定实名
                if(mLevel == 0){
                    mOnVerifyNameCallBack.vnSure(VerifyNameV3Manager.MODE_VISITOR_COUNTDOWN_NOW);
                }
            }
        }
    };

}
