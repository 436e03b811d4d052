/*
 * Adapts OkHttp's Callback into two abstract methods so subclasses get either the response text or
 * a code plus a readable message. Transport errors, non-2xx responses and failures while reading
 * the body all end in onFailure. Transport and read failures report code -1, while HTTP errors
 * carry the server's status code.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkHttpInterface implements Callback{

    @Override
    public void onFailure(Call call, final IOException e) {
        String message = "网络异常";
        if(!TextUtils.isEmpty(e.getMessage())) {
            // A message of exactly "timeout" becomes "网络异常 , 连接超时"; any other message is appended
            // as is, and an empty one leaves just "网络异常".
            message = message + " , " + (e.getMessage().equals("timeout") ? "连接超时":e.getMessage());
        }
        onFailure(-1, call, message);
    }

    @Override
    public void onResponse(Call call, final Response response) {
        // A failure reading the body, or one thrown from onSuccess/onFailure, is reported through
        // onFailure with code -1.
        try {
            // isSuccessful is true only for status codes 200 to 299, so a 404 goes to onFailure
            // with 404 and the HTTP reason text.
            if (!response.isSuccessful()) {
                String message = "服务器异常";
                message = message + " , " + response.message();
                onFailure(response.code(), call, message);
            } else {
                // The body is read as a string once here and handed over, so subclasses must use
                // responseString rather than reading the body again.
                onSuccess(response.code(), call, response, response.body().string());
            }
        } catch (Exception e) {
            onFailure(-1, call, "网络异常 , " + e.getMessage());
        }
    }

    /**
     * Mirrors the two abstract methods, but OkHttpInterface itself does not implement this
     * interface.
     */
    public interface CallBack {
        void onSuccess(int code, Call call, Response response , String responseString);

        void onFailure(int code, Call call , String errorMessage);
    }

    public abstract void onSuccess(int code, Call call, Response response , String responseString);

    public abstract void onFailure(int code, Call call , String errorMessage);
}
