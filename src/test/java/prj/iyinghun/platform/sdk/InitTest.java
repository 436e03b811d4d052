/*
 * Checks two init outcomes. With every permission granted, init succeeds against the test server
 * and ChannelManager reports the mi platform. With the second permission denied, the plain init
 * call answers 65 as its first code.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class InitTest extends SdkTestBase {

    @Test
    public void initReachesThePlatformAndAnswers64() throws Exception {
        init();
        // YH_Application loaded the Mi channel through Instantializer
        assertEquals("mi", ChannelManager.getInstance().getPlatform());
        assertNotNull(server.last("/app/init/v3"));
    }

    @Test
    public void initWithoutARequiredPermissionAnswers65() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS[1]);
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, false, "", answers);
        // No until is needed here: the code is already collected when init returns.
        assertEquals(Integer.valueOf(65), answers.codes.get(0));
    }
}
