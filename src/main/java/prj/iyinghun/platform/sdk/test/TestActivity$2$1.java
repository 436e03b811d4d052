package prj.iyinghun.platform.sdk.test;

/**
 * 切换账号: 重新显示模拟登录界面
 */
class TestActivity$2$1 implements Runnable {
    final TestActivity$2 parent;

    TestActivity$2$1(TestActivity$2 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        TestActivity.getLoginView().show(new TestActivity$2$1$1(this));
    }
}
