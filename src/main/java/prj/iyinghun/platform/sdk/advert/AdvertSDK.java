/*
 * Routes the game's advertising events through one shared instance that implements IAdvertSDK.
 * Most methods only log their own name, and signUp is the only one that does work. init stores the
 * Context that signUp later passes to ChannelManager.isGdtSdk, so init has to run first for that
 * check to see the app's context. When the check passes, signUp forwards the registration to
 * GdtLogSDK with the entity's repeat flag.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/*
 *
 * 集成各个广告平台实例
 *
 */

public class AdvertSDK implements IAdvertSDK {

    /**
     * Eagerly created singleton, so every caller reached through getInstance shares the same
     * context field.
     */
    private static final AdvertSDK advertSDK = new AdvertSDK();

    public static AdvertSDK getInstance() {
        return advertSDK;
    }

    private Context context;

    @Override
    public void init(Context context) {
        Log.d("AdvertSDK init");
        // Kept only for the channel check in signUp; no other method here reads it.
        this.context = context;
    }

    @Override
    public void setUid(AdvertEntity entity) {
        Log.d("AdvertSDK setUid");
    }

    @Override
    public void loginStart(Activity activity) {
        Log.d("AdvertSDK loginStart");
    }

    @Override
    public void loginFinish(Activity activity) {
        Log.d("AdvertSDK loginFinish");
    }

    @Override
    public void signUp(AdvertEntity entity) {
        Log.d("AdvertSDK signUp");

        ChannelManager channelManager = ChannelManager.getInstance();

        // Nothing is reported unless the channel configuration for this context selects this SDK.
        if (channelManager.isGdtSdk(context)) {
            // A null entity is reported as a first, non-repeated registration instead of failing
            // on entity.register.
            if (null == entity) {
                GdtLogSDK.getInstance().signUp(false);
            } else {
                GdtLogSDK.getInstance().signUp(entity.register.isRepeat);
            }
        }
    }

    @Override
    public void buyStart(Activity activity) {
        Log.d("AdvertSDK buyStart");
    }

    @Override
    public void buy(AdvertEntity entity) {
        Log.d("AdvertSDK buy");
    }

    @Override
    public void buyFinish(Activity activity) {
        Log.d("AdvertSDK buyFinish");
    }

    @Override
    public void exitGame(Activity activity) {
        Log.d("AdvertSDK exitgame");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d("AdvertSDK onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("AdvertSDK onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("AdvertSDK onResume");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("AdvertSDK onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("AdvertSDK onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("AdvertSDK onDestroy");
    }

}
