/*
 * Tests the logged-in session: logout, getUserInfo, exit and the heartbeat sent to /kick.
 * Heartbeats come from moving the main looper's clock forward five minutes at a time with
 * waitMinutes. server.kick makes the server refuse one uid's heartbeat, after which the login
 * callback gets 6 and the uid is cleared. The exit tests rely on the MiCommplatform exit code, and
 * one sets 10002 and puts back 10001 afterwards.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;

import prj.iyinghun.platform.sdk.manager.AppStatusManager;
import stub.server.PlatformServer;

/**
 * The logged-in session: logout, getUserInfo, exit and the heartbeat.
 */
public class SessionTest extends SdkTestBase {

    /** init, Mi login and the login response for userId; returns the login's answers */
    private Answers loggedIn(String userId) throws Exception {
        init();
        return login(userId);
    }

    private static void waitMinutes(int minutes) {
        // Moves the looper clock forward at once, running every task due in that time with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void logoutAnswers21AndEndsTheSession() throws Exception {
        loggedIn("u21");
        Answers answers = new Answers();
        YH_Platform.getInstance().logout(activity, answers);
        // Logout answers at once, with no network wait, and clears the uid.
        assertEquals(Integer.valueOf(21), answers.codes.get(0));
        assertEquals("", UserInfo.getInstance().getUid());
        Answers info = new Answers();
        YH_Platform.getInstance().getUserInfo(activity, info);
        // Once logged out, getUserInfo answers 0 straight away.
        assertEquals(Integer.valueOf(0), info.codes.get(0));
    }

    @Test
    public void getUserInfoAsksThePlatformForTheRealNameState() throws Exception {
        loggedIn("u31");
        Answers answers = new Answers();
        YH_Platform.getInstance().getUserInfo(activity, answers);
        until(answers, 1);
        assertEquals(0, answers.last().getInt("is_real_name"));
        // The count of 2 includes the request made during the login as well as this call's.
        assertEquals(2, server.requests("/user/info/v2").size());

        Answers bind = new Answers();
        AppStatusManager.getInstance().registerRealName("张三", "110101199001011234", bind);
        // registerRealName answers 36 once the name is registered; the next getUserInfo then reads
        // is_real_name 1.
        until(bind, 36);
        Answers after = new Answers();
        YH_Platform.getInstance().getUserInfo(activity, after);
        until(after, 1);
        assertEquals(1, after.last().getInt("is_real_name"));
    }

    @Test
    public void exitAnswers27AndReportsTheOnlineTime() throws Exception {
        init();
        Answers answers = new Answers();
        YH_Platform.getInstance().exit(activity, answers);
        until(answers, 27);
        // The exit answer carries no JSON.
        assertNull(answers.last());
        until(() -> server.last("/fxa1/dur") != null);
    }

    @Test
    public void exitAnswersNothingWhenMiDoesNotExit() throws Exception {
        init();
        MiCommplatform.setExitCode(10002);
        try {
            Answers answers = new Answers();
            YH_Platform.getInstance().exit(activity, answers);
            // A single idle runs all pending main-looper work; still no answer means exit is
            // dropped when the code is 10002.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, answers.codes.size());
        } finally {
            // Put back so later tests exit normally.
            MiCommplatform.setExitCode(10001);
        }
    }

    @Test
    public void heartbeatAnswered403LogsTheUserOut() throws Exception {
        Answers login = loggedIn("u6");
        server.kick("u6");
        waitMinutes(5);
        until(login, 6);
        assertEquals("u6", server.last("/kick").params.get("uid"));
        assertEquals("", UserInfo.getInstance().getUid());
        // the timer stops after the kick
        waitMinutes(5);
        // Five more minutes bring no second request to /kick within one second.
        assertNull(server.await("/kick", 2, 1000));
    }

    @Test
    public void heartbeatRepeatsWhileAcceptedAndCarriesTheRole() throws Exception {
        Answers login = loggedIn("u5");
        waitMinutes(5);
        // The first heartbeat is sent before any role is given, so it has no role_id.
        assertNull(server.await("/kick", 1, 5000).params.get("role_id"));
        HashMap<String, Object> role = new HashMap<>();
        for (String k : new String[]{"sid", "sn", "rid", "rn", "rl", "vl", "rcoin", "party", "rctime"}) {
            // rid r9 and sid s3 identify the role; every other key is "1".
            role.put(k, k.equals("rid") ? "r9" : k.equals("sid") ? "s3" : "1");
        }
        YH_Platform.getInstance().onLoginRoleInfo(activity, role);
        waitMinutes(5);
        PlatformServer.Request beat = server.await("/kick", 2, 5000);
        assertEquals("r9", beat.params.get("role_id"));
        assertEquals("s3", beat.params.get("server"));
        // A condition that holds at once still runs the looper for one 50 ms turn, so the
        // heartbeat's answer is handled before the checks.
        until(() -> true);
        assertFalse(login.codes.contains(6));
        assertEquals("u5", UserInfo.getInstance().getUid());
    }
}
