/*
 * Bridges page JavaScript to the hosting activity: every back2Game call, with or without a result
 * code, is forwarded to the BuyQuitListener, which must be set through setQuitInterface before the
 * page calls in.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.JavascriptInterface;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 支付webview退出接口（回调）
 */
public class BuyJSInterface {

    /**
     * Holds the last code the page passed to back2Game(int), and stays -1 until that happens; it
     * is static, so it is shared across instances.
     */
    public static int buyCode = -1;

    private BuyQuitListener quitListener;

    public interface BuyQuitListener {

        /**
         * 关闭当前页面回调接口
         */
        void close();

        /**
         * 返回游戏回调接口
         */
        void backToGame();

        /**
         * 返回上一页面回调接口
         */
        void backToLastPage();
    }

    @JavascriptInterface
    public void back2Game() {
        quitListener.backToGame();
    }

    @JavascriptInterface
    public void back2Game(int code) {
        buyCode = code;
        Log.d("Buy a Callback For The Client Callback , Code : " + code);
        quitListener.backToGame();
    }

    public void setQuitInterface(BuyQuitListener listener) {
        this.quitListener = listener;
    }
}
