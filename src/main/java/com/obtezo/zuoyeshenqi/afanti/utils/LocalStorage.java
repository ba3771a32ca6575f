package com.obtezo.zuoyeshenqi.afanti.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small value (such as the old login screen's session token) stored per store name and user.
 */
public class LocalStorage {
    private static final String KEY_VALUE = "value";
    private SharedPreferences prefs;

    private LocalStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Opens the store of name for the user. */
    public static LocalStorage open(Context context, String name, int userId) {
        return new LocalStorage(context.getSharedPreferences(name + "_" + userId + "_local", Context.MODE_PRIVATE));
    }

    /** The stored value, or null. */
    public String readValue() {
        return prefs == null ? null : prefs.getString(KEY_VALUE, null);
    }

    public void writeValue(String value) {
        if (prefs != null) {
            prefs.edit().putString(KEY_VALUE, value).apply();
        }
    }

    /** Releases the store; it cannot be used afterwards. */
    public void close() {
        prefs = null;
    }
}
