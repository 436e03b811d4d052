/*
 * Application entry that keeps a static reference to itself and installs MultiDex by reflection
 * when that class is on the classpath. It then initializes the MiCommplatform SDK with the app id
 * and key read from the channel config.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.lang.reflect.Method;
import java.util.List;

import prj.iyinghun.platform.sdk.common.Log;

public class ProxyApplication extends Application {

	/**
	 * Assigned in onCreate before the SDK init runs, since that init reads config through it.
	 */
	public static ProxyApplication context;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

		try {
			// Reflection avoids a compile-time dependency; if the class is absent, the failure is
			// only logged and startup continues.
			Class<?> aClass = Class.forName("android.support.multidex.MultiDex");
			Method method = aClass.getMethod("install", Context.class);
			method.invoke(null, context);
		} catch (Exception e) {
			Log.d("Multidex 初始化失败 , " + e.getMessage());
			e.printStackTrace();
		}

		new ImplMiApplication().onInitSDK();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	public class ImplMiApplication {

		public void onInitSDK() {

			Log.i("MI SDK Application Start");

			String appId = ChannelManager.getInstance().getChannelXml(context, "YHC_APP_ID");
			String appKey = ChannelManager.getInstance().getChannelXml(context, "YHC_APP_KEY");

			// A non-empty key is masked as ***; an empty one is printed as it is.
			Log.d("appID : " + appId + " , appKey : " + (TextUtils.isEmpty(appKey) ? appKey : "***"));

			// Without both values, the method returns after the log above and skips SDK init.
			if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
				return;
			}

			try {

				MiAppInfo appInfo = new MiAppInfo();
				appInfo.setAppId(appId);
				appInfo.setAppKey(appKey);
				MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
					public void finishInitProcess(List<String> list, int code) {
						Log.d("Platform Init Success");
					}

					public void onMiSplashEnd() {
					}
				});

			} catch (Exception e) {
				Log.d("Platform Init Fail , " + e.getMessage());
				e.printStackTrace();

			}
		}


	}
}
