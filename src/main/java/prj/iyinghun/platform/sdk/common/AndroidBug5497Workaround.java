/*
 * Keeps the part of a WebView the user touched visible when the soft keyboard opens.
 * assistActivity stores the WebView and activity in static fields; the constructor then listens
 * for global layouts on the content view's first child and records each touch Y on the WebView. On
 * each layout whose visible-frame bottom changed, a loss of more than a quarter of the root height
 * counts as the keyboard opening, and with the fixed mode 3 the WebView is shifted up once by the
 * part of the keyboard below the touch point; otherwise the shift is reset. assistActivity must
 * run after setContentView, and the statics are shared by every instance.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * android 全面屏手机 虚拟键盘问题
 */
public class AndroidBug5497Workaround {

    /**
     * Static so the constructor can reach it; each assistActivity call overwrites it.
     */
    public static WebView webView;
    public static Activity mActivity;

    // 当前按下的y坐标
    public static float yDownInScreen;
    // 是不是键盘弹起了
    public static boolean isKeyBoard;

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity, WebView webView) {
        // Must be assigned before the constructor runs, because the constructor sets a touch
        // listener on this static field.
        AndroidBug5497Workaround.webView = webView;
        AndroidBug5497Workaround.mActivity = activity;
        // The instance is not stored; the listeners registered in the constructor keep it
        // reachable.
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout with a non-zero visible bottom counts as a change.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * 1 resizes the content and scrolls the WebView, 2 translates it by the full keyboard height,
     * 3 translates it only as far as needed; fixed at 3 here.
     */
    private int mode = 3;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Requires the content FrameLayout to already have a child, i.e. the content view is set.
        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The cast holds because the parent is a FrameLayout; only mode 1 writes its height.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取当前点击的y坐标
                yDownInScreen = event.getY();
                Log.d("当前按下的Y轴坐标 : " + yDownInScreen + ", WebView高度 : " + webView.getHeight());

                // Returning false leaves the event to the WebView so taps and scrolling still
                // work; getY is measured from the WebView's top edge, which the mode 3 math relies
                // on.
                return false;
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {

            // Root view height stands for the height without keyboard; heightDifference is how
            // much of it the visible frame lost.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Example: root 2000 and visible bottom 1200 give a difference of 800, above 500, so
            // the keyboard counts as open; a 300 loss stays below the threshold.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //表示键盘弹起
                // The keyboard probably just became visible
                if (mode == 1) {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    webView.scrollTo(0,heightDifference);
                } else if (mode == 2) {
                    webView.setTranslationY(-heightDifference);
                } else if (mode == 3) {
                    //一次性方法调用 保证每次打开键盘只执行一次偏移
                    if (!isKeyBoard) {
                        // The flag makes the offset apply once per opening, so later layout
                        // changes while the keyboard stays up do not shift the view again.
                        isKeyBoard = true;
                        // 一开始WebView的高度
                        int webViewHeight = webView.getHeight();
                        // 获取当前点击的相对于WebView底部的坐标
                        float yInWebView = webViewHeight - yDownInScreen;

                        // 得到键盘隐藏区域（键盘挡住视野的高度） = 键盘高度-相对于WebView底部的坐标
                        float offset = heightDifference - yInWebView;
                        // 如果 > 0 则代表键盘隐藏输入框和 WebView底部区域，反之则没有
                        if (offset <= 0) {
                            // Example: WebView height 1800 and touch at y 1500 leave 300 below the
                            // touch; with keyboard 800 the offset is 500, while a touch at y 900
                            // leaves 900 below and clamps to 0.
                            offset = 0;
                        }

                        // 上移WebView
                        webView.setTranslationY(-offset);
                        Log.d("WebView高度 : " + webViewHeight + " , 相对WebView底部的高度 : " + yInWebView);
                        Log.d("键盘高度 : " + heightDifference + " , 偏移 : " + offset);
                    }
                }
            } else {
                if (mode == 1) {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                    webView.scrollTo(0,0);
                } else {
                    // Modes 2 and 3 both undo the translation when the keyboard is considered
                    // closed.
                    webView.setTranslationY(0);
                    if (isKeyBoard) {
                        // The flag is cleared 300 ms later on the main looper, so layout passes
                        // within that window still see the keyboard as handled.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isKeyBoard = false;

                            }
                        }, 300);
                    }
                }
                // The keyboard probably just became hidden

            }

            //请求重新布局
            mChildOfContent.requestLayout();
            // Stored only after handling, so later passes with the same bottom skip all work.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        // Only the bottom of the visible frame is used, so a frame cut at the top does not change
        // the result.
        return (r.bottom);
    }


}
