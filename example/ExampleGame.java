import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import prj.iyinghun.unity.sdk.BnUnityActivity;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.PlatformServer;

/**
 * The host's part of a Unity game, under Robolectric: Android starts YH_Application and the game's
 * activity, the platform server stand-in runs on 127.0.0.1, and each line of the calls file is a
 * BnUnitySDK call by name, as Unity's C# makes it. Answers arrive through UnityPlayer.UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        PlatformServer server = PlatformServer.shared().setPrint(true);
        Application app = RuntimeEnvironment.getApplication();
        // the device: an installed, signed package and an Android id
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("0a0b0c0d")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The activity is built and set up before it is published as UnityPlayer.currentActivity,
        // so the first call from the calls file already finds a live activity.
        Activity activity = Robolectric.buildActivity(BnUnityActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        // The path comes from the example.calls system property. A relative path is resolved
        // against the working directory.
        String file = System.getProperty("example.calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            // The line is trimmed first, so indented blank lines and indented # lines are skipped
            // too.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line is a method name, optionally followed by a space and a JSON array of
            // arguments. For example, 'init ["a", 1]' passes a string and an int, and a bare name
            // passes none.
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            System.out.println(">> " + name + " " + args);
            call(name, args);
            // Each call settles before the next line is read, so calls run in file order and each
            // one sees the effects of the one before.
            settle(server, activity);
        }
        server.stop();
    }

    /** Calls the BnUnitySDK method of that name and argument count, as Unity does by reflection. */
    private static void call(String name, JSONArray args) throws Exception {
        // Overloads are told apart only by argument count. If several match, the first one
        // getMethods returns is used, and that order is not specified.
        for (Method m : BnUnitySDK.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != args.length()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Only int and boolean parameters are converted. Every other parameter is read as
                // a string.
                values[i] = types[i] == int.class ? args.getInt(i)
                        : types[i] == boolean.class ? args.getBoolean(i) : args.getString(i);
            }
            m.invoke(BnUnitySDK.getInstance(), values);
            return;
        }
        // An unmatched name or count is only printed, so the run goes on with the next line.
        System.out.println("no such call: " + name);
    }

    /**
     * Runs the main looper until the SDK has been quiet for a second: no new request at the server,
     * no new message to Unity, no permission request answered. A permission request is answered as
     * a user who allows it.
     */
    private static void settle(PlatformServer server, Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = shadow.getLastRequestedPermission();
        // seen starts at -1, so the first count always registers as a change and restarts the
        // quiet period.
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            // Each pass advances the looper clock by 50 ms and runs the work due in that span. The
            // wall-clock sleep below gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Requests are compared by identity, so each permission request is answered exactly
            // once.
            if (request != null && request != answered) {
                answered = request;
                // The grant is recorded before the result callback runs, so permission checks made
                // inside the callback already see it granted.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                quietSince = System.currentTimeMillis();
            }
            int now = server.requests().size() + UnityPlayer.getMessages().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }
}
