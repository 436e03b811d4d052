/*
 * Static helpers shared by the SDK's managers: small JSON reply objects, signing and encoding
 * request parameters, reading an asset config and the channel user's real-name data, and checks on
 * app state, installed apps, granted permissions and version order. The methods keep no state
 * between calls. Most catch their own exceptions and fall back to an empty string, false or a
 * default number instead of throwing. getSign relies on ChannelManager for the pay key, and
 * getRealNameInfo relies on the UserInfo singleton.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.AppInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

public class MyCommon {

	/**
	 * Posts the toast to the main looper so any thread can call this; the null and empty check
	 * runs at display time, where a missing context or empty text only logs an error.
	 */
	public static void showText(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (context != null && !TextUtils.isEmpty(text)) {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				} else {
					Log.e("Toast Error");
				}
			}
		});

	}

	/**
	 * Wraps one message under the key "msg"; PermissionManager passes this object to its success
	 * callbacks.
	 */
	public static JSONObject jsonMsg(String msg) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static JSONObject jsonData(String msg, String yh_order_id, int code, String extName) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("msg", msg);
			jo.put("yh_order_id", yh_order_id);
			jo.put("code", code);
			jo.put("class", extName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Sorts the keys in natural String order, concatenates key=value pairs with no separator,
	 * appends the channel pay key and takes the MD5. Example: {b=2, a=1} becomes "a=1b=2" plus the
	 * pay key before hashing; a null value adds the text "null".
	 */
	public static String getSign(Map<String, Object> params) {
		String retSign = "";
		TreeSet<String> keySet = new TreeSet<>(params.keySet());
		Iterator<String> keyIterator = keySet.iterator();

		while(keyIterator.hasNext()) {
			String key = keyIterator.next();
			retSign = retSign + key + "=" + params.get(key);
		}

		retSign = retSign + ChannelManager.getInstance().getPaySign();
		retSign = Cryptography.md5(retSign);
		return retSign;
	}

	/**
	 * URL-encodes as UTF-8, then turns form encoding into percent style: a space, encoded as "+",
	 * becomes %20, "*" becomes %2A, and "%7E" goes back to "~". A literal "+" in the input is
	 * already %2B, so only spaces change. Example: "a b*~" gives "a%20b%2A~"; null or empty input
	 * returns "".
	 */
	public static String percentEncode(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}

		try {
			String encode = URLEncoder.encode(value, "UTF-8");
			String newStr = encode.replace("+", "%20");
			newStr = newStr.replace("*", "%2A");
			newStr = newStr.replace("%7E", "~");
			return newStr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Each value is turned into text by String.valueOf, so null becomes "null"; the sorted walk
	 * has no effect on order because the result is a HashMap.
	 */
	public static Map<String, String> getMapString(Map<String, Object> params) {
		Map<String, String> outParams = new HashMap<>();
		TreeSet<String> keySet = new TreeSet<>(params.keySet());
		Iterator<String> keyIterator = keySet.iterator();
		while(keyIterator.hasNext()) {
			String key = keyIterator.next();
			outParams.put(key, String.valueOf(params.get(key)));
		}
		return outParams;
	}

	/**
	 * A null or empty map gives ""; otherwise every value is stored as a string, so numbers end up
	 * as quoted text.
	 */
	public static String mapJsonString(HashMap<String, Object> params) {
		if(params != null && params.size() > 0) {
			JSONObject json = new JSONObject();
			try {
				TreeSet<String> keySet = new TreeSet<>(params.keySet());
				Iterator<String> keyIterator = keySet.iterator();
				while(keyIterator.hasNext()) {
					String key = keyIterator.next();
					json.put(key, String.valueOf(params.get(key)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json.toString();
		}
		return "";
	}



	/**
	 * Returns 1 when the YSDK_URL line in the asset ysdkconf.ini contains "test", otherwise 2,
	 * including when the asset is missing or unreadable. Lines starting with ";" are skipped as
	 * comments, and if several lines match, the last one read decides.
	 */
	public static int getYsdkSandBox(Activity act) {

		int isSandBox = 2;
		String prop = "";
		try (InputStream inputStream = act.getAssets().open("ysdkconf.ini");
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
			String line;

			while ((line = reader.readLine()) != null) {
				if (line.contains("YSDK_URL") && !line.startsWith(";")) {
					prop = line;
				}
			}

			if (prop.contains("test")) {
				isSandBox = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSandBox;
	}

	public static boolean isAppOnForeground(Activity activity) {
		try {
			// Returns a list of application processes that are running on the device
			ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			String appPackageName = activity.getApplicationContext().getPackageName();

			List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
			if (am != null) {
				appProcesses = am.getRunningAppProcesses();
			}

			if (appProcesses == null) {
				return false;
			}

			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// The name of the process that this object is associated with.
				if (appProcess.processName.equals(appPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isAppOnTopTask(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(activity.getPackageName())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public static boolean isWeixinAvilible(Context context) {
		String installedApp = AppInfo.isInstalledApp(context, "com.tencent.mm");
		// Only an explicit "not_installed" counts as unavailable
		switch (installedApp) {
			case "not_installed":
				return false;
			default:
				return true;
		}
	}

	/**
	 * Gives the value through optString, so non-string values become text; malformed JSON or an
	 * absent key gives "".
	 */
	public static String getJsonDataValue(String data, String keyName) {
		String value = "";
		try {
			JSONObject jso = new JSONObject(data);
			if(jso.has(keyName)) {
				value = jso.optString(keyName, "");
			}
		}catch (Exception e) {
			value = "";
		}
		return value;
	}


	/**
	 * Builds the JSON only when UserInfo reports isUpdateRealName; otherwise, or if reading the
	 * channel info throws, the result is "". isRealName is sent as the string "1" or "0".
	 */
	public static String getRealNameInfo () {
		String realInfo = "";

		try {

			String isRealName = "0";
			String idCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
			String name = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
			String age = UserInfo.getInstance().getChannelRealNameInfo().getAge();
			String isAdult = UserInfo.getInstance().getChannelRealNameInfo().getIsAdult();

			if(UserInfo.getInstance().getChannelRealNameInfo().isRealName()) {
				isRealName = "1";
			}

			if(UserInfo.getInstance().isUpdateRealName()) {
				Log.d("update ChannelRealNameInfo , isUpdateRealName : false");

				JSONObject info = new JSONObject();
				info.put("isRealName", isRealName);
				info.put("idCard", idCard);
				info.put("name", name);
				info.put("age", age);
				info.put("isAdult", isAdult);

				realInfo = info.toString();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return realInfo;
	}


	/**
	 * Stops at the first configured permission that is not granted; an empty array gives true and
	 * unparsable config gives false.
	 */
	public static boolean hasMustPermission(Context context) {
		String perms = SdkInfo.getInstance().getPermissionConfig(context);

		try {
			JSONArray cfgPermission = new JSONArray(perms);
			for(int i = 0; i < cfgPermission.length(); ++i){
				int res = ContextCompat.checkSelfPermission(context, cfgPermission.get(i).toString());
				if (res != PackageManager.PERMISSION_GRANTED) {
					Log.d("Permission granted : " + cfgPermission.get(i).toString());
					return false;
				}
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Compares dot-separated numeric versions and returns -1, 0 or 1; a part that is not an int
	 * throws NumberFormatException.
	 */
	public static int compareVersion(String version1, String version2) {
		if (version1.equals(version2)) {
			return 0;
		} else {
			String[] parts1 = version1.split("\\.");
			String[] parts2 = version2.split("\\.");
			int minLength = Math.min(parts1.length, parts2.length);
			int diff = 0;

			int index;
			// The empty loop advances index while parts match, leaving diff at the first nonzero
			// difference. Example: "1.10" against "1.9" stops at index 1 with diff 1, so the
			// result is 1.
			for(index = 0; index < minLength && (diff = Integer.parseInt(parts1[index]) - Integer.parseInt(parts2[index])) == 0; ++index) {
			}

			if (diff != 0) {
				return diff > 0 ? 1 : -1;
			} else {
				// The shared prefix is equal, so a longer version wins only if a remaining part is
				// above zero: "1.2.0" against "1.2" gives 0, and "1.2.1" against "1.2" gives 1.
				int i;
				for(i = index; i < parts1.length; ++i) {
					if (Integer.parseInt(parts1[i]) > 0) {
						return 1;
					}
				}

				for(i = index; i < parts2.length; ++i) {
					if (Integer.parseInt(parts2[i]) > 0) {
						return -1;
					}
				}

				return 0;
			}
		}
	}

}
