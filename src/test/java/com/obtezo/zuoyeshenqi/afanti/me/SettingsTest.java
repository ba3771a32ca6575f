/*
 * Tests the settings list, the notification a reminder broadcast posts, and the about and
 * agreement pages, under Robolectric with no backend. switchOf builds a fresh row view and toggles
 * its switch, and the change is written to ConfigManager2. Settings outlive the activity, so a
 * reopened screen shows them and the notification test turns sound back on at the end. Rows 0 to 2
 * hold switches, row 3 clears the cache behind a confirm dialog and row 4 opens the about page.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.AboutActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.AgreementActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SettingsActivity;
import com.obtezo.zuoyeshenqi.afanti.receiver.TimedTaskReceiver;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ConfigManager2;

/** I2: settings switches and cache clearing, the about page and its agreement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static CompoundButton switchOf(ListView list, int row) {
        // The row view is built from the adapter with no recycled view and never attached;
        // toggling its switch still writes the row's setting.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.cb_settings_switch);
    }

    @Test
    public void switchesAreKeptAndCacheIsCleared() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lvSettings);
        // Five rows: three switches, cache clearing at 3 and about at 4.
        assertEquals(5, list.getAdapter().getCount());
        // Row 1, sound, starts on.
        assertTrue(switchOf(list, 1).isChecked());
        switchOf(list, 1).setChecked(false); // sound off
        switchOf(list, 2).setChecked(false); // no automatic teacher recommendation
        // Read with true as the default, so a missing key would fail and the check proves false
        // was written.
        assertFalse(ConfigManager2.getInstance().getBoolean("SETTING_SOUND", true));
        assertFalse(ConfigManager2.getInstance().getBoolean("SETTING_AUTO_RECOMMAND", true));

        // A new activity reads the stored values; its switches show the earlier toggles while row
        // 0 keeps its first state.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list2 = reopened.findViewById(R.id.lvSettings);
        assertTrue(switchOf(list2, 0).isChecked());
        assertFalse(switchOf(list2, 1).isChecked());
        assertFalse(switchOf(list2, 2).isChecked());

        // A file in the cache directory shows whether clearing reaches it.
        File cached = new File(reopened.getCacheDir(), "answer.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("cached".getBytes("UTF-8"));
        }
        list2.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling keeps the file; idling runs any posted work, so a deletion would already have
        // happened by the assert.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cached.exists());
        list2.performItemClick(null, 3, 3);
        // Confirming deletes the cache contents, including the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(cached.exists());
    }

    @Test
    public void aNotificationFollowsTheSwitchesAsTheyAreNow() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NotificationManager nm = settings.getSystemService(NotificationManager.class);
        Intent reminder = new Intent(TimedTaskReceiver.ACTION_USER_CALLBACK);
        // The first reminder runs with the switches as first built, before the change.
        new TimedTaskReceiver().onReceive(settings, reminder);
        ListView list = settings.findViewById(R.id.lvSettings);
        switchOf(list, 1).setChecked(false); // vibrate on, sound off
        new TimedTaskReceiver().onReceive(settings, reminder);
        // Notification id 3 is the one checked; its channel is read back to see the vibration and
        // sound in force after the change.
        NotificationChannel channel = nm.getNotificationChannel(shadowOf(nm).getNotification(3).getChannelId());
        assertTrue(channel.shouldVibrate());
        assertNull(channel.getSound());
        switchOf(list, 1).setChecked(true); // the settings outlive the test
    }

    @Test
    public void aboutPageShowsVersionOnTenTapsAndOpensTheAgreement() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.lvSettings)).performItemClick(null, 4, 4);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();

        // Nine taps show no toast; it comes on the tenth.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.ivAbout).performClick();
        }
        // No toast has been shown yet in this test, so the latest text is null.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.ivAbout).performClick();
        // The toast's last line is the internal version.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n" + ObtezoUtils.getInternalVersion()));

        about.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        WebView web = page.findViewById(R.id.wv_agreement);
        // The agreement page loads a URL ending in user_agreement.html.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/user_agreement.html"));
    }
}
