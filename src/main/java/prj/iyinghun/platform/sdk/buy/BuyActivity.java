/*
 * Shows a native checkout screen for one order passed in as JSON, lets the user pick one of two
 * pay types, and hands the order to BuyManager for payment. onCreate builds the views, then
 * initOrderData parses the order_info extra into orderParams and fills the labels. onClick keeps
 * the chosen type in payType, and the OK button leads to invokePay, which shows a progress dialog
 * and starts the channel payment. Results go to the callback BuyManager holds, using codes 32, 33,
 * 34 and 37. The static paying flag and progressDialog are shared with dismissLoading, which must
 * run when a payment ends before another can start.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class BuyActivity extends Activity implements View.OnClickListener {

     private Activity activity;
     /**
      * Holds the two pay-type codes stored in payType; updatePayTypeView and
      * applyJavaInterfaceType compare against them, and any other value marks neither option.
      */
     final class PayTypes {
          private static final int ALI_TYPE = 1;    // alipay
          private static final int WX_TYPE = 20;    // wechat pay
          private BuyActivity buyActivity;

          private PayTypes() {}
     }
     private String tag;
     private TextView headTitle;
     private TextView aliText;
     private TextView wxText;
     private TextView productName;
     private TextView productAmount;
     private ImageView aliIcon;
     private ImageView wxIcon;
     private ImageView aliSelect;
     private ImageView wxSelect;
     private RelativeLayout aliView;
     private RelativeLayout wxView;
     private Button okButton;
     private Button closeButton;
     /**
      * Starts at ALI_TYPE, matching the marker initOrderData draws, so pressing OK without
      * choosing pays with that type.
      */
     private int payType = PayTypes.ALI_TYPE;

     /**
      * Static, so one in-flight payment blocks new ones across all BuyActivity instances until
      * dismissLoading clears it, whether or not its dialog is still showing.
      */
     private static boolean paying;

     /**
      * Filled by initOrderData from the order_info extra and turned back into JSON when OK is
      * pressed; stays null if parsing failed.
      */
     private HashMap<String, Object> orderParams;
     /**
      * Must match the extra key that BuyManager.startPay writes.
      */
     private static String orderInfoKey = "order_info";
     /**
      * Amount in hundredths as sent in the order, e.g. 1999 is shown as 19.99; stays -1 until
      * parsed.
      */
     private int amount = -1;

     /**
      * tag is the simple name of the runtime class and is put into result data so the source of a
      * result can be traced.
      */
     public BuyActivity() {
          tag = getClass().getSimpleName();
     }

     /**
      * Looks up each view by resource name through UIManager, so activity must be set and the
      * layout inflated first; registers this as listener for both option rows and both buttons.
      */
     private void initViews() {
          headTitle     = (TextView) findViewById(UIManager.getID(activity, "iyh_tv_buy_head_title"));
          aliText       = (TextView) findViewById(UIManager.getID(activity, "iyh_tv_ali_text"));
          wxText        = (TextView) findViewById(UIManager.getID(activity, "iyh_tv_wx_text"));
          productName   = (TextView) findViewById(UIManager.getID(activity, "iyh_tv_product_name"));
          productAmount = (TextView) findViewById(UIManager.getID(activity, "iyh_tv_product_amount"));
          aliIcon       = (ImageView) findViewById(UIManager.getID(activity, "iyh_iv_ali_icon"));
          wxIcon        = (ImageView) findViewById(UIManager.getID(activity, "iyh_iv_wx_icon"));
          aliSelect     = (ImageView) findViewById(UIManager.getID(activity, "iyh_iv_ali_buyment_select"));
          wxSelect      = (ImageView) findViewById(UIManager.getID(activity, "iyh_iv_wx_buyment_select"));
          aliView       = (RelativeLayout) findViewById(UIManager.getID(activity, "iyh_ali_view"));
          wxView        = (RelativeLayout) findViewById(UIManager.getID(activity, "iyh_wx_view"));
          okButton      = (Button) findViewById(UIManager.getID(activity, "iyh_btn_ok"));
          closeButton   = (Button) findViewById(UIManager.getID(activity, "iyh_btn_close"));

          aliView.setOnClickListener(this);
          wxView.setOnClickListener(this);
          okButton.setOnClickListener(this);
          closeButton.setOnClickListener(this);
     }

     /**
      * Parses the order and fills the screen; on a null map or any exception it finishes the
      * screen, shows a toast and reports code 33 with a message.
      */
     private void initOrderData() {

          Bundle bundle = getIntent().getExtras();

          try {
               // A missing extras Bundle or a string that is not JSON throws here and takes the
               // catch below.
               String payParams = bundle.getString(orderInfoKey);
               orderParams = HttpParam.jsonToMap(new JSONObject(payParams));
               if (orderParams == null) {
                    finish();
                    MyCommon.showText(activity, "订单数据为空");
                    JSONObject buyResult = MyCommon.jsonData("创建订单失败,订单数据为空", "", 33,  tag + ",onBackPressed()");
                    BuyManager.getInstance().getCallback().onFinished(33, buyResult);
                    return;
               }

               // A missing product_name or amount key throws a NullPointerException, and a
               // non-integer amount such as "19.99" throws NumberFormatException; both take the
               // failure path.
               String productNameValue   = orderParams.get("product_name").toString();
               amount = Integer.valueOf(orderParams.get("amount").toString());

               productName.setText(productNameValue);
               // Divides by 100.0, so 1999 becomes 19.99 and 600 becomes 6.0.
               productAmount.setText(String.valueOf(amount / 100.0));

               // Label texts are held percent-encoded and decoded as UTF-8 at run time.
               headTitle.setText(URLDecoder.decode("%E5%85%85%E5%80%BC%E4%B8%AD%E5%BF%83", "UTF-8"));
               aliText.setText(URLDecoder.decode("%E6%94%AF%E4%BB%98%E5%AE%9D", "UTF-8"));
               wxText.setText(URLDecoder.decode("%E5%BE%AE%E4%BF%A1%E6%94%AF%E4%BB%98", "UTF-8"));
               okButton.setText(URLDecoder.decode("%E7%A1%AE%E5%AE%9A%E5%85%85%E5%80%BC", "UTF-8"));

               aliIcon.setImageDrawable(UIManager.getDrawableImg(activity, "iyh_buy_type_icon_01.png"));
               wxIcon.setImageDrawable(UIManager.getDrawableImg(activity, "iyh_buy_type_icon_02.png"));


               closeButton.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_btn_close.png"));

               // Draws the marker for the default payType.
               updatePayTypeView(PayTypes.ALI_TYPE);

          } catch (Exception e) {
               e.printStackTrace();
               finish();
               MyCommon.showText(activity, "订单数据异常");
               JSONObject buyResult = MyCommon.jsonData("创建订单失败,订单数据异常", "", 33,  tag + ",onBackPressed()");
               BuyManager.getInstance().getCallback().onFinished(33, buyResult);
          }
     }

     /**
      * Each view id is tested in turn; the ids are distinct, so only one branch runs per click.
      * The close button reports code 34 with a msg JSON and finishes without touching paying.
      */
     @Override
     public void onClick(View v) {
          int id = v.getId();
          if (id == aliView.getId()) {
               payType = PayTypes.ALI_TYPE;
               updatePayTypeView(payType);
          }

          if (id == wxView.getId()) {
               payType = PayTypes.WX_TYPE;
               updatePayTypeView(payType);
          }

          if (id == okButton.getId()) {
               // Sends the current payType and the order serialized to JSON.
               invokePay(payType, HttpParam.map2JsonString(orderParams));
          }

          if (id == closeButton.getId()) {
               finish();
               BuyManager.getInstance().getCallback().onFinished(34, buildMsgJson("支付取消"));
          }
     }

     /**
      * Resets both markers to unselected, then sets the one for the given type, so at most one
      * shows as selected.
      */
     private void updatePayTypeView(int payType) {
          aliSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_unselect.png"));
          wxSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_unselect.png"));
          if (payType == PayTypes.ALI_TYPE) {
               aliSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_select.png"));
          } else if (payType == PayTypes.WX_TYPE) {
               wxSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_select.png"));
          }
     }

     /**
      * The paying flag drops repeat taps while a payment is running; it is cleared by
      * dismissLoading.
      */
     private void invokePay(final int payType,final String orderJson) {
          // Only the first tap starts a payment; later taps do nothing until dismissLoading resets
          // the flag.
          if (!paying) {
               paying = true;
               runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         Log.d("BuyActivity, invokePay");
                         try {
                              // The dialog is indeterminate and not cancelable; its reference is
                              // kept in the static field so dismissLoading can close it.
                              progressDialog = ProgressDialog.show(activity, null, "努力加载中，请稍候……", true, false);
                              // The chosen type reaches the channel through JavaInterface.setType;
                              // the returned BuyType is the same constant for both types.
                              BuyFactory.BuyType buyType = applyJavaInterfaceType(payType);
                              JSONObject jsonObject = new JSONObject(orderJson);


                              BuyManager.getInstance().invokePay(activity, buyType, jsonObject, new ICallback() {
                                   @Override
                                   public void onFinished(int retCode, JSONObject object) {
                                        Log.i("BuyActivity, buy finished. retCode: " + retCode + ", data: " + object);
                                        // Maps the channel result to the code passed on: 32
                                        // success, 34 cancel, 37 closed, 33 failure. Every case
                                        // except 36 finishes the screen; for 36 the outer callback
                                        // gets 33 but the screen stays open, so OK can be pressed
                                        // again once dismissLoading clears paying.
                                        switch (retCode) {
                                             case 32:
                                                  MyCommon.showText(activity, "支付成功");
                                                  BuyManager.getInstance().getCallback().onFinished(32, buildMsgJson("支付成功"));
                                                  activity.finish();
                                                  break;
                                             case 34:
                                                  MyCommon.showText(activity, "支付取消");
                                                  BuyManager.getInstance().getCallback().onFinished(34, object);
                                                  activity.finish();
                                                  break;
                                             case 36:
                                                  MyCommon.showText(activity, "网络异常~");
                                                  BuyManager.getInstance().getCallback().onFinished(33, object);
                                                  break;
                                             case 37:
                                                  MyCommon.showText(activity, "支付关闭,结果请以游戏币到账为准");
                                                  BuyManager.getInstance().getCallback().onFinished(37, object);
                                                  activity.finish();
                                                  break;
                                             case 33:
                                                  // Shows the channel's own msg when it is present and
                                                  // non-empty, otherwise a generic failure toast.
                                                  if (object.has("msg") && !TextUtils.isEmpty(object.optString("msg"))) {
                                                       MyCommon.showText(activity, object.optString("msg"));
                                                  } else {
                                                       MyCommon.showText(activity, "支付失败");
                                                  }
                                                  BuyManager.getInstance().getCallback().onFinished(33, object);
                                                  activity.finish();
                                                  break;
                                             // Any other code is passed on as 33.
                                             default:
                                                  BuyManager.getInstance().getCallback().onFinished(33, object);
                                                  activity.finish();
                                                  break;
                                        }
                                        // Runs after every case, so the dialog closes and paying
                                        // resets even when the screen has already finished.
                                        dismissLoading();
                                   }
                              });

                         } catch (Exception e) {
                              MyCommon.showText(activity, "获取订单参数出错");
                              e.printStackTrace();
                              Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                              dismissLoading();
                         }
                    }
               });
          }
     }


     /**
      * Static so the static dismissLoading can reach it; it holds the dialog of the running
      * invokePay, and dismissLoading lets it go.
      */
     static ProgressDialog progressDialog;

     /**
      * activity must be set before setContentView and initViews, which look up resources through
      * it; initViews must run before initOrderData, which writes into the views.
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          activity = this;
          setContentView(UIManager.getLayout(activity, "iyh_activity_buy"));

          initViews();
          initOrderData();
     }

     /**
      * Records the choice as 1000 or 2000 in JavaInterface; any other payType leaves that setting
      * unchanged.
      */
     private static BuyFactory.BuyType applyJavaInterfaceType(int payType) {
          if (payType == PayTypes.ALI_TYPE) {
               JavaInterface.setType(1000);
          } else if (payType == PayTypes.WX_TYPE) {
               JavaInterface.setType(2000);
          }
          return BuyFactory.BuyType.UNKNOWN;
     }

     /**
      * paying is reset on every call, also when the dialog went with a destroyed screen.
      */
     public static void dismissLoading() {
          try {
               paying = false;
               if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
               }
               // Cleared so the finished screen's dialog is no longer held once the payment ends.
               progressDialog = null;
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * super finishes the screen first, then a cancel with code 34 is reported.
      */
     @Override
     public void onBackPressed() {
          super.onBackPressed();
          JSONObject buyResult = MyCommon.jsonData("支付取消", "",34,  tag + ",onBackPressed()");
          BuyManager.getInstance().getCallback().onFinished(34, buyResult);
     }

     /**
      * The result always has a msg key holding the given text, or an empty string when that text
      * is null or empty, e.g. buildMsgJson(null) gives {"msg":""}; JSON errors are ignored.
      */
     public static JSONObject buildMsgJson(String msg) {
          JSONObject retJson = new JSONObject();
          try {
               retJson.put("msg", "");
               if (!TextUtils.isEmpty(msg)) {
                    retJson.put("msg", msg);
               }
          } catch (Exception e) {
          }
          return retJson;
     }

     /**
      * Each resume lets the channel held by BuyManager run destroy2.
      */
     @Override
     protected void onResume() {
          super.onResume();
          BuyManager.getInstance().onResume(activity);
     }
}
