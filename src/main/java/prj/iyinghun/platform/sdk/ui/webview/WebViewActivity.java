/*
 * Shows the pay page in a full-screen SdkWebView and turns what happens there into result codes
 * sent to BuyManager's callback. onCreate loads the URL from the intent extras, parses the JSON
 * basic params and shows a loading dialog. It also starts a 10-second timeout, which
 * onPageFinished cancels and onPageError reports as a failure. The activity registers itself as
 * the quit and web-pay listener on the web view's shared script interface, and onResume registers
 * it again. backToLastPage, startPay, notifyPayResult and onPayQuit each post their work to the UI
 * thread. startPay hands the order to BuyManager and maps the returned code to a toast, a result
 * for the game and, for most codes, finish.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.buy.BuyTypes.BuyType;
import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * Also serves as the page callback for both web view clients.
 */
@SuppressLint("StaticFieldLeak")
public class WebViewActivity extends Activity implements
    WebPageCallback, BuyJSInterface.BuyQuitListener,
    JavaInterface.WebPayCallback{
  /**
   * 参数中的key
   */
  private static String paramUrlKey = "PARAM_URL";

  /**
   * 参数的key
   */
  private static String basicParamsKey = "BASIC_PARAMS";
  /**
   * Last activity instance set in onCreate or onResume; used for the loading dialog and some
   * toasts, and returned by getAppContext.
   */
  static Context appContext;
  private SdkWebView webView;
  private String url;
  private HashMap<String, Object> basicParams;
  public final HashMap<String, Object> getBasicParams() {
    return basicParams;
  }
  private ProgressDialog progressDialog;
  static ProgressDialog loadingDialog;
  /**
   * Blocks a second startPay while one is running; only dismissLoading clears it, so every path
   * through startPay must end there.
   */
  private static boolean paying = false;
  private static int status;
  private static boolean initFlag = false;
  private Handler mainHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(SdkInfo.getInstance().getOrientation());

    webView = new SdkWebView(WebViewActivity.this);
    webView.setBuyCallback(this);
    Bundle extras = this.getIntent().getExtras();
    this.url = null != extras ? extras.getString(paramUrlKey) : "";
    webView.loadUrl(this.url);
    // 解析params
    String json;
    // A missing or unparsable BASIC_PARAMS string is ignored and leaves basicParams null, so
    // getBasicParams can return null.
    try {
      json = null != extras ? extras.getString(basicParamsKey) : "";
      JSONObject jsonObject = new JSONObject(json);
      this.basicParams = HttpParam.jsonToMap(jsonObject);
    } catch (Exception e) {
    }
    setContentView(webView);
    // These are static registrations, so a later WebViewActivity replaces them; onResume sets them
    // back when this one returns.
    SdkWebView.setQuitListener(this);
    SdkWebView.setWebPayListener(this);
    this.progressDialog = new ProgressDialog(WebViewActivity.this, 0);
    this.progressDialog.setMessage("努力加载中...");
    this.progressDialog.show();
    this.appContext = this;
    this.mainHandler = new Handler(Looper.getMainLooper());

    // Ends the screen as a load failure if no page has finished within the delay below.
    this.timeoutTask = new Runnable() {
      @Override
      public void run() {
        Log.d("访问超时");
        WebViewActivity.this.webView.getUrl();
        WebViewActivity.this.onPageError();
      }
    };

    // 10000 ms: the page has ten seconds to reach onPageFinished, which removes this task.
    mainHandler.postDelayed(this.timeoutTask, 10000L);
  }

  @Override
  @SuppressLint("NewApi")
  public void onBackPressed() {
    Log.i(getClass().getSimpleName() + ", onBackPressed");

    // Back order: web history first; then a plain back when the URL is not a page below the pay
    // URL; otherwise the quit dialog. A URL equal to BUY_URL is not longer than it, so it closes
    // normally, while BUY_URL plus a path shows the dialog.
    int buyUrlLen = COMMON_URL.URL.BUY_URL.length();
    if(webView.canGoBack()) {
      webView.goBack();
    } else if (null == url ||
        url.length() <= buyUrlLen ||
        (!url.startsWith(COMMON_URL.URL.BUY_URL))) {
      super.onBackPressed();
    } else {
      Log.i(getClass().getSimpleName() + ", on buy webview, back press");
      // 显示退出对话框
      onPayQuit();
    }
  }

  @Override
  public final void close() {
    finish();
  }

  @Override
  public final void backToGame() {
    Log.i("back2Game");
    finish();
  }

  @Override
  public void backToLastPage() {
    // Posted to the UI thread because WebView methods must be called there.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.i("back2LastPage");
        if (webView.canGoBack()) {
          webView.goBack();
        }
      }
    });
  }

  @Override
  public void startPay(int payType, String productInfo) {
    // A repeat call while paying is true is dropped without any feedback.
    if(!paying) {
      paying = true;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Log.d("WebViewActivity, invokePay");
          try {
            // Indeterminate and not cancelable, so it stays until dismissLoading runs.
            loadingDialog = ProgressDialog.show(appContext, null, "努力加载中，请稍候……", true, false);
            BuyType buyType = toPayType(payType);
            JSONObject jsonObject = new JSONObject(productInfo);
            BuyManager.getInstance().invokePay(WebViewActivity.this, buyType, jsonObject, new ICallback() {
              @Override
              public void onFinished(int retCode, JSONObject data) {
                Log.i("WebViewActivity, buy finished. retCode: " + retCode + ", data: " + data);
                // Codes 32, 34, 33 and 37 forward their own code to the game and finish. Code 36
                // reports failure (33) but leaves the pay page open. Any other code reports 33 and
                // finishes.
                switch (retCode) {
                  case 32: {
                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // Success sends a fresh message object instead of the pay result's data.
                    BuyManager.getInstance().getCallback().onFinished(32, buildMsgJson("支付成功"));
                    finish();
                    break;
                  }
                  case 34: {
                    Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    BuyManager.getInstance().getCallback().onFinished(34, data);
                    finish();
                    break;
                  }
                  case 33: {
                    // A non-empty msg from the pay result is shown in place of the generic failure
                    // text.
                    if (data.has("msg") && !TextUtils.isEmpty(data.optString("msg"))) {
                      Toast.makeText(WebViewActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                      Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    BuyManager.getInstance().getCallback().onFinished(33, data);
                    finish();
                    break;
                  }
                  case 37: {
                    Toast.makeText(WebViewActivity.appContext, "支付关闭,结果请以游戏币到账为准", Toast.LENGTH_LONG).show();
                    BuyManager.getInstance().getCallback().onFinished(37, data);
                    finish();
                    break;
                  }
                  case 36: {
                    Toast.makeText(WebViewActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
                    BuyManager.getInstance().getCallback().onFinished(33, data);
                    break;
                  }
                  default: {
                    BuyManager.getInstance().getCallback().onFinished(33, data);
                    finish();
                    break;
                  }
                }
                // Runs for every code, clearing paying and the loading dialog after the result is
                // sent.
                dismissLoading();
              }
            });
          } catch (Exception e) {
            Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("WebViewActivity, invokePay error: " + e.getMessage());
            dismissLoading();
            return;
          }
        }
      });
    }
  }

  private static BuyType toPayType(int payType) {

    return BuyType.UNKNOWN;
  }

  /**
   * Called by the view client when a page finishes; it stops the timeout so the timeout can no
   * longer fail the screen.
   */
  @Override
  public final void onPageFinished() {
    Log.i("onPageFinished");
    Log.d("加载成功");
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    this.mainHandler.removeCallbacks(this.timeoutTask);
  }

  /**
   * Shared by the timeout task and the view client's error callback. Removing the timeout first
   * means an error reported before the timeout does not lead to a second failure when the timeout
   * would have fired.
   */
  @Override
  public final void onPageError() {
    this.mainHandler.removeCallbacks(this.timeoutTask);
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    this.finish();
    Toast.makeText(this.appContext, "加载失败", Toast.LENGTH_SHORT).show();

    JSONObject json = MyCommon.jsonData(
        "打开支付界面失败",
        "",
        33,
        className + ",onReceivedError()");

    // Reports code 33 to the game with a message naming this class and the error path.
    BuyManager.getInstance().getCallback().onFinished(33, json);
  }

  @Override
  public void notifyPayResult(final int result) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only 1 counts as success (code 32); any other value is reported as failure (33).
        if (result == 1) {
          Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        // the page's result reaches the game as the pay screen's own result does
        BuyManager.getInstance().getCallback().onFinished(result == 1 ? 32 : 33,
            buildMsgJson(result == 1 ? "支付成功" : "支付失败"));
        dismissLoading();
        finish();
      }
    });
  }

  /**
   * Built on the first onPayQuit and reused until the close button clears it; its content view is
   * inflated fresh each time it is shown.
   */
  Dialog quitDialog;
  @Override
  public void onPayQuit() {
    Log.i(getClass().getSimpleName() + ", buy quit dialog call");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (null == quitDialog) {
          quitDialog = new Dialog(WebViewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        }

        LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
        View view = inflater.inflate(
            getResources().getIdentifier("iyh_dialog_buy_quit", "layout", getPackageName())
            , null);
        quitDialog.setContentView(view);

        // 展示位置处于屏幕 中间
        quitDialog.getWindow().setGravity(Gravity.CENTER);
        quitDialog.setCancelable(true);

        Button btnContinue = view.findViewById(
            getResources().getIdentifier("iyh_dialog_buy_quit_btn_continue", "id", getPackageName()));
        Button btnClose = view.findViewById(
            getResources().getIdentifier("iyh_dialog_buy_quit_btn_close", "id", getPackageName()));

        // 继续支付
        btnContinue.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            quitDialog.dismiss();
          }
        });

        // 退出支付
        btnClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
            quitDialog.dismiss();

            // Cleared so that a later onPayQuit builds a new dialog.
            quitDialog = null;
            finish();

            JSONObject json = MyCommon.jsonData(
                "支付取消",
                "",
                34,
                className + ",showPayQuitDialog()");
            BuyManager.getInstance().getCallback().onFinished(34, json);
          }
        });

        quitDialog.show();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // back from a page this one opened: the bridge and the shared context are this screen's again
    appContext = this;
    SdkWebView.setQuitListener(this);
    SdkWebView.setWebPayListener(this);
    BuyManager.getInstance().onResume(appContext);
  }

  private Runnable timeoutTask;

  /**
   * Set once per instance when the object is built, and used as the source tag in failure
   * messages.
   */
  String className = getClass().getSimpleName();

  @Override
  protected void onDestroy() {
    Log.d("WebViewActivity onDestroy......");
    // Removing the timeout keeps it from calling onPageError after this activity is gone.
    mainHandler.removeCallbacks(timeoutTask);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    webView.destroy();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Always clears paying, even when no loading dialog exists or it is already hidden; errors from
   * dismissing the dialog are only logged.
   */
  public static void dismissLoading() {
    try {
      paying = false;
      if (null != loadingDialog && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The result always has a msg key: buildMsgJson(null) or buildMsgJson("") gives {"msg":""},
   * while buildMsgJson("ok") gives {"msg":"ok"}.
   */
  public static JSONObject buildMsgJson(String msg) {
    JSONObject json = new JSONObject();

    try {
      json.put("msg", "");
      if (!TextUtils.isEmpty(msg)) {
        json.put("msg", msg);
      }
    } catch (Exception e){ }

    return json;
  }

  /**
   * Returns the last activity set in onCreate or onResume, which may be one that has since
   * finished.
   */
  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public final void onClose() {
  }
}
