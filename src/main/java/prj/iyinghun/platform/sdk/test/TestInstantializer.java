/*
 * Wraps a single ChannelAPI implementation so it also serves as the app-status and update
 * handlers; create builds that wrapper around a new TestActivity.
 */
package prj.iyinghun.platform.sdk.test;

import prj.iyinghun.platform.sdk.manager.ChannelAPI;

/**
 * 一些抽象类配置
 */
public class TestInstantializer {

    public static abstract class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI {
        private T sdk;

        @SuppressWarnings("unchecked")
        public SingleSDKInstantializer(T sdk) {
            // All three inherited handler fields point at the wrapped SDK.
            this.sdk = sdk;

            // 资源更新适配
            iAppStatus = this.sdk;
            iUpdate = this.sdk;
            iYH_Update = this.sdk;
        }

    }

    // 实例化 渠道SDK继承类复写
    // 当只需要接一个渠道的SDK。
    public static class ChannelAPIImp extends SingleSDKInstantializer<TestActivity> {
        public ChannelAPIImp(TestActivity impSDK) {
            super(impSDK);
        }
    }

    // 创建 渠道
    public static ChannelAPI create() {
        return new ChannelAPIImp(new TestActivity());
    }
}
