/*
 * Checks that the BN_Platform facade hands init and exit on: init must answer 64 after an
 * /app/init/v3 request, and exit must answer 27 with no data attached.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jaltano.sdk.platform.BN_Platform;

import org.junit.Test;

public class BnPlatformTest extends SdkTestBase {

    @Test
    public void bnPlatformHandsInitAndExitOnToYhPlatform() throws Exception {
        Answers init = new Answers();
        BN_Platform.getInstance().init(activity, BN_Platform.PORTRAIT, false, "", init);
        until(init, 64);
        assertNotNull(server.last("/app/init/v3"));

        // the channel's exit answers 27 (quit); the facade passes on QUIT_GAME with no data
        Answers exit = new Answers();
        BN_Platform.getInstance().exit(activity, exit);
        until(exit, 27);
        assertNull(exit.last());
    }
}
