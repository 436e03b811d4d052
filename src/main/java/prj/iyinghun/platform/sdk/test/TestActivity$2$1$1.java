package prj.iyinghun.platform.sdk.test;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 模拟登录、注册 回调
 */
class TestActivity$2$1$1 implements ICallback {
    private TestActivity$2$1 outer;

    TestActivity$2$1$1(TestActivity$2$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onFinished(int i, JSONObject jsonObject) {
        if (i == 0) {
            UserInfo.getInstance().Logout();
            String u = jsonObject.optString("uid", "");
            String s = jsonObject.optString("sid", "");
            outer.parent.owner.finishLogin(s, u, 5);
        }
    }
}
