/*
 * Builds a login form in code, shows it inside a reused AlertDialog, and sends the entered
 * credentials to TestActivity.testLogin with the callback given to show(). show() must run before
 * any button or Back press, because it stores that callback in a static field that the click and
 * key handlers read. It also preloads both fields from the "userInfo" preferences. The register
 * button hands off to a TestRegView with the same callback. The static dismiss() and
 * dismissProgress() close the form and its progress spinner without needing an instance.
 */
package prj.iyinghun.platform.sdk.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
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

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Login dialog for the test flow; the view is its own root layout and is handed to a single
 * AlertDialog shared across the instances of an activity.
 */
public class TestLoginView extends LinearLayout {
    /**
     * Context the widgets and dialogs are built on; show() compares it with the dialog's base
     * context to decide whether the static dialog can be reused.
     */
    Context context;
    private LinearLayout root;
    EditText usernameField;
    EditText passwordField;

    /**
     * Widths in dp, turned into pixels by dpToPx when initViews builds the layout params. Rows are
     * 4 dp wider than inputs, so the grey row shows a 2 dp edge on each side of the centred white
     * field.
     */
    private int titleWidth = 350;
    private int inputWidth = 290;
    private int rowWidth = 294;

    /**
     * Static, so the latest show() call sets it for every instance. The login press, the register
     * hand-off and the Back handler each read it at the moment they run.
     */
    static ICallback callback;

    /**
     * Shared by the instances of an activity: built on its first show(), and later show() calls
     * only swap in the new root view.
     */
    private static AlertDialog dialog;
    /**
     * Static so that dismissProgress() can reach the spinner created by the most recent valid
     * login press.
     */
    static ProgressDialog progressDialog;

    /**
     * 构造函数
     */
    public TestLoginView(Context context){
        super(context);
        this.context = context;
        // The view is its own root: initViews fills this LinearLayout, and show() installs it as
        // the dialog content.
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
        // 45 dp tall inside 49 dp rows with centred gravity, which leaves 2 dp of the row's
        // #CCCCCC background above and below. At density 1.5 that is 68 px inside 74 px.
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
        titleText.setText("账号登陆");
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
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        passwordRow.setGravity(Gravity.CENTER);
        passwordRow.setBackgroundColor(Color.parseColor("#CCCCCC"));
        passwordRow.addView(passwordField);


        // 4, 登录按钮 注册按钮
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(dpToPx(context,300), dpToPx(context,50));
        buttonRowParams.bottomMargin = dpToPx(context,10);
        // Each button has weight 1 of the row's weight sum of 2, with mirrored 10 dp margins, so
        // the two buttons split the 300 dp row evenly.
        LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,1);
        loginButtonParams.rightMargin = dpToPx(context,10);
        LinearLayout.LayoutParams registerButtonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,1);
        registerButtonParams.leftMargin = dpToPx(context,10);

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setWeightSum(2); // 设置权重总和
        Button loginButton = new Button(context);
        Button registerButton = new Button(context);

        loginButton.setText("立即登录");
        registerButton.setText("一键注册");

        loginButton.setLayoutParams(loginButtonParams);
        registerButton.setLayoutParams(registerButtonParams);
        buttonRow.setLayoutParams(buttonRowParams);

        buttonRow.addView(loginButton);
        buttonRow.addView(registerButton);

        // 5, 主view
        LinearLayout.LayoutParams rootPa = new LinearLayout.LayoutParams(
                dpToPx(context,350),
                dpToPx(context,300));
        // Fixed at 350×300 dp, matching the 350 dp width that show() gives the dialog window.
        root.setLayoutParams(rootPa);
        root.setGravity(Gravity.CENTER);
        root.setOrientation(VERTICAL);

        root.addView(titleRow);
        root.addView(userRow);
        root.addView(passwordRow);
        root.addView(buttonRow);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // 6, 添加事件
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                // Both fields must be non-empty. Otherwise only a toast appears and nothing is
                // sent.
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
                    // Touching outside does not close the spinner; dismissProgress() is the static
                    // way to close it.
                    progressDialog = new ProgressDialog(context, 0);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("正在登录...");
                    progressDialog.show();

                    // The action string "login" goes along with the credentials and the static
                    // callback. The login dialog itself is left open here.
                    TestActivity.testLogin("login",username,password, callback);
                }
                else{
                    Toast.makeText(context, "账号 或 密码 不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login dialog closes first. The register view is created 200 ms later on the
                // main looper and receives whichever callback is current when the runnable runs.
                TestLoginView.dismiss();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new TestRegView(context).show(callback);
                    }
                }, 200);
            }
        });

    }

    @SuppressLint("NewApi")
    public final void show(ICallback onFinished) {
        // Stored before the dialog appears, so every later button or Back press reports to this
        // callback.
        callback = onFinished;

        // 读取本地配置
        SharedPreferences perf = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String name = perf.getString("name","");
        String pass = perf.getString("pass","");
        usernameField.setText(name);
        passwordField.setText(pass);

        // 弹出框
        // A dialog built on an earlier activity is left to it; this context gets its own.
        if (TestLoginView.dialog == null || ((ContextWrapper) TestLoginView.dialog.getContext()).getBaseContext() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            TestLoginView.dialog = builder.create();
            // The listener belongs to whichever instance builds the dialog. It reads only static
            // fields, so later instances that reuse the dialog get the same Back handling.
            TestLoginView.dialog.setOnKeyListener(this.keyListener);
            TestLoginView.dialog.setCanceledOnTouchOutside(false);
            // show() runs before setContentView because AlertDialog installs its own layout when
            // it is first shown. root then replaces that layout.
            TestLoginView.dialog.show();

            // 设置对话框宽度
            TestLoginView.dialog.getWindow().setLayout(dpToPx(context,350), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // 显示自定义布局
            TestLoginView.dialog.setContentView(root);

            // 允许输入框弹出软键盘
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        } else {
            // 刷新dialog
            TestLoginView.dialog.show();
            // The reused dialog is shown again and its content is swapped for this instance's
            // root, so the newest view is the one that appears.
            TestLoginView.dialog.setContentView(root);
        }
    }

    /**
     * Does nothing when no dialog has been built or it is already hidden. The dialog object is
     * kept so the next show() can reuse it.
     */
    public static void dismiss() {
        if (TestLoginView.dialog != null && TestLoginView.dialog.isShowing()) {
            TestLoginView.dialog.dismiss();
        }
    }

    /**
     * Does nothing if no spinner was created or it is no longer showing.
     */
    public static void dismissProgress(){
        if (TestLoginView.progressDialog != null && TestLoginView.progressDialog.isShowing()) {
            TestLoginView.progressDialog.dismiss();
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Handles only a Back event with no repeat: the dialog closes and the callback gets 2
            // with null data. Returning true stops the dialog's own Back handling for that event.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                TestLoginView.dismiss();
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
        // Rounds to the nearest pixel. At density 2.0, 350 dp gives 350×2.0+0.5 = 700.5, cast to
        // 700. At density 1.5, 45 dp gives 67.5+0.5 = 68.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
