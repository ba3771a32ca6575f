package com.obtezo.zuoyeshenqi.afanti.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import unnamed.ConfigManager;

/**
 * One section of the server-sent configuration (e.g. PERSONALITY, ACCOUNT). Its values live in
 * their own preferences file, ConfigManager.PREFIX + name; every put is saved at once.
 */
public class ConfigBase {
    /** Where a section sits in the configuration document (the spelling is the callers'). */
    public enum Straterty {
        /** A section filled from a root element of the document. */
        ROOT
    }

    public final String name;
    public final Straterty strategy;

    public ConfigBase(String name, Straterty strategy) {
        this.name = name;
        this.strategy = strategy;
    }

    private SharedPreferences prefs() {
        return LeshangxueApplication.getGlobalContext()
                .getSharedPreferences(ConfigManager.PREFIX + name, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
