/*
 * Base for dialog fragments whose window options are kept in fields by setters and applied only
 * when the fragment starts. onCreate removes the title bar; onStart pushes outside-touch
 * cancelling, back-key blocking, background colour, size or full screen, keyboard mode and gravity
 * onto the dialog's window. A setter called after onStart therefore has no effect until the next
 * onStart. Cancelling the dialog calls the optional callback with 0 and null. Subclasses give the
 * layout id and may override setInputText.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 描述: 弹窗基类, 窗口设置在 onStart 中生效
 */
public abstract class BaseDialog extends DialogFragment {
    private String viewType;
    private boolean disableBackPress = false;
    private boolean fullScreen = false;
    /**
     * Boxed so that null means the window keeps its own background; it becomes non-null only
     * through setDialogBackgroundColor.
     */
    private Integer backgroundColor;
    private boolean enableTouchCancel = false;
    private ICallback touchCancelCallBack;
    private boolean showEditText = false;
    /**
     * Used only when fullScreen is false; both stay WRAP_CONTENT unless setDialogSize is called.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;
    private Bundle bundleInfo;

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog, as when the fragment is shown as a plain view, there is no window to
        // configure.
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(enableTouchCancel);
        // Returning true consumes the key, so while disableBackPress is set both the down and up
        // of the back key are kept from the dialog's own cancel handling; every other key passes
        // through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 禁止返回键关闭
                return disableBackPress && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        Window window = getDialog().getWindow();
        if (backgroundColor != null) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        // Full screen overrides any size given through setDialogSize.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(width, height);
        }
        // Clearing FLAG_ALT_FOCUSABLE_IM lets an input field in the dialog raise the keyboard, and
        // ADJUST_RESIZE shrinks the window so the field stays in view.
        if (showEditText) {
            // 允许弹出软键盘
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        window.setGravity(gravity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs for a back press or an outside touch that cancels, not for a plain dismiss; it
        // reports code 0 with no data.
        if (touchCancelCallBack != null) {
            touchCancelCallBack.onFinished(0, null);
        }
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void disableBackPress(boolean disable) {
        this.disableBackPress = disable;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setDialogBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setEnableTouchCancel(boolean enable) {
        this.enableTouchCancel = enable;
    }

    public void setTouchCancelCallBack(ICallback callBack) {
        this.touchCancelCallBack = callBack;
    }

    public void setShowEditText(boolean showEditText) {
        this.showEditText = showEditText;
    }

    // 0 为铺满屏幕
    public void setDialogSize(int width, int height) {
        // For example setDialogSize(0, 400) gives a MATCH_PARENT width and a 400 px height; any
        // other value, WRAP_CONTENT included, is kept as given.
        this.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        this.height = height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setBundleInfo(Bundle bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public Bundle getBundleInfo() {
        return bundleInfo;
    }

    // 输入框回填, 子类写回页面
    public void setInputText(String text) {
    }
}
