package prj.iyinghun.platform.sdk.test;

/**
 * 显示模拟登录界面
 */
class TestActivity$1 implements Runnable {
    final TestActivity owner;

    TestActivity$1(TestActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TestActivity.getLoginView().show(new TestActivity$1$1(this));
    }
}
