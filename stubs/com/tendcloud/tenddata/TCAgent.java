/*
 * Stand-in for the TalkingData analytics SDK's TCAgent (com.tendcloud.tenddata): page-session
 * hooks called from each screen's onResume/onPause. There is no TalkingData service here, so
 * nothing is recorded or sent.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

public final class TCAgent {
    private TCAgent() {
    }

    /** A screen came to the front; not recorded. */
    public static void onResume(Activity activity) {
    }

    /** A screen left the front; not recorded. */
    public static void onPause(Activity activity) {
    }
}
