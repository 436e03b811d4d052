package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import prj.iyinghun.platform.sdk.common.UIManager;
import stub.server.PlatformServer;

public class RealNameTest extends SdkTestBase {

    /** The Mi channel's own real-name answer is also sent to the game: it fails, so it answers 0 first. */
    @Before
    public void loggedIn() throws Exception {
        MiCommplatform.setRealNameAnswer(MiCommplatform.REAL_NAME_FAILURE);
        init();
        login(activity, "u100");
    }

    /** login through the Mi channel and onLoginRsp; waits until the /user/info/v2 answer is handled */
    static void login(android.app.Activity activity, String uid) throws Exception {
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        until(login, 0);
        Answers rsp = new Answers();
        YH_Platform.getInstance().onLoginRsp("{\"userId\":\"" + uid + "\",\"accessToken\":\"t-" + uid
                + "\",\"sdkData\":{\"channelUid\":\"c-" + uid + "\"}}", rsp);
        assertEquals(Integer.valueOf(7), rsp.codes.get(0));
        final int asked = server.requests("/user/info/v2").size();
        until(() -> server.requests("/user/info/v2").size() > asked);
        until(() -> true);
    }

    private Dialog showRealName(Answers answers) throws Exception {
        YH_Platform.getInstance().showRealName(activity, answers);
        until(answers, 0); // the channel's answer
        return ShadowDialog.getLatestDialog();
    }

    private static TextView view(Dialog dialog, String name) {
        return dialog.findViewById(UIManager.getID(dialog.getContext(), name));
    }

    @Test
    public void showRealNameBindsTheNameAndAnswers1() throws Exception {
        Answers answers = new Answers();
        Dialog dialog = showRealName(answers);
        view(dialog, "iyh_real_etx_name").setText("张三");
        view(dialog, "iyh_real_etx_idc").setText("110101200001011234");
        view(dialog, "iyh_real_btn_ok").performClick();
        until(answers, 1);
        PlatformServer.Request bind = server.last("/user/bind");
        assertEquals("u100", bind.params.get("userId"));
        assertEquals("张三", bind.params.get("name"));
        assertEquals("110101200001011234", bind.params.get("idCard"));
        assertEquals(Arrays.asList(0, 1), answers.codes);
        assertTrue(!dialog.isShowing());
        assertEquals("张三", UserInfo.getInstance().getReal_name());
    }

    @Test
    public void closingRealNameAnswers0() throws Exception {
        Answers answers = new Answers();
        Dialog dialog = showRealName(answers);
        view(dialog, "iyh_real_btn_close").performClick();
        assertEquals(Arrays.asList(0, 0), answers.codes);
        assertEquals("实名取消", answers.last().optString("msg"));
        assertTrue(!dialog.isShowing());
        assertNull(server.last("/user/bind"));
    }
}
