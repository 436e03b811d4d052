/*
 * Activity base class that forwards each lifecycle, permission-result, activity-result, new-intent
 * and focus callback to the YH_Platform singleton, passing itself along. Every override calls the
 * framework implementation first and then the platform.
 */
package prj.iyinghun.unity.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import prj.iyinghun.platform.sdk.YH_Platform;

public class BnUnityActivity extends Activity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs inside a subclass's super.onCreate call, so the platform is notified before any
        // setContentView the subclass makes afterwards.
        YH_Platform.getInstance().onCreate(this);
    }

    /**
     * Activity has this callback only from API 23; the annotation marks the override for that
     * level for lint.
     */
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YH_Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    protected void onStart() {
        super.onStart();
        YH_Platform.getInstance().onStart(this);
    }

    protected void onResume() {
        super.onResume();
        YH_Platform.getInstance().onResume(this);
    }

    protected void onPause() {
        super.onPause();
        YH_Platform.getInstance().onPause(this);
    }

    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        YH_Platform.getInstance().onDestroy(this);
    }

    protected void onRestart() {
        super.onRestart();
        YH_Platform.getInstance().onRestart(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result reaches the platform with requestCode, resultCode and intent
        // unchanged, whatever started the activity.
        YH_Platform.getInstance().onActivityResult(this, requestCode, resultCode, intent);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YH_Platform.getInstance().onNewIntent(this, intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}
