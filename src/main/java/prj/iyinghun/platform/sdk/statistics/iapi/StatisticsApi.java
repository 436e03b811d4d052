/*
 * Declares what a statistics back end must accept: setup through applicationInit and init, account
 * and role events, the start, body and finish of a purchase, a custom event, game exit, and a set
 * of Activity lifecycle hooks. Only some calls receive a Context, an AdvertEntity or an extData
 * map of extra fields; the rest take no arguments.
 */
package prj.iyinghun.platform.sdk.statistics.iapi;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;

/**
 * 描述: 数据统计接口
 */
public interface StatisticsApi {

    void applicationInit(Context context);

    void init(Context context);

    void activation();

    void setUid(Context context, AdvertEntity advertEntity);

    void createRole(Context context, HashMap<String, Object> extData);

    void enterServer(HashMap<String, Object> extData);

    void roleUpdate(Context context, HashMap<String, Object> extData);

    void loginStart();

    void login(Context context);

    void loginFinish();

    void logout();

    void signUp(Context context, AdvertEntity entity);

    void buyStart();

    void buy(Context context, AdvertEntity entity, HashMap<String, Object> extData);

    void buyFinish();

    void customEvent();

    void exitGame();

    void onCreate();

    void onStart();

    /**
     * onResume is the only lifecycle hook here that receives the Activity itself.
     */
    void onResume(Activity activity);

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent();

    void onWindowFocusChanged();

    void onActivityResult();
}
