/*
 * Keeps per-app game values, the first start time and a buy count, in one JSON file on external
 * storage named by the MD5 of "startGameTime". Outer keys are the app ID from ChannelManager; each
 * value is JSON text of an inner object keyed by "startGameTime" or "gdtBuyNum". getStartGameTime
 * returns the stored time, or stores the current unix time, and sets startGameFlag to record
 * whether a stored time was found. saveDataFile and deleteDataFile each read the whole file,
 * change one inner key under the app ID and rewrite it.
 */
package prj.iyinghun.platform.sdk.data;

import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * GameData 存储
 */

public final class GameDataStore {
    /**
     * Also names the file through Cryptography.md5, so both keys live in the same file.
     */
    private static String startGameTimeKey = "startGameTime";
    /**
     * Inner key read by getGdtBuyNum; values reach it through the public saveDataFile.
     */
    private static String gdtBuyNumKey = "gdtBuyNum";
    private static final GameDataStore instance = new GameDataStore();
    /**
     * Stays "" until getStartGameTime first runs, then becomes "true" or "false" and does not
     * change again, because both assignments are guarded by an empty check.
     */
    private String startGameFlag = "";

    /**
     * Returns "" when getStartGameTime has not been called yet, so it is meaningful only after
     * that call.
     */
    public final String getStartGameFlag() {
        return startGameFlag;
    }

    public static GameDataStore getInstance() {
        return instance;
    }

    /**
     * If the app entry exists but holds no time, the flag is set to "false" first and then the
     * current time is saved, so the flag stays "false" even though a new time was stored.
     */
    public final String getStartGameTime() {
        String startGameTime = "";

        try {
            JSONObject startGameTimeObj = readDataFile(startGameTimeKey);
            if (startGameTimeObj != null && startGameTimeObj.has(ChannelManager.getInstance().getAppID())) {
                if (TextUtils.isEmpty(startGameFlag)) {
                    startGameFlag = "false";
                }
                // The stored value is JSON text and has to be parsed again to read the inner key.
                JSONObject appData = new JSONObject(startGameTimeObj.optString(ChannelManager.getInstance().getAppID(), ""));
                startGameTime = appData.optString(startGameTimeKey);
                if (!TextUtils.isEmpty(startGameTime)) {
                    Log.d("[SD Card] : SD Card Data , startGameTime : " + startGameTime);
                    return startGameTime;
                }
            }
            // Reached when there is no file, no app entry or no stored time; saving the current
            // time lets later calls return this same value.
            startGameTime = TimeUtil.unixTimeString();
            if (TextUtils.isEmpty(startGameFlag)) {
                startGameFlag = "true";
            }
            Log.d("[SD Card] : startGameTime , Current Time : " + startGameTime);

            // If the save fails, for example when storage is not mounted, the time is not kept and
            // the next call returns a newer time.
            saveDataFile(startGameTimeKey, startGameTime);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return startGameTime;
    }

    public final int getGdtBuyNum() {
        int gdtBuyNum = 0;
        try {
            JSONObject startGameTimeObj = readDataFile(gdtBuyNumKey);
            if (startGameTimeObj != null && startGameTimeObj.has(ChannelManager.getInstance().getAppID())) {
                JSONObject appData = new JSONObject(startGameTimeObj.optString(ChannelManager.getInstance().getAppID(), ""));
                // optInt returns 0 when the key is missing or not numeric and converts numeric
                // text, so a stored "3" gives 3.
                gdtBuyNum = appData.optInt(gdtBuyNumKey);
                Log.d("[SD Card] : SD Card Data , gdtBuyNum : " + gdtBuyNum);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return gdtBuyNum;
    }

    /**
     * type appears only in log text; every call reads the same file, so the result holds entries
     * for all app IDs and both keys.
     */
    public static JSONObject readDataFile(String type) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File file = new File(path + "/" + Cryptography.md5(startGameTimeKey));
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            Log.d("[SD Card] : get " + type + " Data Success");
            return new JSONObject(stringBuilder.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d("[SD Card] : get SD Card : " + type + " File Fail , Data Exception");
            return null;
        }
    }

    // 保存数据
    public final void saveDataFile(String type, Object data) {
        // Read-modify-write keyed by the current app ID, so other apps' entries and other inner
        // keys are preserved.
        try {
            JSONObject jsonObject = new JSONObject();
            Log.d("[SD Card] : start Sava " + type + " Data");

            // Nothing is read or written when storage is not mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d("[SD Card] : No Permission Read SD Card , " + type + " Sava Data Fail");
                return;
            }

            // Null means the file is missing or unparseable, and the rewrite then starts from an
            // empty object.
            JSONObject buserData = readDataFile(type); // 该用户所有信息
            if (buserData == null) {
                buserData = new JSONObject();
            } else if (buserData.has(ChannelManager.getInstance().getAppID())) {
                jsonObject = new JSONObject(buserData.optString(ChannelManager.getInstance().getAppID()));
            }
            // A JSONObject passed as data is nested as an object and becomes part of the text
            // stored below.
            jsonObject.put(type, data);

            buserData.put(ChannelManager.getInstance().getAppID(), jsonObject.toString());


            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // FileWriter truncates the file, so the rewritten object replaces the old content
            // completely.
            FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(startGameTimeKey));
            fileWriter.flush();
            fileWriter.write(buserData.toString());
            fileWriter.close();
            Log.d("[SD Card] : " + type + " Data Sava SD Card Success");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d("[SD Card] : Sava SD Card Fail , " + type + " Data Exception");
        }
    }

    private void deleteDataFile(String type) {
        try {
            Log.d("[SD Card] : start Del " + type + " Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject buserData = readDataFile(type);
                // Returns without writing when there is no file or no entry for this app ID.
                if (buserData == null || !buserData.has(ChannelManager.getInstance().getAppID())) {
                    Log.d("[SD Card] : " + type + " Data Del Fail , Data Does Not Exist");
                    return;
                }
                JSONObject userData = new JSONObject(buserData.optString(ChannelManager.getInstance().getAppID()));
                // Removing a key that is not present changes nothing, and the file is still
                // rewritten.
                userData.remove(type);

                // Stores the object itself rather than text; the getters still parse it because
                // optString returns its JSON text.
                buserData.put(ChannelManager.getInstance().getAppID(), userData);
                String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(startGameTimeKey));
                fileWriter.flush();
                fileWriter.write(buserData.toString());
                fileWriter.close();
                Log.d("[SD Card] : " + type + " Data Del SD Card Success");
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , " + type + " Del Data Fail");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d("[SD Card] : Del SD Card Data Fail , " + type + " Data Exception");
        }
    }
}
