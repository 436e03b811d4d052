package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

class TestActivity$2 implements DialogInterface.OnClickListener {
    final TestActivity owner;
    private ICallback callback;
    private Activity activity;

    TestActivity$2(TestActivity owner, ICallback callback, Activity activity) {
        this.owner = owner;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
        } else if (which == 2) {
            if (owner.callback != null) {
                TestActivity.activity.runOnUiThread(new TestActivity$2$1(this));
            } else {
                Toast.makeText(activity, "当前未进行登录 , 切换账号失败", Toast.LENGTH_SHORT).show();
            }
        } else if (which == 3) {
            if (owner.callback != null) {
                UserInfo.getInstance().Logout();
                owner.callback.onFinished(6, MyCommon.jsonMsg("注销成功"));
            } else {
                Toast.makeText(activity, "当前未进行登录 , 注销账号失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
