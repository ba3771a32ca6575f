package com.obtezo.zuoyeshenqi.afanti.utils;

/**
 * Keys of the user fields in login results (ServerApi.login).
 */
public final class UserKeys {
    public static final String USERNAME = "user_name";
    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";
    /** The error code of a failed login (-2 empty input, -3 wrong password, -5 no such account). */
    public static final String ERR_CODE = "err_code";

    private UserKeys() {
    }
}
