/*
 * Builds an alert layout in code with an optional title, a content text and two buttons, and shows
 * it in an AlertDialog created on the first showDialog and reused after. Callers set title and
 * content with setData, pick HTML rendering with isHtmlText, set button texts with setOnClick and
 * a listener with setOnClickListener; all of these change the same root view, so changes made
 * after showing appear in the live dialog. Buttons start hidden and appear only with non-empty
 * text; the back key and outside taps do not close it.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.UIManager;

/**
 * 描述: 提示弹框 (标题, 内容, 左右两个按钮; 按钮文字为空时隐藏该按钮)
 */
public class HintDialog {

    private Context context;
    private AlertDialog dialog;
    private LinearLayout root;
    private TextView titleText;
    private TextView contentText;
    private Button leftButton;
    private Button rightButton;
    /**
     * Kept apart from the TextView so isHtmlText can re-render the same text; setData and
     * isHtmlText can therefore be called in either order.
     */
    private CharSequence content = "";
    private boolean isHtml = false;
    // initUpdateView: 点击按钮先关闭弹框 (悬浮按钮可再次打开)
    private boolean closeOnClick = false;
    private OnClickListener onClickListener;

    public HintDialog(Context context) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // 标题栏
        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleText.setGravity(Gravity.CENTER);
        titleText.setBackgroundColor(Color.parseColor("#F1F1F1"));
        // Hidden until a non-empty title or initUpdateView makes it visible.
        titleText.setVisibility(View.GONE);
        root.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(context, 50)));

        contentText = new TextView(context);
        contentText.setMinHeight(UIManager.dip2px(context, 100));
        contentText.setTextColor(Color.BLACK);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // LinkMovementMethod makes links in HTML content respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(UIManager.dip2px(context, 290), LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = UIManager.dip2px(context, 15);
        contentParams.bottomMargin = UIManager.dip2px(context, 15);
        root.addView(contentText, contentParams);

        LinearLayout btnFrame = new LinearLayout(context);
        // Weight sum 2 with weight 1 on each button splits the 300dp row between the two buttons.
        btnFrame.setWeightSum(2);
        LinearLayout.LayoutParams btnFrameParams = new LinearLayout.LayoutParams(UIManager.dip2px(context, 300), UIManager.dip2px(context, 40));
        btnFrameParams.bottomMargin = UIManager.dip2px(context, 10);
        leftButton = newButton(Color.BLACK, "iyh_button_gray");
        rightButton = newButton(Color.WHITE, "iyh_button_blue");
        btnFrame.addView(leftButton);
        btnFrame.addView(rightButton);
        root.addView(btnFrame, btnFrameParams);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so a listener that calls showDialog again gets
                // the dialog back.
                if (closeOnClick) {
                    dismiss();
                }
                if (onClickListener != null) {
                    onClickListener.clickLeft();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnClick) {
                    dismiss();
                }
                if (onClickListener != null) {
                    onClickListener.clickRight();
                }
            }
        });
    }

    private Button newButton(int textColor, String drawable) {
        Button button = new Button(context);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setBackgroundResource(UIManager.getDrawable(context, drawable));
        // Width MATCH_PARENT with weight 1 lets the frame's weights decide the size; the button
        // starts GONE until setOnClick gives it text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = UIManager.dip2px(context, 5);
        params.rightMargin = UIManager.dip2px(context, 5);
        button.setLayoutParams(params);
        button.setVisibility(View.GONE);
        return button;
    }

    /**
     * 渠道实名提示的样式: 带标题, 左键(实名认证)为主按钮, 点击按钮后弹框收起
     */
    public void initUpdateView() {
        titleText.setText("实名认证");
        titleText.setVisibility(View.VISIBLE);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_blue"));
        rightButton.setTextColor(Color.BLACK);
        rightButton.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_gray"));
        // From here on both buttons dismiss the dialog before calling the listener; nothing in
        // this class sets the flag back to false.
        closeOnClick = true;
    }

    public void setData(String title, CharSequence content) {
        // An empty or null title leaves the title bar as it was, so an earlier title stays shown.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        // null content is stored as "", so showContent and toString never see null.
        this.content = content == null ? "" : content;
        showContent();
    }

    public void isHtmlText(boolean isHtml) {
        this.isHtml = isHtml;
        showContent();
    }

    private void showContent() {
        // Html.fromHtml parses content.toString(), so spans already on a styled CharSequence are
        // dropped in HTML mode.
        contentText.setText(isHtml ? Html.fromHtml(content.toString()) : content);
    }

    public void setOnClick(String left, String right) {
        leftButton.setText(left);
        // Empty or null text hides a button, and a hidden button's listener never fires.
        leftButton.setVisibility(TextUtils.isEmpty(left) ? View.GONE : View.VISIBLE);
        rightButton.setText(right);
        rightButton.setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public void showDialog() {
        // Only the first call builds the dialog; later calls show the same one, with root still
        // attached.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            dialog.setOnKeyListener(keyListener);
            dialog.setCanceledOnTouchOutside(false);
            // show comes first because AlertDialog installs its own layout when first shown, which
            // would replace root if it were set earlier; the window width is fixed to 350dp after
            // that.
            dialog.show();
            dialog.getWindow().setLayout(UIManager.dip2px(context, 350), LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(root);
        } else {
            dialog.show();
        }
    }

    public void dismiss() {
        // Does nothing before the first showDialog or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 屏蔽返回键
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true, consuming the event, for back key events with repeat count 0 (the
            // press and the release), so back does not cancel the dialog; other keys pass through.
            // The field is set during construction, before showDialog can read it.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Left and right match the on-screen buttons; after initUpdateView the left one is styled as
     * the main action.
     */
    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }
}
