/*
 * login() runs init and then logs in through the channel until code 0. The tests then feed
 * YH_Platform.onLoginRsp JSON strings shaped like the platform's login answer. A complete answer
 * gives 7, fills UserInfo, and is followed by a /user/info/v2 request and a protobuf /fxa1/enter
 * report. Answers missing a part give 8 and store nothing.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import prj.iyinghun.platform.sdk.statistics.StatsProto;

/**
 * Login through the Mi channel and the login response the game hands back.
 */
public class LoginTest extends SdkTestBase {

    /** init, then YH_Platform.login through the Mi channel until it answers 0 */
    protected Answers login() throws Exception {
        init();
        Answers answers = new Answers();
        YH_Platform.getInstance().login(activity, answers);
        until(answers, 0);
        return answers;
    }

    @Test
    public void miLoginAnswers0WithUidAndSid() throws Exception {
        JSONObject data = login().last();
        assertFalse(data.getString("uid").isEmpty());
        assertFalse(data.getString("sid").isEmpty());
        // the login wrapper copies the channel uid into extra
        assertEquals(data.getString("uid"), data.getString("extra"));
    }

    @Test
    public void loginResponseAnswers7FillsUserInfoAndReportsEnter() throws Exception {
        login();
        Answers answers = new Answers();
        YH_Platform.getInstance().onLoginRsp(loginResponse("u1001", "tok1", "mi42"), answers);
        assertEquals(Integer.valueOf(7), answers.codes.get(0));
        assertEquals("u1001", UserInfo.getInstance().getUid());
        assertEquals("mi42", UserInfo.getInstance().getcUid());
        assertEquals("tok1", UserInfo.getInstance().getToken());
        // The /user/info/v2 request is awaited rather than just read, and its userId must be the
        // uid from the answer.
        assertEquals("u1001", server.await("/user/info/v2", 1, 5000).params.get("userId"));
        until(() -> server.last("/fxa1/enter") != null);
        // The enter report body is a StatsProto.EnterRequest message; parsing it checks the uid it
        // carries.
        assertEquals("u1001", StatsProto.EnterRequest.parseFrom(server.last("/fxa1/enter").data).getUid());
    }

    @Test
    public void loginResponseWithoutAPartAnswers8AndStoresNothing() throws Exception {
        login();
        // Logging out first lets the final check show that none of the bad answers stored a uid.
        UserInfo.getInstance().Logout();
        // Each bad answer lacks one part: a valid content with ret 1, an empty token, data outside
        // any content wrapper and without a channel uid, and a bare token.
        String[] bad = {
                new JSONObject().put("ret", 1).put("content", new JSONObject(loginResponse("u1", "t", "c")).get("content")).toString(),
                loginResponse("u2", "", "c"),
                "{\"data\":{\"userId\":\"u3\",\"accessToken\":\"t\"}}",
                "{\"accessToken\":\"t\"}"};
        for (String rsp : bad) {
            Answers answers = new Answers();
            YH_Platform.getInstance().onLoginRsp(rsp, answers);
            // rsp serves as the assertion message, naming the case that failed.
            assertEquals(rsp, Integer.valueOf(8), answers.codes.get(0));
        }
        assertEquals("", UserInfo.getInstance().getUid());
        assertTrue(server.requests("/user/info/v2").isEmpty());
    }

    @Test
    public void flatLoginResponseIsAccepted() throws Exception {
        login();
        Answers answers = new Answers();
        // The flat form is the content.data object on its own, without the ret/content wrapper.
        JSONObject flat = new JSONObject(loginResponse("u7", "t7", "c7")).getJSONObject("content").getJSONObject("data");
        YH_Platform.getInstance().onLoginRsp(flat.toString(), answers);
        assertEquals(Integer.valueOf(7), answers.codes.get(0));
        assertEquals("u7", UserInfo.getInstance().getUid());
    }

    @Test
    public void loginBeforeInitAnswers1AndNeverReachesTheChannel() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().login(activity, answers);
        // Before init, login answers 1; the extra looper turn and the size check prove that no
        // second answer comes later from the channel.
        until(() -> !answers.codes.isEmpty());
        assertEquals(Integer.valueOf(1), answers.codes.get(0));
        until(() -> true);
        assertEquals(1, answers.codes.size());
    }
}
