/*
 * Decides whether a payment may go ahead and reports the answer to a listener as code 1 (success)
 * or code 2 with an error message. For limit type 3 only, getLimitResult first asks a user without
 * real-name data to verify through VerifyNameDialogManager. getLimitFromPay then posts a signed
 * pre-request built from channel, user and order values and interprets the server's ret code. Type
 * 3 answers are resolved with dialogs in place; other types go through afterLimit. The listener
 * must be set before calling, because results are dropped while it is null.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.params.SDKParamKey;
import prj.iyinghun.platform.sdk.params.YH_Params;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;

public class VerifNameLimitHelper {
	private Context context;
	private HashMap<String, Object> order;
	private OnVerifNameHelperListener onVerifNameHelperListener;

	public VerifNameLimitHelper(Context context, HashMap<String, Object> order) {
		this.context = context;
		this.order = order;
	}

	public interface OnVerifNameHelperListener {
		public void onLimitResultListener(int ll, String msg);
	}

	/**
	 * limitType 3 is the only type that checks real-name data before the server call; every other
	 * type goes straight to getLimitFromPay.
	 */
	public void getLimitResult(final int limitType) {
		if (limitType == 3) {
			String real_name = UserInfo.getInstance().getReal_name();
			String idCard = UserInfo.getInstance().getIdCard();
			String cReal_name = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
			String cIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
			boolean isCRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
			Log.d("getLimitResult , current user realNameInfo : Name : " + (TextUtils.isEmpty(real_name) ? "" : "***")
					+ " , idCard : " + (TextUtils.isEmpty(idCard) ? "" : "***"));
			Log.d("getLimitResult , current user ChannelRealNameInfo : isRealName : " + isCRealName + " , Name : " + (TextUtils.isEmpty(cReal_name) ? "" : "***")
					+ " , idCard : " + (TextUtils.isEmpty(cIdCard) ? "" : "***"));
			// The dialog appears only if the SDK's own name or ID is missing, the channel's name
			// or ID is missing, and the channel does not flag the user as verified. For example,
			// an own name with an empty ID, plus a channel name and ID that are both set, skips
			// the dialog.
			if ((TextUtils.isEmpty(real_name) || TextUtils.isEmpty(idCard)) && (TextUtils.isEmpty(cReal_name) || TextUtils.isEmpty(cIdCard)) && !isCRealName) {
				SpannableStringBuilder b = new SpannableStringBuilder("根据国家相关法规，请先进行实名验证。\n");
				SpannableStringBuilder b1 = new SpannableStringBuilder("未完成将无法进行付款。");
				// The first line is black and the second red; the red span travels with b1 when it
				// is appended.
				b.setSpan(new ForegroundColorSpan(Color.BLACK), 0, b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				b1.setSpan(new ForegroundColorSpan(Color.RED), 0, b1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				b.append(b1);

				VerifyNameHintEntity v = new VerifyNameHintEntity();
				v.cancelVn = "暂不充值";
				v.contentHint = b;
				v.verifyNameType = 1;
				v.tag = "pay";
				v.context = context;

				// Confirming leads on to the server check, while cancelling ends the payment with
				// an error.
				VerifyNameDialogManager.getInstance().bind(new VerifyNameDialogManager.OnVerifyNameCallBack() {

					@Override
					public void sure() {
						VerifyNameDialogManager.getInstance().unbind(this);
						getLimitFromPay(limitType);
					}

					@Override
					public void cancel() {
						VerifyNameDialogManager.getInstance().unbind(this);
						getErrorResult("支付失败, 暂不充值");
					}
				});
				VerifyNameDialogManager.getInstance().show(v);
			} else {
				Log.d("getLimitResult , current user isRealName");
				getLimitFromPay(limitType);
			}
		} else {
			getLimitFromPay(limitType);
		}
	}

	private void getLimitFromPay(final int limitType) {
		// Keys here are literal camelCase text, while the values come from the order map under the
		// snake_case SDKParamKey.PAY keys.
		HashMap param = new HashMap();
		String info = HttpParam.map2JsonURLEncodeString(StatisticsUploader.getDeviceInfo());
		param.put("gameId", ChannelManager.getInstance().getGameID());
		param.put("channelId", ChannelManager.getInstance().getChannelID());
		param.put("appId", ChannelManager.getInstance().getAppID());
		param.put("userId", UserInfo.getInstance().getUid());
		param.put("amount", order.get(SDKParamKey.PAY.AMOUNT));
		param.put("roleId", order.get(SDKParamKey.PAY.ROLE_ID));
		param.put("roleName", order.get(SDKParamKey.PAY.ROLE_NAME));
		param.put("serverId", order.get(SDKParamKey.PAY.SERVER_ID));
		param.put("productId", order.get(SDKParamKey.PAY.PRODUCT_ID));
		param.put("roleLevel", order.get(SDKParamKey.PAY.ROLE_LEVEL));
		param.put(YH_Params.Common.SDK_VERSION, ChannelManager.getInstance().getMySDKVersion());
		param.put(YH_Params.Common.GAME_VERSION, ChannelManager.getInstance().getGameVersion());
		param.put("vipLevel", order.get(SDKParamKey.PAY.VIP_LEVEL));
		param.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsUploader.getAppInfo()));
		param.put("info", info);
		// sign is put last so it is computed from every other entry; a key added after this line
		// is not covered by it.
		param.put("sign", MyCommon.getSign(param));

		OkHttpClientInstance.getInstance().post(COMMON_URL.URL.PRE_REQUEST, param, new OkHttpInterface.CallBack() {

			@Override
			public void onSuccess(int paramInt, Call call, Response paramResponse, String paramString) {
				try {
					JSONObject json = new JSONObject(paramString);
					// A missing ret is read as 1, which afterLimit treats as a limit hit, and a
					// missing msg gets a default text.
					int result = json.optInt("ret", 1);
					final String msg = json.optString("msg", "该账号 暂时不能使用支付功能");
					// limitType 3 answers through the dialogs below; other types through afterLimit.
					if (limitType == 3) {
						// For type 3, ret 0 succeeds, ret 2 shows the server's HTML message before
						// failing, and any other value fails at once.
						if (result == 0) {
							getSuccessResult();
						} else if (result == 2) {
							Activity a = YH_Common.getInstance().getLoginActivity();
							final HintDialog hintDialog = new HintDialog(a);
							hintDialog.setData("", msg);
							hintDialog.isHtmlText(true);
							// Only the right button is labelled, and only it acts: it dismisses
							// the dialog and reports the error.
							hintDialog.setOnClick("", "暂不充值");
							hintDialog.setOnClickListener(new HintDialog.OnClickListener() {

								@Override
								public void clickRight() {
									hintDialog.dismiss();
									getErrorResult("充值失败，" + msg);
								}

								@Override
								public void clickLeft() {
								}
							});
							hintDialog.showDialog();
						} else {
							getErrorResult("充值失败，" + msg);
						}
					} else {
						afterLimit(limitType, String.valueOf(result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					getErrorResult("充值失败 , 服务器异常 请稍候重试");
				}
			}

			@Override
			public void onFailure(int paramInt, Call call, String paramString) {
				getErrorResult("充值失败 , 服务器异常 请稍候重试");
			}
		});
	}

	private void afterLimit(int limitType, String result) {
		// Example: ret 1 with type 1 stops the timer via closeTime and still succeeds; ret 1 with
		// type 2 fails with 支付失败; any other ret succeeds.
		if ("1".equals(result)) {
			if (limitType != 1) {
				getErrorResult("支付失败");
				return;
			} else {
				VerifyNameManagerAdapter.getInstance().closeTime();
			}
		}
		getSuccessResult();
	}

	void getSuccessResult() {
		if (onVerifNameHelperListener != null) {
			onVerifNameHelperListener.onLimitResultListener(1, "验证成功");
		}
	}

	void getErrorResult(String msg) {
		if (onVerifNameHelperListener != null) {
			onVerifNameHelperListener.onLimitResultListener(2, msg);
		}

	}

	public void setOnVerifNameHelperListener(OnVerifNameHelperListener listener) {
		onVerifNameHelperListener = listener;
	}
}
