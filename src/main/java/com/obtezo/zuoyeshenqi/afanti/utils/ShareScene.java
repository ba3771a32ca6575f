package com.obtezo.zuoyeshenqi.afanti.utils;

/**
 * Where a share panel is opened from.
 */
public enum ShareScene {
    /** Only the share panel itself, with no content of a screen behind it (the app is shared). */
    ONLY_SHARE_INTERFACE,
    /** The panel shares the content of the current screen. */
    CONTENT
}
