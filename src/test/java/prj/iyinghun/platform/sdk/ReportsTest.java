package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.statistics.StatsProto;
import stub.server.PlatformServer;

public class ReportsTest extends SdkTestBase {

    /** init, the Mi login and the login response, as a game does them */
    protected void login() throws Exception {
        init();
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        until(login, 0);
        Answers rsp = new Answers();
        YH_Platform.getInstance().onLoginRsp(new JSONObject().put("userId", "u100").put("accessToken", "tk100")
                .put("sdkData", new JSONObject().put("channelUid", login.last().getString("uid"))).toString(), rsp);
        until(rsp, 7);
    }

    /** the role map as BnUnitySDK builds it */
    protected static HashMap<String, Object> role(String level) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("uid", "u100");
        m.put("rid", "r7");
        m.put("rn", "Hero 七");
        m.put("rl", level);
        m.put("vl", "3");
        m.put("sid", "s2");
        m.put("sn", "Server 2");
        m.put("rcoin", "120");
        m.put("party", "Guild");
        m.put("rctime", "1700000000");
        return m;
    }

    private static PlatformServer.Request await(String path) throws Exception {
        PlatformServer.Request r = server.await(path, 1, 15000);
        assertNotNull(path, r);
        return r;
    }

    @Test
    public void roleReportsReachTheStatsServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        login();
        YH_Platform.getInstance().onUploadCreateRole(activity, role("1"));
        StatsProto.RoleRequest created = StatsProto.RoleRequest.parseFrom(await("/fxa1/role").data);
        System.out.println(created);
        assertEquals("r7", created.getRoleInfo().getRoleId());
        for (PlatformServer.Request r : server.requests()) System.out.println(r);
    }
}
