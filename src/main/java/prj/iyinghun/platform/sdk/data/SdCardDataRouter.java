/*
 * Routes a type name to its store: only "startGameTime" goes to GameDataStore, every other type
 * reads null and saves nothing.
 */
package prj.iyinghun.platform.sdk.data;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 外部存储读取与保存的读取路由
 */

public final class SdCardDataRouter {
	private static final SdCardDataRouter instance = new SdCardDataRouter();

	private static SdCardDataRouter getInstance() {
		return instance;
	}

	private static JSONObject readSdCardData(String type) {
		Log.d("[SD Card] : getSdCardData Type : " + type);
		// Switching on a null type throws NullPointerException.
		switch (type) {
			case "startGameTime":
				return GameDataStore.getInstance().readDataFile("startGameTime");
			default:
				break;
		}

		return null;
	}

	private static void saveSdCardData(String type, JSONObject data) {
		Log.d("[SD Card] : savaSdCardData Type : " + type);
		switch (type) {
			case "startGameTime":
				GameDataStore.getInstance().saveDataFile("startGameTime", data);
				break;
			default:
				break;
		}
	}

}
