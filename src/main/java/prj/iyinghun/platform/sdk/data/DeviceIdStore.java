/*
 * Produces a device identifier and keeps it in a JSON file on external storage so that later calls
 * return the same value. getDeviceId first asks readDeviceIdFromSdCard, which reads the file
 * through readDataFile. If no ID is stored, it builds a UUID from telephony and settings values,
 * and if that fails or any input is missing it takes a random UUID; either one is written back
 * through saveDataFile. The file holds a top-level object whose entries are JSON text, keyed by
 * ApkInfo.getSignMd5Str(context) when AndroidOSInfo.isMIUI() is true and by "default" otherwise,
 * each mapping "device_id" to the ID. Reads and saves choose the outer key by the same test, so a
 * stored ID is found only while isMIUI gives the same answer as when it was saved.
 */
package prj.iyinghun.platform.sdk.data;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;

/*
 * DeviceID SD卡保存
 */
public final class DeviceIdStore {
    /**
     * Serves as the inner key that holds the ID and as the type passed to readDataFile and
     * saveDataFile, where it names the inner entry and shapes the log text.
     */
    private static String deviceIdKey = "device_id";

    /**
     * Outer key used whenever AndroidOSInfo.isMIUI() is false.
     */
    private static String defaultKey = "default";
    /**
     * Cryptography.md5 of this key names the data file, so every read, save and delete in this
     * class touches that one file.
     */
    private static String deviceInfoKey = "deviceInfo";

    /**
     * Created eagerly; the class has no instance fields, so this instance only gives access to the
     * methods.
     */
    private static final DeviceIdStore instance = new DeviceIdStore();

    public static DeviceIdStore getInstance() {
        return instance;
    }

    /**
     * The stored ID wins over building a new one. If the outer handler catches an exception, the
     * method returns whatever deviceId held at that moment, which can be empty.
     */
    public final String getDeviceId(Context context) {
        String deviceId = "";

        try {
            // 读取Sd Card
            deviceId = this.readDeviceIdFromSdCard(context);

            // 如果 SD Card 没找到，就用老方式获取
            if (TextUtils.isEmpty(deviceId)) {
                // Any exception from the telephony or settings calls happens before deviceId is
                // assigned, so deviceId stays empty, the empty catch swallows it, and the random
                // fallback below runs.
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Turning a missing TelephonyManager into an exception sends control to the
                    // empty catch, which leads to the random fallback.
                    if (tm == null)
                        throw new NullPointerException();
                    String imei = "" + tm.getDeviceId();
                    String simSerial = "" + tm.getSimSerialNumber();
                    String androidId = ""
                            + Settings.Secure.getString(context.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                    // The most significant 64 bits come from the ANDROID_ID string's hash. The
                    // least significant 64 bits put the IMEI's hash in the high 32 bits and the SIM
                    // serial's hash, taken unsigned, in the low 32 bits.
                    UUID uid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | (simSerial.hashCode() & 0xFFFFFFFFL));

                    deviceId = uid.toString();

                    try {
                        // The "" prefix turns a null result into the text "null", which counts as
                        // missing too. The built UUID is dropped when any part is missing, and the
                        // random fallback below is used instead.
                        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(simSerial) || TextUtils.isEmpty(androidId)
                                || "null".equals(imei) || "null".equals(simSerial) || "null".equals(androidId)) {
                            // Clearing the value skips the save below and lets the random branch
                            // replace it.
                            deviceId = ""; // ERROR
                        }

                        if (!TextUtils.isEmpty(deviceId)) {
                            Log.d("[SD Card] getSystem DeviceID Success , DeviceID : " + deviceId);
                            // Saved only when all three inputs are present, so later calls read
                            // this value back from the file instead of recomputing it.
                            this.saveDataFile(context, deviceIdKey, deviceId);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } catch (Exception e) {
                    // 如果可以直接走随机deviceId
                }
            }


            // 再没有的话 直接随机生成一个
            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID differs on every call, so only the saved copy keeps the ID stable;
                // when saveDataFile cannot write, for example because storage is not mounted, each
                // call that finds no stored ID returns a new value.
                deviceId = UUID.randomUUID().toString();
                Log.d("[SD Card] Random DeviceID Success , DeviceID : " + deviceId);
                this.saveDataFile(context, deviceIdKey, deviceId);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return deviceId;
    }

    /**
     * Returns "" when the file is missing or unparseable, when the outer key chosen by isMIUI is
     * absent, or when the inner object has no "device_id". With isMIUI true it looks only at the
     * signature key and never falls back to "default", and the reverse holds when it is false.
     */
    private String readDeviceIdFromSdCard(Context context) {
        try {
            JSONObject jsonObject = readDataFile(deviceIdKey);

            if (jsonObject != null) {
                String deviceId = "";
                if (AndroidOSInfo.isMIUI() && jsonObject.has(ApkInfo.getSignMd5Str(context))) {
                    Log.d("[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(context));

                    // The outer value is JSON text, so it is parsed again; a value that is not
                    // object text throws and the method returns "".
                    JSONObject retObj = new JSONObject(jsonObject.optString(ApkInfo.getSignMd5Str(context), ""));
                    deviceId = retObj.optString(deviceIdKey);
                } else if (!AndroidOSInfo.isMIUI() && jsonObject.has(defaultKey)) {
                    JSONObject retObj = new JSONObject(jsonObject.optString(defaultKey, ""));
                    deviceId = retObj.optString(deviceIdKey);
                }
                Log.d("[SD Card] : SD Card Data , " + deviceIdKey + " : " + deviceId);
                return deviceId;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * The type argument only appears in log text. The file path is always the MD5 of "deviceInfo"
     * under the jaltano/data directory. Returns null on any read or parse failure, including a
     * missing file.
     */
    private static JSONObject readDataFile(String type) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File file = new File(path + "/" + Cryptography.md5(deviceInfoKey));
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // Line breaks are dropped while reading; this class writes the whole object on a
            // single line, so nothing is lost.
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
    private void saveDataFile(Context activity, String type, Object data) {
        // Read-modify-write: loads the whole file, replaces one inner key under the outer key
        // chosen by isMIUI, and rewrites the file, so other inner keys and other outer entries
        // survive.
        try {
            JSONObject saveData = new JSONObject();
            Log.d("[SD Card] : start Sava " + type + " Data");

            // Checked before any read, so nothing is written when storage is not mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d("[SD Card] : No Permission Read SD Card , " + type + " Sava Data Fail");
                return;
            }

            // A null result means the file is missing or unparseable; starting from an empty
            // object then overwrites any unparseable content.
            JSONObject buserData = readDataFile(type); // 该用户所有信息
            if (buserData == null) {
                buserData = new JSONObject();
            } else if (AndroidOSInfo.isMIUI() && buserData.has(ApkInfo.getSignMd5Str(activity))) {
                Log.d("[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(activity));
                saveData = new JSONObject(buserData.optString(ApkInfo.getSignMd5Str(activity)));
            } else if (!AndroidOSInfo.isMIUI() && buserData.has(defaultKey)) {
                saveData = new JSONObject(buserData.optString(defaultKey));
            }

            // put replaces an earlier value, so saving "device_id" twice keeps only the second
            // value.
            saveData.put(type, data);
            if (AndroidOSInfo.isMIUI()) {
                // Stored as text, which matches the readers that parse the optString result.
                buserData.put(ApkInfo.getSignMd5Str(activity), saveData.toString());
            } else {
                buserData.put(defaultKey, saveData.toString());
            }


            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // FileWriter truncates the file first, and try-with-resources closes it even when
            // write throws.
            try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(deviceInfoKey))) {
                fileWriter.flush();
                fileWriter.write(buserData.toString());
            }
            Log.d("[SD Card] : " + type + " Data Sava SD Card Success");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d("[SD Card] : Sava SD Card Fail , " + type + " Data Exception");
        }
    }

    // 删除指定数据
    private void deleteDataFile(Activity activity, String type) {
        try {
            Log.d("[SD Card] : start Del " + type + " Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject buserData = readDataFile(type);
                if (buserData == null) {
                    Log.d("[SD Card] : " + type + " Data Del Fail , Data Does Not Exist");
                    return;
                }
                // If the "default" entry is missing, optString gives "" and new JSONObject("")
                // throws, so the method logs a failure and writes nothing, even when a
                // signature-keyed entry exists.
                JSONObject userData = new JSONObject(buserData.optString(defaultKey));
                if (AndroidOSInfo.isMIUI() && buserData.has(ApkInfo.getSignMd5Str(activity))) {
                    Log.d("[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(activity));
                    userData = new JSONObject(buserData.optString(ApkInfo.getSignMd5Str(activity)));
                }
                if (userData.has(type)) {
                    Log.d("[SD Card] : Del " + type + " Success");
                    userData.remove(type);
                }

                if (AndroidOSInfo.isMIUI()) {
                    // Stores the object itself, not text; readers still work because optString
                    // returns its JSON text.
                    buserData.put(ApkInfo.getSignMd5Str(activity), userData);
                } else {
                    buserData.put(defaultKey, userData);
                }
                String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(deviceInfoKey));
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
