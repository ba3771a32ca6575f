/*
 * Checks the main screen's third tab as the account page, against the base class's backend. It
 * starts signed out, checking the name row and that the wallet row leads to registration. It then
 * sets the skin red point, signs in, renames the user locally and re-enters the tab to see the
 * name and the point. Opening the skin screen clears that point, which shows after the next
 * re-entry. openMeTab is reused by the other tests in this package.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SettingsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SkinActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import unnamed.RedPointManager;

/** I1: the Me tab shows who is signed in and leads to the screens it holds, with their red points. */
public class MeTabTest extends BackendTestBase {

    /**
     * Tab index 2 is the Me tab; idling the main looper lets the tab finish refreshing before
     * callers read its views.
     */
    static void openMeTab(MainActivity main) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call consumes one started intent, so calls must pair one to one with the clicks that
     * start screens.
     */
    private static String nextScreen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheAccountAndOpensItsScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMeTab(main);
        assertEquals("登录 / 注册", ((TextView) main.findViewById(R.id.tvPersonalityName)).getText().toString());
        main.findViewById(R.id.rlPersonalityWallet).performClick();
        // Signed out, the wallet row leads to registration instead.
        assertEquals(RegisterActivity.class.getName(), nextScreen(main));

        // The red point is set before the tab is entered again, since the tab reads it on entry.
        RedPointManager.getInstance().getRedPoint(RedPointManager.SKIN).setVisible(true);
        signIn("13800000011");
        UserInfo.getInstance().setUserName("小明");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
        openMeTab(main);
        assertEquals("小明", ((TextView) main.findViewById(R.id.tvPersonalityName)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivPersonalitySkinRedPoint).getVisibility());

        main.findViewById(R.id.rlPersonalitySkin).performClick();
        assertEquals(SkinActivity.class.getName(), nextScreen(main));
        main.findViewById(R.id.rlPersonalitySettings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen(main));
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
        openMeTab(main);
        // Opening the skin screen cleared its red point, which shows once the tab is entered
        // again.
        assertEquals(View.GONE, main.findViewById(R.id.ivPersonalitySkinRedPoint).getVisibility());
    }
}
