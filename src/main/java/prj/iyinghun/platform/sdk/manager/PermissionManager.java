/*
 * Runs the runtime-permission flow on a shared singleton. It merges the game's list with the SDK's
 * configured and built-in permissions, asks the system for those not yet granted, and reports code
 * 66 through the stored ICallback once all are granted. On a denial it shows a non-cancelable
 * dialog that either asks again or opens the app settings page. The settings path sets
 * isShowConfig so that onResume repeats the whole request. The host activity must forward
 * onRequestPermissionsResult and onResume for the flow to finish.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class PermissionManager {

	public static final PermissionManager instance = new PermissionManager();
	/**
	 * Set when the user is sent to the settings page; onResume clears it and requests again.
	 */
	private boolean isShowConfig = false;

	/**
	 * The callback and the merged list from the last request are kept so onResume can repeat the
	 * same request.
	 */
	private ICallback callback;
	private List<String> requesPermissionLists = new ArrayList<>();
	/**
	 * Permissions found not granted in onRunPermission, held without duplicates; this is the array
	 * passed to the system request.
	 */
	private List<String> permissionLists = new ArrayList<>();

	/**
	 * Extra permissions merged into every request; empty as declared.
	 */
	private String[] sdkPermissionList = {};

	public static PermissionManager getInstance() {
		return instance;
	}

	/**
	 * Schedules onRunPermission on the main thread after 700 ms, so any thread may call this and
	 * it returns before the request starts.
	 */
	public void onRequestRunPermission(final Activity activity, final List<String> permissions, final ICallback callback) {
		try {
			// 延迟后再申请权限
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					onRunPermission(activity, permissions, callback);
				}
			}, 700);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRunPermission(Activity activity, List<String> permissions, ICallback callback) {
		Log.d("PermissionManager onRequestRunPermission start , targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);

		// Android 6.0 以下 android sdk 不需要申请运行时权限
		if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
			Log.d("PermissionManager SDK API < 23 , onRequestRunPermission Success");
			// Code 66 is the success code used throughout this class.
			callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
			return;
		}

		// The caller's list is extended in place; a null or empty one is replaced with a fresh
		// list so the merges below have a target.
		if (permissions == null || permissions.size() <= 0) {
			Log.d("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
			permissions = new ArrayList<>();
		}
		// 动态加载 SDK 中依赖的权限 , 运行时权限
		try {
			String permissionConfig = SdkInfo.getInstance().getPermissionConfig(activity);
			Log.d("PermissionManager , SDK Permission : " + permissionConfig);

			JSONArray jsonArray = new JSONArray(permissionConfig);
			for (int i = 0; i < jsonArray.length(); i++) {
				if(!permissions.contains(jsonArray.get(i).toString())) {
					permissions.add(jsonArray.get(i).toString());
				}
			}
		} catch (Exception e) {
			// Unreadable config is skipped, so the request still goes ahead with the other
			// permissions.
			e.printStackTrace();
		}

		// sdk 申请的权限 字符串数组
		for(String perm : sdkPermissionList) {
			if(!permissions.contains(perm)) {
				permissions.add(perm);
			}
		}

		this.callback = callback;
		this.requesPermissionLists = permissions;

		Log.d("PermissionManager onRequestRunPermission , requesPermissionLists : " + requesPermissionLists.toString());

		for (String permission : permissions) {
			int res = ContextCompat.checkSelfPermission(activity, permission);
			if (res != PackageManager.PERMISSION_GRANTED) {
				if (!permissionLists.contains(permission)) {
					permissionLists.add(permission);
				}
			}
		}

		if (permissionLists.size() > 0) {
			// Request code 1 is the only code onRequestPermissionsResult handles.
			ActivityCompat.requestPermissions(activity, permissionLists.toArray(new String[permissionLists.size()]), 1);
		} else {
			Log.d("PermissionManager onRequestRunPermission Success");
			callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
		}
	}


	public void onResume(Activity activity) {
		Log.d("PermissionManager onResume");
		if(isShowConfig) {
			Log.d("PermissionManager onResume , isShowConfig = " + "true");
			isShowConfig = false;

			// 从设置界面返回后，再次申请一遍权限
			onRequestRunPermission(activity, requesPermissionLists, callback);
		}
	}


	public void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.d("PermissionManager onRequestPermissionsResult start , requestCode : " + requestCode + " , permissions : " + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));
		// Other request codes are ignored, and an empty result array, such as from an interrupted
		// request, returns without calling back.
		if (requestCode != 1 || grantResults.length <= 0) {
			return;
		}

		// This local list shadows the field and holds only the permissions denied in this round.
		List<String> permissionLists = new ArrayList<>();
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				permissionLists.add(permissions[i]);
			}
		}
		if (permissionLists.isEmpty()) {
			Log.d("PermissionManager onRequestPermissionsResult Success");
			callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
		} else {
			// No failure callback is sent; the flow stays open until the user grants the
			// permissions through the dialog or the settings page.
			requestFail(activity, permissionLists);
		}
	}

	public void requestFail(final Activity activity, final List<String> permissions) {
		Log.d("PermissionManager requestFail , permissions : " + permissions.toString());

		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
				.setCancelable(false)
				.setTitle("获取权限失败")
				.setMessage("由于游戏需要使用到某些权限, 需同意打开全部权限才能进行游戏, 可前往设置界面 打开相关权限 或 尝试重新获取")
				.setPositiveButton("重新获取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Asks again only for the denied permissions, with code 1, so the answer
						// comes back to onRequestPermissionsResult.
						ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
					}
				})
				.setNegativeButton("前往设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
						// Set after leaving the app so that returning to the activity makes
						// onResume run the full request again.
						isShowConfig = true;
					}
				}).create().show();
	}


}
