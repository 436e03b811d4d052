/*
 * Runs the version 3 real-name flow and turns its results into the listener's two outcomes.
 * verifyStart loads data into VerifyNameV3Manager, decides whether the user is a visitor,
 * registers a result callback, and then starts verification with the mode given to the
 * constructor. The manager's close and finish both become finish() on the listener; exitGame
 * becomes exitGame().
 */
package prj.iyinghun.platform.sdk.realname;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;

public class VerifyNameV3Helper {
    /**
     * Mode forwarded unchanged to startVerifyName. The no-argument constructor leaves it null.
     */
    private String is_verify_v3;
    private VerifyNameHelper.OnVerifyNameHelperListener onVerifyNameHelperListener;

    public VerifyNameV3Helper(){}

    public VerifyNameV3Helper(String is_verify_v3){
        this.is_verify_v3 = is_verify_v3;
    }

    private void showLog(String msg) {
        Log.d("[VerifyNameV3Helper] " + msg );
    }

    public void setOnVerifyNameHelperListener(VerifyNameHelper.OnVerifyNameHelperListener onVerifyNameHelperListener) {
        this.onVerifyNameHelperListener = onVerifyNameHelperListener;
    }

    public void verifyStart() {
        showLog("verifyStart");
        if(onVerifyNameHelperListener == null) {
            showLog("verify fail , callback is null");
            return;
        }

        // Missing user info still ends the flow through finish(), so the caller is not left
        // waiting.
        if (UserInfo.getInstance() == null) {
            showLog("verify fail , info data is null");
            vnFinish();
            return;
        }

        VerifyNameV3Manager.getInstance().setData();

        boolean isVisitor = false;
        // Only an is_visitor value of exactly "1" marks a visitor. Missing v3 info or any other
        // value counts as not a visitor.
        if(UserInfo.getInstance().getInfoVerify_v3() != null && "1".equals(UserInfo.getInstance().getInfoVerify_v3().getIs_visitor())) {
            isVisitor = true;
        }

        showLog("start verify name, the visitor is "+isVisitor);
        // Registered before startVerifyName is called, so it is already in place for any result
        // that call reports.
        VerifyNameV3Manager.getInstance().setOnVerifiNameCallBack(new VerifyNameV3Manager.OnVerifiNameCallBack() {
            @Override
            public void close(String msg) {
                showLog("verify name result close " + msg);
                vnFinish();
            }

            @Override
            public void finish(String msg) {
                showLog("verify name result finish " + msg);
                vnFinish();
            }

            @Override
            public void exitGame(String msg) {
                showLog("verify name result exitGame " + msg);
                vnExitGame();
            }
        });

        // 开始启动认证
        VerifyNameV3Manager.getInstance().startVerifyName(is_verify_v3, isVisitor);
    }

    /**
     * 认证完成
     */
    private void vnFinish() {
        // Checked again because the setter can replace the listener with null after verifyStart
        // has passed its own check.
        if (onVerifyNameHelperListener != null) {
            onVerifyNameHelperListener.finish();
        }
    }

    /**
     * 退出游戏
     */
    private void vnExitGame() {
        if (onVerifyNameHelperListener != null) {
            onVerifyNameHelperListener.exitGame();
        }
    }
}
