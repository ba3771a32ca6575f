/*
 * Thin wrappers that open a named private SharedPreferences file, through either a given context
 * or the application's global context. They read values, stage edits or clear the file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

public class SharedPrefsUtils {

    /**
     * Same lookup as the global-context variant, for callers that hold their own context.
     */
    public static long getLong3(Context context, String name, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static long getLong2(String name, String key, long defValue) {
        SharedPreferences prefs = LeshangxueApplication.getGlobalContext().getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static String getString4(Context context, String name, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static String getString3(String name, String key) {
        // A missing key reads as the empty string.
        return getString2(name, key, "");
    }

    public static String getString2(String name, String key, String defValue) {
        SharedPreferences prefs = LeshangxueApplication.getGlobalContext().getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * The returned Editor holds the change unsaved; the caller has to apply or commit it, or the
     * value is lost.
     */
    public static SharedPreferences.Editor putLong2(String name, String key, long value) {
        SharedPreferences prefs = LeshangxueApplication.getGlobalContext().getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return prefs.edit().putLong(key, value);
    }

    public static SharedPreferences.Editor putString2(String name, String key, String value) {
        SharedPreferences prefs = LeshangxueApplication.getGlobalContext().getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return prefs.edit().putString(key, value);
    }

    public static void clear(String name) {
        // apply writes asynchronously, so a read right after sees the cleared in-memory state
        // while the disk write may still be pending.
        LeshangxueApplication.getGlobalContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
