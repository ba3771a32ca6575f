package com.obtezo.zuoyeshenqi.afanti.utils;

/**
 * Why something is shared; picks the text that goes with it.
 */
public enum ShareSource {
    /** Recommending the app to friends. */
    SHARE,
    /** Inviting friends (by SMS to contacts) to use the app. */
    INVITING_FRIEND,
    /** Sharing an activity (event) web page. */
    LATEST_ACTIVITY_SHARE
}
