/*
 * Shows a confirm-exit dialog when run, as posted by showExitConfirm; either constructor keeps
 * only the activity and callback. The "继续游戏" handler is empty, so that button just closes the
 * dialog, while "退出游戏" hands control to ExitClickListener built from this runnable.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import prj.iyinghun.platform.sdk.iapi.ICallback;

// Exit confirm dialog runnable
final class ExitConfirmRunnable  implements Runnable {

    private Activity activity;

    ExitConfirmRunnable(AppStatusManager manager, Activity activity, ICallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    ExitConfirmRunnable(YhStatusManager manager, Activity activity, ICallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
    final ICallback callback;

    @Override
    public void run()
    {
        // There is no setCancelable call, so the back key can close the dialog without either
        // button.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("系统提示").setMessage("请确认是否要退出游戏！").setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).setNegativeButton("退出游戏", new ExitClickListener(this)).show();
    }
}
