/*
 * Wraps an optional OnVerifyNameHelperListener: the private finish() and exitGame() forward to it
 * and do nothing while no listener is set. The constructor stores the given open string, and
 * setOnVerifyNameHelperListener replaces any earlier listener.
 */
package prj.iyinghun.platform.sdk.realname;

public class VerifyNameHelper {

    private String open;
    private Double enter = 0.0;

    public VerifyNameHelper(String open) {
        this.open = open;
    }

    private void finish() {
        if (onVerifyNameHelperListener != null) {
            onVerifyNameHelperListener.finish();
        }
    }

    private void exitGame() {
        if (onVerifyNameHelperListener != null) {
            onVerifyNameHelperListener.exitGame();
        }
    }


    private OnVerifyNameHelperListener onVerifyNameHelperListener;

    public void setOnVerifyNameHelperListener(OnVerifyNameHelperListener onVerifyNameHelperListener) {
        this.onVerifyNameHelperListener = onVerifyNameHelperListener;
    }

    public interface OnVerifyNameHelperListener {
        void exitGame();

        void finish();
    }

}
