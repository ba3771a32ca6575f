/*
 * Stand-in for the WPay (com.bx.pay) SDK's WPayApplication: the SDK's set-up calls, made before a
 * WPay charge screen is used. There is no WPay service here, so there is nothing to set up;
 * payments go through BXPay, which never pays.
 */
package com.bx.pay;

import android.app.Activity;

public final class WPayApplication {
    private WPayApplication() {
    }

    /** The SDK's first set-up step (named as the app calls it); nothing to prepare here. */
    public static void dch() {
    }

    /** Binds the SDK to the app; nothing to bind here. */
    public static void initEnv(Activity activity) {
    }
}
