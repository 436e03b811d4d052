/*
 * Declares the advertising hooks a game calls: init with a Context, account and purchase events
 * carrying an AdvertEntity or Activity, and Activity lifecycle callbacks. AdvertSDK implements
 * these hooks.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;

public interface IAdvertSDK {

    void init(Context context);
    void setUid(AdvertEntity entity);
    void loginStart(Activity activity);
    void loginFinish(Activity activity);
    void signUp(AdvertEntity entity);
    void buyStart(Activity activity);
    void buy(AdvertEntity entity);
    void buyFinish(Activity activity);
    void exitGame(Activity activity);
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);

}
