/*
 * Checks the pre-order reply and passes on what the game needs to pay. On ret 0 it requires
 * non-empty orderId, sign and notifyUrl, and returns them with exchangeRate, which may be empty,
 * as status 38. Everything else becomes 39 with a message: the server msg for a non-zero ret, or a
 * fixed text for missing fields, parse errors or request failure.
 */
package prj.iyinghun.platform.sdk.manager;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

//.预下单
final class OrderInfoCallback  implements OkHttpInterface.CallBack{

    private AppStatusManager outer;
    private ICallback callback;

    OrderInfoCallback(AppStatusManager manager, ICallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int status, Call call, Response response, String responseBodyStr){
        try {
            Log.d("Request OrderInfo Response : " + responseBodyStr);

            // 解析数据，得到所要的
            JSONObject obj = new JSONObject(responseBodyStr);
            // A missing ret reads as 1 and so takes the server-msg branch, where msg may then be
            // empty.
            int res = obj.optInt("ret", 1);
            if(res == 0){

                JSONObject objData = obj.optJSONObject("content");
                String orderId = objData.optString("orderId", "");
                String sign = objData.optString("sign", "");
                String notifyUrl = objData.optString("notifyUrl","");
                String fxExchangeRate = objData.optString("exchangeRate","");

                // Example: orderId "1001" with sign "" gives 39 whatever notifyUrl is, since all
                // three values must be non-empty.
                if(!TextUtils.isEmpty(orderId)  && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(notifyUrl)){

                    JSONObject result = new JSONObject();
                    result.put("orderId", orderId);
                    result.put("sign", sign);
                    result.put("notifyUrl", notifyUrl);
                    result.put("exchangeRate", fxExchangeRate);
                    callback.onFinished(38, result);
                }else{
                    callback.onFinished(39, MyCommon.jsonMsg("下单返回参数有误"));
                }
            }else {
                callback.onFinished(39, MyCommon.jsonMsg(obj.optString("msg")));
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.d("GET OrderInfo Fail...");
            callback.onFinished(39, MyCommon.jsonMsg("下单失败"));
        }
    }

    @Override
    public void onFailure(int status, Call call, String responseBodyStr){
        Log.d("Request OrderInfo Fail...");
        callback.onFinished(39, MyCommon.jsonMsg("请求下单失败"));
    }
}
