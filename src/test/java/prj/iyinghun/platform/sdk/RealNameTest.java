/*
 * Tests the real-name form that showRealName opens after init and login. Each run first sets the
 * MiCommplatform answer to REAL_NAME_FAILURE, so the channel's answer 0 arrives alongside the
 * platform's own answer. A filled form posts userId, name and idCard to /user/bind and answers 1.
 * An empty form is refused with a toast, and closing it answers 0. A uid already bound through
 * bind answers 2 and opens no dialog.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import prj.iyinghun.platform.sdk.common.UIManager;
import stub.server.PlatformServer;

/** YH_Platform.showRealName: the platform's RealNameView and /user/bind. */
public class RealNameTest extends SdkTestBase {

    /** the player bound a real name in an earlier session */
    static void bind(String uid) throws Exception {
        // Posts the form fields straight to the server's /user/bind, outside the SDK, so the later
        // showRealName finds this uid already bound; the name is sent percent-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/user/bind").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("userId=" + uid + "&name=%E6%9D%8E%E5%9B%9B&idCard=110101201001011234").getBytes("UTF-8"));
        // Any answer other than 200 fails the test here, before the SDK is asked.
        assertEquals(200, c.getResponseCode());
    }

    static TextView view(Dialog dialog, String name) {
        // The form's views are looked up by resource name through UIManager.getID with the
        // dialog's context.
        return dialog.findViewById(UIManager.getID(dialog.getContext(), name));
    }

    /** The Mi channel's own real-name check is asked too and answers the game first: it fails (0). */
    private Dialog showRealName(String uid, Answers answers) throws Exception {
        // Set before init so the channel answers the real-name request with failure; every test
        // here then sees a 0 among the answers.
        MiCommplatform.setRealNameAnswer(MiCommplatform.REAL_NAME_FAILURE);
        init();
        login(uid);
        YH_Platform.getInstance().showRealName(activity, answers);
        // Waits for the answer 0 before taking the latest dialog, which is the form or null when
        // none was shown.
        until(answers, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showRealNameBindsTheNameAndAnswers1() throws Exception {
        Answers answers = new Answers();
        Dialog dialog = showRealName("u100", answers);
        view(dialog, "iyh_real_etx_name").setText("张三");
        view(dialog, "iyh_real_etx_idc").setText("110101200001011234");
        view(dialog, "iyh_real_btn_ok").performClick();
        until(answers, 1);
        PlatformServer.Request bind = server.last("/user/bind");
        assertEquals("u100", bind.params.get("userId"));
        assertEquals("张三", bind.params.get("name"));
        assertEquals("110101200001011234", bind.params.get("idCard"));
        // 0 from the channel comes first, then 1 from the bind; the dialog has closed by then.
        assertEquals(Arrays.asList(0, 1), answers.codes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyFieldsAreNotSentAndClosingAnswers0() throws Exception {
        Answers answers = new Answers();
        Dialog dialog = showRealName("u101", answers);
        view(dialog, "iyh_real_btn_ok").performClick();
        // Neither field is filled, so the click stops at this toast and leaves the dialog open.
        assertEquals("姓名 和 身份证 不能为 空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        view(dialog, "iyh_real_btn_close").performClick();
        assertEquals(Arrays.asList(0, 0), answers.codes);
        assertEquals("实名取消", answers.last().optString("msg"));
        assertFalse(dialog.isShowing());
        // A null here means no /user/bind request reached the server at all.
        assertNull(server.last("/user/bind"));
    }

    @Test
    public void aUserWithARealNameGets2AndNoForm() throws Exception {
        bind("u102");
        Answers answers = new Answers();
        showRealName("u102", answers);
        // For a bound uid, 2 is answered before the channel's 0.
        assertEquals(Arrays.asList(2, 0), answers.codes);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
