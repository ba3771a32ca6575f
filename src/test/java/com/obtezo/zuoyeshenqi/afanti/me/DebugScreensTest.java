/*
 * Drives the debug screens under Robolectric. The first test starts a second server, points the
 * app at it through the switcher's manual host and port fields, and stops the base class's server
 * so only the chosen one can answer. It then runs the API test screen with that server up and
 * again once it is down. The second test seeds the switcher's history, checks that a history row
 * fills the port, and checks the URL screen's clear and go buttons.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.APITestActivity;
import com.obtezo.zuoyeshenqi.afanti.testutil.AlterPortActivity;
import com.obtezo.zuoyeshenqi.afanti.testutil.InputWebUrlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** I5: the server switcher points the app at another server, and the API test screen shows that server's answer. */
public class DebugScreensTest extends BackendTestBase {

    @Test
    public void apiTestScreenAsksTheServerTheSwitcherChose() throws Exception {
        // Built with port 0; the real port is read back through other.port() and typed into the
        // switcher below.
        BackendServer other = new BackendServer(0).start();
        try {
            AlterPortActivity switcher = Robolectric.buildActivity(AlterPortActivity.class).setup().get();
            ((RadioGroup) switcher.findViewById(R.id.alterport_radiogroup)).check(R.id.alter_port_input);
            ((EditText) switcher.findViewById(R.id.alterport_others)).setText("127.0.0.1");
            ((EditText) switcher.findViewById(R.id.alterport_port)).setText(String.valueOf(other.port()));
            switcher.findViewById(R.id.alterport_sure).performClick();
            backend.stop(); // only the chosen server can answer now

            APITestActivity apiTest = Robolectric.buildActivity(APITestActivity.class).setup().get();
            TextView result = apiTest.findViewById(R.id.api_result_textview);
            apiTest.findViewById(R.id.api_run_button).performClick();
            // The answer has not arrived yet at this point: the run button is disabled until it
            // does, which is what the next waitFor polls for.
            assertEquals("加载中..", result.getText().toString());
            waitFor(() -> apiTest.findViewById(R.id.api_run_button).isEnabled());
            // The whole result text is the failure message, and the check only looks at the
            // opening of a JSON array whose first object has status 0.
            assertTrue(result.getText().toString(), result.getText().toString().startsWith("[{\"status\":0"));

            other.stop(); // no server: the screen shows nothing and can be run again
            apiTest.findViewById(R.id.api_run_button).performClick();
            waitFor(() -> apiTest.findViewById(R.id.api_run_button).isEnabled());
            // A failed request clears the text to empty rather than leaving the loading text or
            // the earlier answer.
            assertEquals("", result.getText().toString());
        } finally {
            // On the normal path other was stopped already, so this second stop must be harmless;
            // it matters when an assertion failed earlier.
            other.stop();
            backend = new BackendServer(0).start(); // the base class stops its own server
        }
    }

    @Test
    public void historyRowFillsTheAddressAndTheUrlScreenOpensAPage() {
        // The history is a JSON array of host:port strings, written with commit so it is stored
        // before the switcher below reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_PREFERENCES_2_0_0", 0).edit()
                .putString("alter_port_history", "[\"127.0.0.1:8123\"]").commit();
        AlterPortActivity switcher = Robolectric.buildActivity(AlterPortActivity.class).setup().get();
        ((RadioGroup) switcher.findViewById(R.id.alterport_radiogroup)).check(R.id.alter_port_input);
        switcher.findViewById(R.id.alter_port_history_item1).performClick();
        assertEquals("8123", ((EditText) switcher.findViewById(R.id.alterport_port)).getText().toString());

        InputWebUrlActivity url = Robolectric.buildActivity(InputWebUrlActivity.class).setup().get();
        EditText input = url.findViewById(R.id.edit_input);
        input.setText("x");
        // Text is set first so the clear button has something to empty.
        url.findViewById(R.id.btn_clear).performClick();
        assertEquals("", input.getText().toString());
        input.setText("127.0.0.1/page");
        url.findViewById(R.id.btn_goto).performClick();
        assertEquals("http://127.0.0.1/page", shadowOf(url).getNextStartedActivity().getStringExtra("TARGET_URL"));
    }
}
