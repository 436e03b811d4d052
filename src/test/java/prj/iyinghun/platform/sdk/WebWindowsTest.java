/*
 * Opens the SDK's web windows through YH_Platform after a login whose init and SVIP settings name
 * page URLs. It checks which URL each window's WebView loads, what query that URL carries, and
 * when each window closes. Windows are fragments, found by tag and class once they appear. Their
 * WebView is found by walking the fragment's view tree, and its last loaded URL is read through
 * Robolectric's shadow. Page-side calls are imitated by invoking the yhGameSpirit bridge's
 * @JavascriptInterface methods on a separate thread, and timeouts are driven by advancing the main
 * looper's clock.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import prj.iyinghun.platform.sdk.ui.fragment.BbsFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.GameSpiritFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.SvipFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.WebInputFragmentManager;

/** The game-spirit and SVIP windows, the forum and the input bar, opened on the stand-in's pages. */
public class WebWindowsTest extends SdkTestBase {

    /** logged in with init's game-spirit page and the user's SVIP page, the role "r7" in the game */
    private void loggedInWithPages() throws Exception {
        // the game's own view fills its activity, as Unity's player view does
        activity.setContentView(new FrameLayout(activity));
        // The SVIP page URL already carries ?from=sdk. The SVIP test expects that query kept, with
        // the SDK's parameters added after an &.
        server.setInit("showGameSpirit", 1).setInit("gameSpiritUrl", server.url() + "/spirit")
                .setSvip(1, server.url() + "/svip?from=sdk");
        ReportsTest.login(this);
        // The role given here is what the window URLs later carry: the tests expect id r7, name
        // Hero 七, server s2 and the rank "6" passed in.
        YH_Platform.getInstance().onLoginRoleInfo(activity, ReportsTest.role("6"));
    }

    /**
     * Waits until the tag holds a fragment of the expected class. The forum and the input bar
     * reuse the tag "gameSpirit", so the class check is what tells the windows apart.
     */
    private Fragment shown(final String tag, final Class<?> type) throws Exception {
        until(() -> type.isInstance(activity.getFragmentManager().findFragmentByTag(tag)));
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Depth-first search that includes the root itself. It returns the first match in child order,
     * or null when no view has the type.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // A view that is not a ViewGroup ends the loop at once, so leaves are never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String loaded(Fragment window) {
        // Gives the URL last passed to loadUrl on the first WebView in the window, which includes
        // javascript: URLs the SDK sends to the page.
        return shadowOf(find(window.getView(), WebView.class)).getLastLoadedUrl();
    }

    /** the page calls window.yhGameSpirit.name(args) from WebView's bridge thread */
    private static void js(Fragment window, String name, Object... args) throws Exception {
        final Object bridge = shadowOf(find(window.getView(), WebView.class)).getJavascriptInterface("yhGameSpirit");
        Method method = null;
        // Only methods marked @JavascriptInterface count, matching what a page could reach. If
        // several share the name, the last one found wins.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                method = m;
            }
        }
        assertTrue("page can call " + name, method != null);
        method.setAccessible(true);
        final Method call = method;
        final Exception[] thrown = new Exception[1];
        // Runs on its own thread because WebView calls bridge methods off the main thread, so
        // anything the SDK does to the UI must be posted back. join waits before any failure is
        // rethrown, still wrapped as InvocationTargetException.
        Thread t = new Thread(() -> {
            try {
                call.invoke(bridge, args);
            } catch (Exception e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        t.start();
        t.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        // The condition is already true, so this only gives until one pass, which lets work the
        // bridge posted run before the caller asserts.
        until(() -> true);
    }

    @Test
    public void gameSpiritOpensOnItsPageWithTheGameAndTheRole() throws Exception {
        loggedInWithPages();
        assertTrue(YH_Platform.getInstance().isShowGameSpiritButton());
        YH_Platform.getInstance().showGameSpirit(activity);
        String url = loaded(shown("gameSpirit", GameSpiritFragmentManager.class));
        // The game-spirit page has no query of its own, so the SDK's parameters start after a ?.
        // Its game fields use the s_ prefix.
        assertTrue(url, url.startsWith(server.url() + "/spirit?"));
        Uri page = Uri.parse(url);
        assertEquals(YH_Platform.getInstance().getGameID(), page.getQueryParameter("s_game_id"));
        assertEquals(YH_Platform.getInstance().getAppID(), page.getQueryParameter("s_app_id"));
        assertEquals(YH_Platform.getInstance().getChannelID(), page.getQueryParameter("s_channel_id"));
        assertEquals("u100", page.getQueryParameter("user_id"));
        assertEquals("r7", page.getQueryParameter("role_id"));
        assertEquals("s2", page.getQueryParameter("service_id"));
        // getQueryParameter decodes the percent-encoding, so the non-ASCII name compares as plain
        // text.
        assertEquals("Hero 七", page.getQueryParameter("role_name"));
        assertEquals("6", page.getQueryParameter("role_rank"));
    }

    @Test
    public void svipWindowOpensOnItsPageWithTheGameAndTheRole() throws Exception {
        loggedInWithPages();
        assertTrue(YH_Platform.getInstance().isShowSvipButton());
        YH_Platform.getInstance().showSvipWindow(activity);
        String url = loaded(shown("sVipWindow", SvipFragmentManager.class));
        // The SVIP window uses other parameter names than game-spirit: game_id rather than
        // s_game_id, game_role_id, and server for the server id.
        assertTrue(url, url.startsWith(server.url() + "/svip?from=sdk&"));
        Uri page = Uri.parse(url);
        assertEquals(YH_Platform.getInstance().getGameID(), page.getQueryParameter("game_id"));
        assertEquals(YH_Platform.getInstance().getAppID(), page.getQueryParameter("app_id"));
        assertEquals(YH_Platform.getInstance().getChannelID(), page.getQueryParameter("channel_id"));
        assertEquals("u100", page.getQueryParameter("user_id"));
        assertEquals("r7", page.getQueryParameter("game_role_id"));
        assertEquals("Hero 七", page.getQueryParameter("game_role_name"));
        assertEquals("s2", page.getQueryParameter("server"));
    }

    @Test
    public void windowsStayClosedWhenTheServerGivesNoPages() throws Exception {
        // Login here comes without loggedInWithPages, so no page settings exist and both buttons
        // report false.
        ReportsTest.login(this);
        assertFalse(YH_Platform.getInstance().isShowGameSpiritButton());
        assertFalse(YH_Platform.getInstance().isShowSvipButton());
        YH_Platform.getInstance().showGameSpirit(activity);
        YH_Platform.getInstance().showSvipWindow(activity);
        // Lets any queued transaction run first, so a window added late would still be caught as
        // present.
        until(() -> true);
        assertNull(activity.getFragmentManager().findFragmentByTag("gameSpirit"));
        assertNull(activity.getFragmentManager().findFragmentByTag("sVipWindow"));
    }

    @Test
    public void aPageThatDoesNotLoadInTenSecondsClosesItsWindow() throws Exception {
        loggedInWithPages();
        YH_Platform.getInstance().showSvipWindow(activity);
        Fragment loads = shown("sVipWindow", SvipFragmentManager.class);
        WebView web = find(loads.getView(), WebView.class);
        // Progress 100 marks the page as loaded, so passing the ten-second limit (11 s) must leave
        // the window open.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(loads.isAdded());
        js(loads, "closeWebView");
        assertFalse(loads.isAdded());

        YH_Platform.getInstance().showSvipWindow(activity);
        Fragment stalls = shown("sVipWindow", SvipFragmentManager.class);
        // This window never reports progress, so after 11 s it is removed and the failure toast is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(stalls.isAdded());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void windowsClosedBeforeTheirPagesLoadLeaveNoTimeoutBehind() throws Exception {
        loggedInWithPages();
        YH_Platform.getInstance().showGameSpirit(activity);
        Fragment spirit = shown("gameSpirit", GameSpiritFragmentManager.class);
        js(spirit, "showForum", server.url() + "/bbs");
        js(shown("gameSpirit", BbsFragmentManager.class), "closeWebView");
        js(spirit, "closeWebView");
        YH_Platform.getInstance().showSvipWindow(activity);
        js(shown("sVipWindow", SvipFragmentManager.class), "closeWebView");
        // Every window here was closed before its page loaded. If a timer outlived its window,
        // idling past the limit would log the timeout text under YH_SDK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("YH_SDK")) {
            assertFalse(line.msg, line.msg.contains("访问超时"));
        }
    }

    @Test
    public void theGameSpiritPageOpensTheForumWithTheUsersToken() throws Exception {
        loggedInWithPages();
        YH_Platform.getInstance().showGameSpirit(activity);
        Fragment spirit = shown("gameSpirit", GameSpiritFragmentManager.class);
        js(spirit, "showForum", server.url() + "/bbs");
        Fragment forum = shown("gameSpirit", BbsFragmentManager.class);
        // The forum URL gains the user's token as bnsdk_token and the account as bn_account, here
        // tku100 and u100.
        assertEquals(server.url() + "/bbs?bnsdk_token=tku100&bn_account=u100", loaded(forum));
        js(forum, "closeWebView");
        assertFalse(forum.isAdded());
        // Closing the forum removes only that window; the game-spirit window under it stays added.
        assertTrue(spirit.isAdded());
    }

    @Test
    public void aTextFieldOnThePageIsEditedInTheNativeInputBar() throws Exception {
        loggedInWithPages();
        YH_Platform.getInstance().showGameSpirit(activity);
        Fragment spirit = shown("gameSpirit", GameSpiritFragmentManager.class);
        js(spirit, "setInputID", "old");
        // The input bar opens under the same tag, and its field starts with the text the page
        // passed.
        Fragment bar = shown("gameSpirit", WebInputFragmentManager.class);
        EditText field = find(bar.getView(), EditText.class);
        assertEquals("old", field.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the keyboard comes up
        field.setText("say \"hi\"");
        find(bar.getView(), Button.class).performClick();
        until(() -> !bar.isAdded());
        // The text goes back to the page as a JavaScript string literal with its quotes escaped:
        // say "hi" becomes setInputValue("say \"hi\"").
        assertEquals("javascript:setInputValue(\"say \\\"hi\\\"\");", loaded(spirit));
    }
}
