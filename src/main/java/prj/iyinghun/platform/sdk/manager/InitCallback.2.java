package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.ui.GameExitView;

final class InitCallback implements OkHttpInterface.CallBack {
	private YhStatusManager outer;
	private ICallback callback;

	InitCallback(YhStatusManager outer, ICallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(final int tag, final Call call, final Response response, final String result) {
		try {
			final JSONObject root = new JSONObject(result);
			final int code = root.optInt("ret");
			if (code == 0) {
				final String boardMsg = root.optJSONObject("content").optString("boardMsg");
				final String updateUrl = root.optJSONObject("content").optString("updateUrl");
				final String h5Url = root.optJSONObject("content").optString("h5Url");
				final String gameSpiritUrl = root.optJSONObject("content").optString("gameSpiritUrl");
				final int showGameSpirit = root.optJSONObject("content").optInt("showGameSpirit", 0);
				final String toBnApp = root.optJSONObject("content").optString("tobnapp");
				final int isChecking = root.optJSONObject("content").optInt("isChecking", 0);
				final int gdtOpen = root.optJSONObject("content").optInt("gdt_report", 0);
				final String screenOrientation = root.optJSONObject("content").optString("orientation");
				final JSONObject verify_v3 = root.optJSONObject("content").optJSONObject("is_verify_v3");
				root.optJSONObject("content").optInt("isForce");
				final int isSwitch = root.optJSONObject("content").optInt("isSwBn", 0);
				final int isOpenRealName = root.optJSONObject("content").optInt("open_real_name", 1);
				final boolean isSwBn = isSwitch == 1;
				try {
					if (root.optJSONObject("content").has("replace_lp")) {
						final JSONArray replaceLpArray = root.optJSONObject("content").optJSONArray("replace_lp");
						if (replaceLpArray != null) {
							ChannelManager.getInstance().setReplaceH5Url(replaceLpArray);
							Log.d("H5Game replace_lp Success");
						}
					}
				} catch (Exception e3) {
					e3.printStackTrace();
					Log.d("H5Game replace_lp Fail , Data parsing exception");
				}
				ChannelManager.getInstance().setToBnAppKey(toBnApp);
				ChannelManager.getInstance().setH5GameUrl(h5Url);
				ChannelManager.getInstance().setGameSpiritUrl(gameSpiritUrl);
				ChannelManager.getInstance().setInitData(root);
				ChannelManager.getInstance().setSwitchChannel(isSwBn);
				ChannelManager.getInstance().setIsChecking(isChecking);
				ChannelManager.getInstance().setIsOpenGdtBuy(gdtOpen);
				ChannelManager.getInstance().setIsOpenRealName(isOpenRealName);
				//根据服务器配置修改游戏显示方向
				ChannelManager.getInstance().setOrientation(screenOrientation);
				ChannelManager.getInstance().setShowGameSpiritButton(
						showGameSpirit == 1);
				ChannelManager.getInstance().setShowGameSpiritButton(
						showGameSpirit == 1);
				ChannelManager.getInstance().setInitVerify_v3(verify_v3);
				Log.i("isSwBn : " + isSwBn);
				if (isSwBn) {
					if (!ChannelManager.getInstance().isFxGame()) {
						Log.i("Current is BnGame And SwBn");
						callback.onFinished(3, root);
						return;
					}
					YH_Common.getInstance().switchToBnChannel();
				}
				if (!TextUtils.isEmpty(boardMsg)) {
					callback.onFinished(1, root);
				} else if (TextUtils.isEmpty(updateUrl)) {
					callback.onFinished(0, null);
				} else{
					callback.onFinished(2, root);
				}
			} else if (code == 2) {
				final String msg = root.optString("msg");
				final Activity currentActivity = YH_Common.getInstance()
						.getCurrentActivity();
				final GameExitView view = new GameExitView(currentActivity);
				view.setMessage(msg);
				view.show();
			} else {
				callback.onFinished(65, MyCommon.jsonMsg(root.optString("msg")));
			}
		} catch (Exception e) {
			callback.onFinished(65, MyCommon.jsonMsg("初始化配置错误"));
		}
	}

	@Override
	public void onFailure(final int tag, final Call call, final String e) {
		callback.onFinished(65, MyCommon.jsonMsg("请求初始化配置失败"));
	}
}
