/*
 * Robolectric tests of the play-time and real-name limits applied after login. Each test sets the
 * stub server's init and verify_v3 answers, logs in a fresh uid, moves the main looper on by whole
 * minutes, and reads the visible texts of the dialog on top. screen and press walk that dialog's
 * view tree depth first, and played writes a day's record into the per-user file before login so a
 * test can start from earlier play.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;

import prj.iyinghun.platform.sdk.data.FileUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.realname.VerifyNameV3Manager;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;
import prj.iyinghun.unity.sdk.BnUnityActivity;

/**
 * The anti-addiction prompts after login: init's is_verify_v3 open, /user/info/v2's verify_v3
 * settings (server.setVerifyV3). Each test logs in a user of its own (the SDK keeps per-user day
 * counts in files).
 */
public class AntiAddictionTest extends SdkTestBase {

    /** the dialog on screen, or null */
    private static Dialog showing() {
        // getLatestDialog still returns the last dialog after it closes, hence the isShowing
        // check.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** the visible texts of the dialog on screen, joined by '|' ("" when none) */
    private static String screen() {
        Dialog d = showing();
        // A dialog showing the texts A and B gives "A|B|": every text, the last included, ends
        // with '|'.
        return d == null ? "" : texts(d.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        // isShown is false when the view or any ancestor is hidden, so texts of hidden views are
        // left out.
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('|');
        }
        // The instanceof test sits in the loop condition, so a leaf view runs the loop zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }

    /** presses the visible button of the dialog on screen that reads label */
    private static void press(String label) {
        // Matching "|label|", or label at the very start, takes the label only as a whole text and
        // not inside a longer one; on failure the message shows the screen.
        assertTrue(screen(), screen().contains("|" + label + "|") || screen().startsWith(label + "|"));
        press(showing().getWindow().getDecorView(), label);
    }

    private static boolean press(View v, String label) {
        if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) {
            // performClick is true only when a click listener ran, so a matching text without a
            // listener does not end the search.
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (press(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private void loginAs(String uid) throws Exception {
        init();
        login(uid);
    }

    private static void minutes(long n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    /** "H:M" minutes away from now (the code reads the wall clock) */
    private static String clock(int minutes) {
        // At 9:05, clock(-60) gives "8:5" since fields are not zero-padded, and at 23:30 clock(60)
        // gives "0:30", wrapping past midnight.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    /** nothing for 14 minutes, then at the 15th the time-out prompt, whose 退出游戏 ends the game */
    private void assertStoppedAtMinute15() {
        // Moving 14 minutes first and then 1 proves the prompt appears exactly at the 15th minute,
        // not before.
        minutes(14);
        assertNull(showing());
        minutes(1);
        assertTrue(screen(), screen().contains("超时"));
        press("退出游戏");
        assertTrue(activity.isFinishing());
    }

    /** stores a play-time record for uid in the SDK's per-user file ("verifyname" or "childplay"), daysAgo days back */
    private static void played(String kind, String uid, int daysAgo, int totalMinute) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls the month and year back as needed, so daysAgo 1 on the first of a month
        // gives the last day of the month before.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        VerifyNameTimeEntity record = new VerifyNameTimeEntity();
        record.year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        record.month = c.get(Calendar.MONTH) + 1;
        record.day = c.get(Calendar.DAY_OF_MONTH);
        record.totalMinute = totalMinute;
        VerifyNameV3Manager.getInstance().saveTimeToNative(FileUtil.getExternalStoragePath("jaltano") + "/iyinghun/" + kind
                + "/v3/" + ChannelManager.getInstance().getAppID(), uid, record);
    }

    @Test
    public void withRealNameOffTheLoginGoesOnThroughTheFinishedFlow() throws Exception {
        loginAs("u200");
        assertNull(showing());
        boolean finished = false;
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("YH_SDK")) {
            // OR over every line: any one line with this text is enough.
            finished |= line.msg.equals("实名认证流程结束");
        }
        assertTrue(finished);
    }

    @Test
    public void aNonVisitorWithoutRealNameMustVerifyOrLeave() throws Exception {
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "0");
        loginAs("u201");
        assertNotNull(RealNameTest.view(showing(), "iyh_real_etx_name"));
        press("退出游戏");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVisitorCountdownStopsAVisitorAtTheLimit() throws Exception {
        // A limit of 0.25 hours is 15 minutes, which is what assertStoppedAtMinute15 expects.
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "1").setVerifyV3("not_verify_limit_witch", "1")
                .setVerifyV3("not_verify_limit_hour", "0.25");
        loginAs("u202");
        assertNull(showing());
        assertStoppedAtMinute15();
    }

    @Test
    public void aVisitorStoppedYesterdayPlaysTodayUntilTheLimit() throws Exception {
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "1").setVerifyV3("not_verify_limit_witch", "1")
                .setVerifyV3("not_verify_limit_hour", "0.25");
        init();
        // Yesterday's record already holds the full 15 minutes; being stopped again only at minute
        // 15 today shows the count starts over on a new day.
        played("verifyname", "u209", 1, 15);
        login("u209");
        assertNull(showing());
        assertStoppedAtMinute15();
    }

    @Test
    public void aVisitorAtTheLimitWhoChoosesToVerifyMayOnlyVerifyOrLeave() throws Exception {
        // the channel's own real-name dialog, whose second button follows the level
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        // The package's metadata is edited in place, so finally removes the key to leave other
        // tests on the default dialog.
        meta.putString("IS_SHOW_FX_REAL_NAME", "false");
        try {
            server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "1").setVerifyV3("not_verify_limit_witch", "1")
                    .setVerifyV3("not_verify_limit_hour", "0.25");
            loginAs("u210");
            minutes(15);
            press("立即认证");
            // Past the limit the verify form offers 退出游戏 but no 下次再说 to skip it.
            assertTrue(screen(), screen().contains("|退出游戏|"));
            assertFalse(screen(), screen().contains("下次再说"));
            press("退出游戏");
            assertTrue(activity.isFinishing());
        } finally {
            meta.remove("IS_SHOW_FX_REAL_NAME");
        }
    }

    @Test
    public void aMinorWithNoDailyLimitPlaysOnPastARecordOfToday() throws Exception {
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "0").setVerifyV3("is_adult", "0")
                .setVerifyV3("rest_time", clock(120) + "," + clock(180));
        RealNameTest.bind("u212");
        init();
        // Five minutes already played today; with no child_limit_hour set, five more minutes still
        // bring no prompt.
        played("childplay", "u212", 0, 5);
        login("u212");
        assertNull(showing());
        minutes(5);
        assertNull(showing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMinorInTheCurfewIsStopped() throws Exception {
        // The window runs from an hour ago to an hour ahead, so now lies inside it; the prompt
        // shows it with '-', e.g. "8:5-10:5".
        String rest = clock(-60) + "," + clock(60);
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "0").setVerifyV3("is_adult", "0")
                .setVerifyV3("rest_time", rest);
        RealNameTest.bind("u203");
        loginAs("u203");
        assertTrue(screen(), screen().contains(rest.replace(',', '-')));
        press("退出游戏");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMinorWhoBindsInTheForcedPromptIsThenHeldToTheCurfew() throws Exception {
        String rest = clock(-60) + "," + clock(60);
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "0").setVerifyV3("is_adult", "0")
                .setVerifyV3("rest_time", rest);
        loginAs("u204");
        Dialog prompt = showing();
        RealNameTest.view(prompt, "iyh_real_etx_name").setText("王五");
        RealNameTest.view(prompt, "iyh_real_etx_idc").setText("110101201201011234");
        RealNameTest.view(prompt, "iyh_real_btn_ok").performClick();
        // The bind answer arrives later, so the test polls until the curfew text shows.
        until(() -> screen().contains(rest.replace(',', '-')));
        // The bind request carries the uid of the user logged in.
        assertEquals("u204", server.last("/user/bind").params.get("userId"));
        assertFalse(prompt.isShowing());
        press("退出游戏");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMinorGetsTheRulesThenIsStoppedAtTheDailyLimit() throws Exception {
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "0").setVerifyV3("is_adult", "0")
                .setVerifyV3("rest_time", clock(120) + "," + clock(180)).setVerifyV3("child_limit_hour", "0.25");
        RealNameTest.bind("u205");
        loginAs("u205");
        assertTrue(screen(), screen().contains("15分钟"));
        press("关闭提示");
        // logging in again keeps one countdown, not two
        login("u205");
        press("关闭提示");
        assertStoppedAtMinute15();
    }

    @Test
    public void aVisitorIsToldTheLimitAndWarnedAndMayVerifyToPlayOn() throws Exception {
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "1").setVerifyV3("not_verify_limit_witch", "1")
                .setVerifyV3("not_verify_limit_hour", "0.25").setVerifyV3("visitor_tip_cnt", "1")
                .setVerifyV3("not_verify_tip_min", "5");
        loginAs("u206");
        assertTrue(screen(), screen().contains("15分钟"));
        press("下次再说"); // starts the countdown
        minutes(10);
        assertTrue(screen(), screen().contains("累计10分钟"));
        press("立即认证");
        Dialog form = showing();
        RealNameTest.view(form, "iyh_real_etx_name").setText("赵六");
        RealNameTest.view(form, "iyh_real_etx_idc").setText("110101199001011234");
        RealNameTest.view(form, "iyh_real_btn_ok").performClick();
        // Waits until the form is closed and no other dialog has taken its place.
        until(() -> !form.isShowing() && showing() == null);
        // Ten more minutes brings the total to 20, past the 15 minute limit, yet nothing stops the
        // now verified user.
        minutes(10);
        assertNull(showing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOptionalPromptShowsTipCountTimesADayAndMayBeSkipped() throws Exception {
        // With tip_count 1, after the prompt is skipped once, a second login the same day shows
        // nothing.
        server.setInitVerifyV3(2, 0).setVerifyV3("is_visitor", "0").setVerifyV3("tip_count", "1");
        loginAs("u207");
        assertNotNull(RealNameTest.view(showing(), "iyh_real_etx_name"));
        press("下次再说");
        assertFalse(activity.isFinishing());
        login("u207");
        assertNull(showing());
    }

    @Test
    public void aVisitorsCountdownEndsAtLogoutAndAnAdultAfterThemPlaysOn() throws Exception {
        // A fully set-up BnUnityActivity replaces the base activity, so the pause, stop, restart
        // and resume below go through it.
        ActivityController<BnUnityActivity> game = Robolectric.buildActivity(BnUnityActivity.class).setup();
        activity = game.get();
        server.setInitVerifyV3(1, 0).setVerifyV3("is_visitor", "1").setVerifyV3("not_verify_limit_witch", "1")
                .setVerifyV3("not_verify_limit_hour", "0.25");
        loginAs("v208");
        // The visitor uses 10 of the 15 minutes before logging out.
        minutes(10);
        YH_Platform.getInstance().logout(activity, new Answers());
        server.setVerifyV3("is_visitor", "0");
        RealNameTest.bind("a208");
        login("a208");
        // the game goes to the background and comes back
        setForeground(false);
        game.pause().stop();
        setForeground(true);
        game.restart().resume();
        // Twenty minutes outlasts both the visitor's remaining 5 and the whole 15 minute limit; no
        // prompt shows the visitor's countdown ended at logout and did not come back on resume.
        minutes(20);
        assertNull(showing());
        assertFalse(activity.isFinishing());
    }
}
