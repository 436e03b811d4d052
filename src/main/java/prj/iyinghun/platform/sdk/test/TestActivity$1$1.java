package prj.iyinghun.platform.sdk.test;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 模拟登录、注册接口  回调
 */
class TestActivity$1$1 implements ICallback {
    private TestActivity$1 outer;

    TestActivity$1$1(TestActivity$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onFinished(int i, JSONObject jsonObject) {
        if (i == 0) {
            String u = jsonObject.optString("uid", "");
            String s = jsonObject.optString("sid", "");
            outer.owner.finishLogin(s, u, 0);
        } else {
            if (i == 2) {
                outer.owner.callback.onFinished(2, jsonObject);
            } else {
                outer.owner.callback.onFinished(1, jsonObject);
            }
        }
    }
}
