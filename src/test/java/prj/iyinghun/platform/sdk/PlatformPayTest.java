/*
 * Drives YH_Platform.buy when the test server says the platform takes the payment, and plays the
 * user on the screens that buy opens. startH5Game asks the 3x adapter for the H5 URL so that buy
 * starts BuyActivity, while nativeGame clears the buy-activity flag so that buy starts
 * WebViewActivity. Each started activity is taken from the shadow of the one that started it and
 * built with Robolectric, and pay pages are finished by hand. Pausing and resuming the screen
 * underneath makes it query /api/getOrderInfo and answer the game. Web pages are driven by calling
 * their JavaScript interface objects and WebViewClient directly.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.h5sdk.ui.bnSdk3x.BnVersionAdapter3x;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.concurrent.atomic.AtomicReference;

import prj.iyinghun.platform.sdk.buy.BuyActivity;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

/**
 * The platform takes the payment (/api/init answers switch 1): the picker BuyActivity or the web
 * cashier WebViewActivity, H5Buy's order (/pay/request), the pay page and the order status.
 */
public class PlatformPayTest extends SdkTestBase {

    /** Waits for the activity that `from` starts and returns its intent. */
    static Intent started(final Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so polling stops at the first one
        // and that intent is not seen again.
        final AtomicReference<Intent> intent = new AtomicReference<>();
        until(() -> {
            intent.set(shadowOf(from).getNextStartedActivity());
            return intent.get() != null;
        });
        return intent.get();
    }

    /** The game buys; the platform's switch opens the native picker (an H5 game's host). */
    private ActivityController<BuyActivity> picker(Answers pay, String cpOrderId) throws Exception {
        // Builds the order for cpOrderId with ChannelPayTest.payInfo; the picker is then built
        // from the intent buy started and taken through setup to resumed.
        YH_Platform.getInstance().buy(activity, ChannelPayTest.payInfo(cpOrderId), pay);
        Intent intent = started(activity);
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BuyActivity.class, intent).setup();
    }

    private static void press(Activity screen, String view) {
        // Finds the view's id by its name through UIManager.getID and clicks the view.
        screen.findViewById(UIManager.getID(screen, view)).performClick();
    }

    /** The order's pay page opens from the screen; returns it built. */
    private static ActivityController<BuyWebViewActivity> payPage(Activity from) throws Exception {
        Intent page = started(from);
        assertEquals(BuyWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The pay page URL must end with the cashier path for the order the server created last,
        // which ties the page to that /pay/request.
        assertTrue(page.getStringExtra("PARAM_URL").endsWith("/pay/cashier?orderId=" + server.lastOrderId()));
        return Robolectric.buildActivity(BuyWebViewActivity.class, page).setup();
    }

    private void startH5Game() throws Exception {
        // setPlatformPays makes init's answer say that the platform takes the payment.
        server.setPlatformPays(true);
        init();
        login(ChannelPayTest.UID);
        // an H5 game's host asks the adapter for the game's page, which chooses the native picker
        new BnVersionAdapter3x().getH5Url();
    }

    @Test
    public void platformPaysThroughThePickerThePayPageAndTheOrderStatus() throws Exception {
        startH5Game();
        Answers unpaid = new Answers();
        ActivityController<BuyActivity> picker = picker(unpaid, "cp1");
        // Choosing iyh_wx_view before OK gives payType 2000, while the second order, placed with
        // OK alone, gives 1000; the amount 600 comes from payInfo.
        press(picker.get(), "iyh_wx_view");
        press(picker.get(), "iyh_btn_ok");
        payPage(picker.get()).get().finish();
        assertEquals("2000|cp1|600", server.last("/pay/request").params.get("payType") + "|"
                + server.last("/pay/request").params.get("cpOrderId") + "|" + server.last("/pay/request").params.get("amount"));
        // back on the picker the order status is asked: unpaid
        picker.pause().resume();
        // The server reports the order unpaid, so the game gets 37 with the platform's order id
        // and the picker finishes.
        until(unpaid, 37);
        assertEquals(server.lastOrderId(), server.last("/api/getOrderInfo").params.get("orderId"));
        assertEquals(server.lastOrderId(), unpaid.last().getString("yh_order_id"));
        assertTrue(picker.get().isFinishing());

        Answers paid = new Answers();
        picker = picker(paid, "cp2");
        press(picker.get(), "iyh_btn_ok");
        payPage(picker.get()).get().finish();
        assertEquals("1000", server.last("/pay/request").params.get("payType"));
        // markPaid changes the order at the server, so the next status query answers 32, and
        // exactly one code reaches the game.
        assertTrue(server.markPaid(server.lastOrderId()));
        picker.pause().resume();
        until(paid, 32);
        assertEquals(1, paid.codes.size());
    }

    @Test
    public void thePayPagesOwnAnswerAndThePickersCloseReachTheGameAs34() throws Exception {
        startH5Game();
        Answers fromPage = new Answers();
        ActivityController<BuyActivity> picker = picker(fromPage, "cp3");
        press(picker.get(), "iyh_btn_ok");
        ActivityController<BuyWebViewActivity> page = payPage(picker.get());
        // the page calls android.back2Game(3): cancelled, no status query needed
        ((BuyJSInterface) shadowOf(web(page.get())).getJavascriptInterface("android")).back2Game(3);
        assertTrue(page.get().isFinishing());
        // After the page's own answer, resuming the picker delivers 34; the null check at the end
        // shows that no status query was made in this test.
        picker.pause().resume();
        until(fromPage, 34);
        assertEquals(server.lastOrderId(), fromPage.last().getString("yh_order_id"));

        Answers closed = new Answers();
        picker = picker(closed, "cp4");
        // Closing the picker answers 34 at once without placing an order, so the server saw only
        // cp3's request.
        press(picker.get(), "iyh_btn_close");
        until(closed, 34);
        assertTrue(picker.get().isFinishing());
        assertEquals(1, server.requests("/pay/request").size());
        assertNull(server.last("/api/getOrderInfo"));
    }

    @Test
    public void aFailedOrderRequestReaches33AndThePickerStaysForAnotherTry() throws Exception {
        startH5Game();
        // With /pay/request down, OK answers 33 with a timeout message and the picker stays open;
        // a second OK sends a second request and a second code.
        server.setDown("/pay/request");
        Answers pay = new Answers();
        ActivityController<BuyActivity> picker = picker(pay, "cp5");
        press(picker.get(), "iyh_btn_ok");
        until(pay, 33);
        assertEquals("下单请求超时", pay.last().getString("msg"));
        assertFalse(picker.get().isFinishing());
        press(picker.get(), "iyh_btn_ok");
        until(() -> pay.codes.size() == 2);
        assertEquals(2, server.requests("/pay/request").size());
    }

    @Test
    public void aPayResultThatArrivesAfterThePickerWasDestroyedLeavesTheNextPickerFreeToPay() throws Exception {
        startH5Game();
        Answers first = new Answers();
        ActivityController<BuyActivity> picker = picker(first, "cp8");
        press(picker.get(), "iyh_btn_ok");
        // Taken right after OK, before the pay page opens; it is dismissed by hand below, as the
        // system would do when it destroys the picker.
        Dialog loading = ShadowDialog.getLatestDialog();
        payPage(picker.get()).get().finish();
        // while the user pays elsewhere, the system destroys the picker and its dialog
        loading.dismiss();
        picker.pause().stop().destroy();
        // the game's next buy opens a new picker; its resume brings the first order's result
        Answers next = new Answers();
        ActivityController<BuyActivity> again = picker(next, "cp9");
        // The new picker's first resume reports cp8's order as 37 to next. It must still accept
        // cp9, place that order and answer a second code.
        until(next, 37);
        press(again.get(), "iyh_btn_ok");
        payPage(again.get()).get().finish();
        assertEquals("cp9", server.last("/pay/request").params.get("cpOrderId"));
        again.pause().resume();
        until(() -> next.codes.size() == 2);
    }

    private static WebView web(Activity screen) {
        // The WebView is the first child of the content frame.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The web cashier from the intent, its page loaded. */
    private static ActivityController<WebViewActivity> cashier(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> cashier = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView web = web(cashier.get());
        // onPageFinished is called by hand; the tests treat this as the page having loaded, which
        // cancels the load timeout.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        return cashier;
    }

    /** a native game's buy opens the web cashier: returns the intent that starts it */
    private Intent nativeBuy(Answers pay, String cpOrderId) throws Exception {
        YH_Platform.getInstance().buy(activity, ChannelPayTest.payInfo(cpOrderId), pay);
        return started(activity);
    }

    /** a native game: no H5 adapter chose the picker */
    private void nativeGame() throws Exception {
        server.setPlatformPays(true);
        init();
        login(ChannelPayTest.UID);
        // Cleared after login, so the picker is not chosen and buy opens the web cashier.
        ChannelManager.getInstance().setBuyActivity(false);
    }

    @Test
    public void theCashierOpensOtherSitesOutsideAndThePagesOwnPayResultReachesTheGame() throws Exception {
        nativeGame();
        Answers pay = new Answers();
        ActivityController<WebViewActivity> page = cashier(nativeBuy(pay, "cp10"));
        WebView web = web(page.get());
        String own = server.url() + "/pay/cashier?orderId=1";
        // A URL on the server's own host loads in the WebView; a URL from another site leaves the
        // last loaded URL unchanged and is started as an activity with that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/page", shadowOf(page.get()).getNextStartedActivity().getDataString());
        // the page reports its result through android.onPayResult
        ((JavaInterface) shadowOf(web).getJavascriptInterface("android")).onPayResult(1);
        // onPayResult(1) answers 32 and finishes the cashier.
        until(pay, 32);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void eachCashierKeepsItsOwnLoadTimeoutAndOneLeftBeforeItLoadsAnswersNothing() throws Exception {
        nativeGame();
        Answers pay = new Answers();
        ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class, nativeBuy(pay, "cp11")).setup();
        // the page opens another in a second cashier screen, which loads; then the user comes back
        ((JavaInterface) shadowOf(web(first.get())).getJavascriptInterface("android")).openWebUrl(server.url() + "/pay/center?more=1");
        first.pause();
        ActivityController<WebViewActivity> second = cashier(started(first.get()));
        second.get().finish();
        second.pause().stop().destroy();
        first.resume();
        WebView web = web(first.get());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // Idling 11 seconds passes the load timeout. The first cashier, loaded after the second
        // one closed, must neither answer nor finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(pay.codes.isEmpty());
        assertFalse(first.get().isFinishing());

        Answers left = new Answers();
        // A third cashier is closed before its page loads; even after the timeout, nothing reaches
        // the game.
        ActivityController<WebViewActivity> third = Robolectric.buildActivity(WebViewActivity.class, nativeBuy(left, "cp12")).setup();
        third.get().finish();
        third.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(left.codes.isEmpty());
    }

    @Test
    public void aNativeGamePaysThroughTheWebCashierAndBackingOutCancels() throws Exception {
        nativeGame();
        Answers pay = new Answers();
        Intent intent = nativeBuy(pay, "cp6");
        // The native cashier URL carries total_fee 600 from payInfo and the product.
        assertTrue(intent.getStringExtra("PARAM_URL").contains("/pay/center?total_fee=600&product="));
        ActivityController<WebViewActivity> page = cashier(intent);
        // the cashier page asks to pay through android.invokePay
        ((JavaInterface) shadowOf(web(page.get())).getJavascriptInterface("android")).invokePay(1000, "{}");
        payPage(page.get()).get().finish();
        assertEquals("cp6", server.last("/pay/request").params.get("cpOrderId"));
        // Resuming the cashier queries the order status and answers 37 with the platform's order
        // id.
        page.pause().resume();
        until(pay, 37);
        assertEquals(server.lastOrderId(), pay.last().getString("yh_order_id"));
        // the loaded page cancelled the load timeout: nothing more reaches the game
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, pay.codes.size());

        Answers quit = new Answers();
        page = cashier(nativeBuy(quit, "cp7"));
        // Back opens a quit dialog; its close button cancels the buy with 34 and finishes the
        // cashier.
        page.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(UIManager.getID(page.get(), "iyh_dialog_buy_quit_btn_close")).performClick();
        until(quit, 34);
        assertTrue(page.get().isFinishing());
    }
}
