/*
 * Builds a registration form in code that fills itself with a generated user name and numeric
 * password each time it is shown. It then sends them to TestActivity.testRegister with the
 * callback passed to show(). Its dialog, progress spinner and callback are static and separate
 * from TestLoginView's; the button and Back handlers read them, so show() must run first. The back
 * button closes this dialog and reopens the activity's login view with the same callback,
 * mirroring how the login form opens this one.
 */
package prj.iyinghun.platform.sdk.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Each instance is its own dialog content. The two fields cannot be typed into, and only show()
 * writes to them.
 */
public class TestRegView extends LinearLayout {
    Context context;
    private LinearLayout root;
    EditText usernameField;
    EditText passwordField;

    /**
     * Static, so the latest show() call sets it for every instance. The register press, the return
     * to login and the Back handler each read it when they run.
     */
    static ICallback callback;

    /**
     * Converted with dpToPx in initViews. The 4 dp gap between row and input widths leaves a 2 dp
     * grey edge on each side of the white field.
     */
    private int titleWidth = 350;
    private int inputWidth = 290;
    private int rowWidth = 294;

    /**
     * One dialog shared by the instances of an activity, built on its first show() and then reused
     * with whichever root was shown last.
     */
    private static AlertDialog dialog;
    /**
     * Static so that dismissProgress() can reach the spinner created by the most recent valid
     * register press.
     */
    static ProgressDialog progressDialog;

    public TestRegView(Context context){
        super(context);
        this.context = context;
        // The view itself is the root that initViews fills and show() installs in the dialog.
        root = this;

        initViews();
    }

    /**
     * 创建页面
     */
    private void initViews(){
        // 创建布局参数
        LinearLayout.LayoutParams titlePa = new LinearLayout.LayoutParams(
                dpToPx(context, titleWidth),
                dpToPx(context, 50));
        LinearLayout.LayoutParams inputPa = new LinearLayout.LayoutParams(
                dpToPx(context, inputWidth),
                dpToPx(context, 45));
        LinearLayout.LayoutParams rowPa = new LinearLayout.LayoutParams(
                dpToPx(context, rowWidth),
                dpToPx(context, 49));
        titlePa.bottomMargin = dpToPx(context,10);
        rowPa.bottomMargin = dpToPx(context,10);

        // 1, 标题
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setLayoutParams(titlePa);

        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#3E3E3E"));
        titleText.setText("注册账号");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        titleRow.setGravity(Gravity.CENTER);
        titleRow.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleRow.addView(titleText);


        // 2, 账号
        LinearLayout userRow = new LinearLayout(context);
        userRow.setLayoutParams(rowPa);

        usernameField = new EditText(context);
        usernameField.setHint("请输入用户名");
        usernameField.setHintTextColor(Color.parseColor("#CCCCCC"));
        usernameField.setBackgroundColor(Color.parseColor("#FFFFFF"));
        usernameField.setTextColor(Color.parseColor("#000000"));
        usernameField.setLayoutParams(inputPa);
        // A null key listener blocks keyboard input, so the generated name cannot be edited.
        usernameField.setKeyListener(null);

        userRow.setGravity(Gravity.CENTER);
        userRow.setBackgroundColor(Color.parseColor("#CCCCCC"));
        userRow.addView(usernameField);


        // 3, 密码
        LinearLayout passwordRow = new LinearLayout(context);
        passwordRow.setLayoutParams(rowPa);

        passwordField = new EditText(context);
        passwordField.setHint("请输入密码");
        passwordField.setHintTextColor(Color.parseColor("#CCCCCC"));
        passwordField.setBackgroundColor(Color.parseColor("#FFFFFF"));
        passwordField.setTextColor(Color.parseColor("#000000"));
        passwordField.setLayoutParams(inputPa);
        // Also read-only. With no password input type set, the generated digits stay visible.
        passwordField.setKeyListener(null);

        passwordRow.setGravity(Gravity.CENTER);
        passwordRow.setBackgroundColor(Color.parseColor("#CCCCCC"));
        passwordRow.addView(passwordField);


        // 4, 注册按钮 返回按钮
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(dpToPx(context,300), dpToPx(context,50));
        buttonRowParams.bottomMargin = dpToPx(context,10);
        // Weight 1 each out of a sum of 2, with mirrored 10 dp margins, so both buttons get an
        // equal share of the 300 dp row.
        LinearLayout.LayoutParams regButtonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,1);
        regButtonParams.rightMargin = dpToPx(context,10);
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,1);
        backButtonParams.leftMargin = dpToPx(context,10);

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setWeightSum(2); // 设置权重总和
        Button regButton = new Button(context);
        Button backButton = new Button(context);

        regButton.setText("立即注册");
        backButton.setText("返回");

        regButton.setLayoutParams(regButtonParams);
        backButton.setLayoutParams(backButtonParams);
        buttonRow.setLayoutParams(buttonRowParams);

        buttonRow.addView(regButton);
        buttonRow.addView(backButton);

        // 5, 主view
        LinearLayout.LayoutParams rootPa = new LinearLayout.LayoutParams(
                dpToPx(context,350),
                dpToPx(context,300));
        // 350×300 dp, the same width that show() sets on the dialog window.
        root.setLayoutParams(rootPa);
        root.setGravity(Gravity.CENTER);
        root.setOrientation(VERTICAL);

        root.addView(titleRow);
        root.addView(userRow);
        root.addView(passwordRow);
        root.addView(buttonRow);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // 6, 添加事件
        regButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                // show() always writes digits into both fields; the toast branch only runs if
                // either field is empty.
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){

                    // Touching outside does not close the spinner; dismissProgress() closes it.
                    progressDialog = new ProgressDialog(context, 0);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("正在注册...");
                    progressDialog.show();

                    // Sends the generated pair along with the static callback. This dialog stays
                    // open behind the spinner.
                    TestActivity.testRegister(username,password, callback);
                }
                else{
                    Toast.makeText(context, "账号 或 密码 不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes first. 200 ms later, on the main looper, the activity's login
                // view is shown with the callback current at that moment.
                TestRegView.dismiss();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TestActivity.getLoginView().show(callback);
                    }
                }, 200);
            }
        });

    }

    @SuppressLint({"NewApi", "SetTextI18n"})
    public final void show(ICallback onFinished) {
        // Stored before the dialog appears, so every later press or Back event reports here.
        callback = onFinished;

        // 自动生成名称和密码
        int nameSuffix = (int)((Math.random() * 9 + 1) * 10000);
        // The suffix is appended as decimal digits after the text returned by
        // TimeUtil.getRegNameNow().
        usernameField.setText(TimeUtil.getRegNameNow() + nameSuffix);

        // The same mapping scaled by 100000 gives six digits from 100000 to 999999. For example,
        // 0.25 gives 3.25, which becomes 325000.
        int password = (int)((new SecureRandom().nextDouble() * 9 + 1) * 100000);
        passwordField.setText(String.valueOf(password));

        // 弹出框
        // A dialog built on an earlier activity is left to it; this context gets its own.
        if (TestRegView.dialog == null || ((ContextWrapper) TestRegView.dialog.getContext()).getBaseContext() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            TestRegView.dialog = builder.create();
            // Set only by the instance that builds the dialog. It uses only static state, so every
            // reusing instance gets the same Back handling.
            TestRegView.dialog.setOnKeyListener(this.keyListener);
            TestRegView.dialog.setCanceledOnTouchOutside(false);
            // Shown before setContentView so that root replaces the layout AlertDialog installs on
            // its first show.
            TestRegView.dialog.show();

            // 设置对话框宽度
            TestRegView.dialog.getWindow().setLayout(dpToPx(context,350), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // 显示自定义布局
            TestRegView.dialog.setContentView(root);

            // 允许输入框弹出软键盘
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        } else {
            // 刷新dialog
            TestRegView.dialog.show();
            // Re-shows the shared dialog with this instance's root as its content, replacing
            // whatever view was shown last.
            TestRegView.dialog.setContentView(root);
        }
    }

    /**
     * Does nothing when no dialog has been built or it is hidden. The instance is kept for the
     * next show().
     */
    public static void dismiss() {
        if (TestRegView.dialog != null && TestRegView.dialog.isShowing()) {
            TestRegView.dialog.dismiss();
        }
    }

    /**
     * Does nothing if no spinner exists or it is not showing.
     */
    public static void dismissProgress(){
        if (TestRegView.progressDialog != null && TestRegView.progressDialog.isShowing()) {
            TestRegView.progressDialog.dismiss();
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Handles only a non-repeated Back event: the form closes and the callback receives 2
            // with null data. Returning true keeps the dialog from also handling that event.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                TestRegView.dismiss();

                callback.onFinished(2, null);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 从dp的单位转为px (pixel)
     */
    private static int dpToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel. At density 3.0, 49 dp gives 147+0.5 = 147.5, cast to 147.
        // At density 1.5, 49 dp gives 74.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
