/*
 * Sends asynchronous form POST and query-string GET requests through OkHttp and delivers the
 * outcome to an OkHttpInterface.CallBack on the Android main thread. Each request takes its
 * headers, read timeout and retry count from an OkHttpInfo. It then builds a fresh OkHttpClient
 * with a fixed 10-second connect timeout and the platform's default certificate trust, and
 * enqueues the call. Results pass through the inner OkHttpClientCallBack, which re-enqueues the
 * same request on failure until the retry count is used up, then posts the final result to the
 * main Looper.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

public class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * A new client is built for every request and every retry, so each call can use the read
     * timeout from its own OkHttpInfo; no client is kept in this class.
     */
    private OkHttpClient getOkHttpClient(long time) {
       OkHttpClient.Builder builder= new OkHttpClient().newBuilder();
       setSSL(builder);
       return builder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(time, TimeUnit.SECONDS)
                .build();
    }


    /**
     * A null map yields a builder with no headers. Each value is turned into text with
     * String.valueOf, so a null value is sent as the text "null".
     */
    private Request.Builder addHeaders(HashMap<String, Object> headers){
        Request.Builder headerBuilder=new Request.Builder();
        if(headers!=null){
            for (String key : headers.keySet()) {

                headerBuilder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }
        return headerBuilder;
    }
    public Call post(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        return post(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * Null params give an empty form body. If building or enqueueing throws, for example on a
     * malformed url, callBack.onFailure runs directly on the calling thread, not the main thread,
     * and null is returned.
     */
    public Call post(String url, HashMap<String, Object> params,OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    formBody.add(key, String.valueOf(params.get(key)));
                }
            }
            FormBody requestBody = formBody.build();
            Request request = addHeaders(info.getHeaderData())
                    .url(url)
                    .post(requestBody)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack,info));
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return null;
    }
    /**
     * 通过get请求
     */
    public Call get(String url, HashMap<String, Object> params,OkHttpInterface.CallBack callBack){
        return get(url,params,new OkHttpInfo(),callBack);
    }
    /**
     * As in post, a build failure is reported once through callBack.onFailure with code -1 and a
     * null Call, and null is returned.
     */
    public Call get(String url, HashMap<String, Object> params,OkHttpInfo info, OkHttpInterface.CallBack callBack){
        StringBuilder builder = new StringBuilder();
        try {
            if(params != null){
                Iterator<String> it = params.keySet().iterator();
                while(it.hasNext()){
                    String key = it.next();
                    //保证多个参数间加&
                    if(builder.length() > 0){
                        builder.append("&");
                    }
                    // Only values are URL-encoded; keys are appended as given. Example: {a=1, b="x
                    // y"} produces a=1&b=x+y, in HashMap iteration order.
                    builder.append(String.format("%s=%s",key, URLEncoder.encode(String.valueOf(params.get(key)),"utf-8")));
                }
            }
            //将参数拼接在URL后面
            url=String.format("%s%s",url,TextUtils.isEmpty(builder)?builder.toString():"?"+builder.toString());
            // With null or empty params the builder is empty, so nothing is appended and the url
            // stays unchanged; otherwise "?" and the query are appended.
            Request request = addHeaders(info.getHeaderData())
                    .url(url)
                    .build();
            Call call=getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue( new OkHttpClientCallBack(callBack,info));
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return null;
    }


    /**
     * Trusts the system key store through the first trust manager from the default
     * TrustManagerFactory and gives OkHttp the matching socket factory. If any step throws, the
     * exception is dropped and the builder keeps OkHttp's default TLS settings.
     */
    public void setSSL(OkHttpClient.Builder builder) {

        try {
            //使用系统默认的证书信任管理器校验服务器证书链。
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];


            // 安装用于创建套接字工厂的信任管理器。
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // 创建与上面定义的信任管理器一起使用的SSLSocketFactory。
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            builder.sslSocketFactory(sslSocketFactory, trustManager);
        } catch (Exception e) {

        }
    }


    /**
     * One instance serves a single logical request and all its retries, so num persists across
     * attempts.
     */
    class OkHttpClientCallBack extends OkHttpInterface {
        private CallBack callBack;
        private int num = 0;
        private OkHttpInfo info;
        private OkHttpClientCallBack(CallBack callBack,OkHttpInfo info) {
            this.callBack = callBack;
            this.info=info;
        }

        /**
         * 调用成功
         */
        @Override
        public void onSuccess(int code, Call call, Response response, String result) {
            // 回调主线程
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main Looper, so the caller's callback runs on the UI thread
                    // rather than OkHttp's worker thread.
                    callBack.onSuccess(code, call, response, result);
                }
            });
        }

        /**
         * 调用失败
         */
        @Override
        public void onFailure(int code, Call call, String error) {
            // Example: with retryNum 2, the first and second failures rebuild a client with the
            // same read timeout and re-enqueue call.request() with this same callback. The third
            // failure is posted to callBack. With the default of 0, the first failure is delivered
            // at once.
            if (num < info.getRetryNum()) {
                num++;
                getOkHttpClient(info.getTime()).newCall(call.request()).enqueue(this);
            } else {
                // 回调主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(code, call, error);
                    }
                });
            }
        }
    }
}
