/*
 * Checks the debug server switcher, AlterPortActivity, and the build-info toast that a run of taps
 * on the About logo brings up. The switcher's choice is written to the ObtezoUtils.PREFS_NAME
 * preferences, and the tests check its effect on the app's next request and on the next opening of
 * the switcher.
 */
package com.obtezo.zuoyeshenqi.afanti.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.AboutActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.testutil.AlterPortActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The debug server switcher and AboutActivity's ten taps. */
public class ServerSettingTest extends BackendTestBase {

    /** AlterPortActivity saves a host and port that the app's next request goes to. */
    @Test
    public void alterPortSendsTheNextRequestToTheNewServer() throws Exception {
        // A second server is started; port() reports the port it took, and the finally stops it
        // even when an assertion fails.
        BackendServer other = new BackendServer(0).start();
        try {
            AlterPortActivity screen = Robolectric.buildActivity(AlterPortActivity.class, new Intent()).setup().get();
            ((RadioGroup) screen.findViewById(R.id.alterport_radiogroup)).check(R.id.alter_port_input);
            ((EditText) screen.findViewById(R.id.alterport_others)).setText("127.0.0.1");
            ((EditText) screen.findViewById(R.id.alterport_port)).setText(String.valueOf(other.port()));
            // With the custom-input radio button checked, the typed host and port are saved when
            // the confirm button is clicked, and the screen closes.
            screen.findViewById(R.id.alterport_sure).performClick();
            assertTrue(screen.isFinishing());
            // The port is stored as a string under api_port.
            assertEquals(String.valueOf(other.port()), RuntimeEnvironment.getApplication()
                    .getSharedPreferences(ObtezoUtils.PREFS_NAME, 0).getString("api_port", null));

            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
            ((EditText) register.findViewById(R.id.etRegister)).setText("13800138000");
            register.findViewById(R.id.rlRegisterNextProcess).performClick();
            // The code request must reach the second server's inbox and leave the base class's
            // backend untouched.
            waitFor(() -> other.store.smsInbox.containsKey("13800138000"));
            assertNull(backend.store.smsInbox.get("13800138000"));
        } finally {
            other.stop();
        }
    }

    /** The SIT choice is saved as that server, so the switcher shows it chosen when opened again. */
    @Test
    public void sitChoiceIsSavedAndShownAgain() {
        // Choosing SIT and confirming stores the choice, and a freshly built switcher must show it
        // as the checked button.
        AlterPortActivity screen = Robolectric.buildActivity(AlterPortActivity.class, new Intent()).setup().get();
        ((RadioGroup) screen.findViewById(R.id.alterport_radiogroup)).check(R.id.alter_port_sit);
        screen.findViewById(R.id.alterport_sure).performClick();
        assertTrue(screen.isFinishing());
        AlterPortActivity again = Robolectric.buildActivity(AlterPortActivity.class, new Intent()).setup().get();
        assertEquals(R.id.alter_port_sit, ((RadioGroup) again.findViewById(R.id.alterport_radiogroup)).getCheckedRadioButtonId());
    }

    /** Ten taps on the About logo show the channel, install id and internal version. */
    @Test
    public void tenTapsOnAboutLogoShowBuildInfo() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        // Nine taps show no toast; the tenth shows the channel, install id and internal version,
        // one per line.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.ivAbout).performClick();
        }
        assertEquals(0, ShadowToast.shownToastCount());
        about.findViewById(R.id.ivAbout).performClick();
        assertEquals(ObtezoUtils.getChannel() + "\n" + ObtezoUtils.getInstallIdSafe() + "\n"
                + ObtezoUtils.getInternalVersion(), ShadowToast.getTextOfLatestToast());
    }
}
