/*
 * Wraps one SharedPreferences file as a lazily created singleton, with typed getters and chainable
 * setters. All setters share one editor, created on the first write. apply or commit hands that
 * editor off and clears the field, so the next write starts a fresh batch. Getters read the file
 * directly and do not see puts still waiting for apply or commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * The app's settings store over the shared preferences file {@link ObtezoUtils#PREFS_NAME}.
 * Reads go straight to the file; writes are collected in one editor and chained, then saved with
 * {@link #apply()} or {@link #commit()}.
 */
public class ConfigManager2 {
    private static ConfigManager2 instance;

    private final SharedPreferences prefs;
    /**
     * Null whenever no write is pending; the getters never consult it.
     */
    private SharedPreferences.Editor editor;

    private ConfigManager2(Context context) {
        prefs = context.getSharedPreferences(ObtezoUtils.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance; the application's global context
     * must be ready on the first call.
     */
    public static synchronized ConfigManager2 getInstance() {
        if (instance == null) {
            instance = new ConfigManager2(LeshangxueApplication.getGlobalContext());
        }
        return instance;
    }

    /**
     * Synchronized together with apply and commit, so a new editor is never created while the old
     * one is being handed off.
     */
    private synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * These overloads choose the typed getter by the type of the default: get(key, 0) reads an
     * int, and get(key, 0L) reads a long.
     */
    public String get(String key, String def) {
        return getString(key, def);
    }

    public int get(String key, int def) {
        return getInt(key, def);
    }

    public long get(String key, long def) {
        return getLong(key, def);
    }

    public boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    /**
     * Returns this so writes chain, e.g. putInt(a, 1).putString(b, "x").apply(); nothing is saved
     * until apply or commit.
     */
    public ConfigManager2 putString(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public ConfigManager2 putInt(String key, int value) {
        editor().putInt(key, value);
        return this;
    }

    public ConfigManager2 putLong(String key, long value) {
        editor().putLong(key, value);
        return this;
    }

    public ConfigManager2 putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
        return this;
    }

    public ConfigManager2 put(String key, String value) {
        return putString(key, value);
    }

    public ConfigManager2 put(String key, int value) {
        return putInt(key, value);
    }

    public ConfigManager2 put(String key, long value) {
        return putLong(key, value);
    }

    public ConfigManager2 put(String key, boolean value) {
        return putBoolean(key, value);
    }

    public ConfigManager2 remove(String key) {
        editor().remove(key);
        return this;
    }

    /** Saves the pending changes in the background. */
    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            // Clearing the field sends later puts to a new editor instead of one that has already
            // been applied.
            editor = null;
        }
    }

    /** Saves the pending changes now; true when written. */
    public synchronized boolean commit() {
        if (editor == null) {
            // Having nothing pending counts as a successful write.
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }
}
