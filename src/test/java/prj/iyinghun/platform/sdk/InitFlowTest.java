/*
 * Drives YH_Platform.init against the test server and plays the user's part in the dialogs its
 * answer raises. The checks cover which codes the callback collects and whether the activity
 * finishes and the process is killed. Each test configures the server's init answer, starts init,
 * finds views in the latest dialog's decor by class or by button text, clicks them, and lets the
 * main looper run with until. Permission tests deny permissions through the shadow application and
 * answer Android's request with userAnswers. userAnswers remembers the last request it handled, so
 * each call deals with a fresh one.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;

import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.ui.AnnouncementView;
import prj.iyinghun.platform.sdk.ui.GameExitView;
import prj.iyinghun.platform.sdk.ui.UpdateView;

/** The notices init's answer can raise (announcement, update, exit) and the runtime-permission request. */
public class InitFlowTest extends SdkTestBase {

    /** A real process has a pid (Robolectric's is 0, which the exit code skips); grants are per pid. */
    @Before
    public void processHasAPid() {
        ShadowProcess.setPid(4321);
        // Grants every permission in PERMISSIONS so init's permission check passes in tests that
        // deny none; the permission tests deny them again at their start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    // ---- announcement ----

    @Test
    public void announcementIsShownAndClosingItGoesOnTo64() throws Exception {
        // A boardMsg in init's answer makes init show an AnnouncementView before it answers; until
        // that view is closed no code reaches the callback.
        server.setInit("boardMsg", "<b>停服维护公告</b>");
        Answers answers = startInit();
        AnnouncementView view = find(dialog(), AnnouncementView.class);
        assertTrue(texts(view).contains("停服维护公告"));
        assertTrue(answers.codes.isEmpty());
        closeButton(view).performClick();
        until(answers, 64);
        // Closing the announcement goes on from the answer already received and does not ask
        // /app/init/v3 again, so the server sees one request.
        assertEquals(1, server.requests("/app/init/v3").size());
    }

    @Test
    public void closingAnAnnouncementThatAlsoCarriesAnUpdateShowsTheUpdatePrompt() throws Exception {
        // With both boardMsg and updateUrl set, the announcement comes first and the update prompt
        // appears only after it is closed.
        server.setInit("boardMsg", "公告").setInit("updateUrl", server.url() + "/download/game.apk");
        Answers answers = startInit();
        closeButton(find(dialog(), AnnouncementView.class)).performClick();
        until(() -> find(dialog(), UpdateView.class) != null);
        button(dialog(), "下次再说").performClick();
        until(answers, 64);
    }

    @Test
    public void forcedAnnouncementOffersOnlyExitWhichEndsTheGame() throws Exception {
        // forceMsg 1 hides the close button, and the back key must not dismiss the dialog; both a
        // down and an up event are sent because a dialog handles back on key up.
        server.setInit("boardMsg", "公告").setInit("forceMsg", 1);
        Answers answers = startInit();
        AnnouncementView view = find(dialog(), AnnouncementView.class);
        assertEquals(View.GONE, closeButton(view).getVisibility());
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button(view, "退出游戏").performClick();
        assertGameEnded(answers);
    }

    // ---- update prompt ----

    @Test
    public void updatePromptIsShownAndLaterGoesOnTo64() throws Exception {
        // updateMsg is the text shown in the UpdateView; the 下次再说 button dismisses it and init
        // goes on to 64.
        server.setInit("updateUrl", server.url() + "/download/game.apk").setInit("updateMsg", "新版本 2.0");
        Answers answers = startInit();
        assertTrue(texts(find(dialog(), UpdateView.class)).contains("新版本 2.0"));
        button(dialog(), "下次再说").performClick();
        until(answers, 64);
    }

    @Test
    public void forcedUpdateCanOnlyExitTheGame() throws Exception {
        // isForce 1 removes the 下次再说 button, so the 退出游戏 button is the only way out.
        server.setInit("updateUrl", server.url() + "/download/game.apk").setInit("isForce", 1);
        Answers answers = startInit();
        assertNull(button(dialog(), "下次再说"));
        button(dialog(), "退出游戏").performClick();
        assertGameEnded(answers);
    }

    // ---- the update download ----

    @Test
    public void updateDownloadFetchesTheFileThenOpensTheInstallerAndGoesOn() throws Exception {
        // Here the path ends in .apk and the SDK fetches the file itself; compare the .html case
        // below, which goes to the browser without any request.
        String path = "/download/game-2.0.apk";
        server.setInit("updateUrl", server.url() + path);
        Answers answers = startInit();
        button(dialog(), "立即下载").performClick();
        until(answers, 64);
        assertEquals("GET", server.last(path).method);
        // The installer intent carries the apk MIME type, and reading its content URI must give
        // exactly the body the server sent, so the downloaded file is complete.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(server.last(path).answer, read(install));
    }

    @Test
    public void failedDownloadOffersTheLinkInTheBrowser() throws Exception {
        // The server answers 404 for this path, so the download fails and an alert containing 下载异常
        // appears without any code reaching the game; its positive button starts a chooser whose
        // wrapped intent has the same URL.
        String url = server.url() + "/missing/game.apk";
        server.setInit("updateUrl", url);
        Answers answers = startInit();
        button(dialog(), "立即下载").performClick();
        until(() -> texts(dialog()).contains("下载异常"));
        assertEquals(404, server.last("/missing/game.apk").status);
        assertTrue(answers.codes.isEmpty());
        click(Dialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void updateUrlWithoutAnApkOpensTheBrowser() throws Exception {
        String url = server.url() + "/download/page.html";
        server.setInit("updateUrl", url);
        startInit();
        button(dialog(), "立即下载").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // A null here proves the SDK never requested the page.
        assertNull(server.last("/download/page.html"));
    }

    // ---- ret other than 0, repeated init ----

    @Test
    public void initAnsweringRet2ShowsTheExitNoticeWithTheMsg() throws Exception {
        // ret 2 makes init show a GameExitView with the server's msg instead of answering the
        // game.
        server.setInitResult(2, "本服已停止运营");
        Answers answers = startInit();
        GameExitView view = find(dialog(), GameExitView.class);
        assertTrue(texts(view).contains("本服已停止运营"));
        button(view, "退出游戏").performClick();
        assertGameEnded(answers);
    }

    @Test
    public void initRefusedOrUnansweredAnswers65() throws Exception {
        // ret 1 answers 65 with the server's msg and shows no dialog. Because that init did not
        // succeed, the next init asks the server again; with the init endpoint down, it answers 65
        // with the SDK's own message.
        server.setInitResult(1, "应用未上线");
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, false, "", answers);
        until(answers, 65);
        assertEquals("应用未上线", answers.last().optString("msg"));
        assertNull(ShadowDialog.getLatestDialog());
        server.setDown("/app/init/v3");
        Answers failed = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, false, "", failed);
        until(failed, 65);
        assertEquals("请求初始化配置失败", failed.last().optString("msg"));
    }

    @Test
    public void aSecondInitAnswers64AtOnceWithoutAskingThePlatform() throws Exception {
        // After one successful init, a second call answers 64 before it returns (no until is
        // needed), and the server still sees a single init request.
        init();
        Answers again = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, false, "", again);
        assertEquals(Arrays.asList(64), again.codes);
        assertEquals(1, server.requests("/app/init/v3").size());
    }

    // ---- permissions ----

    @Test
    public void requestRunPermissionAnswers66AfterTheUserAllows() throws Exception {
        // Every permission is denied. The SDK raises a request even though the list passed is
        // empty, and userAnswers then grants all of them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Answers answers = new Answers();
        YH_Platform.getInstance().onRequestRunPermission(activity, new ArrayList<String>(), answers);
        userAnswers(PERMISSIONS);
        assertEquals(Arrays.asList(66), answers.codes);
    }

    @Test
    public void deniedPermissionShowsTheFailureAndRetryAsksOnlyForIt() throws Exception {
        // With a null list, the user grants only the first permission. The SDK shows an alert
        // instead of answering, its positive button requests again, and that new request must hold
        // only the second permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Answers answers = new Answers();
        YH_Platform.getInstance().onRequestRunPermission(activity, null, answers);
        userAnswers(PERMISSIONS[0]);
        assertTrue(answers.codes.isEmpty());
        click(Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(PERMISSIONS[1]), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        userAnswers(PERMISSIONS[1]);
        assertEquals(Arrays.asList(66), answers.codes);
    }

    @Test
    public void afterTheSettingsScreenTheRequestRunsAgainOnResume() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Answers answers = new Answers();
        YH_Platform.getInstance().onRequestRunPermission(activity, null, answers);
        // Calling userAnswers with nothing allowed denies everything; the alert's negative button
        // then opens this app's settings page, identified by its package: URI.
        userAnswers();
        click(Dialog.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // The permissions are granted while the user is in settings; pausing and resuming the
        // activity makes the SDK request again, that request finds everything granted, and the SDK
        // answers 66.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        userAnswers();
        assertEquals(Arrays.asList(66), answers.codes);
    }

    @Test
    public void initWithAnInitConfigAsksForPermissionsFirstThenAnswers64() throws Exception {
        // Only the second permission is missing. Init with an InitConfig requests it first and
        // answers 64 once it is granted, whereas InitTest shows the plain init answering 65 in
        // this case.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS[1]);
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, new InitConfig(YH_Platform.PORTRAIT), answers);
        userAnswers(PERMISSIONS[1]);
        until(answers, 64);
    }

    // ---- helpers ----

    private ShadowActivity.PermissionsRequest answered;

    /** YH_Platform.init, run until init's answer raised a dialog and its window is attached. */
    private Answers startInit() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, false, "", answers);
        until(() -> ShadowDialog.getLatestDialog() != null && dialog().isAttachedToWindow());
        return answers;
    }

    /**
     * The user answers the runtime-permission request: allows the given permissions, denies the
     * rest still missing, and Android delivers the result through the activity.
     */
    private void userAnswers(String... allowed) throws Exception {
        // Waits until the activity's last request is a different object from the one answered
        // before; this is why answered persists between calls within one test.
        until(() -> shadowOf(activity).getLastRequestedPermission() != answered);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(allowed);
        // Results are read back from the shadow application's grants, so any requested permission
        // that was not granted, now or earlier, is reported as denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the main looper run the work posted by the result handler, such as a new alert, a
        // new request or the callback.
        until(() -> true);
    }

    /** Android's button handler runs the dialog's listener on the next looper turn. */
    private static void click(int which) throws Exception {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        until(() -> true);
    }

    private void assertGameEnded(Answers answers) throws Exception {
        // The exit runs on a later looper turn. The game has ended when the activity is finishing
        // and pid 4321 set in @Before was killed, with no code sent to the game.
        until(() -> true);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(answers.codes.isEmpty());
    }

    private static View dialog() {
        // The latest dialog's decor view, the root that find, button and texts search.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The announcement's close button: the second view of its title bar. */
    private static View closeButton(AnnouncementView view) {
        return ((ViewGroup) view.getChildAt(0)).getChildAt(1);
    }

    /**
     * Depth-first search that returns the first view of cls, starting with v itself; a view that
     * is not a ViewGroup skips the loop, which ends the recursion.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first search, matching a Button by its exact text. It returns null when there
     * is none, which forcedUpdateCanOnlyExitTheGame relies on.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button found = button(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        // Joins the text of every TextView in the tree, each followed by a newline, so contains
        // can match any label; Buttons are TextViews and are included.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private String read(Intent install) throws Exception {
        java.io.InputStream in = activity.getContentResolver().openInputStream(install.getData());
        // The \A delimiter makes the Scanner return the whole stream as one token.
        return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
