/*
 * Tests the test channel's login and register dialogs. Buttons are found by their text, and edit
 * fields by their order in the latest dialog's view tree. Before each test, reflection puts a
 * TestInstantializer channel into YH_Common's channelApi, and then init runs. register clicks
 * 一键注册, gives the next dialog 200 ms of looper time, clicks 立即注册 and waits for answer 0. Other
 * tests cover the account filled in on a second login, a wrong password, the exit menu's items,
 * and the logout codes before and after the game's login response.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import stub.server.PlatformServer;

/**
 * The test channel YH_Common falls back to when no channel class loads: its login and register
 * dialogs against /account/login and /account/register.
 */
public class TestChannelLoginTest extends SdkTestBase {

    @Before
    public void testChannel() throws Exception {
        // no program path picks the fallback while Instantializer loads, so put it in place as
        // initStatisticsAndChannel does
        Field channel = YH_Common.class.getDeclaredField("channelApi");
        channel.setAccessible(true);
        // TestInstantializer.create builds the channel object set into the static field, replacing
        // whatever YH_Common held.
        channel.set(null, TestInstantializer.create());
        // init runs after the field is set, so it works against the test channel.
        init();
    }

    /** views of the latest dialog, in layout order */
    private static <T extends View> List<T> views(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<T> out = new ArrayList<>();
        // The walk starts at the decor view, so it reaches every view in the dialog's window.
        collect(dialog.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Depth-first, with each parent before its children, which gives layout order; the field
        // indexes 0 and 1 below rely on it.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static void click(String text) {
        for (Button b : views(Button.class)) {
            // contentEquals compares the label's characters, so the button's text matches whatever
            // CharSequence type it is.
            if (text.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        // A missing button fails the test and names the label.
        throw new AssertionError("no button " + text);
    }

    /** login, 一键注册, 立即注册 on the dialogs; answers 0 once registered and logged in */
    private Answers register() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().login(activity, answers);
        click("一键注册");
        // Gives the register dialog time to show on the looper before its button is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click("立即注册");
        until(answers, 0);
        return answers;
    }

    @Test
    public void registerAndLogInThroughTheTestChannel() throws Exception {
        JSONObject data = register().last();
        PlatformServer.Request reg = server.last("/account/register"), login = server.last("/account/login");
        // The register and login requests carry the same params, so the login used the account
        // just registered.
        assertEquals(reg.params, login.params);
        assertFalse(data.getString("sid").isEmpty());
        // the test channel hands no uid; the login wrapper puts "bn" in its place
        assertEquals("bn", data.getString("uid"));
        assertEquals("bn", data.getString("extra"));
    }

    private static Context dialogActivity() {
        // The dialog's context wraps the activity it was made for; getBaseContext unwraps it so it
        // can be compared with the activity.
        return ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
    }

    @Test
    public void aRecreatedActivityGetsItsOwnLoginAndRegisterDialogs() throws Exception {
        YH_Platform.getInstance().login(activity, new Answers());
        click("一键注册");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the game's activity is recreated, and the new one inits and logs in
        newGame();
        testChannel();
        YH_Platform.getInstance().login(activity, new Answers());
        // The new login dialog belongs to the new activity, not to the one the first dialog was
        // made for.
        assertSame(activity, dialogActivity());
        click("一键注册");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(activity, dialogActivity());
    }

    @Test
    public void theRegisteredAccountIsFilledInAndLogsInAgain() throws Exception {
        register();
        String user = server.last("/account/register").params.get("username");
        Answers again = new Answers();
        YH_Platform.getInstance().login(activity, again);
        // The first edit field already holds the username sent at registration.
        assertEquals(user, views(EditText.class).get(0).getText().toString());
        click("立即登录");
        until(again, 0);
        assertEquals(user, server.last("/account/login").params.get("username"));
        // Two logins reach the server: one inside register and this one.
        assertEquals(2, server.requests("/account/login").size());
    }

    @Test
    public void aWrongPasswordAnswers1WithTheServersMessage() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().login(activity, answers);
        List<EditText> fields = views(EditText.class);
        fields.get(0).setText("nobody");
        // The server refuses this pair with code 1 and its own message.
        fields.get(1).setText("123456");
        click("立即登录");
        until(answers, 1);
        assertEquals("用户名或密码错误", answers.last().getString("msg"));
    }

    @Test
    public void theExitMenuSwitchesAccountWith5AndLogsOutWith6() throws Exception {
        Answers login = register();
        YH_Platform.getInstance().exit(activity, new Answers());
        // Exit menu item 2 brings up the login dialog, and that login answers 5 on the first
        // login's callback.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click("立即登录");
        until(login, 5);
        assertEquals("bn", login.last().getString("uid"));
        YH_Platform.getInstance().exit(activity, new Answers());
        // Item 3 logs out at once, leaving 6 as the latest code on the login callback.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(Integer.valueOf(6), login.codes.get(login.codes.size() - 1));
    }

    @Test
    public void logoutAnswers22UntilTheLoginResponseThen21() throws Exception {
        register();
        Answers before = new Answers();
        YH_Platform.getInstance().logout(activity, before);
        // Before any login response arrives, logout answers 22.
        assertEquals(Integer.valueOf(22), before.codes.get(0));
        Answers rsp = new Answers();
        // The response's channelUid is "bn", the uid the test channel answered with.
        YH_Platform.getInstance().onLoginRsp(loginResponse("t1", "tok", "bn"), rsp);
        until(rsp, 7);
        Answers after = new Answers();
        YH_Platform.getInstance().logout(activity, after);
        assertEquals(Integer.valueOf(21), after.codes.get(0));
    }
}
