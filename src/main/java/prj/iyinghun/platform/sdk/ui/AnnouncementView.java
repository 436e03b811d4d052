/*
 * Builds an announcement panel in code and shows it inside an AlertDialog: a grey title bar
 * reading 公告 with a close button, a text area that renders HTML, and a blue exit button. The
 * constructor's type picks the visible control: type 1 keeps the exit button and hides close, any
 * other value does the reverse. Callers fill the text with setNoticeHtml and must pass callback
 * and data through setCallbackData before close can be pressed, then call show. Back presses are
 * swallowed and outside touches do not cancel, so the dialog ends through the visible button or a
 * call to dismiss.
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
 * 公告Dialog
 */
public final class AnnouncementView extends LinearLayout
{
    /**
     * Created on the first show call and reused afterwards, so the same window and content view
     * are shown again rather than rebuilt.
     */
    private AlertDialog dialog;
    private static ProgressDialog progressDialog;
    private LinearLayout root;
    private Context context;
    /**
     * Width in dp of the title bar.
     */
    private int width = 350;
    /**
     * Width in dp, not height, of the content area; the constructor passes it as the first
     * LayoutParams argument.
     */
    private int height = 290;
    private TextView contentText;
    private ICallback callback;
    private JSONObject content;
    private int type = 1;
    /**
     * Consumes every back key event whose repeat count is 0, which covers a single press and its
     * release, so back cannot close the announcement; all other key events return false and go on
     * to the dialog's normal handling.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }

            return false;
        }
    };

    public AnnouncementView(Context context, int type) {
        super(context);
        this.context = context;
        root = this;
        this.type = type;

        // Landscape with type 1 fixes the content area at 170dp, leaving room for the exit button
        // on a short screen; every other case wraps the text. With density 2.0 that is 170 * 2.0 +
        // 0.5 = 340.5, truncated to 340 px.
        int layoutHeight = ScreenUtils.isLandscape(context) && this.type == 1 ? dpToPx(context, 170) : LinearLayout.LayoutParams.WRAP_CONTENT;

        // 标题栏
        RelativeLayout.LayoutParams noticeTitleFram = new RelativeLayout.LayoutParams(dpToPx(context, width), dpToPx(context, 50));
        android.widget.LinearLayout.LayoutParams noticeTxtParams = new android.widget.LinearLayout.LayoutParams(dpToPx(context, height),  layoutHeight);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeImgParams = new RelativeLayout.LayoutParams(dpToPx(context, 30), dpToPx(context, 30));

        noticeTitleFram.bottomMargin = dpToPx(context, 10);
        noticeTxtParams.bottomMargin = dpToPx(context, 10);
        RelativeLayout title = new RelativeLayout(context);
        title.setLayoutParams(noticeTitleFram);

        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("公告");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(titleParams);
        Button closeImg = new Button(context);

        closeImg.setBackgroundDrawable(UIManager.getDrawableImg(context, "iyh_btn_close.png"));
        closeImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeImgParams.rightMargin = dpToPx(context, 20);
        closeImg.setLayoutParams(closeImgParams);
        title.setBackgroundColor(Color.parseColor("#F1F1F1"));
        title.addView(titleText);
        title.addView(closeImg);
        LinearLayout opentext = new LinearLayout(context);
        opentext.setLayoutParams(noticeTxtParams);
        contentText = new TextView(context);
        contentText.setMinHeight(dpToPx(context, 200));
        contentText.setMaxHeight(dpToPx(context, 400));
        contentText.setTextColor(Color.BLACK);
        // The text starts empty and is replaced by setNoticeHtml, which may run before or after
        // show since it writes to this same TextView.
        contentText.setText(Html.fromHtml(""));
        contentText.setTextIsSelectable(true);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // LinkMovementMethod makes links inside the HTML clickable; together with selectable text
        // the user can open links and copy the notice.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        opentext.addView(contentText);
        LinearLayout.LayoutParams btnFrameParams = new LinearLayout.LayoutParams(dpToPx(context, 300), dpToPx(context, 40));
        btnFrameParams.bottomMargin = dpToPx(context, 10);

        android.widget.LinearLayout.LayoutParams btnParam = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout btnframe = new LinearLayout(context);
        Button exiteButton = new Button(context);
        exiteButton.setText("退出游戏");
        exiteButton.setTextColor(Color.WHITE);
        exiteButton.setBackgroundResource(UIManager.getDrawable(context,
                "iyh_button_blue"));
        exiteButton.setLayoutParams(btnParam);
        btnframe.setLayoutParams(btnFrameParams);
        btnframe.addView(exiteButton);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                dpToPx(context, 350), dpToPx(context, 300));
        root.setLayoutParams(params);
        root.setGravity(Gravity.CENTER);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(opentext);
        root.addView(btnframe);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // Only one way out is offered per type: type 1 hides the close button, so leaving means
        // quitting the game; any other type hides the whole exit button row.
        if(this.type == 1){
            closeImg.setVisibility(View.GONE);
        }else{
            btnframe.setVisibility(View.GONE);
        }
        exiteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exit order: the dialog is dismissed, the current activity finished, then the
                // process is killed, so nothing after killProcess runs.
                dismiss();
                YH_Common.getCurrentActivity().finish();
                int pid = Process.myPid();
                if(pid != 0){
                    Process.killProcess(pid);
                }
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close dismisses first and then reports through onUpdateClick, which reads
                // content and callback; setCallbackData must have run by then.
                dismiss();

                onUpdateClick();
            }
        });
    }

    public final void setNoticeHtml(String html){
        contentText.setText(Html.fromHtml(html));
    }

    /**
     * Appends another title, content and button row to root on each call and points contentText at
     * the new TextView, so setNoticeHtml afterwards fills only the newest text area.
     */
    private void buildLayout(){
        int layoutHeight = ScreenUtils.isLandscape(context) && this.type == 1 ? dpToPx(context, 170) : LinearLayout.LayoutParams.WRAP_CONTENT;
        // 标题栏
        RelativeLayout.LayoutParams noticeTitleFram = new RelativeLayout.LayoutParams(dpToPx(context, width), dpToPx(context, 50));
        android.widget.LinearLayout.LayoutParams noticeTxtParams = new android.widget.LinearLayout.LayoutParams(dpToPx(context, height),  layoutHeight);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeImgParams = new RelativeLayout.LayoutParams(dpToPx(context, 30), dpToPx(context, 30));

        noticeTitleFram.bottomMargin = dpToPx(context, 10);
        noticeTxtParams.bottomMargin = dpToPx(context, 10);
        RelativeLayout title = new RelativeLayout(context);
        title.setLayoutParams(noticeTitleFram);

        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("公告");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(titleParams);
        Button closeImg = new Button(context);

        closeImg.setBackgroundDrawable(UIManager.getDrawableImg(context, "iyh_btn_close.png"));
        closeImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeImgParams.rightMargin = dpToPx(context, 20);
        closeImg.setLayoutParams(closeImgParams);
        title.setBackgroundColor(Color.parseColor("#F1F1F1"));
        title.addView(titleText);
        title.addView(closeImg);
        LinearLayout opentext = new LinearLayout(context);
        opentext.setLayoutParams(noticeTxtParams);
        contentText = new TextView(context);
        contentText.setMinHeight(dpToPx(context, 200));
        contentText.setMaxHeight(dpToPx(context, 400));
        contentText.setTextColor(Color.BLACK);
        contentText.setText(Html.fromHtml(""));
        contentText.setTextIsSelectable(true);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        opentext.addView(contentText);
        LinearLayout.LayoutParams btnFrameParams = new LinearLayout.LayoutParams(dpToPx(context, 300), dpToPx(context, 40));
        btnFrameParams.bottomMargin = dpToPx(context, 10);

        android.widget.LinearLayout.LayoutParams btnParam = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout btnframe = new LinearLayout(context);
        Button exiteButton = new Button(context);
        exiteButton.setText("退出游戏");
        exiteButton.setTextColor(Color.WHITE);
        exiteButton.setBackgroundResource(UIManager.getDrawable(context,
                "iyh_button_blue"));
        exiteButton.setLayoutParams(btnParam);
        btnframe.setLayoutParams(btnFrameParams);
        btnframe.addView(exiteButton);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                dpToPx(context, 350), dpToPx(context, 300));
        root.setLayoutParams(params);
        root.setGravity(Gravity.CENTER);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(opentext);
        root.addView(btnframe);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));

        if(this.type == 1){
            closeImg.setVisibility(View.GONE);
        }else{
            btnframe.setVisibility(View.GONE);
        }
        exiteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                YH_Common.getCurrentActivity().finish();
                int pid = Process.myPid();
                if(pid != 0){
                    Process.killProcess(pid);
                }
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                onUpdateClick();
            }
        });
    }
    @SuppressLint("NewApi")
    public final void show(){
        // The first call builds and configures the dialog; later calls only show it again, keeping
        // the earlier window size and content.
        if(dialog == null)
        {
            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            dialog.setOnKeyListener(keyListener);
            dialog.setCanceledOnTouchOutside(false);
            // show runs before setLayout and setContentView so the AlertDialog's window already
            // exists; setContentView then replaces the dialog's own layout with root.
            dialog.show();
            // The window is 350dp wide to match the panel, while its height wraps the content
            // instead of root's fixed 300dp.
            dialog.getWindow().setLayout(dpToPx(context,350), LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(root);
            // Clearing this flag lets the dialog window take input-method focus.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }else{
            dialog.show();
        }
    }

    /**
     * Stored for onUpdateClick only; nothing else in this view reads callback or content.
     */
    public final void setCallbackData(ICallback callback, JSONObject content){
        this.callback = callback;
        this.content = content;
    }

    /**
     * 关闭公告后回调：有更新地址时返回 2 和公告数据，否则返回 0
     */
    public final void onUpdateClick(){
        // content must hold a JSON object under content; optString yields an empty string when
        // updateUrl is missing, which counts as no update.
        String updateUrl = content.optJSONObject("content").optString("updateUrl");

        if(!TextUtils.isEmpty(updateUrl)){
            // With content {"content":{"updateUrl":"u"}} the callback gets code 2 and the whole
            // object; with an empty or absent updateUrl it gets 0 and null.
            this.callback.onFinished(2, content);
        } else {
            this.callback.onFinished(0, null);
        }
    }

    public final void dismiss() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * dp转px.
     *
     * @param context the context
     * @param dp      the dp
     * @return the int
     */
    private static int dpToPx(Context context, float dp)
    {
        // Adds 0.5 before truncating to round to the nearest pixel for positive values: 30dp at
        // density 1.5 is 45.0 + 0.5 = 45.5, giving 45 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    private static void doNothing() {}
}
