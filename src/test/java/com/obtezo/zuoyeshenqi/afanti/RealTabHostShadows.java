package com.obtezo.zuoyeshenqi.afanti;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost keeps tab specs in a list and never adds the tab indicators to the
 * TabWidget, so MainActivity's tab bar would stay empty under it. These two shadows implement no method
 * at all, which lets the platform's real TabHost and TabSpec code run (set in robolectric.properties).
 */
public final class RealTabHostShadows {
    private RealTabHostShadows() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
