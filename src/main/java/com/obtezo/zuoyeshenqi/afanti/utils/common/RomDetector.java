package com.obtezo.zuoyeshenqi.afanti.utils.common;

import android.support.v4.app.NotificationManagerCompat;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the app runs on (from the vendor's system properties), which picks the
 * push channel.
 */
public class RomDetector {

    public enum Rom {
        MIUI, EMUI, OTHER
    }

    /** The ROM of this device, detected once. */
    public static final Rom currentRom = detect();

    private RomDetector() {
    }

    private static Rom detect() {
        if (!isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return Rom.MIUI;
        }
        if (!isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return Rom.EMUI;
        }
        return Rom.OTHER;
    }

    /**
     * True when the user has turned off this app's notifications: push messages could not be
     * shown, so no push channel is started.
     */
    public static boolean isPushDisabled() {
        try {
            return !NotificationManagerCompat.from(LeshangxueApplication.getGlobalContext()).areNotificationsEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Reads a system property through android.os.SystemProperties, "" when unavailable. */
    static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
