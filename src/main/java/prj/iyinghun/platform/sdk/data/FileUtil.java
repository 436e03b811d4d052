/*
 * Static helpers for files: they resolve internal, app-specific external and external-storage
 * paths, read a file's text and accept it only when it parses as a JSON object or array, write
 * text after creating the directory, and delete a directory's entries. Each method catches its own
 * exceptions and signals failure with an empty string or false instead of throwing, so callers
 * must check those results.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 文件工具类
 */
public final class FileUtil {

    //读取文件路径
    public static final class PathConstants {
        private static String verifyNamePath = "/iyinghun/verifyname/v3";
        private static String childPlayPath = "/iyinghun/childplay/v3";
        private static String visitorLimitPath = "/iyinghun/visitorlimit/v3";
        private static String jaltanoDir = "jaltano";
        private static String updateKey = "update";
    }

    //写入文件
    private static boolean writeFile(File file, String data) {
        // Replaces the whole file content and returns false on any exception.
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(data);
            bw.flush();
            bw.close();
            return true;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Compares the text after the last dot with name. For example, "a.b.json" splits into
     * ["a","b","json"] and matches "json"; "json" alone yields ["json"] and also matches;
     * "a.json." matches because split drops the trailing empty piece. A null name throws inside
     * the try and gives false.
     */
    private static boolean endsWithName(String path, String name) {
        try {
            if (TextUtils.isEmpty(path))
                return false;

            String[] nameList = path.split("\\.");
            if (nameList.length > 0 && name.equals(nameList[nameList.length - 1]))
                return true;


        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    private static String getFilesDirPath(Context context) {
        try {
            // Returns "" instead of a path if the call throws.
            return context.getFilesDir().getPath();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    private static String getExternalFilesDirPath(Context context, String name) {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the following
            // getPath then throws and the method returns "".
            return context.getExternalFilesDir(name).getPath();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    public static String getExternalStoragePath(String suffix) {
        // Joins the parts without checking that storage is mounted; a suffix that starts with "/"
        // yields a double slash.
        return Environment.getExternalStorageDirectory() + "/" + suffix;
    }

    private static void deleteFilesIn(String path) {
        try {
            File file = new File(path);
            // listFiles returns null for a missing path or a non-directory, and reading its length
            // then throws into the catch. Only direct entries are deleted, and File.delete removes
            // a directory only when it is empty.
            File[] files = file.listFiles();
            int length = files.length;
            if (length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Lines are joined without separators. Returns "" when the file is missing or unreadable, or
     * when the text is neither a JSON object nor a JSON array.
     */
    public static String readFileText(String path, String fileName) {
        try {
            StringBuffer sb = new StringBuffer();
            File file = new File(path, fileName);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            Log.d("[File-JSON] path : " + path + " , data : " + sb.toString());

            // "[1,2]" passes through isJsonArray and plain "hello" returns ""; the whole content
            // is logged before this check.
            if (isJsonObject(sb.toString()) || isJsonArray(sb.toString())) {
                return sb.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.d("[File-JSON] get json form file error" + e.toString());
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }


    /**
     * path is treated as a directory and created with mkdirs; the file inside is overwritten.
     * Returns true only after close succeeds.
     */
    public static boolean writeFileText(String path, String fileName, String data) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(path + "/" + fileName);
            fileWriter.flush();
            fileWriter.write(data);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    private static boolean isJsonObject(String str) {
        // Null or empty text counts as not JSON; otherwise the text is accepted when it parses.
        if (TextUtils.isEmpty(str))
            return false;

        try {
            JSONObject object = new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isJsonArray(String str) {
        if (TextUtils.isEmpty(str))
            return false;


        if (TextUtils.isEmpty(str)) {
            return false;
        }

        try {
            JSONArray obj = new JSONArray(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
