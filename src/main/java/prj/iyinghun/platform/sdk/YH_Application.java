package prj.iyinghun.platform.sdk;

import android.content.Context;
import android.support.multidex.MultiDex;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ProxyApplication;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class YH_Application extends ProxyApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		YH_Common.getInstance().initStatisticsAndChannel();
	}

	@Override
	public void attachBaseContext(Context base) {
		// MultiDex reads the application info through the base context, so it is installed once
		// the superclass has attached it.
		super.attachBaseContext(base);
		MultiDex.install(this);
		Log.i("init MultiDex Success");
	}
}
