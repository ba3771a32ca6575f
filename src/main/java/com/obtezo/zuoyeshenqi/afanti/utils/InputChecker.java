package com.obtezo.zuoyeshenqi.afanti.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user typed on the old login screen.
 */
public final class InputChecker {
    /** 2 to 20 letters, digits, underscores or Chinese characters. */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]{2,20}$");

    private InputChecker() {
    }

    public static boolean isValidUserName(String name) {
        return name != null && USER_NAME.matcher(name.trim()).matches();
    }
}
