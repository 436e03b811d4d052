/*
 * Checks that both H5 version adapters, 2x and 3x, read the platform's init answer. The test
 * server's init data is given an H5 URL, an orientation and a replace_lp list of intercept/replace
 * pairs, and init runs once. Each adapter's init must then return those same values and switch
 * ChannelManager to the native buy activity.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltano.h5sdk.iapi.IVersionAdapter;
import com.jaltano.h5sdk.ui.bnSdk2x.BnVersionAdapter2x;
import com.jaltano.h5sdk.ui.bnSdk3x.BnVersionAdapter3x;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class H5AdapterTest extends SdkTestBase {

    @Test
    public void bothAdaptersAnswerThePlatformsInitData() throws Exception {
        String h5Url = server.url() + "/h5/game";
        JSONArray replaceLp = new JSONArray().put(new JSONObject()
                .put("intercept", server.url() + "/sdk.js").put("replace", server.url() + "/h5sdk.js"));
        server.setInit("h5Url", h5Url).setInit("orientation", "1").setInit("replace_lp", replaceLp);
        init();

        for (IVersionAdapter adapter : new IVersionAdapter[]{new BnVersionAdapter2x(), new BnVersionAdapter3x()}) {
            // Reset before each adapter, so the final assertion proves that this adapter's init
            // set the flag and not the previous one.
            ChannelManager.getInstance().setBuyActivity(false);
            adapter.init(activity);
            assertEquals(h5Url, adapter.getH5Url());
            assertEquals("1", adapter.getOrientation());
            assertEquals(replaceLp.toString(), adapter.getUrlArray().toString());
            // the platform's game pays through the native BuyActivity
            assertTrue(ChannelManager.getInstance().isBuyActivity());
        }
    }
}
