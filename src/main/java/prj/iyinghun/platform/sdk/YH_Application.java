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
		// MultiDex must be installed before the superclass attaches, so classes outside the
		// primary dex can already be loaded while ProxyApplication sets up.
		MultiDex.install(this);
		Log.i("init MultiDex Success");
		super.attachBaseContext(base);
	}
}
