/*
 * Plays the take-picture guide on its test screen with no backend. After one tick, the second
 * page's buttons are invisible; after the menu item is clicked, further ticks bring them into
 * view.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.TestGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The take-picture guide's test screen plays its pages from its menu. */
@RunWith(RobolectricTestRunner.class)
public class TakePictureGuideTest {

    @Test
    public void theMenuPlaysTheSecondPageUpToItsButtons() {
        Activity screen = Robolectric.buildActivity(TestGuideActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        Texts.tick(root);
        View buttons = root.findViewById(R.id.llTakePicUserGuide2Buttons);
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_question_history);
        // Allows up to 300 ticks of 100 ms each, 30 s of app time, and stops once the buttons
        // show.
        for (int i = 0; i < 300 && buttons.getVisibility() != View.VISIBLE; i++) {
            Texts.tick(root);
        }
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }
}
