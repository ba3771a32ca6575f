package com.obtezo.zuoyeshenqi.afanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
