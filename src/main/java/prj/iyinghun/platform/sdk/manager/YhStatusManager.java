/*
 * Singleton front end for the platform side of the SDK: it implements the app-status interfaces
 * and answers lifecycle, login, payment and reporting calls by delegating to channel, statistics,
 * timer and real-name singletons. Initialisation builds a signed parameter map and posts it to the
 * init endpoint after a 500 ms delay on the main thread, or reports code 0 at once when the
 * channel does not request platform services. After login it fetches real-name data into the
 * shared UserInfo singleton, which showRealName, getUserInfo and checkRealNameState later read. A
 * static background flag links onStop and onResume so timers are paused and restarted in pairs.
 * Most network calls follow one pattern: fill a map, add a sign, post, then map the JSON ret field
 * to callback codes.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.GameDataStore;
import prj.iyinghun.platform.sdk.data.PreferenceStore;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;
import prj.iyinghun.platform.sdk.realname.VerifyNameHelper;
import prj.iyinghun.platform.sdk.realname.VerifyNameManagerAdapter;
import prj.iyinghun.platform.sdk.realname.VerifyNameNewHelper;
import prj.iyinghun.platform.sdk.statistics.KickTimer;
import prj.iyinghun.platform.sdk.statistics.PeriodUploadManager;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.statistics.StatsReporter;
import prj.iyinghun.platform.sdk.statistics.manager.StatisticsManager;
import prj.iyinghun.platform.sdk.ui.RealNameView;
import prj.iyinghun.platform.sdk.ui.fragment.GameSpiritFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.SvipFragmentManager;

public final class YhStatusManager implements IAppStatus,
		IAppStatus.Update, IAppStatus.YH_Update {

	/**
	 * Created eagerly in the static block when the class loads, so getInstance never returns null
	 * and needs no locking.
	 */
	private static final YhStatusManager instance;
	/**
	 * Shared across all activities: onStop sets it when the app leaves the foreground and onResume
	 * clears it once the app returns; onResume restarts timers only while it is true, so a resume
	 * without an earlier background stop does nothing extra.
	 */
	private static boolean inBackground;

	static {
		instance = new YhStatusManager();
		YhStatusManager.inBackground = false;
	}

	public static YhStatusManager getInstance() {
		return YhStatusManager.instance;
	}

	/**
	 * Records orientation, then initialises channel, statistics and preference stores in that
	 * order. The callback gets code 0 straight away when the channel does not request platform
	 * services; otherwise it is handed to InitCallback along with the server response.
	 */
	@Override
	public void init(final Activity activity, final int orientation,
			final boolean isDebug, final String configUrl, final ICallback callback) {
		Log.i("YingHun init Start");
		SdkInfo.getInstance().setOrientation(orientation);
		ChannelManager.getInstance().init(activity);
		// The old-channel slot is filled from the current channel ID right after
		// ChannelManager.init, before the init request is built.
		ChannelManager.getInstance().setOldChannelID(
				ChannelManager.getInstance().getChannelID());
		StatisticsManager.getInstance().init(activity);
		PreferenceStore.init(activity);
		Log.i("FxGame : " + ChannelManager.getInstance().isFxGame());
		Log.i("PurePlatform : "
				+ ChannelManager.getInstance().isPurePlatform());
		if (!ChannelManager.getInstance().isRequestYh()) {
			callback.onFinished(0, null);
			return;
		}
		final YhStatusManager manager = this;
		// The request body runs 500 ms later on the main looper and reads the current activity
		// from YH_Common rather than the activity argument, so it relies on YH_Common having one
		// by then.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				final HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("gameId", ChannelManager.getInstance().getGameID());
				map.put("channelId", ChannelManager.getInstance().getChannelID());
				map.put("appId", ChannelManager.getInstance().getAppID());
				// The game version from channel XML key YH_VERSION is stored on ChannelManager as
				// well as sent in the request.
				final String gameVersion = ChannelManager.getInstance()
						.getChannelXml(YH_Common.getInstance().getCurrentActivity(),
								"YH_VERSION");
				ChannelManager.getInstance().setGameVersion(gameVersion);
				map.put("gameVersion", gameVersion);
				map.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
				map.put("os", 1);
				map.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
				map.put("fst_start", GameDataStore.getInstance().getStartGameTime());
				map.put("info", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo()));
				// pkgCheck joins package name, signing-certificate MD5 and app name with
				// semicolons and encrypts that string with RC4, keyed by the pay sign.
				final String pkgCheckStr = ChannelManager.getInstance().getApkPackageName()
						+ ";" + ApkInfo.getSignMd5Str(YH_Common.getInstance().getCurrentActivity())
						+ ";" + ApkInfo.getAppName(YH_Common.getInstance().getCurrentActivity());
				final String pkgCheck = RC4.encodeRC4(pkgCheckStr, ChannelManager.getInstance().getPaySign());
				map.put("pkgCheck", pkgCheck);
				// The sign is computed from the map as filled so far, so it must stay the last
				// put; any key added after this call is not in the map that getSign receives.
				map.put("sign", MyCommon.getSign(map));
				// Activation statistics fire only when the stored start-game flag equals the
				// string "true"; an empty flag or any other value skips activation.
				if (!TextUtils.isEmpty(GameDataStore.getInstance().getStartGameFlag())
						&& "true".equals(GameDataStore.getInstance().getStartGameFlag())) {
					StatisticsManager.getInstance().activation();
				}
				// Posted with up to 3 retries; InitCallback receives this manager and the caller's
				// callback and handles the response.
				OkHttpClientInstance.getInstance()
						.post(COMMON_URL.URL.SDK_INIT, map,
								new OkHttpInfo().setRetryNum(3),
								new InitCallback(manager, callback));
				// recordTime runs as soon as post returns, not when the response arrives.
				StatsReporter.getInstance().recordTime();
			}
		}, 500L);
	}

	@Override
	public void init(final Activity activity, final InitConfig config, final ICallback callback) {
	}

	@Override
	public void login(final Activity activity, final ICallback callback) {
		Log.i("YingHun Login Start");
	}

	@Override
	public void onLoginRsp(final String info, final ICallback callback) {
		Log.i("YingHun onLoginRsp Start : " + info);
		// Real-name fetching and the kick timer both need the login activity from YH_Common; when
		// it is null, neither happens and only a log line is written.
		if (YH_Common.getInstance().getLoginActivity() != null) {
			Log.i("YingHun getRealNameInfo Start");
			// Login mode (isCheck false): on the response this also binds the account, reports the
			// login upload and starts name verification, so no callback is needed.
			requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), false, null);
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// The heartbeat/kick timer starts only when KICK_URL has an http or https
					// scheme; any other value just logs.
					if (COMMON_URL.URL.KICK_URL.startsWith("http://") || COMMON_URL.URL.KICK_URL.startsWith("https://")) {
						KickTimer.getInstance().start(
								YH_Common.getInstance().getCurrentActivity());
						KickTimer.getInstance().startKickTime();
					} else {
						Log.d("[HeartBeatKick] no init, url is null");
					}
				}
			});
		} else {
			Log.i("getRealNameInfo Activity Null");
		}
	}

	@Override
	public void onLoginRsp(final String info, HashMap<String, Object> props, final ICallback callback) {
	}

	@Override
	public void logout(final Activity activity, final ICallback callback) {
		Log.i("YingHun Logout Start");
	}

	@Override
	public void buy(final Activity activity,
			final HashMap<String, Object> props, final ICallback callback) {
		Log.i("YingHun Buy Start");
		// For channel B the purchase is refused with code 33 and a JSON error carrying yh_order_id
		// from props, or an empty string when the key is absent; other channels go straight to
		// BuyManager.startPay.
		if (ChannelManager.getInstance().isChannelB()) {
			// If building the error payload throws, for example because props is null or the order
			// ID key maps to null, the exception is only logged and the callback is not invoked;
			// the method returns on both paths.
			try {
				callback
				.onFinished(
						33,
						MyCommon.jsonData("支付异常 , 对象缺失",
								props.containsKey("yh_order_id")?
										props.get("yh_order_id").toString():
											"", 33, this
											.getClass().getName()));
				return;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("Buy Fail , Payment Exception");
			}
			return;
		}
		BuyManager.getInstance().startPay(activity, props, callback);
	}

	@Override
	public void exit(final Activity activity, final ICallback callback) {
		Log.i("YingHun Exit Start");
	}

	@Override
	public void onCreate(final Activity activity) {
		Log.i("YingHun onCreate Start");
	}

	@Override
	public void onStart(final Activity activity) {
		Log.i("YingHun onStart Start");
	}

	@Override
	public void onRestart(final Activity activity) {
		Log.i("YingHun onRestart Start");
	}

	@Override
	public void onPause(final Activity activity) {
		Log.i("YingHun onPause Start");
	}

	@Override
	public void onResume(final Activity activity) {
		Log.i("YingHun onResume Start");
		// Restarts tracking only when YH_Common has a current activity, the app was marked as in
		// background, and it is now either in the foreground or the top task.
		if (YH_Common.getInstance().getCurrentActivity() != null) {
			if (YhStatusManager.inBackground
					&& (MyCommon.isAppOnForeground(activity) || MyCommon
							.isAppOnTopTask(activity))) {
				Log.i("YingHun Application Into The Foreground");
				// The flag is cleared first, so a second onResume does not restart anything again;
				// the steps that follow mirror, one for one, what onStop stopped.
				YhStatusManager.inBackground = false;
				StatsReporter.getInstance().recordTime();
				KickTimer.getInstance().sendHeartBeat();
				KickTimer.getInstance().startKickTime();

				// 启动在线时长统计
				PeriodUploadManager.getInstance().startPeriod();
				// 重启防沉迷
				VerifyNameManagerAdapter.getInstance().restartTime();
			}
		}
		// Statistics onResume runs on every call, whether or not the app came back from the
		// background.
		StatisticsManager.getInstance().onResume(activity);
	}

	@Override
	public void onStop(final Activity activity) {
		Log.i("YingHun onStop Start");
		if (YH_Common.getInstance().getCurrentActivity() != null) {
			// The app counts as still visible only when both the foreground and top-task checks
			// hold, while onResume accepts either one, so the two tests differ.
			if (MyCommon.isAppOnForeground(activity)
					&& MyCommon.isAppOnTopTask(activity)) {
				Log.i("YingHun Application Into The Background is true");
				return;
			}
			Log.i("YingHun Application Into The Background");
			// The flag is set before pausing so the paired onResume knows to restart. Online time
			// is uploaded, then the kick, period and anti-addiction timers stop; the flag is not
			// checked here, so a second onStop in the background repeats these steps.
			YhStatusManager.inBackground = true;
			StatsReporter.getInstance().uploadOnlineTime();
			KickTimer.getInstance().stopKickTime();

			// 在线时长停止
			PeriodUploadManager.getInstance().stopTimer();
			// 暂停防沉迷
			VerifyNameManagerAdapter.getInstance().stopTime();
		}
	}

	@Override
	public void onDestroy(final Activity activity) {
		Log.i("YingHun onDestroy Start");
	}

	@Override
	public void onNewIntent(final Activity activity, final Intent intent) {
		Log.i("YingHun onNewIntent Start");
	}

	@Override
	public void onWindowFocusChanged(final Activity activity,
			final boolean hasFocus) {
		Log.i("YingHun onWindowFocusChanged Start , hasFocus : " + hasFocus);
	}

	@Override
	public void onActivityResult(final Activity activity, final int requestCode,
			final int resultCode, final Intent data) {
		Log.i("YingHun onActivityResult Start , requestCode = " + requestCode
				+ ",resultCode = " + resultCode + ",data = " + data);
	}

	@Override
	public void onUploadGameStart(final Activity activity, final HashMap<String, Object> gameInfo) {
		if (activity != null) {
			Log.i("YingHun onUploadGameStart Start");
			StatsReporter.getInstance().uploadData("START", null, null);
		} else {
			Log.i("YingHun onUploadGameStart Parameter is empty , info = "
					+ gameInfo);
		}
	}

	@Override
	public void onUploadLoginRsp(final Activity activity,
			final HashMap<String, Object> userInfo) {
		if (activity != null) {
			Log.i("YingHun onUploadLoginRsp Start");
			StatsReporter.getInstance().uploadData("ENTER", null, null);
		} else {
			Log.i("YingHun onUploadLoginRsp Parameter is empty , info = "
					+ userInfo);
		}
	}

	@Override
	public void onUploadCreateRole(final Activity activity,
			final HashMap<String, Object> userInfo) {
		if (activity != null && userInfo != null) {
			Log.i("YingHun onUploadCreateRole Start");
			StatsReporter.getInstance().uploadData("ROLE", userInfo, null);
			BindInfoManager.getInstance().updateBindInfo(activity, userInfo);
		} else {
			Log.i("YingHun onUploadCreateRole Parameter is empty , userInfo = "
					+ userInfo);
		}
	}

	@Override
	public void onLoginRoleInfo(final Activity activity, final HashMap<String, Object> userInfo) {
		if (activity != null && userInfo != null) {
			Log.i("YingHun onLoginRoleInfo Start");
			StatsReporter.getInstance().uploadData("GAME", userInfo, null);
			BindInfoManager.getInstance().updateBindInfo(activity, userInfo);
		} else {
			Log.i("YingHun onLoginRoleInfo Parameter is empty , userInfo = "
					+ userInfo);
		}
	}

	@Override
	public void onUpdateRoleInfo(final Activity activity, final HashMap<String, Object> userInfo) {
		if (activity != null && userInfo != null) {
			Log.i("YingHun onUpdateRoleInfo Start");
			StatsReporter.getInstance().uploadData("ROLEUPDATE", userInfo, null);
			BindInfoManager.getInstance().updateBindInfo(activity, userInfo);
		} else {
			Log.i("YingHun onUpdateRoleInfo Parameter is empty , userInfo = "
					+ userInfo);
		}
	}

	@Override
	public void onReportTaskEvent(final Activity activity, final String eventName, final HashMap<String, Object> taskInfo) {
		// eventName must also be non-empty; the caller's event name is passed to uploadTask
		// instead of a fixed type string.
		if (activity != null && taskInfo != null && !TextUtils.isEmpty(eventName)) {
			Log.i("YingHun onReportTaskEvent Start");
			StatsReporter.getInstance().uploadTask(eventName, taskInfo);
		} else {
			Log.i("YingHun onReportTaskEvent Parameter is empty , userInfo = "
					+ taskInfo);
		}
	}

	@Override
	public void onBuyItem(final Activity activity, final HashMap<String, Object> userInfo, final HashMap<String, Object> orderInfo) {
		// All three arguments must be non-null; uploads a CONSUME event with the user and order
		// maps and does not touch bind info.
		if (activity != null && userInfo != null && orderInfo != null) {
			Log.i("YingHun onBuyItem Start");
			StatsReporter.getInstance().uploadData("CONSUME", userInfo,
					orderInfo);
		} else {
			Log.i("YingHun onBuyItem Parameter is empty , userInfo = "
					+ userInfo + ", orderInfo = " + orderInfo);
		}
	}

	@Override
	public void onPayFail(final Activity activity, final HashMap<String, Object> orderInfo) {
		if (activity != null && orderInfo != null) {
			Log.i("YingHun onPayFail Start");
			// Goes straight to StatisticsUploader rather than StatsReporter and sends PAYFAIL with
			// the order map only.
			StatisticsUploader.uploadEvent("PAYFAIL", null, orderInfo);
		} else {
			Log.i("YingHun onPayFail Parameter is empty , orderInfo = "
					+ orderInfo);
		}
	}

	@Override
	public void showRealName(final Activity activity, final ICallback callback) {
		Log.i("YingHun showRealName Start");
		final String fx_real_name = UserInfo.getInstance().getReal_name();
		final String fx_idCard = UserInfo.getInstance().getIdCard();
		final String channel_real_name = UserInfo.getInstance()
				.getChannelRealNameInfo().getReal_name();
		final String channel_idCard = UserInfo.getInstance()
				.getChannelRealNameInfo().getIdCard();
		final boolean isRealName = UserInfo.getInstance()
				.getChannelRealNameInfo().isRealName();
		// The account counts as verified when the platform name and ID are both non-empty, or the
		// channel name and ID are both non-empty, or the channel flag is true. For example, a name
		// with an empty ID and the flag false fails all three, so RealNameView opens.
		if ((!TextUtils.isEmpty(fx_real_name) && !TextUtils.isEmpty(fx_idCard))
				|| (!TextUtils.isEmpty(channel_real_name) && !TextUtils
						.isEmpty(channel_idCard)) || isRealName) {
			Log.i("YingHun showRealName Success, Current account verified by real name, isRealName : "
							+ isRealName);
			// A verified account gets code 2 with a message, and no dialog is shown.
			callback.onFinished(2, MyCommon.jsonMsg("当前账户已实名认证"));
			return;
		}
		new RealNameView(activity, callback).show();
	}

	@Override
	public void getUserInfo(final Activity activity, final ICallback callback) {
		Log.i("YingHun getUserState Start");
		final String fx_real_name = UserInfo.getInstance().getReal_name();
		final String fx_idCard = UserInfo.getInstance().getIdCard();
		final String channel_real_name = UserInfo.getInstance()
				.getChannelRealNameInfo().getReal_name();
		final String channel_idCard = UserInfo.getInstance()
				.getChannelRealNameInfo().getIdCard();
		final boolean isRealName = UserInfo.getInstance()
				.getChannelRealNameInfo().isRealName();
		// Same three-way test as showRealName; when it passes, the answer comes at once from
		// cached data with no network request.
		if ((!TextUtils.isEmpty(fx_real_name) && !TextUtils.isEmpty(fx_idCard))
				|| (!TextUtils.isEmpty(channel_real_name) && !TextUtils
						.isEmpty(channel_idCard)) || isRealName) {
			checkRealNameState(callback);
			return;
		}
		// Otherwise the real-name info is fetched in check mode, whose callback fires with code 1
		// on success and failure alike, and the cached state is then re-evaluated. The fetch uses
		// the login activity, not the activity argument.
		requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), true, new ICallback() {
			@Override
			public void onFinished(final int code, final JSONObject data) {
				Log.d("getUserInfo , request info Success");
				checkRealNameState(callback);
			}
		});
	}

	@Override
	public void updateUserInfo(final Activity activity,
			final HashMap<String, Object> props) {
		Log.i("YingHun updateUserInfo Start");
	}

	@Override
	public void setOnRnListener(final Activity activity,
			final ICallback callback) {
		Log.i("YingHun setOnRnListener Start");
	}

	/**
	 * Builds the same signed init map as the delayed body of init, but posts it immediately on the
	 * calling thread and does not call recordTime afterwards.
	 */
	public void requestInitConfig(final ICallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", ChannelManager.getInstance().getGameID());
		map.put("channelId", ChannelManager.getInstance().getChannelID());
		map.put("appId", ChannelManager.getInstance().getAppID());
		final String gameVersion = ChannelManager.getInstance().getChannelXml(
				YH_Common.getInstance().getCurrentActivity(), "YH_VERSION");
		ChannelManager.getInstance().setGameVersion(gameVersion);
		map.put("gameVersion", gameVersion);
		map.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
		map.put("os", 1);
		map.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
		map.put("fst_start", GameDataStore.getInstance().getStartGameTime());
		map.put("info", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo()));
		final String pkgCheckStr = ChannelManager.getInstance().getApkPackageName()
				+ ";"
				+ ApkInfo.getSignMd5Str(YH_Common.getInstance().getCurrentActivity())
				+ ";"
				+ ApkInfo.getAppName(YH_Common.getInstance().getCurrentActivity());
		final String pkgCheck = RC4.encodeRC4(pkgCheckStr, ChannelManager.getInstance().getPaySign());
		map.put("pkgCheck", pkgCheck);
		map.put("sign", MyCommon.getSign(map));
		if (!TextUtils.isEmpty(GameDataStore.getInstance().getStartGameFlag())
				&& "true".equals(GameDataStore.getInstance().getStartGameFlag())) {
			StatisticsManager.getInstance().activation();
		}
		OkHttpClientInstance.getInstance().post(COMMON_URL.URL.SDK_INIT, map,
				new OkHttpInfo().setRetryNum(3), new InitCallback(this, callback));
	}

	/**
	 * Status 1 is the forced case and any other value the optional one; the message wording
	 * changes for status 1 and again for channel IDs 17 and 8. The dialog cannot be cancelled, so
	 * the user must press one of the two buttons.
	 */
	private void showUpdateDialog(final Activity activity, final String url,
			final int status, final ICallback callback) {
		final String channelId = ChannelManager.getInstance().getChannelID();
		String msg = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载";
		if (status == 1) {
			msg = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
		}
		if (!TextUtils.isEmpty(channelId) && (channelId.equals("17")
				|| channelId.equals("8"))) {
			msg = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载";
			if (status == 1) {
				msg = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
			}
		}
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("当前游戏有更新").setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					final DialogInterface dialog, final int which) {
				Log.d("Update The Game , Open The Download Link");
				Log.d("Download Link : " + url);
				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(Intent.createChooser(
						intent, "请选择浏览器"));
				// Only status 0 continues the game with code 0 after the link opens; for status 1,
				// or any value other than 0, the browser chooser opens and no callback fires.
				if (status == 0) {
					Log.d("No Forced To Update The Game , Callback Enter Game");
					callback.onFinished(0, null);
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Cancel on a forced update kills the current process; for any other status the
				// dialog is dismissed and the game continues with code 0.
				if (status == 1) {
					Log.d("Forced To Update The Game , Click Cancel Exit The Game");
					final int pid = Process.myPid();
					if (pid != 0) {
						Process.killProcess(pid);
					}
				} else {
					Log.d("No Forced To Update The Game , Click Cancel Dismiss Dialog");
					dialog.dismiss();
					callback.onFinished(0, null);
				}
			}
		}).show();
	}

	/**
	 * With isCheck false this is the login path: after the response it binds the account named in
	 * bnuser, reports the login upload and starts name verification. With isCheck true it only
	 * refreshes cached data and then calls the callback, which may be null, with code 1.
	 */
	public void requestRealNameInfo(final Activity activity,
			final boolean isCheck, final ICallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", ChannelManager.getInstance().getGameID());
		map.put("channelId", ChannelManager.getInstance().getChannelID());
		map.put("appId", ChannelManager.getInstance().getAppID());
		map.put("userId", UserInfo.getInstance().getUid());
		map.put("realInfo", MyCommon.getRealNameInfo());
		map.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
		map.put("info", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo()));
		map.put("sign", MyCommon.getSign(map));
		OkHttpClientInstance.getInstance().post(
				COMMON_URL.URL.GET_REAL_NAME_INFO, map,
				new OkHttpInfo().setRetryNum(3), new OkHttpInterface.CallBack() {
					@Override
					public void onSuccess(final int tag, final Call call,
							final Response response, final String result) {
						try {
							Log.i("Request realNameInfo Response : " + result);
							final JSONObject root = new JSONObject(result);
							// ret defaults to 1, so a missing ret field counts as failure and
							// leaves the cached user data unchanged; a parse exception is caught
							// below, and the code after the try still runs.
							if (root.optInt("ret", 1) == 0
									&& root.has("content")) {
								final JSONObject content = root
										.optJSONObject("content");
								content.optString("userId", "");
								content.optInt("isNeedReal", 0);
								final String name = content.optString("name",
										"");
								final String idCard = content.optString(
										"idCard", "");
								final String bnUser = content.optString(
										"bnuser", "");
								final int isCollectInfo = content.optInt(
										"isCollectInfo", 0);
								String svipUrl = content.optString("svipUrl",
										"");
								final JSONObject verify_v = content
										.optJSONObject("verify_v3");
								final JSONObject realInfo = content
										.optJSONObject("realInfo");
								// Anti-addiction settings are copied field by field, as strings,
								// into a Verify_v3 built from a fresh UserInfo and then stored on
								// the shared singleton; an absent or empty verify_v3 object leaves
								// the stored settings as they were.
								if (verify_v != null && verify_v.length() > 0) {
									final UserInfo userInfo = new UserInfo();
									final UserInfo.Verify_v3 verifyV = userInfo
											.new Verify_v3();
									verifyV.setIs_visitor(verify_v
											.optString("is_visitor"));
									verifyV.setNot_verify_limit_hour(verify_v
											.optString("not_verify_limit_hour"));
									verifyV.setNot_verify_tip_min(verify_v
											.optString("not_verify_tip_min"));
									verifyV.setNot_verify_limit_witch(verify_v
											.optString("not_verify_limit_witch"));
									verifyV.setTip_count(verify_v
											.optString("tip_count"));
									verifyV.setVisitor_tip_cnt(verify_v
											.optString("visitor_tip_cnt"));
									verifyV.setIs_adult(verify_v
											.optString("is_adult"));
									verifyV.setChild_limit_hour(verify_v
											.optString("child_limit_hour"));
									verifyV.setChild_tip_min(verify_v
											.optString("child_tip_min"));
									verifyV.setRest_time(verify_v
											.optString("rest_time"));
									verifyV.setRest_tip_min(verify_v
											.optString("rest_tip_min"));
									UserInfo.getInstance().setInfoVerify_v3(
											verifyV);
								}
								// The svip button is shown only when isCollectInfo is 1. Name and
								// ID are overwritten even when the server omits them, in which
								// case they become empty strings.
								ChannelManager.getInstance()
								.setShowSvipButton(
										isCollectInfo == 1);
								ChannelManager.getInstance().setSvipUrl(
										svipUrl);
								UserInfo.getInstance().setIdCard(idCard);
								UserInfo.getInstance().setReal_name(name);
								// The channel real-name flag is true only for the exact string
								// "1"; empty, missing or any other value stores false. ID card,
								// name, age and adult flag are copied as strings.
								if (realInfo != null && realInfo.length() > 0) {
									final String isRealName = realInfo
											.optString("isRealName");
									if (TextUtils.isEmpty(isRealName)
											|| !isRealName.equals("1")) {
										UserInfo.getInstance()
										.getChannelRealNameInfo()
										.setIsRealName(false);
									} else {
										UserInfo.getInstance()
										.getChannelRealNameInfo()
										.setIsRealName(true);
									}
									final String channel_idCard = realInfo
											.optString("idCard");
									UserInfo.getInstance()
									.getChannelRealNameInfo()
									.setIdCard(channel_idCard);
									final String channel_real_name = realInfo
											.optString("name");
									UserInfo.getInstance()
									.getChannelRealNameInfo()
									.setReal_name(channel_real_name);
									final String age = realInfo
											.optString("age");
									UserInfo.getInstance()
									.getChannelRealNameInfo()
									.setAge(age);
									final String isAdult = realInfo
											.optString("isAdult");
									UserInfo.getInstance()
									.getChannelRealNameInfo()
									.setIsAdult(isAdult);
								}
								// Account binding happens only on the login path and only when
								// bnuser is non-empty.
								if (!isCheck) {
									if (!TextUtils.isEmpty(bnUser)) {
										Log.i("Bind Account Start");
										BindInfoManager.getInstance()
										.bindAccount(activity,
												bnUser);
									} else {
										Log.e("Bind Account : No Bind Information Exists");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("Get RealNameInfo Fail...");
						}
						// This runs after the try, so login reporting and verification start even
						// when parsing failed or ret was non-zero.
						if (!isCheck) {
							YH_Common.getInstance()
							.onUploadLoginRsp(
									activity,
									null);
							Log.d("will verifyName after loginRsp");
							VerifyNameNewHelper helper = new VerifyNameNewHelper();
							// exitGame uploads online time when platform services are requested,
							// finishes the login activity and kills the process; finishing needs
							// YH_Common to still hold the login activity.
							helper.setOnVerifyNameHelperListener(new VerifyNameHelper.OnVerifyNameHelperListener() {
								@Override
								public void finish() {
									Log.d("实名认证流程结束");
								}

								@Override
								public void exitGame() {
									Log.d("实名认证 界面点击了 退出游戏");
									if (ChannelManager.getInstance().isRequestYh())
										StatsReporter.getInstance().uploadOnlineTime();
									YH_Common.getInstance().getLoginActivity().finish();
									int pid = Process.myPid();
									if (pid != 0)
										Process.killProcess(pid);
								}
							});
							helper.verifyStart();
						}
						// Check mode always ends here with code 1, so getUserInfo proceeds
						// whatever the server returned.
						if (isCheck && callback != null) {
							callback.onFinished(1, null);
						}
					}

					@Override
					public void onFailure(final int tag, final Call call,
							final String result) {
						Log.e("Request RealNameInfo Fail...");
						// On network failure the login path still reports the login upload but
						// does not start verification; check mode still gets code 1.
						if (!isCheck) {
							YH_Common.getInstance()
							.onUploadLoginRsp(
									activity,
									null);
						}
						if (isCheck && callback != null) {
							callback.onFinished(1, null);
						}
					}
				});
	}

	/**
	 * Posts name and ID. ret 0 maps to code 36 and any other ret to 37 with the server message; a
	 * parse error or network failure gives 37 with a fixed message. The callback must be non-null.
	 */
	public void registerRealName(final String name, final String idCard,
			final ICallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", ChannelManager.getInstance().getGameID());
		map.put("channelId", ChannelManager.getInstance().getChannelID());
		map.put("appId", ChannelManager.getInstance().getAppID());
		map.put("userId", UserInfo.getInstance().getUid());
		map.put("name", name);
		map.put("idCard", idCard);
		map.put("sign", MyCommon.getSign(map));
		// channel is added after the sign, so it is not in the map that getSign received.
		map.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
		OkHttpClientInstance.getInstance().post(COMMON_URL.URL.REAL_NAME, map,
				new OkHttpInterface.CallBack() {
					@Override
					public void onSuccess(final int tag, final Call call,
							final Response response, final String result) {
						try {
							Log.d("Request realNameRegister Response : "
									+ result);
							final JSONObject root = new JSONObject(result);
							final int code = root.optInt("ret", 1);
							final String msg = root.optString("msg");
							if (code == 0) {
								callback.onFinished(36, null);
							} else {
								callback.onFinished(37, MyCommon.jsonMsg(msg));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("RealNameRegister Fail...");
							callback.onFinished(37,
									MyCommon.jsonMsg("实名认证失败"));
						}
					}

					@Override
					public void onFailure(final int tag, final Call call,
							final String result) {
						Log.d("Request realNameRegister Fail...");
						callback.onFinished(37, MyCommon.jsonMsg("请求失败"));
					}
				});
	}

	/**
	 * Code 48 only when ret is 0 and content.switch is 1. Every other outcome gives 49, including
	 * a non-zero ret, a network failure and a missing content object, whose exception is caught.
	 * The game version is read again from channel XML here, not from ChannelManager.
	 */
	public void queryIsOpen(final String amount, final String roleLevel,
			final String vipLevel, final ICallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", ChannelManager.getInstance().getGameID());
		map.put("channelId", ChannelManager.getInstance().getChannelID());
		map.put("appId", ChannelManager.getInstance().getAppID());
		map.put("userId", UserInfo.getInstance().getUid());
		map.put("amount", amount);
		map.put("roleLevel", roleLevel);
		map.put("vipLevel", vipLevel);
		map.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
		final String gameVersion = ChannelManager.getInstance().getChannelXml(
				YH_Common.getInstance().getCurrentActivity(), "YH_VERSION");
		map.put("gameVersion", gameVersion);
		OkHttpClientInstance.getInstance().post(COMMON_URL.URL.IS_OPEN_URL,
				map, new OkHttpInterface.CallBack() {
					@Override
					public void onSuccess(final int tag, final Call call,
							final Response response, final String result) {
						try {
							Log.d("Request isOpen Response : " + result);
							final JSONObject root = new JSONObject(result);
							if (root.optInt("ret", 1) == 0) {
								final JSONObject content = root.optJSONObject("content");
								final int switchCode = content.optInt("switch", 0);
								if (switchCode == 1) {
									callback.onFinished(48, null);
								} else {
									callback.onFinished(49, null);
								}
							} else {
								callback.onFinished(49, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("Request isOpen Fail...");
							callback.onFinished(49, null);
						}
					}

					@Override
					public void onFailure(final int tag, final Call call,
							final String result) {
						Log.d("Request isOpen Fail...");
						callback.onFinished(49, null);
					}
				});
	}

	public void requestOrderInfo(final Map<String, Object> userInfo,
			final ICallback callback) {
		// The device-info map gets csdkv only when channel XML supplies a non-empty
		// YH_CHANNEL_SDK_VERSION.
		final HashMap<String, Object> mapInfo = StatisticsUploader.getDeviceInfo();
		final String app_csdkv = ChannelManager.getInstance()
				.getChannelXml(YH_Common.getInstance().getCurrentActivity(),
						"YH_CHANNEL_SDK_VERSION");
		if (!TextUtils.isEmpty(app_csdkv)) {
			mapInfo.put("csdkv", app_csdkv);
		}
		final String deviceInfo = HttpParam.map2JsonURLEncodeString(mapInfo);
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", ChannelManager.getInstance().getGameID());
		map.put("channelId", ChannelManager.getInstance().getChannelID());
		map.put("appId", ChannelManager.getInstance().getAppID());
		// Values are read from userInfo by snake_case keys; any missing key is stored as a null
		// value under the camelCase request name.
		map.put("roleUid", userInfo.get("role_id"));
		map.put("roleName", userInfo.get("role_name"));
		map.put("serverId", userInfo.get("server_id"));
		map.put("productId", userInfo.get("product_id"));
		map.put("productName", userInfo.get("product_name"));
		map.put("productCount", userInfo.get("product_count"));
		map.put("amount", userInfo.get("amount"));
		map.put("notifyUrl", userInfo.get("notify_url"));
		map.put("cpOrderId", userInfo.get("cp_order_id"));
		map.put("userId", UserInfo.getInstance().getUid());
		// The app info always gets jh_channel, and gets vc_id "1" only when ChannelManager holds
		// non-empty platform data.
		final HashMap<String, Object> app_info = StatisticsUploader.getAppInfo();
		app_info.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());
		if (!TextUtils.isEmpty(ChannelManager.getInstance().getPlatformData())) {
			app_info.put("vc_id", "1");
		}
		map.put("channel", HttpParam.map2JsonURLEncodeString(app_info));
		map.put("info", deviceInfo);
		map.put("sign", MyCommon.getSign(map));
		// sandbox comes from channel XML key YH_IS_SANDBOX as a string when present and is
		// otherwise the integer 2; it is added after the sign, so it is not in the signed map.
		final String sandbox = ChannelManager.getInstance()
				.getChannelXml(YH_Common.getInstance().getCurrentActivity(),
						"YH_IS_SANDBOX");
		if (!TextUtils.isEmpty(sandbox)) {
			map.put("sandbox", sandbox);
		} else {
			map.put("sandbox", 2);
		}
		OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_URL,
				map, new OkHttpInterface.CallBack() {
					@Override
					public void onSuccess(final int tag, final Call call,
							final Response response, final String result) {
						try {
							Log.d("Request OrderInfo Response : " + result);
							final JSONObject root = new JSONObject(result);
							if (root.optInt("ret", 1) == 0) {
								final String orderId = root.optJSONObject(
										"content").optString("orderId", "");
								final String sign = root
										.optJSONObject("content").optString(
												"sign", "");
								final String notifyUrl = root.optJSONObject(
										"content").optString("notifyUrl", "");
								final String exchangeRate = root
										.optJSONObject("content").optString(
												"exchangeRate", "");
								// The response is rejected only when orderId, sign and notifyUrl
								// are all empty; when any one is present the call succeeds with
								// code 38 and the others are passed as empty strings. A missing
								// content object throws, is caught, and yields 39.
								if (TextUtils.isEmpty(orderId)
										&& TextUtils.isEmpty(sign)
										&& TextUtils.isEmpty(notifyUrl)) {
									callback.onFinished(39, MyCommon.jsonMsg("下单返回参数有误"));
									return;
								}
								final JSONObject obj = new JSONObject();
								obj.put("orderId", orderId);
								obj.put("sign", sign);
								obj.put("notifyUrl", notifyUrl);
								obj.put("exchangeRate", exchangeRate);
								callback.onFinished(38, obj);
							} else {
								// A non-zero ret passes the server's msg field back with code 39.
								callback.onFinished(39,MyCommon.jsonMsg(root.optString("msg")));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("GET OrderInfo Fail...");
							callback.onFinished(39, MyCommon.jsonMsg("下单失败"));
						}
					}

					@Override
					public void onFailure(final int tag, final Call call,
							final String result) {
						Log.d("Request OrderInfo Fail...");
						callback.onFinished(39, MyCommon.jsonMsg("请求下单失败"));
					}
				});
	}

	@Override
	public void showGameSpirit(final Activity activity) {
		Log.i("YingHun ShowGameSpirit Start");
		final GameSpiritFragmentManager spiritManager = new GameSpiritFragmentManager();
		spiritManager.setViewType("gameSpirit");
		spiritManager.disableBackPress(true);
		spiritManager.setFullScreen(true);
		spiritManager.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
		spiritManager.show(activity.getFragmentManager(), "gameSpirit");
	}

	@Override
	public void showSvipWindow(final Activity activity) {
		Log.i("YingHun showVipWindow Start");
		final SvipFragmentManager vipManager = new SvipFragmentManager();
		vipManager.setViewType("sVipWindow");
		vipManager.disableBackPress(true);
		vipManager.setFullScreen(true);
		vipManager.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
		vipManager.show(activity.getFragmentManager(), "sVipWindow");
	}

	/**
	 * Static, so it can be called from request callbacks without the instance. It uses the same
	 * three-way test as showRealName and reports code 1 with msg and is_real_name set to 1 or 0.
	 * For example, a true channel flag with all name and ID strings empty still gives 1; an
	 * exception gives code 0 with an error message.
	 */
	public static void checkRealNameState(final ICallback callback) {
		try {
			final String fx_real_name = UserInfo.getInstance().getReal_name();
			final String fx_idCard = UserInfo.getInstance().getIdCard();
			final String channel_real_name = UserInfo.getInstance()
					.getChannelRealNameInfo().getReal_name();
			final String channel_idCard = UserInfo.getInstance()
					.getChannelRealNameInfo().getIdCard();
			Log.d("getUserInfoCallBack , FX RealName , Name : "
					+ fx_real_name + " , idCard : " + fx_idCard);
			Log.d("getUserInfoCallBack , Channel isRealName : "
					+ UserInfo.getInstance().getChannelRealNameInfo()
					.isRealName());
			int is_realState = 0;
			if ((!TextUtils.isEmpty(fx_real_name) && !TextUtils
					.isEmpty(fx_idCard))
					|| (!TextUtils.isEmpty(channel_real_name) && !TextUtils
							.isEmpty(channel_idCard))
							|| UserInfo.getInstance().getChannelRealNameInfo()
							.isRealName()) {
				is_realState = 1;
			}
			final JSONObject data = new JSONObject();
			data.put("msg", "获取成功");
			data.put("is_real_name", is_realState);
			callback.onFinished(1, data);
			Log.i("YingHun getUserState Success, data : " + data
								.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("YingHun getUserState Fail, Payment Exception");
			callback.onFinished(0, MyCommon.jsonMsg("数据解析异常"));
		}
	}

	/**
	 * Packs four values into a new map under yh_order_id, error, code and class; code stays a
	 * string, and null arguments are stored as null values.
	 */
	public static HashMap<String, Object> buildErrorMap(final String errorMsg,
			final String orderId, final String code, final String className) {
		final HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("yh_order_id", orderId);
		data.put("error", errorMsg);
		data.put("code", code);
		data.put("class", className);
		return data;
	}

	/**
	 * Posts an ExitConfirmRunnable to the main looper, so this may be called from any thread; the
	 * runnable keeps the callback that ExitClickListener later reports to. Exceptions from posting
	 * are only logged.
	 */
	public void showExitDialog(final Activity activity,
							   final ICallback callback){
		try {
			new Handler(Looper.getMainLooper()).post(new ExitConfirmRunnable(this,activity, callback));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
