/*
 * Singleton that decides which real-name prompt to show, a hint dialog or a verification window,
 * and keeps the level of each in showHintState and showVnState. show() checks the entity and
 * passes it to updateVerifyNameView, which picks the hint path or the verification path by
 * comparing hintType with verifyNameType. The update methods then compare the new level with the
 * current ones to show directly, overlay, escalate or ignore. The show methods build or reuse the
 * dialog objects held in fields. Their click listeners reset the level through finishHint or
 * finishVn, then notify every bound observer with sure() or cancel().
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.AppStatusManager;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.view.FloatWindowSmallView;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.ui.RealNameView;

public class VerifyNameDialogManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes sure other threads
     * see a fully built instance.
     */
    private static volatile VerifyNameDialogManager verifyNameDialogManager;

    private OnVerifyNameCallBack mOnVerifyNameCallBack;

    private volatile int showState = 0;
    private HashMap<String, Object> mParams;

    private int mMode;
    private Context mContext;

    public static VerifyNameDialogManager getInstance() {
        if (verifyNameDialogManager == null) {
            synchronized (VerifyNameDialogManager.class) {
                if (verifyNameDialogManager == null) {
                    verifyNameDialogManager = new VerifyNameDialogManager();
                }
            }
        }
        return verifyNameDialogManager;
    }

    /**
     * Built lazily in the non-channel branch of showVerifiName and set back to null by
     * closeVerifiName, so the next prompt after a close builds a new view.
     */
    private RealNameView realNamePopupWindow;

    /**
     * Reused while a hint is up; closeHint sets it to null, so the next hint builds a new dialog.
     */
    private HintDialog bnHintDialog;

    private void showLog(String msg) {
        Log.d("[VerifyNameDialogManager] " + msg);
    }

    /**
     * 观察者模式
     */
    private List<OnVerifyNameCallBack> observers = new ArrayList<>();

    /**
     * No duplicate check, so an observer bound twice gets each callback twice; callbacks run in
     * bind order.
     */
    public void bind(OnVerifyNameCallBack observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    /**
     * List.remove drops only the first matching entry, so a twice-bound observer needs two unbind
     * calls.
     */
    public void unbind(OnVerifyNameCallBack observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Zero means the prompt of that kind is not showing; a nonzero value is the level currently on
     * screen.
     */
    private volatile int showVnState = 0;  // 实名认证弹框 级别
    private volatile int showHintState = 0; // 提示弹框 级别

    private synchronized void updateVerifyNameView(VerifyNameHintEntity verifyNameData) {
        // The hint wins only when its level is strictly higher, e.g. hintType 2 with
        // verifyNameType 2 goes to the verification path, and hintType 0 with verifyNameType 1
        // does too.
        if (verifyNameData.hintType > verifyNameData.verifyNameType) {

            // 展示提示弹框
            showLog("即将展示提示弹框");
            updateHintDialog(verifyNameData);
        } else {

            // 展示实名认证弹框
            showLog("即将展示实名认证弹框");
            updateVerifyNameDialog(verifyNameData);
        }
    }

    /**
     * Example: with a hint at level 1 on screen, a hint of level 2 refills the same dialog
     * (update=true) and a hint of level 1 is ignored; with a verification window at level 1, a
     * hint of level 2 becomes a level-2 verification request.
     */
    private synchronized void updateHintDialog(VerifyNameHintEntity verifyNameData) {
        if (showVnState == 0 && showHintState == 0) {

            // 直接展示提示弹框
            showHintState = verifyNameData.hintType;
            showHintDialog(false, verifyNameData);
            showLog("直接展示提示弹框 " + showHintState);
        } else if (showHintState > 0) {
            if (verifyNameData.hintType > showHintState) {

                // 覆盖提示弹框
                showHintState = verifyNameData.hintType;
                showHintDialog(true, verifyNameData);
                showLog("覆盖提示弹框 " + showHintState);
            } else {
                showLog("不覆盖提示弹框 ");
            }
        } else if (showVnState > 0) {
            if (verifyNameData.hintType > showVnState) {

                // 提高实名认证
                verifyNameData.verifyNameType = verifyNameData.hintType;
                verifyNameData.hintType = 0;
                showHintState = 0;
                showVnState = verifyNameData.verifyNameType;
                showVerifiName(true, verifyNameData);
                showLog("提高实名认证弹框等级 " + showHintState + " , " + showVnState);
            } else {
                showLog("不覆盖实名认证弹框");
            }
        }
    }

    /**
     * A verification request replaces a hint when its level is equal or higher (>=), but replaces
     * another verification window only when strictly higher; e.g. a level-2 request closes a
     * level-2 hint but is ignored over a level-2 verification window.
     */
    private synchronized void updateVerifyNameDialog(VerifyNameHintEntity verifyNameData) {

        if (showVnState == 0 && showHintState == 0) {

            // 直接展示实名认证弹框
            showVnState = verifyNameData.verifyNameType;
            showVerifiName(false, verifyNameData);
            showLog("直接展示实名认证弹框 , " + showVnState);
        } else if (showHintState > 0) {
            if (verifyNameData.verifyNameType >= showHintState) {
                // The hint is dismissed and its level cleared before the verification window
                // opens, so only one of the two levels stays nonzero.
                finishHint();
                // 关闭提示 弹框 并 展示实名认证弹框
                showVnState = verifyNameData.verifyNameType;
                showVerifiName(false, verifyNameData);
                showLog("关闭提示弹框并展示实名认证弹框   " + showHintState + "    " + showVnState);
            } else {
                showLog("不覆盖提示弹框 ");
            }
        } else if (showVnState > 0) {
            if (verifyNameData.verifyNameType > showVnState) {
                showVnState = verifyNameData.verifyNameType;
                showVerifiName(true, verifyNameData);
                showLog("覆盖实名认证弹框   " + showVnState);
            } else {
                showLog("不覆盖实名认证弹框 ");
            }
        }

    }

    /**
     * With update=true the existing dialog only gets new texts and showDialog is not called; with
     * update=false the dialog is created if needed, filled with defaults for empty fields, and
     * shown.
     */
    private synchronized void showHintDialog(boolean update, VerifyNameHintEntity verifyNameData) {
        if (update) {
            String defaultLeft = "取消";
            String defaultRight = "";

            if (bnHintDialog == null) {
                bnHintDialog = new HintDialog(verifyNameData.context);
                defaultLeft = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
            }

            CharSequence hint = "";
            if (!TextUtils.isEmpty(verifyNameData.contentHint)) {
                hint = verifyNameData.contentHint;
            }

            String cancelHint = defaultLeft;
            if (!TextUtils.isEmpty(verifyNameData.cancelHint)) {
                cancelHint = verifyNameData.cancelHint;
            }

            String sureHint = defaultRight;
            if (!TextUtils.isEmpty(verifyNameData.sureHint)) {
                sureHint = verifyNameData.sureHint;
            }

            // On the update path an empty contentHint leaves the old text and buttons as they were
            // and is only logged.
            if (!TextUtils.isEmpty(hint)) {
                bnHintDialog.setData("", hint);
                if (!TextUtils.isEmpty(sureHint)) {
                    bnHintDialog.setOnClick(cancelHint, sureHint);
                } else {
                    bnHintDialog.setOnClick(cancelHint, "");
                }
            } else {
                showLog("cover hint dialog show error, contentHint is null");
            }
        } else {
            if (bnHintDialog == null) {
                bnHintDialog = new HintDialog(verifyNameData.context);
            }

            CharSequence defaultHint = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
            String defaultLeft = "";
            String defaultRight = "";

            CharSequence hint = defaultHint;
            if (!TextUtils.isEmpty(verifyNameData.contentHint)) {
                hint = verifyNameData.contentHint;
            }

            String cancelHint = defaultLeft;
            if (!TextUtils.isEmpty(verifyNameData.cancelHint)) {
                cancelHint = verifyNameData.cancelHint;
            }

            String sureHint = defaultRight;
            if (!TextUtils.isEmpty(verifyNameData.sureHint)) {
                sureHint = verifyNameData.sureHint;
            }

            bnHintDialog.setData("", hint);
            bnHintDialog.setOnClick(cancelHint, sureHint);
            bnHintDialog.showDialog();
        }

        // The listener is replaced on every call, so the buttons act on the latest entity passed
        // in.
        bnHintDialog.setOnClickListener(new HintDialog.OnClickListener() {

            @Override
            public void clickRight() {
                // The right button turns the hint into a verification prompt at the same level;
                // showVnState is set first so show() calls made later compare against it, and the
                // window opens fresh (update=false) after the hint is closed.
                showVnState = verifyNameData.hintType;
                verifyNameData.verifyNameType = verifyNameData.hintType;
                verifyNameData.hintType = 0;
                finishHint();
                showVerifiName(false, verifyNameData);
            }

            @Override
            public void clickLeft() {
                // The left button closes the hint and reports cancel to every observer; the
                // verification level is not touched.
                finishHint();
                cancelVnCallBack();
            }
        });
    }

    /**
     * Used only in the channel branch of showVerifiName; both fields are set to null when the user
     * closes the prompt or passes verification, so the next prompt rebuilds them.
     */
    FloatWindowSmallView floatWindowSmallView;
    HintDialog channelDialog;

    /**
     * The channel setting decides the UI: only the exact string "false" selects the channel dialog
     * with a floating view, and any other value, null included, selects RealNameView.
     */
    private void showVerifiName(boolean update, VerifyNameHintEntity verifyNameData) {

        ChannelManager channelManager = ChannelManager.getInstance();
        String isOpenRealName = channelManager.getChannelXml(YH_Common.getInstance().getLoginActivity(), "IS_SHOW_FX_REAL_NAME");

        if ("false".equals(isOpenRealName)) {
            if (channelDialog == null) {
                channelDialog = new HintDialog(YH_Common.getInstance().getLoginActivity());
                channelDialog.initUpdateView();
            }
            if (floatWindowSmallView == null) {
                floatWindowSmallView = new FloatWindowSmallView(YH_Common.getInstance().getLoginActivity(), channelDialog);
            }
            String nextTime = "下次再说";
            CharSequence text = VerifyNameV3JointHelper.getUnforceHint();
            // Levels above 1 count as forced and get the quit-game label with the visitor hint;
            // level 1 gets the unforced hint and the later-option label.
            if (verifyNameData.verifyNameType > 1) {
                nextTime = "退出游戏";
                text = VerifyNameV3JointHelper.getVisitorStartHint(-1.0);
            }
            // The first label goes on the left button, so clickLeft starts verification and
            // clickRight dismisses.
            channelDialog.setOnClick("实名认证", nextTime);
            channelDialog.setData("", text);
            channelDialog.setOnClickListener(new HintDialog.OnClickListener() {
                @Override
                public void clickRight() {
                    // 取消
                    floatWindowSmallView.hide();
                    channelDialog = null;
                    floatWindowSmallView = null;
                    finishVn();
                    cancelVnCallBack();
                }

                @Override
                public void clickLeft() {
                    // RN_SUCCESS and RN_ALREADY both count as passed: real-name info is refreshed,
                    // the floating view is hidden, the level is reset and observers get sure().
                    // Any other code leaves the prompt open and only shows a toast.
                    YH_Common.getInstance().showRealName(YH_Common.getInstance().getLoginActivity(), new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                            if (code == Constants.RealName.RN_SUCCESS || code == Constants.RealName.RN_ALREADY) {//成功
                                MyCommon.showText(YH_Common.getInstance().getLoginActivity(), "实名认证成功");
                                AppStatusManager.getInstance().requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), true, null);
                                floatWindowSmallView.hide();
                                channelDialog = null;
                                floatWindowSmallView = null;
                                finishVn();
                                finishVnCallBack();
                            } else {
                                String msg = data.optString("msg");
                                // The separator is added only when the server returned a message,
                                // so an empty msg leaves the plain failure text.
                                if (!TextUtils.isEmpty(msg)) {
                                    msg = ", " + msg;
                                }
                                MyCommon.showText(YH_Common.getInstance().getLoginActivity(), "实名认证失败" + msg);
                            }
                        }
                    });
                }
            });

            // On update the floating view already on screen keeps showing with the new texts; only
            // a fresh call shows it.
            if (!update) {
                floatWindowSmallView.show();
            }

        } else {
            // A fresh call, or an update when no window exists yet, goes here; if the window is
            // already showing, nothing in it is changed.
            if (!update || realNamePopupWindow == null) {
                if (realNamePopupWindow == null) {
                    // The constructor callback is empty; the result comes through the
                    // ResultListener set below.
                    realNamePopupWindow = new RealNameView(YH_Common.getInstance().getLoginActivity(), new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                        }
                    });
                }
                if (!realNamePopupWindow.isShowing()) {
                    String leftText = "下次再说";
                    if (verifyNameData.verifyNameType > 1) {
                        leftText = "退出游戏";
                    }

                    CharSequence hint = "";
                    if (!TextUtils.isEmpty(verifyNameData.contentHint)) {
                        hint = verifyNameData.contentHint;
                    }

                    String cancelHint = leftText;
                    if (!TextUtils.isEmpty(verifyNameData.cancelVn)) {
                        cancelHint = verifyNameData.cancelVn;
                    }

                    realNamePopupWindow.setCloseText(cancelHint);
                    if (!TextUtils.isEmpty(hint)) {
                        realNamePopupWindow.setPromptText(hint);
                    }
                    realNamePopupWindow.setResultListener(new RealNameView.ResultListener() {
                        @Override
                        public void onResult(int status) {
                            // The level is reset before observers run, so an observer that calls
                            // show() again starts from showVnState 0; status 1 means passed and
                            // any other status is reported as cancel.
                            finishVn();
                            if (status == 1) { //实名通过

                                finishVnCallBack();

                            } else {//未通过
                                cancelVnCallBack();
                            }
                        }
                    });
                    // The window is shown only when the entity carries an Activity context;
                    // otherwise the listener is set, the window stays hidden and showVnState keeps
                    // the level set by the caller.
                    if (verifyNameData.context instanceof Activity) {
                        realNamePopupWindow.show();
                    }
                    return;
                }
            } else {
                // The update path for a window that exists: the close label and prompt are
                // refreshed, and an empty contentHint is passed on as an empty prompt instead of
                // being skipped.
                String leftText = "";
                if (verifyNameData.verifyNameType > 1) {
                    leftText = "退出游戏";
                } else {
                    leftText = "下次再说";
                }

                CharSequence hint = "";
                if (!TextUtils.isEmpty(verifyNameData.contentHint)) {
                    hint = verifyNameData.contentHint;
                }

                String cancelHint = leftText;
                if (!TextUtils.isEmpty(verifyNameData.cancelVn)) {
                    cancelHint = verifyNameData.cancelVn;
                }

                realNamePopupWindow.setCloseText(cancelHint);
                realNamePopupWindow.setPromptText(hint);
            }
        }
    }

    /**
     * Public entry point: it rejects a null entity or one with both levels at 0, and otherwise
     * defers every decision to the synchronized update methods.
     */
    public void show(VerifyNameHintEntity verifyNameData) {
        if (verifyNameData == null) {
            showLog("show dialog error, data is null");
            return;
        }

        if (verifyNameData.hintType == 0 && verifyNameData.verifyNameType == 0) {
            showLog("show error , the htype and vntype is null");
            MyCommon.showText(YH_Common.getInstance().getCurrentActivity(), "实名认证提示框错误");
            return;
        }

        // The update paths keep at most one of the two levels nonzero; this guard refuses to go on
        // if both are set.
        if (showVnState != 0 && showHintState != 0) {
            MyCommon.showText(YH_Common.getInstance().getCurrentActivity(), "实名认证提示框错误");
            return;
        }


        updateVerifyNameView(verifyNameData);
    }

    /**
     * The dialog is closed before the level is cleared.
     */
    private void finishHint() {
        closeHint();
        showHintState = 0;
    }

    /**
     * Only the RealNameView window is closed here; the channel dialog branch hides its floating
     * view itself before calling this.
     */
    void finishVn() {
        closeVerifiName();
        showVnState = 0;
    }

    /**
     * It loops over a copy, so an observer may bind or unbind inside cancel() without a
     * ConcurrentModificationException; null entries are skipped.
     */
    void cancelVnCallBack() {
        if (observers != null && observers.size() > 0) {
            showLog("观察这数量 " + observers.size());
            List<OnVerifyNameCallBack> temp = new ArrayList<>(observers);
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i) != null) {
                    temp.get(i).cancel();
                }
            }
        }
    }

    /**
     * Same copy-then-loop as cancelVnCallBack, calling sure() to report a passed verification.
     */
    void finishVnCallBack() {
        if (observers != null && observers.size() > 0) {
            showLog("观察着 回调函数 数量 " + observers.size());
            List<OnVerifyNameCallBack> temp = new ArrayList<>(observers);
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i) != null) {
                    temp.get(i).sure();
                }
            }
        }
    }

    /**
     * 关闭提示弹框
     */
    private void closeHint() {
        // dismiss is called on the field directly, so it must be non-null; each caller reaches
        // here only after showHintDialog has created the dialog for a nonzero hint level.
        bnHintDialog.dismiss();
        if (bnHintDialog != null) {
            bnHintDialog = null;
        }
    }

    /**
     * 关闭实名认证弹框
     */
    private void closeVerifiName() {
        // The view is released only when it is showing and has a dialog; otherwise the same
        // instance is kept and reused by the next showVerifiName.
        if (realNamePopupWindow != null && realNamePopupWindow.isShowing()) {
            if (realNamePopupWindow.getDialog() != null) {
                realNamePopupWindow.getDialog().dismiss();
                realNamePopupWindow = null;
            }
        }
    }

    /**
     * Observer contract: sure() after a passed verification, cancel() after the user declines or
     * closes a prompt.
     */
    public interface OnVerifyNameCallBack {
        void sure();
        void cancel();
    }
}
