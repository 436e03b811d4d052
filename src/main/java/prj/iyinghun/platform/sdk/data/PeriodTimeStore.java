/*
 * Stores integer values per app ID and key in its own JSON file on external storage, named by the
 * MD5 of "periodTime". getPeriod reads through readPeriodFile and looks up the inner key under the
 * current app ID; savePeriod reads the file, updates one key in that app's entry, which is kept as
 * JSON text, and rewrites the whole file.
 */
package prj.iyinghun.platform.sdk.data;

import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * period time 存储
 */

public final class PeriodTimeStore {
    private static String periodTimeKey = "periodTime";

    private static final PeriodTimeStore instance = new PeriodTimeStore();

    public static PeriodTimeStore getInstance() {
        return instance;
    }

    /**
     * Returns "0" when the file or the app entry is missing or parsing throws, but "" when the
     * entry exists without this key. A value saved as 30 comes back as "30".
     */
    public final String getPeriod(String key) {
        String periodTime = "";
        // The app ID is read once and used for both the has check and the lookup.
        String appID = ChannelManager.getInstance().getAppID();
        try {
            JSONObject jsonObject = readPeriodFile();

            if (null != jsonObject && jsonObject.has(appID)) {
                JSONObject retObj = new JSONObject(jsonObject.optString(appID, ""));
                periodTime = retObj.optString(key);
                Log.d("[SD Card] : SD Card Data , periodTime : " + periodTime);
                return periodTime;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Log.d("[SD Card] : SD Card periodTime , AppID Does Not Exist");
        return "0";
    }

    /**
     * Returns null for a missing or unparseable file, which getPeriod turns into "0" and
     * savePeriod into a fresh empty object.
     */
    public static JSONObject readPeriodFile() {
        try {
            Log.d("[SD Card] : start Get periodTime Data");
            StringBuilder stringBuilder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File file = new File(path + "/" + Cryptography.md5(periodTimeKey));
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = "";
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            Log.d("[SD Card] : get periodTime Data Success");
            return new JSONObject(stringBuilder.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d("[SD Card] : get SD Card : periodTime File Fail , Data Exception");
            return null;
        }
    }

    // 保存数据
    public final void savePeriod(String key, int data) {
        try {
            Log.d("[SD Card] : start Sava periodTime Data");
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d("[SD Card] : No Permission Read SD Card , periodTime Sava Data Fail");
                return;
            }

            JSONObject jsonObject = readPeriodFile(); // 该用户所有信息
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            // Starts empty and is replaced by the existing app entry when there is one, so the
            // app's other keys are kept.
            JSONObject saveData = new JSONObject();
            if (jsonObject.has(ChannelManager.getInstance().getAppID())) {
                saveData = new JSONObject(jsonObject.optString(ChannelManager.getInstance().getAppID()));
            }
            // Stored as a JSON number; getPeriod's optString turns it back into text.
            saveData.put(key, data);

            jsonObject.put(ChannelManager.getInstance().getAppID(), saveData.toString());

            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // FileWriter truncates the file, and try-with-resources closes it even when write
            // throws.
            try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(periodTimeKey))) {
                fileWriter.flush();
                fileWriter.write(jsonObject.toString());
            }
            Log.d("[SD Card] : periodTime Data Sava SD Card Success");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d("[SD Card] : Sava SD Card Fail , periodTime Data Exception");
        }

    }
}
