/*
 * Sends timer calls to one of two real-name timer managers by the version set in init: 3 goes to
 * VerifyNameV3Manager, and 2 goes to VerifyNameManager for closeTime only. stopTime and
 * restartTime pause and resume both the main and child timers of the V3 manager and do nothing for
 * other versions.
 */
package prj.iyinghun.platform.sdk.realname;

import prj.iyinghun.platform.sdk.common.Log;

public class VerifyNameManagerAdapter {

    private int version;
    private static volatile VerifyNameManagerAdapter verifyNameManagerAdapter;

    public static VerifyNameManagerAdapter getInstance() {
        if (verifyNameManagerAdapter == null) {
            synchronized (VerifyNameManagerAdapter.class) {
                if (verifyNameManagerAdapter == null) {
                    verifyNameManagerAdapter = new VerifyNameManagerAdapter();
                }
            }
        }
        return verifyNameManagerAdapter;
    }

    public void init(int version) {
        this.version = version;
    }

    /**
     * Any version other than 2 or 3, including the default 0 before init, only logs.
     */
    public void closeTime() {
        Log.d("[VerifyNameManagerAdapter] stop verify name time, the version is " + version);
        if (version == 3) {
            VerifyNameV3Manager.getInstance().closeTime();
        } else if (version == 2) {
            VerifyNameManager.getInstance().stopTime();
        }
    }

    public void stopTime() {
        if (version == 3) {
            Log.d("[VerifyNameManagerAdapter] stop time");
            VerifyNameV3Manager.getInstance().suspend();
            VerifyNameV3Manager.getInstance().suspendChild();
        }
    }


    public void restartTime() {
        if (version == 3) {
            Log.d("[VerifyNameManagerAdapter] restart time");
            VerifyNameV3Manager.getInstance().reStart();
            VerifyNameV3Manager.getInstance().reStartChild();
        }
    }

}
