/*
 * Static helpers reading facts about the running app from PackageManager and its own APK file:
 * version name and code, package name, the MD5 of the first signing certificate as lowercase hex,
 * the app label, and the text of a META-INF entry. Most of them catch their failures and return a
 * fallback ("0.0.0", 0 or an empty string) instead of throwing.
 */
package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkInfo {

    /**
     * 得到Apk的版本号
     *
     * @param context
     * @return
     */
    public static String getApkVersion(Context context) {
        // Returned when the package lookup fails; a successful lookup returns whatever versionName
        // holds.
        String currentVersion = "0.0.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            currentVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            Log.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
            return currentVersion;
        }

        return currentVersion;

    }

    // 获取版本号
    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 获取应用程序的包名
     *
     * @param context 上下文对象
     * @return 返回包名
     */
    public static String getApkPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 获取签名信息
     *
     * @return
     */
    public static String getSignMd5Str(Context context) {
        // An empty string is returned when the package lookup fails.
        String signMd5Str = "";
        try {
            // 获取签名相关信息
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // 签名信息
            Signature[] signatures = packageInfo.signatures;
            // 第一个就是要签名的信息
            byte[] cert = signatures[0].toByteArray();
            // 计算签名信息的MD5（16进制）
            signMd5Str = encryptionMD5(cert);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signMd5Str;
    }

    /**
     * 加密转换
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                // Example: byte 0x0A gives toHexString "a", so a leading 0 is added to keep two
                // digits per byte and a 32-character result.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (Exception e) {
        }
        // If the digest setup throws, the still-empty buffer yields an empty string.
        return md5StrBuff.toString();
    }

    /**
     * 获取应用程序名称
     *
     * @param activity 上下文对象
     * @return 返回程序名称
     */
    public static String getAppName(Activity activity) {
        // Any failure while reading the label returns the empty string.
        String appName = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    activity.getApplication().getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(
                    activity.getPackageManager()).toString();
        } catch (Exception e) {
        }
        return appName;
    }

    /**
     * Opens the installed APK as a zip and reads the first entry whose name starts with META-INF/
     * plus fileName, so "channel" also matches "channel_x"; lines are joined with no separators.
     */
    public static String getMetaInfFile(Context context, String fileName) {
        String result = "";
        ZipFile zipfile = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String sourceDir = appInfo.sourceDir;

            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/" + fileName)) {
                    long size = entry.getSize();
                    if (size > 0) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(zipfile.getInputStream(entry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }
                        br.close();
                    }
                    // The search stops at the first name match even when its size is 0 or unknown
                    // (-1), which leaves the result empty.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the APK file even when reading throws.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
