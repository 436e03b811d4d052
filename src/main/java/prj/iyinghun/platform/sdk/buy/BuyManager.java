/*
 * Singleton entry point that starts a payment and keeps the caller's callback and the active
 * payment channel. startPay stores the callback, passes the order to JavaInterface, and opens
 * BuyActivity or WebViewActivity depending on ChannelManager's setting. That screen later calls
 * invokePay, which builds a channel from BuyFactory and runs its pay. Screens report final results
 * through getCallback, so startPay must run before them.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.product.PayChannel;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

public final class BuyManager {

     /**
      * Created eagerly when the class loads, so getInstance never returns null.
      */
     private static BuyManager instance = new BuyManager();

     public static String decodedValue = "";
     private static String encodedValue = "d2VpeGluOi8vd2FwL3BheT8=";
     /**
      * Replaced on each startPay; results go to whichever callback is held when a screen reports.
      */
     private ICallback callback;
     private boolean initialized;
     private PayChannel productBuyer;

     private BuyManager() {
          initialized = false;
     }

     public static BuyManager getInstance() {
          return instance;
     }

     public void startPay(Activity context, HashMap<String, Object> params, ICallback callback) {
          this.callback = callback;
          // Recomputed from encodedValue on every call and stored in the public static
          // decodedValue for other code to read.
          decodedValue = new String(Base64.decode(encodedValue, Base64.DEFAULT));

          setPayParams(params);

          // Built from the raw map values, e.g. amount 600 and product_name X give
          // BUY_URL?total_fee=600&product=X; only the web screen uses it.
          String url = COMMON_URL.URL.BUY_URL + "?total_fee=" + params.get("amount") +"&product=" + params.get("product_name");

          if (ChannelManager.getInstance().isBuyActivity()) {
               Intent intent = new Intent(context, BuyActivity.class);
               // This key must equal BuyActivity's orderInfoKey.
               intent.putExtra("order_info", HttpParam.map2JsonString(params));
               context.startActivity(intent);
          } else {
               Intent intent = new Intent(context, WebViewActivity.class);
               Log.i("buy url: " + url);
               Log.i("启动 WebViewActivity..................................................");
               intent.putExtra("PARAM_URL", url);
               intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));
               context.startActivity(intent);
          }
     }

     private static void setPayParams(HashMap<String, Object> params) {
          Log.i("buy params: " + params);
          JavaInterface.setPayParams(HttpParam.map2JsonString(params));
     }

     public ICallback getCallback() {
          return callback;
     }

     public void invokePay(Activity context, BuyFactory.BuyType buyType, JSONObject prams, ICallback callback) {
          Log.i(getClass().getSimpleName() +", invokePay(context, buyType, prams), buyType: " + buyType + ", params: " + prams);
          // Resets the factory before creating the channel, and keeps the channel in productBuyer
          // for onResume.
          BuyFactory.reset();
          this.productBuyer = BuyFactory.createChannel(buyType);
          if (this.productBuyer != null) {
               if (ChannelManager.getInstance().isBuyActivity()) {
                    Log.d(prams.toString());
                    this.productBuyer.pay(context, HttpParam.jsonToMap(prams), callback);
               } else {
                    // In web mode the context must be a WebViewActivity, because that screen's
                    // basic params are used instead of prams.
                    this.productBuyer.pay(context, ((WebViewActivity) context).getBasicParams(), callback);
               }
          } else {
               Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
               Log.e("invalid buy type");
          }
     }

     private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
     }

     /**
      * Does nothing until invokePay has created a channel.
      */
     public void onResume(Context context) {
          if (this.productBuyer != null) {
               this.productBuyer.destroy2();
          }
     }

}
