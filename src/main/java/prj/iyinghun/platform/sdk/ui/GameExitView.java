/*
 * Builds a warning dialog entirely in code and shows a message in it, with an exit button that
 * closes the game. The constructor assembles the view tree once and setMessage fills the message.
 * show() wraps the view in an AlertDialog that is created on the first call and reused on later
 * ones. Pressing exit dismisses the dialog, finishes the current activity from YH_Common and kills
 * the app process. The back key and outside touches cannot close the dialog, and because type
 * stays 1 the header close button is hidden.
 */
package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The view is its own root layout: the constructor adds header, content and button rows to this,
 * and show() hands this same instance to the dialog as its content.
 */
public final class GameExitView extends LinearLayout {
    private static ProgressDialog progressDialog;
    private TextView messageView;
    private JSONObject data;
    private Context context;
    private ICallback callback;
    private LinearLayout rootLayout;
    /**
     * Created lazily by the first show() and reused by every later show() and dismiss().
     */
    private AlertDialog dialog;
    /**
     * Used in dp as the header width; the header is 350dp wide, the same as the root layout and
     * the dialog window.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 290;
    /**
     * Initialised to 1 and never reassigned in this class. It decides which of the close button or
     * the exit button is visible, and whether landscape fixes the content height.
     */
    private int type = 1;

    /**
     * Builds header, content and button rows top to bottom in a vertical LinearLayout, converting
     * every size from dp with dpToPx. No message text is set yet; setMessage supplies it.
     */
    public GameExitView(Context context) {
        super(context);
        this.context = context;
        this.rootLayout = this;

        int heightRes = LinearLayout.LayoutParams.WRAP_CONTENT;
        // In landscape with type 1, the content area is fixed at 170dp so the dialog fits the
        // shorter screen height. Otherwise its height wraps the content.
        if (ScreenUtils.isLandscape(this.context) && this.type == 1) {
            heightRes = dpToPx(this.context, 170.0F);
        }

        // The header is dialogWidth by 50dp. At density 2.0 that is 700 by 100 pixels, with a 10dp
        // (20px) gap below it.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(dpToPx(this.context, this.dialogWidth), dpToPx(this.context, 50.0F));
        // The content area takes dialogHeight (290dp) as its width, so it is narrower than the
        // 350dp root. Its height comes from heightRes above.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(dpToPx(this.context, this.dialogHeight), heightRes);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx(this.context, 30.0F), dpToPx(this.context, 30.0F));
        headerParams.bottomMargin = dpToPx(this.context, 10.0F);
        contentParams.bottomMargin = dpToPx(this.context, 10.0F);

        RelativeLayout headerLayout = new RelativeLayout(context);
        headerLayout.setLayoutParams(headerParams);
        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("警告");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        // The title is centred in the header.
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(titleParams);
        Button closeButton = new Button(context);
        closeButton.setBackgroundDrawable(UIManager.getDrawableImg(context, "iyh_btn_close.png"));
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The close button sits at the trailing edge, 20dp in, and is vertically centred.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.rightMargin = dpToPx(this.context, 20.0F);
        closeButton.setLayoutParams(closeParams);
        headerLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        headerLayout.addView(titleText);
        headerLayout.addView(closeButton);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(contentParams);
        // Kept in a field so that setMessage can replace the text after construction. It starts
        // empty, at least 200dp and at most 400dp tall.
        this.messageView = new TextView(context);
        this.messageView.setMinHeight(dpToPx(this.context, 200.0F));
        this.messageView.setMaxHeight(dpToPx(this.context, 400.0F));
        this.messageView.setTextColor(Color.BLACK);
        this.messageView.setText(Html.fromHtml(""));
        // With the text selectable and LinkMovementMethod set, the player can copy the message and
        // tap links in HTML passed to setMessage.
        this.messageView.setTextIsSelectable(true);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(this.messageView);

        // A 300dp by 40dp container whose single exit button fills it completely.
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(dpToPx(this.context, 300.0F), dpToPx(this.context, 40.0F));
        buttonContainerParams.bottomMargin = dpToPx(this.context, 10.0F);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout buttonContainer = new LinearLayout(context);
        Button exitButton = new Button(context);
        exitButton.setText("退出游戏");
        exitButton.setTextColor(Color.WHITE);
        exitButton.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_blue"));
        exitButton.setLayoutParams(buttonParams);
        buttonContainer.setLayoutParams(buttonContainerParams);
        buttonContainer.addView(exitButton);

        // 350dp by 300dp, matching the 350dp window width that show() applies.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, 350.0F), dpToPx(this.context, 300.0F));
        this.rootLayout.setLayoutParams(rootLayoutParams);
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(headerLayout);
        this.rootLayout.addView(contentLayout);
        this.rootLayout.addView(buttonContainer);
        this.rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // type is always 1 here, so the close button is removed from layout and the exit button
        // row stays visible.
        if (this.type == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.GONE);
        }

        // Order matters: the dialog is dismissed first, then the current activity is finished,
        // then the process is killed. Killing first would leave no chance for the other two steps.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GameExitView.this.dismiss();
                YH_Common.getInstance().getCurrentActivity().finish();
                // The kill is skipped only when myPid returns 0.
                int pid = Process.myPid();
                if (pid != 0) {
                    Process.killProcess(pid);
                }
            }
        });
        // Closes only the dialog; the game keeps running. The button is hidden while type is 1.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GameExitView.this.dismiss();
            }
        });
    }

    /**
     * A null or empty message shows the built-in fallback text. Anything else is parsed as HTML,
     * so "<b>x</b>" shows a bold x.
     */
    public final void setMessage(String message) {
        this.messageView.setText("游戏异常 , 请联系客服");
        if (!TextUtils.isEmpty(message)) {
            this.messageView.setText(Html.fromHtml(message));
        }
    }

    /**
     * Repeats the constructor's construction with this.context and appends the new rows to
     * rootLayout without removing the existing ones. It also points messageView at the new text
     * view, so later setMessage calls update only that one.
     */
    private void rebuildLayout() {
        int heightRes = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (ScreenUtils.isLandscape(this.context) && this.type == 1) {
            heightRes = dpToPx(this.context, 170.0F);
        }

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(dpToPx(this.context, this.dialogWidth), dpToPx(this.context, 50.0F));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(dpToPx(this.context, this.dialogHeight), heightRes);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx(this.context, 30.0F), dpToPx(this.context, 30.0F));
        headerParams.bottomMargin = dpToPx(this.context, 10.0F);
        contentParams.bottomMargin = dpToPx(this.context, 10.0F);

        RelativeLayout headerLayout = new RelativeLayout(this.context);
        headerLayout.setLayoutParams(headerParams);
        TextView titleText = new TextView(this.context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("警告");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(titleParams);
        Button closeButton = new Button(this.context);
        closeButton.setBackgroundDrawable(UIManager.getDrawableImg(this.context, "iyh_btn_close.png"));
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.rightMargin = dpToPx(this.context, 20.0F);
        closeButton.setLayoutParams(closeParams);
        headerLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        headerLayout.addView(titleText);
        headerLayout.addView(closeButton);

        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setLayoutParams(contentParams);
        this.messageView = new TextView(this.context);
        this.messageView.setMinHeight(dpToPx(this.context, 200.0F));
        this.messageView.setMaxHeight(dpToPx(this.context, 400.0F));
        this.messageView.setTextColor(Color.BLACK);
        this.messageView.setText(Html.fromHtml(""));
        this.messageView.setTextIsSelectable(true);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(this.messageView);

        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(dpToPx(this.context, 300.0F), dpToPx(this.context, 40.0F));
        buttonContainerParams.bottomMargin = dpToPx(this.context, 10.0F);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout buttonContainer = new LinearLayout(this.context);
        Button exitButton = new Button(this.context);
        exitButton.setText("退出游戏");
        exitButton.setTextColor(Color.WHITE);
        exitButton.setBackgroundResource(UIManager.getDrawable(this.context, "iyh_button_blue"));
        exitButton.setLayoutParams(buttonParams);
        buttonContainer.setLayoutParams(buttonContainerParams);
        buttonContainer.addView(exitButton);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(dpToPx(this.context, 350.0F), dpToPx(this.context, 300.0F));
        this.rootLayout.setLayoutParams(rootLayoutParams);
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(headerLayout);
        this.rootLayout.addView(contentLayout);
        this.rootLayout.addView(buttonContainer);
        this.rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

        if (this.type == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.GONE);
        }

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GameExitView.this.dismiss();
                YH_Common.getInstance().getCurrentActivity().finish();
                int pid = Process.myPid();
                if (pid != 0) {
                    Process.killProcess(pid);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GameExitView.this.dismiss();
            }
        });
    }

    /**
     * The first call builds the dialog; later calls just show it again, keeping whatever message
     * was set.
     */
    @SuppressLint("NewApi")
    public final void show() {
        if (this.dialog == null) {
            // Touches outside the dialog do not cancel it, and the key listener absorbs back
            // presses.
            this.dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            this.dialog.setOnKeyListener(this.keyListener);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            // The window is 350dp wide and as tall as its content needs.
            this.dialog.getWindow().setLayout(dpToPx(this.context, 350.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Replaces the alert's own layout with this view, which becomes attached to the
            // dialog's window.
            this.dialog.setContentView(this.rootLayout);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the selectable message interact with
            // input focus like a normal window.
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            this.dialog.show();
        }
    }

    /**
     * Does nothing if show() was never called or the dialog is already hidden.
     */
    public final void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public static void reset() {
    }

    private static void cleanup() {
    }

    /**
     * Converts dp to pixels by rounding to the nearest pixel: 170dp at density 1.5 gives 255 + 0.5
     * = 255.5, which truncates to 255.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    private void handleResult(ICallback callback, JSONObject data) {
    }

    // Swallows the back key so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        // A false return leaves the event to the dialog's normal key handling.
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back press is consumed. Every other key falls through to
            // the default handling.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };
}
