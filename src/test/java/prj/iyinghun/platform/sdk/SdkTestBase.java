package prj.iyinghun.platform.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.unity.sdk.BnUnityActivity;
import stub.server.PlatformServer;

/**
 * The program as a game joins it: the application from the manifest (YH_Application), the game's
 * activity, YH_Platform, and the platform server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    protected static PlatformServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test class. Tests stay apart through reset, not through separate
        // servers.
        server = PlatformServer.shared();
    }

    @Before
    public void newGame() throws Exception {
        // After the reset, requests(), last() and await() see only this test's requests.
        server.reset();
        Field initialized = YH_Common.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // YH_Common's static initialized flag outlives a test, so it is cleared to let this test's
        // init run from the start.
        initialized.set(null, false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // an installed package is signed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("0a0b0c0d")};
        // The reports must carry this fixed ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The activity is built only after permissions, signature and ANDROID_ID are in place.
        activity = Robolectric.buildActivity(BnUnityActivity.class).setup().get();
    }

    /** Records each answer the SDK gives. */
    protected static class Answers implements ICallback {
        /**
         * Answers arrive on network threads while the test thread reads, hence copy-on-write
         * lists.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        final List<JSONObject> data = new CopyOnWriteArrayList<>();

        @Override
        public void onFinished(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
        }

        JSONObject last() {
            // This throws when there is no answer yet. The last data may itself be null, as exit's
            // 27 is.
            return data.get(data.size() - 1);
        }
    }

    /**
     * Runs the main looper, its clock 50 ms on each turn, until the condition holds (network answers
     * arrive from other threads).
     */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Moving the looper clock 50 ms runs delayed main-thread tasks. The short sleep then
            // gives network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // After 15 s of wall-clock time the test fails rather than hanging.
        fail("timed out");
    }

    protected static void until(final Answers answers, final int code) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This checks contains, not the last code, so it also passes if the code arrived
                // earlier.
                return answers.codes.contains(code);
            }
        });
    }

    /** A login response in the form YH_Common.onLoginRsp parses: {"ret":0,"content":{"data":{...}}} */
    static String loginResponse(String userId, String token, String channelUid) throws Exception {
        JSONObject data = new JSONObject().put("userId", userId).put("accessToken", token)
                .put("sdkData", new JSONObject().put("channelUid", channelUid));
        return new JSONObject().put("ret", 0).put("content", new JSONObject().put("data", data)).toString();
    }

    /**
     * YH_Platform.login through the Mi channel (0), then the game hands its server's login response for
     * userId back (7); returns the login's answers once the platform's user info is handled (the ENTER
     * report).
     */
    protected Answers login(String userId) throws Exception {
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        until(login, 0);
        // The count is taken before the response, so an ENTER left from an earlier login in the
        // same test isn't mistaken for this one.
        final int entered = server.requests("/fxa1/enter").size();
        Answers rsp = new Answers();
        // The uid from the Mi login answer goes back as channelUid, the way a game server would
        // echo it.
        YH_Platform.getInstance().onLoginRsp(loginResponse(userId, "tk" + userId, login.last().getString("uid")), rsp);
        // 7 is the answer to the login response. The ENTER report follows separately.
        until(rsp, 7);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/fxa1/enter").size() > entered;
            }
        });
        return login;
    }

    /** the game's process goes to the background or comes back, as Android ranks it */
    protected void setForeground(boolean foreground) {
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(),
                Process.myPid(), new String[]{activity.getPackageName()});
        p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // setProcesses replaces the whole list, so only this process's importance is seen.
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    /** YH_Platform.init as a game calls it; answers 64 through the platform server stand-in. */
    protected void init() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, false, "", answers);
        // init's success answer is 64.
        until(answers, 64);
    }
}
