package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.PlatformServer;

/** YH_Platform.buy through the Mi channel: /api/init, /api/request, Mi's pay; and the pay limit. */
public class ChannelPayTest extends SdkTestBase {

    static final String UID = "10001";

    /** The pay info a game hands to buy: amount in fen, role, server and product. */
    static HashMap<String, Object> payInfo(String cpOrderId) {
        // Flat key/value pairs, which must have an even length or kv[i + 1] overflows. The amount
        // of 600 fen is the 6 yuan Mi receives.
        String[] kv = {"amount", "600", "role_id", "r1", "role_name", "Hero", "role_level", "12", "vip_level", "3",
                "server_id", "s1", "server_name", "Server 1", "product_id", "gem60", "product_name", "60 Gems",
                "product_count", "1", "product_type", "gem", "desc", "60 gems", "notify_url", "https://cp.example/notify",
                "cp_order_id", cpOrderId};
        HashMap<String, Object> info = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            info.put(kv[i], kv[i + 1]);
        }
        return info;
    }

    /** The statistics events (/fxapp) of this kind the server got. */
    static List<PlatformServer.Request> events(String event) {
        List<PlatformServer.Request> list = new ArrayList<>();
        // Events are kept in the order the server received them.
        for (PlatformServer.Request r : server.requests("/fxapp")) {
            if (event.equals(r.params.get("event"))) {
                list.add(r);
            }
        }
        return list;
    }

    /** Waits for a showing dialog with a view that shows this text, and clicks that view. */
    static void click(final String text) throws Exception {
        // found is never cleared between polls, so the wait ends at the first poll that finds
        // anything. The match is a case-insensitive substring match.
        final ArrayList<View> found = new ArrayList<>();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                    }
                }
                return !found.isEmpty();
            }
        });
        // The last match comes from the latest shown dialog, which is the one on top.
        found.get(found.size() - 1).performClick();
    }

    /** Waits for the real-name form, fills it with a name and an adult's id card, and waits for it to close. */
    private void fillRealName(String name) throws Exception {
        // Waits for the dialog that carries the name field, not just any showing dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && RealNameTest.view(ShadowDialog.getLatestDialog(), "iyh_real_etx_name") != null);
        Dialog realName = ShadowDialog.getLatestDialog();
        RealNameTest.view(realName, "iyh_real_etx_name").setText(name);
        RealNameTest.view(realName, "iyh_real_etx_idc").setText("110101199001011234");
        RealNameTest.view(realName, "iyh_real_btn_ok").performClick();
        // Waiting for the form to close keeps the next call from running while the submission is
        // still pending.
        until(() -> !realName.isShowing());
    }

    private Answers buy(String cpOrderId) {
        Answers pay = new Answers();
        YH_Platform.getInstance().buy(activity, payInfo(cpOrderId), pay);
        return pay;
    }

    @Test
    public void payThroughMiReachesTheGameAsAFailureWhileUnpaid() throws Exception {
        init();
        login(UID);
        Answers pay = buy("cp1");
        until(pay, 33);
        // the switch is asked with the order's amount and levels, then the platform order is made
        PlatformServer.Request open = server.last("/api/init");
        assertEquals("600|12|3", open.params.get("amount") + "|" + open.params.get("roleLevel") + "|" + open.params.get("vipLevel"));
        PlatformServer.Request order = server.last("/api/request");
        assertEquals("cp1|gem60|" + UID, order.params.get("cpOrderId") + "|" + order.params.get("productId") + "|" + order.params.get("userId"));
        // Mi gets the platform's order id and the amount in yuan
        String orderId = server.lastOrderId();
        assertEquals(orderId, MiCommplatform.getLastBuyInfo().getCpOrderId());
        // 600 fen becomes 6 yuan.
        assertEquals(6, MiCommplatform.getLastBuyInfo().getAmount());
        // Mi's unpaid answer reaches the game once, as 33 with the order id; the failure is reported
        assertEquals(1, pay.codes.size());
        assertEquals(orderId, pay.last().getString("yh_order_id"));
        assertEquals(-18003, pay.last().getInt("code"));
        until(() -> !events("PAYFAIL").isEmpty());
        assertEquals(orderId, events("PAYFAIL").get(0).params.get("order"));
    }

    @Test
    public void miPaidAndCancelledAnswersReachTheGameAs32And34() throws Exception {
        init();
        login(UID);
        MiCommplatform.setNextPayCode(0);
        Answers paid = buy("cp2");
        until(paid, 32);
        MiCommplatform.setNextPayCode(-18004);
        Answers cancelled = buy("cp3");
        until(cancelled, 34);
        assertEquals(server.lastOrderId(), cancelled.last().getString("yh_order_id"));
        // only the cancel is reported as a failed payment
        until(() -> !events("PAYFAIL").isEmpty());
        assertEquals(1, events("PAYFAIL").size());
        assertEquals(server.lastOrderId(), events("PAYFAIL").get(0).params.get("order"));
    }

    @Test
    public void aSecondBuyWhileAnOrderIsPendingIsDroppedAndTheNextOneRuns() throws Exception {
        init();
        login(UID);
        Answers first = buy("cp4");
        // Issued before the first order has answered. It must be dropped without any answer, not
        // queued.
        Answers second = buy("cp5");
        until(first, 33);
        assertEquals(1, server.requests("/api/request").size());
        assertTrue(second.codes.isEmpty());
        // once the order answered, a new purchase goes through
        Answers third = buy("cp6");
        until(third, 33);
        assertEquals("cp6", server.last("/api/request").params.get("cpOrderId"));
    }

    @Test
    public void anOrderAnswerWithoutItsNotifyUrlFailsAt33AndMiIsNotAsked() throws Exception {
        init();
        login(UID);
        HashMap<String, Object> info = payInfo("cp12");
        info.put("notify_url", ""); // the platform's order answer then carries an empty notifyUrl
        MiBuyInfo before = MiCommplatform.getLastBuyInfo();
        Answers pay = new Answers();
        YH_Platform.getInstance().buy(activity, info, pay);
        until(pay, 33);
        assertEquals("下单返回参数有误", pay.last().getString("msg"));
        // The same object proves Mi's pay was never called.
        assertSame(before, MiCommplatform.getLastBuyInfo());
    }

    @Test
    public void aPurchaseMapWithoutAKeyFailsAt33AndTheNextPurchaseRuns() throws Exception {
        init();
        login(UID);
        // role_level is read before the switch query, desc only by Mi's pay after the order
        for (String key : new String[]{"role_level", "desc"}) {
            HashMap<String, Object> info = payInfo("cp-" + key);
            info.remove(key);
            Answers pay = new Answers();
            YH_Platform.getInstance().buy(activity, info, pay);
            until(pay, 33);
            // The key is the assertion message, so a failure names which case broke.
            assertEquals(key, "订单数据异常", pay.last().getString("msg"));
        }
        // Only the desc case reaches /api/request, because a missing role_level fails before the
        // order is made.
        assertEquals(1, server.requests("/api/request").size());
        Answers next = buy("cp13");
        until(next, 33);
        assertEquals("cp13", server.last("/api/request").params.get("cpOrderId"));
        assertEquals(server.lastOrderId(), next.last().getString("yh_order_id"));
    }

    @Test
    public void anOrderAnswerCutOffMidwayFailsAt33AndTheNextPurchaseRuns() throws Exception {
        init();
        login(UID);
        // The cut stays active until reset, so the next purchase needs reset first.
        server.setCut("/api/request");
        Answers cut = buy("cp14");
        until(cut, 33);
        assertEquals("请求下单失败", cut.last().getString("msg"));
        server.reset();
        Answers next = buy("cp15");
        until(next, 33);
        assertEquals(server.lastOrderId(), next.last().getString("yh_order_id"));
    }

    @Test
    public void buyAfterLogoutFailsAt33WithoutAnyOrder() throws Exception {
        init();
        login(UID);
        Answers logout = new Answers();
        YH_Platform.getInstance().logout(activity, logout);
        assertTrue(logout.codes.contains(21));
        Answers pay = buy("cp7");
        // The answer arrives during the buy call itself, with no wait, and before any server
        // request.
        assertEquals(Integer.valueOf(33), pay.codes.get(0));
        assertNull(server.last("/api/init"));
        assertNull(server.last("/api/request"));
    }

    @Test
    public void payLimitAnswer2StopsThePurchaseAndNoLimitLetsItOn() throws Exception {
        server.setInitVerifyV3(1, 1);
        init();
        login(UID);
        // anti-addiction asks a non-visitor for the real name after login
        fillRealName("张三");

        server.setPayLimit(UID, "本月充值已达上限");
        Answers limited = buy("cp8");
        // The limit dialog offers 暂不充值, which ends the purchase with 33.
        click("暂不充值");
        until(limited, 33);
        assertTrue(limited.last().getString("msg").contains("本月充值已达上限"));
        // the gate logs whether the user has a real name, not the name or the id card
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("YH_SDK")) {
            assertFalse(line.msg, line.msg.startsWith("getLimitResult") && line.msg.contains("张三"));
        }
        assertEquals(UID, server.last("/api/preRequest").params.get("userId"));
        assertNull(server.last("/api/request"));

        server.setPayLimit(UID, null);
        Answers allowed = buy("cp9");
        until(allowed, 33);
        assertEquals(server.lastOrderId(), allowed.last().getString("yh_order_id"));
        // Both purchases, limited and allowed, pass through /api/preRequest.
        assertEquals(2, server.requests("/api/preRequest").size());
    }

    @Test
    public void aRealNameGivenAtThePayGateLetsThatOrderOnOnceAndNoLaterRealNameSendsItAgain() throws Exception {
        server.setInitVerifyV3(1, 1).setVerifyV3("is_visitor", "1");
        init();
        login("v10");
        Answers pay = buy("cp10");
        fillRealName("李雷"); // the pay gate's form, with 暂不充值
        until(pay, 33);
        YH_Platform.getInstance().logout(activity, new Answers());
        // the next user, not a visitor, must give a real name after login
        server.setVerifyV3("is_visitor", "0");
        login("a10");
        fillRealName("韩梅梅");
        Answers next = buy("cp11");
        until(next, 33);
        // The pay gate's order answered once. Each order is recorded under the user logged in when
        // it was made, so the first user's order is not sent again for the second.
        assertEquals(1, pay.codes.size());
        assertEquals(2, server.requests("/api/preRequest").size());
        List<String> orders = new ArrayList<>();
        for (PlatformServer.Request r : server.requests("/api/request")) {
            orders.add(r.params.get("cpOrderId") + "|" + r.params.get("userId"));
        }
        assertEquals(Arrays.asList("cp10|v10", "cp11|a10"), orders);
    }
}
