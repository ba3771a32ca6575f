package com.obtezo.zuoyeshenqi.afanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TabHost;

import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.MessageRouter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** After the first use the launcher goes on to MainActivity, and it opens with its three tabs. */
    @Test
    public void launcherOpensMainActivityWithThreeTabs() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof MainActivity);
        TabHost tabHost = activity.findViewById(R.id.tabhost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());
    }

    /** A TARGET_TAB sent to the running (singleTask) main screen, as a message's target opens it, shows that tab. */
    @Test
    public void targetTabReachesTheRunningMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TabHost tabHost = main.get().findViewById(R.id.tabhost);
        assertEquals(0, tabHost.getCurrentTab());
        MessageRouter.startTargetActivity(main.get(), MessageRouter.TARGET_MINE, new Bundle());
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(2, tabHost.getCurrentTab());
    }
}
