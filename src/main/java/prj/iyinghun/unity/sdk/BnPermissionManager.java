/*
 * Supplies lists of Android dangerous runtime permission names and permission-group names, filled
 * only on API level 23 and above. getRunPermissions builds a fixed list of permission strings once
 * and keeps it in a static field. getAllPermissions intersects that list with the permissions this
 * app's own manifest requests, and getAllGroup builds a new list of group names on each call.
 */
package prj.iyinghun.unity.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class BnPermissionManager {
    /**
     * Filled lazily by getRunPermissions on its first call; below API 23 it stays empty, so every
     * call checks again and returns the empty list.
     */
    private static List<String> runPermissions = new ArrayList();

    public static List<String> getRunPermissions() {
        // The cached list itself is returned, so a caller that adds or removes entries changes
        // what later calls and getAllPermissions see.
        if (runPermissions != null && 0 < runPermissions.size()) {
            return runPermissions;
        }
        // API 23 is the level where dangerous permissions became runtime prompts; earlier levels
        // get an empty list.
        if (Build.VERSION.SDK_INT >= 23) {
            runPermissions.add("android.permission.READ_CALENDAR");
            runPermissions.add("android.permission.WRITE_CALENDAR");
            runPermissions.add("android.permission.CAMERA");
            runPermissions.add("android.permission.READ_CONTACTS");
            runPermissions.add("android.permission.WRITE_CONTACTS");
            runPermissions.add("android.permission.GET_ACCOUNTS");
            runPermissions.add("android.permission.ACCESS_FINE_LOCATION");
            runPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
            runPermissions.add("android.permission.RECORD_AUDIO");
            runPermissions.add("android.permission.READ_PHONE_STATE");
            runPermissions.add("android.permission.CALL_PHONE");
            runPermissions.add("android.permission.READ_CALL_LOG");
            runPermissions.add("android.permission.WRITE_CALL_LOG");
            runPermissions.add("com.android.voicemail.permission.ADD_VOICEMAIL");
            runPermissions.add("android.permission.USE_SIP");
            runPermissions.add("android.permission.PROCESS_OUTGOING_CALLS");
            runPermissions.add("android.permission.BODY_SENSORS");
            runPermissions.add("android.permission.SEND_SMS");
            runPermissions.add("android.permission.RECEIVE_SMS");
            runPermissions.add("android.permission.READ_SMS");
            runPermissions.add("android.permission.RECEIVE_WAP_PUSH");
            runPermissions.add("android.permission.RECEIVE_MMS");
            runPermissions.add("android.permission.READ_CELL_BROADCASTS");
            runPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
            runPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return runPermissions;
    }

    public static List<String> getAllPermissions(Context context) {
        List<String> list = new ArrayList();
        PackageInfo packageInfo;
        try {
            // GET_PERMISSIONS fills requestedPermissions with this package's uses-permission
            // entries from the manifest.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> runPermissions = getRunPermissions();
            // Keeps manifest order and drops entries not in the runtime list, e.g. a manifest
            // requesting INTERNET, CAMERA, READ_SMS yields CAMERA, READ_SMS.
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if (runPermissions.contains(packageInfo.requestedPermissions[i])) {
                    list.add(packageInfo.requestedPermissions[i]);
                }
            }
        } catch (Exception e) {
            // Any exception, such as requestedPermissions being null when the manifest requests
            // none, is only printed, and the method returns what was collected so far, possibly
            // empty.
            ThrowableExtension.printStackTrace(e);
        }
        return list;
    }

    public static List<String> getAllGroup() {
        // A new list on each call, so callers may change it freely; it is empty below API 23.
        List<String> list = new ArrayList();
        if (Build.VERSION.SDK_INT >= 23) {
            list.add("android.permission-group.CALENDAR");
            list.add("android.permission-group.CAMERA");
            list.add("android.permission-group.CONTACTS");
            list.add("android.permission-group.LOCATION");
            list.add("android.permission-group.MICROPHONE");
            list.add("android.permission-group.PHONE");
            list.add("android.permission-group.SENSORS");
            list.add("android.permission-group.SMS");
            list.add("android.permission-group.STORAGE");
        }
        return list;
    }
}
