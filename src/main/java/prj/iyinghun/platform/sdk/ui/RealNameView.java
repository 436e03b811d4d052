/*
 * Presents a real-name verification dialog in which the player enters a name and an ID number.
 * Callers can stage the close-button label and the prompt with setCloseText and setPromptText
 * before show(). show() inflates a layout from resources, binds its fields, and fills in the
 * prompt, which defaults to a red notice built from the user's unverified time limit. Confirm
 * submits through AppStatusManager, stores the values in UserInfo on success, refreshes the
 * real-name info, then closes and reports to both the ICallback and the ResultListener. Close
 * reports cancellation the same way.
 */
package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.AppStatusManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Extends LinearLayout, but show() displays an inflated layout rather than this view; buildLayout
 * is the only code that fills this view itself.
 */
public final class RealNameView extends LinearLayout {
    /**
     * Used for dialogs, toasts, the inflater and resource lookups.
     */
    Context context;
    
    private LinearLayout rootLayout;
    /**
     * Optional; dismissWithResult passes it 1 after a successful verification and 2 after skip or
     * close.
     */
    private ResultListener resultListener;
    /**
     * Replaced with a new instance on each confirm press and closed through dismissProgress.
     */
    ProgressDialog progressDialog;
    /**
     * Reassigned by show() to the EditText found in the inflated layout, so after show() it no
     * longer refers to any view that buildLayout created.
     */
    EditText nameInput;
    EditText idNumberInput;
    private TextView promptView;
    private Button confirmButton;
    private Button closeButton;
    /**
     * Stored so a label set before show() can be applied once the close button exists.
     */
    private String closeText = "";
    /**
     * An empty value makes show() build the default prompt.
     */
    private CharSequence promptText = "";
    /**
     * Holds the most recent dialog; each show() replaces it, so dismiss, isShowing and getDialog
     * act only on the latest one.
     */
    private AlertDialog dialog;
    /**
     * Receives 1 with a success message after verification, or 0 with a cancel message when the
     * dialog is closed.
     */
    ICallback callback;
    private int state;

    /**
     * Only stores its arguments; the UI is built later, in show().
     */
    public RealNameView(Context context, ICallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.rootLayout = this;
    }

    public final void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Builds a code-only form on this view: a title row, name and ID inputs, and verify and skip
     * buttons. Each row is 400dp by 50dp, and each input is 340dp wide.
     */
    private void buildLayout() {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(dpToPx(this.context, 400.0F), dpToPx(this.context, 50.0F));
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(dpToPx(this.context, 340.0F), dpToPx(this.context, 50.0F));
        rowParams.bottomMargin = dpToPx(this.context, 10.0F);

        LinearLayout titleRow = new LinearLayout(this.context);
        titleRow.setLayoutParams(rowParams);
        TextView titleText = new TextView(this.context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("实名认证");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        titleRow.setGravity(Gravity.CENTER);
        titleRow.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleRow.addView(titleText);

        LinearLayout nameRow = new LinearLayout(this.context);
        nameRow.setLayoutParams(rowParams);
        this.nameInput = new EditText(this.context);
        this.nameInput.setHint("请输入姓名");
        this.nameInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.nameInput.setLayoutParams(inputParams);
        nameRow.setGravity(Gravity.CENTER);
        nameRow.addView(this.nameInput);

        LinearLayout idRow = new LinearLayout(this.context);
        idRow.setLayoutParams(rowParams);
        this.idNumberInput = new EditText(this.context);
        this.idNumberInput.setHint("请输入身份证号码");
        this.idNumberInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.idNumberInput.setLayoutParams(inputParams);
        idRow.setGravity(Gravity.CENTER);
        idRow.addView(this.idNumberInput);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(dpToPx(this.context, 340.0F), dpToPx(this.context, 50.0F));
        buttonRowParams.bottomMargin = dpToPx(this.context, 10.0F);
        // With weightSum 2 and weight 1 each, the two buttons split the 340dp row equally, with
        // 20dp of margin between them.
        LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        leftButtonParams.rightMargin = dpToPx(this.context, 10.0F);
        LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        rightButtonParams.leftMargin = dpToPx(this.context, 10.0F);

        LinearLayout buttonRow = new LinearLayout(this.context);
        buttonRow.setWeightSum(2.0F);
        Button verifyButton = new Button(this.context);
        Button skipButton = new Button(this.context);
        verifyButton.setText("立即认证");
        skipButton.setText("下次再说");
        verifyButton.setLayoutParams(leftButtonParams);
        skipButton.setLayoutParams(rightButtonParams);
        buttonRow.setLayoutParams(buttonRowParams);
        buttonRow.addView(verifyButton);
        buttonRow.addView(skipButton);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(dpToPx(this.context, 400.0F), dpToPx(this.context, 300.0F));
        this.rootLayout.setLayoutParams(rootParams);
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(titleRow);
        this.rootLayout.addView(nameRow);
        this.rootLayout.addView(idRow);
        this.rootLayout.addView(buttonRow);
        this.rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // Unlike show()'s confirm button, this path shows no progress dialog, leaves UserInfo
        // unchanged and does not call the ICallback.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String name = nameInput.getText().toString();
                String idCard = idNumberInput.getText().toString();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                    AppStatusManager.getInstance().registerRealName(name, idCard, new ICallback() {
                        @Override
                        public final void onFinished(int code, JSONObject json) {
                            // A code of 36 counts as success; any other code shows the response's
                            // "msg" field as a toast.
                            if (code == 36) {
                                Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                                dismissWithResult(1);
                            } else {
                                String msg = json.optString("msg", "");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "姓名 和 身份证 不能为 空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismissWithResult(2);
            }
        });
    }

    /**
     * Empty text is ignored. Before show() the text is only stored; after show() it is also
     * applied to the button.
     */
    public final void setCloseText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.closeText = text;
            if (this.closeButton != null) {
                this.closeButton.setText(text);
            }
        }
    }

    /**
     * Empty text is ignored. The text replaces the default prompt at the next show(), or updates
     * the prompt view at once if show() has already run.
     */
    public final void setPromptText(CharSequence text) {
        if (!TextUtils.isEmpty(text) && this.promptText != null) {
            this.promptText = text;
            if (this.promptView != null) {
                this.promptView.setText(text);
            }
        }
    }

    /**
     * Each call creates a new translucent dialog, inflates the resource layout into it, and wires
     * the buttons; nothing from earlier calls is reused.
     */
    @SuppressLint("NewApi")
    public final void show() {
        this.dialog = new AlertDialog.Builder(this.context, android.R.style.Theme_Translucent).create();
        this.dialog.setOnKeyListener(this.keyListener);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
        // The window is fixed at 350dp wide and as tall as its content.
        this.dialog.getWindow().setLayout(dpToPx(this.context, 350.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        View realNameView = LayoutInflater.from(this.context).inflate(UIManager.getLayout(this.context, "iyh_fx_real_name"), null);
        this.dialog.setContentView(realNameView);
        // Clearing FLAG_ALT_FOCUSABLE_IM after
        // setContentView lets the EditText fields bring up the soft keyboard, which an AlertDialog
        // without its own input views would otherwise block.
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The fields are rebound to the inflated views, so the click handlers below read the text
        // typed into this dialog.
        this.nameInput = (EditText) realNameView.findViewById(UIManager.getID(this.context, "iyh_real_etx_name"));
        this.idNumberInput = (EditText) realNameView.findViewById(UIManager.getID(this.context, "iyh_real_etx_idc"));
        this.promptView = (TextView) realNameView.findViewById(UIManager.getID(this.context, "iyh_tv_real_name_prompt"));
        this.confirmButton = (Button) realNameView.findViewById(UIManager.getID(this.context, "iyh_real_btn_ok"));
        this.closeButton = (Button) realNameView.findViewById(UIManager.getID(this.context, "iyh_real_btn_close"));

        // Applies a label staged by setCloseText before show().
        if (!TextUtils.isEmpty(this.closeText)) {
            this.closeButton.setText(this.closeText);
        }

        // The default prompt is built only when no custom text was staged.
        if (this.promptText == null || TextUtils.isEmpty(this.promptText)) {
            String limitHour = "";
            // A non-numeric limit makes parseDouble throw NumberFormatException, which show() does
            // not catch.
            if (UserInfo.getInstance().getInfoVerify_v3() != null && !TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour())) {
                double hours = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour());
                if (hours > 1.0) {
                    // Above one hour the value is kept in hours as a double: "2" gives "2.0小时".
                    limitHour = hours + "小时";
                } else if (hours <= 1.0 && hours > 0.0) {
                    // At one hour or less it switches to whole minutes: "0.5" gives "30分钟" and "1"
                    // gives "60分钟". Zero, negative or missing values leave limitHour empty.
                    limitHour = Double.valueOf(hours * 60.0).intValue() + "分钟";
                }
            }

            String promptMessage = "根据国家相关法规，网游用户需要使用有效身份证件进行实名认证，未实名验证的用户会受到充值功能和" + limitHour + "游戏时长限制。";
            SpannableStringBuilder spannableText = new SpannableStringBuilder(promptMessage);
            // The red span covers the whole message.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            spannableText.setSpan(redSpan, 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.promptView.setText(spannableText);
        } else {
            this.promptView.setText(this.promptText);
        }

        // Both fields must be non-empty before anything is sent; the blank check is the only
        // validation made here.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String name = nameInput.getText().toString();
                String idCard = idNumberInput.getText().toString();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                    // Not cancellable, so it stays up until one of the result branches calls
                    // dismissProgress.
                    progressDialog = new ProgressDialog(context, 0);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("实名认证 进行中...");
                    progressDialog.show();

                    AppStatusManager.getInstance().registerRealName(name, idCard, new ICallback() {
                        @Override
                        public final void onFinished(int code, JSONObject json) {
                            if (code == 36) {
                                Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                                // The submitted name and ID are stored locally only after the
                                // server reports success.
                                UserInfo.getInstance().setReal_name(name);
                                UserInfo.getInstance().setIdCard(idCard);

                                // The follow-up request's own result code is not checked. The
                                // progress dialog closes, ResultListener gets 1 and the ICallback
                                // gets 1 whatever that code is.
                                AppStatusManager.getInstance().requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), true, new ICallback() {
                                    @Override
                                    public final void onFinished(int code, JSONObject json) {
                                        Log.d("RealName Success , request info Success");
                                        dismissProgress();
                                        dismissWithResult(1);
                                        callback.onFinished(1, MyCommon.jsonMsg("实名认证成功"));
                                    }
                                });
                            } else {
                                // On failure the dialog stays open so the player can correct the
                                // input and try again.
                                dismissProgress();
                                String msg = json.optString("msg", "");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "姓名 和 身份证 不能为 空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reports 2 to ResultListener first, then 0 to the ICallback.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismissWithResult(2);
                callback.onFinished(0, MyCommon.jsonMsg("实名取消"));
            }
        });
    }

    /**
     * Returns null before the first show().
     */
    public final AlertDialog getDialog() {
        return this.dialog;
    }

    public final boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    /**
     * The listener is notified even when the dialog was never shown or is already hidden.
     */
    public final void dismissWithResult(int result) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (this.resultListener != null) {
            this.resultListener.onResult(result);
        }
    }

    /**
     * Does nothing if confirm was never pressed.
     */
    public final void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void handleState(int stateResult) {
    }

    /**
     * Same rounding as elsewhere: 400dp at density 2.0 gives 800.5, which truncates to 800 pixels.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    // Swallows the back key so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true only for the first, non-repeated back event
            // consumes it. Every other key is passed on.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Receives 1 when verification succeeds and 2 when the player skips or closes the dialog.
     */
    public interface ResultListener {
        void onResult(int result);
    }
}
