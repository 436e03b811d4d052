/*
 * Blue circular "实名" button floated over the activity's window that reopens a HintDialog when
 * tapped. show adds the button once and then shows the dialog; hide dismisses the dialog and
 * removes the button. isAdded keeps the window manager and this view in step, so repeated show or
 * hide calls neither add nor remove the view twice.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.UIManager;

/**
 * 描述: 渠道实名提示的悬浮按钮, 点击后再次打开实名提示弹框
 */
public class FloatWindowSmallView extends TextView {

    private Activity activity;
    private HintDialog hintDialog;
    /**
     * True only between addView and removeView; WindowManager rejects adding a view that is
     * already added.
     */
    private boolean isAdded = false;

    public FloatWindowSmallView(Activity activity, HintDialog hintDialog) {
        super(activity);
        this.activity = activity;
        this.hintDialog = hintDialog;
        setText("实名");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#2F80ED"));
        setBackgroundDrawable(bg);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowSmallView.this.hintDialog.showDialog();
            }
        });
    }

    /**
     * 显示悬浮按钮和实名提示弹框
     */
    public void show() {
        if (!isAdded) {
            int size = UIManager.dip2px(activity, 48);
            // 48dp square in an application-type window; not focusable, so key input stays with
            // the activity, and the translucent format lets the oval's corners show through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            activity.getWindowManager().addView(this, params);
            isAdded = true;
        }
        hintDialog.showDialog();
    }

    /**
     * 关闭悬浮按钮和实名提示弹框
     */
    public void hide() {
        hintDialog.dismiss();
        if (isAdded) {
            activity.getWindowManager().removeView(this);
            isAdded = false;
        }
    }
}
