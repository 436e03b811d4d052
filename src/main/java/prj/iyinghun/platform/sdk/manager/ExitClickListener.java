/*
 * Dialog button handler that reports code 27 with no data through the callback held by the
 * ExitConfirmRunnable it was created with.
 */
package prj.iyinghun.platform.sdk.manager;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    private ExitConfirmRunnable outer;

    ExitClickListener(ExitConfirmRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.callback.onFinished(27, null);
    }
}
