/*
 * Chooses which real-name verification flow runs, based on the channel's v3 init data. verifyStart
 * reads that data from ChannelManager and passes the chosen version to VerifyNameManagerAdapter.
 * An "open" value of "1" or "2" hands the caller's listener to VerifyNameV3Helper. Every other
 * outcome ends the flow by calling finish() on the listener directly.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * 实名新版本逻辑封装
 */
public class VerifyNameNewHelper {
    private ChannelManager channelManager;
    private VerifyNameHelper.OnVerifyNameHelperListener onVerifyNameHelperListener;
    /**
     * Stays -1 unless verifyStart sees a non-empty "open" value other than "0". It is never reset,
     * so a later call on the same instance keeps 3 once it has been set.
     */
    private int version = -1;

    public VerifyNameNewHelper() {
        channelManager = ChannelManager.getInstance();
    }

    private void showLog(String msg) {
        Log.d("[VerifyNameNewHelper] " + msg);
    }

    public void setOnVerifyNameHelperListener(
            VerifyNameHelper.OnVerifyNameHelperListener onVerifyNameHelperListener) {
        this.onVerifyNameHelperListener = onVerifyNameHelperListener;
    }

    public void verifyStart() {
        if (onVerifyNameHelperListener == null) {
            return;
        }

        showLog("start verifyName");

        if(channelManager.getInitVerify_v3() == null || channelManager.getInitVerify_v3().length() == 0) {
            showLog("verifyName error, init data is null");
            // There is no return here. With empty data the version stays -1 and the final else-if
            // fails on the same empty check, so finish() is still called only once.
            onVerifyNameHelperListener.finish();
        }

        if (channelManager.getInitVerify_v3() != null && !TextUtils.isEmpty(channelManager.getInitVerify_v3("open")) && !"0".equals(channelManager.getInitVerify_v3("open"))) {
            version = 3;
        }

        VerifyNameManagerAdapter.getInstance().init(version);

        showLog("verifyName version is " + version);
        // 处理实名
        if(version == 3) {
            // An enabled value other than "1" or "2", such as "3", ends the flow through finish()
            // without starting any verification.
            if ("1".equals(channelManager.getInitVerify_v3("open")) || "2".equals(channelManager.getInitVerify_v3("open"))) {
                VerifyNameV3Helper vnh = new VerifyNameV3Helper(channelManager.getInitVerify_v3("open"));
                vnh.setOnVerifyNameHelperListener(onVerifyNameHelperListener);
                vnh.verifyStart();
            }else {
                showLog("is_verify_v3 is null, no verifyName");
                onVerifyNameHelperListener.finish();
            }
        } else if (channelManager.getInitVerify_v3() != null && channelManager.getInitVerify_v3().length() != 0) {
            // 实名关闭 ("open" 为 "0" 或空): 直接结束
            showLog("verifyName is closed");
            onVerifyNameHelperListener.finish();
        }
    }

}
