/*
 * Sends a heartbeat every five minutes for the logged-in user and logs them out when the server
 * answers 403. start builds the timer, startKickTime runs it, and each finish sends a heartbeat
 * and restarts it. kickLogout can clear the run flag and cancel the timer.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

/**
 * 踢人定时器
 */
public final class KickTimer {
	private static final KickTimer instance = new KickTimer();
	private CountDownTimer mCountDownTimer;
	/**
	 * Gate checked by sendHeartBeat; start sets it, and it is cleared only after a forced logout.
	 */
	private boolean isRun = false;
	private Activity mActivity;

	public static KickTimer getInstance() {
		return instance;
	}

	/**
	 * Only builds the timer, and nothing runs until startKickTime is called; before start, both
	 * startKickTime and stopKickTime do nothing because the timer is null.
	 */
	public final void start(Activity activity) {
		mActivity = activity;
		isRun = true;
		// Five minutes (300000 ms); the one-second ticks are ignored.
		mCountDownTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// 计时完毕时触发
				sendHeartBeat();
				// Restarting the same timer from onFinish repeats the heartbeat every five minutes
				// until stopKickTime cancels it.
				startKickTime();
			}
		};
	}

	public void startKickTime() {
		Log.d("startKickTime");
		if (mCountDownTimer != null)
			mCountDownTimer.start();
	}

	public void stopKickTime() {
		Log.d("stopKickTime");
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
	}

	/**
	 * 发送心跳
	 */

	public void sendHeartBeat() {
		Log.d("YingHun heartBeat Start");
		if (!isRun) {
			return;
		}
		String uid = UserInfo.getInstance().getUid();
		// Without a user id no request is sent, but the timer keeps cycling.
		if (TextUtils.isEmpty(uid)) {
			Log.d("YingHun heartBeat Fail , UserID is Null");
			return;
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("app_id", ChannelManager.getInstance().getAppID());
		params.put("uid", UserInfo.getInstance().getUid());
		params.put("type", 2);

		// Role id and server are added only when the role info holds rid and sid.
		HashMap<String, Object> role_info = ChannelManager.getInstance().getRole_info();
		if (role_info != null && role_info.containsKey("rid")) {
			params.put("role_id", role_info.get("rid"));
		}
		if (role_info != null && role_info.containsKey("sid")) {
			params.put("server", role_info.get("sid"));
		}

		OkHttpClientInstance.getInstance().get(COMMON_URL.URL.KICK_URL, params, new OkHttpInterface.CallBack() {
			@Override
			public void onSuccess(int resultCode, Call call, Response response, String result) {
				Log.d("HeartBeat Success , Code : " + resultCode);
				// A 403 forces logout whether the client reports it as success or failure.
				if (resultCode == 403) {
					KickTimer.this.kickLogout();
				}
			}

			@Override
			public void onFailure(int resultCode, Call call, String result) {
				Log.d(result);
				if (resultCode == 403) {
					KickTimer.this.kickLogout();
				}
			}
		});

	}

	private void kickLogout() {
		try {
			UserInfo.getInstance().Logout();
			// Without a login callback the user is still logged out, but the timer keeps running
			// and isRun stays true.
			if (YH_Common.getInstance().getLoginCallback() != null) {
				MyCommon.showText(KickTimer.this.mActivity, "用户信息异常, 请尝试重新登陆");
				YH_Common.getInstance().getLoginCallback().onFinished(Constants.User.LOGOUT,
						MyCommon.jsonMsg("用户信息异常, 请尝试重新登陆"));
				KickTimer.this.isRun = false;
				KickTimer.this.stopKickTime();
			}
			Log.d("kick Logout Success");
		} catch (Exception e) {
			Log.d("kick Logout Fail");
			e.printStackTrace();
		}
	}
}
