/*
 * Stand-in for the HMS 2.x SDK's HuaweiApiAvailability (com.huawei.hms.api): tells whether an HMS
 * error can be fixed by the user (installing or updating HMS) and starts that fix. There is no
 * HMS to install here, so no error counts as fixable and there is nothing to start.
 */
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** Would open HMS's install / update screen, answering to requestCode; none exists here. */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
