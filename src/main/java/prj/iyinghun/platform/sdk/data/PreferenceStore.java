/*
 * Wraps one private SharedPreferences file named "bn_user" with a single Editor, both held in
 * static fields. init must run before any other method, which would otherwise use null fields.
 * Writes commit synchronously on the calling thread, and reads default to "", 0 or false.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.common.Log;

/**
 *  SharedPreference 存储
 */

public final class PreferenceStore {
    /**
     * Set only by init; a later init replaces both the preferences and the editor.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static final String prefsName = "bn_user";

    public static void init(Context context) {
        Log.d("[init] init sharepreference");
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // apply here has no pending changes to write.
        editor.apply();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        // commit blocks until the write finishes; its boolean result is ignored.
        editor.commit();
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    private static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    private static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    private static String getStoredString(String key) {
        return prefs.getString(key, "");
    }

    private static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    private static void resetString(String key) {
        // Stores "" rather than removing the key; getString returns "" in both cases.
        putString(key, "");
    }

}
