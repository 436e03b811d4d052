/*
 * Reduces the isOpen reply to one of two statuses. It reports 48 only when ret is 0 and
 * content.switch is 1. Anything else reports 49, including another switch value, a non-zero or
 * missing ret, an unparseable body, a missing content object or a network failure.
 */
package prj.iyinghun.platform.sdk.manager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

//是否开启渠道
final class IsOpenCallback implements OkHttpInterface.CallBack{

    private AppStatusManager outer;
    private ICallback callback;

    IsOpenCallback(AppStatusManager manager, ICallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int status, Call call, Response response, String responseBodyStr){

        try {
            Log.d("Request isOpen Response : " + responseBodyStr);

            // 解析数据，得到所要的
            JSONObject obj = new JSONObject(responseBodyStr);
            // A missing ret reads as 1 and leads to 49.
            int res = obj.optInt("ret", 1);
            if(res == 0){

                JSONObject objData = obj.optJSONObject("content");
                // A missing switch reads as 0 and leads to 49.
                int switchState = objData.optInt("switch", 0);

                // 0 不开启， 1 开启
                if(switchState == 1){

                    callback.onFinished(48, null);
                }else{
                    callback.onFinished(49, null);
                }

            }else{
                callback.onFinished(49, null);
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.d("Request isOpen Fail...");
            callback.onFinished(49, null);
        }
    }

    @Override
    public void onFailure(int status, Call call, String responseBodyStr){
        Log.d("Request isOpen Fail...");
        callback.onFinished(49, null);
    }
}
