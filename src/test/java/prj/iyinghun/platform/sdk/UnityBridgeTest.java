/*
 * Drives the Unity-facing SDK object by reflection with all-string arguments, and reads the SDK's
 * JSON answers back from the messages UnityPlayer records. The test grants the storage permission
 * and sets the current activity before init. It expects init to answer retCode 64 once the server
 * has seen /app/init/v3, then login to answer retCode 0 with a non-empty uid and sid.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import prj.iyinghun.unity.sdk.BnUnitySDK;

public class UnityBridgeTest extends SdkTestBase {

    /** Calls a BnUnitySDK method by name with string arguments, as Unity's C# does. */
    private static void unity(String name, String... args) throws Exception {
        // The first public method matching both the name and the argument count is called, so
        // overloads with equal counts are not told apart.
        for (Method m : BnUnitySDK.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(name) && types.length == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Only int and boolean parameters are converted: "1" for an int becomes 1 and
                    // "false" for a boolean becomes false. Any other type gets the string
                    // unchanged.
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == boolean.class ? (Object) Boolean.valueOf(args[i]) : args[i];
                }
                m.invoke(BnUnitySDK.getInstance(), values);
                return;
            }
        }
        fail("no method " + name);
    }

    /** Waits for the message the SDK sends to Unity's game object under this method name. */
    private static JSONObject message(final String method) throws Exception {
        // A one-element array lets the lambda hand the match out. The loop keeps scanning, so the
        // latest matching message wins.
        final String[][] found = new String[1][];
        until(() -> {
            for (String[] m : UnityPlayer.getMessages()) {
                if (m[0].equals("SDKCallback") && m[1].equals(method)) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        // Each record is {gameObject, method, message}, and the third entry holds the JSON answer.
        return new JSONObject(found[0][2]);
    }

    @Test
    public void initAndLoginAnswersReachUnityWithRetCode() throws Exception {
        // the bridge asks for every runtime permission the manifest lists; the user has allowed them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        UnityPlayer.currentActivity = activity;

        unity("init", "1", "false", "1.0.0", "SDKCallback");
        assertEquals(64, message("initCallBack").getInt("retCode"));
        assertNotNull(server.last("/app/init/v3"));

        unity("login");
        JSONObject login = message("loginCallBack");
        assertEquals(0, login.getInt("retCode"));
        assertFalse(login.getString("uid").isEmpty());
        assertFalse(login.getString("sid").isEmpty());
    }
}
