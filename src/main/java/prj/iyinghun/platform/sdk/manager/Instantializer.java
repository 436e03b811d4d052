/*
 * Creates the channel adapter. instantialize wraps a new Mi_YingHunSDK in ChannelAPIImp, whose
 * SingleSDKInstantializer constructor stores that SDK object in ChannelAPI's three static
 * delegates.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.mi.Mi_YingHunSDK;

public class Instantializer {

    public static ChannelAPI instantialize(){
        return new ChannelAPIImp(new Mi_YingHunSDK());
    }

    public static abstract class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI {

        protected T mChannelImp;

        /**
         * Each construction overwrites the shared static delegates, so the most recently built
         * adapter is the one every caller reaches.
         */
        public SingleSDKInstantializer(T channelAPI){
            mChannelImp = channelAPI;
            iAppStatus = mChannelImp;
            iUpdate = mChannelImp;
            iYH_Update = mChannelImp;
        }

    }

    public static class ChannelAPIImp extends SingleSDKInstantializer<Mi_YingHunSDK>{

        public ChannelAPIImp(Mi_YingHunSDK msdk){
            super(msdk);
        }

    }
}
