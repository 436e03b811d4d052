package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import prj.iyinghun.platform.sdk.iapi.ICallback;

final class ExitConfirmRunnable implements Runnable {
    private YhStatusManager manager;
    private Activity activity;
    final ICallback callback;

    ExitConfirmRunnable(YhStatusManager manager, Activity activity, ICallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity, 3)
                .setTitle("系统提示")
                .setMessage("请确认是否要退出游戏！")
                .setPositiveButton(
                        "继续游戏",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        })
                .setNegativeButton(
                        "退出游戏", new ExitClickListener(this)).show();
    }
}
