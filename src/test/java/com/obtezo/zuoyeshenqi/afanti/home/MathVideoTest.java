/*
 * Drives the math video player the way a page starts it. A bare host activity calls the JavaScript
 * bridge to get the player's intent, and the player is built from that intent. The data warning
 * dialog then either starts playback or closes the screen. The first test also reaches the
 * player's local key proxy over HTTP from a background thread, then checks the response code and
 * how many key requests the backend counted.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MathVideoPlayerActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.widget.FullscreenVideoLayout;
import com.obtezo.zuoyeshenqi.afanti.widget.FullscreenVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import backend.HomeApi;
import unnamed.JavascriptBridge;

/** A page opens a math video; the player's local key proxy asks the server for the key. */
public class MathVideoTest extends BackendTestBase {

    /** The intent a page's gotoMathVideoActivity starts. */
    private static Intent fromPage(String url, String keyUrl) {
        // A plain activity with its own WebView is enough to host the bridge, and the intent the
        // bridge starts is read back from that activity's shadow.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JavascriptBridge(page, new WebView(page)).gotoMathVideoActivity("一元一次方程", "03:25", url, keyUrl);
        // Runs whatever the bridge call queued on the main looper, so the started intent is
        // recorded before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void theVideoPlaysAfterTheDataWarningAndTheUndecodableKeyIsRefused() throws Exception {
        String video = ObtezoUtils.sApiHost + HomeApi.FILES + "/math_video/lesson1.m3u8";
        // Registers a duration of 205000 ms (03:25, the length the page passes) and a preparation
        // delay of 0 for this exact URI, so the shadow media player can prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)),
                new ShadowMediaPlayer.MediaInfo(205000, 0));
        Intent intent = fromPage(video, ObtezoUtils.sApiHost + "/math_video/key/?video_id=1");
        ActivityController<MathVideoPlayerActivity> screen = Robolectric.buildActivity(MathVideoPlayerActivity.class, intent).setup();
        Activity player = screen.get();
        FullscreenVideoLayout videoLayout = player.findViewById(R.id.videoview);

        // On mobile data the player asks first.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Until the warning is answered, nothing has started playing.
        assertEquals(FullscreenVideoView.State.IDLE, videoLayout.getCurrentState());
        warning.findViewById(R.id.tv_agree).performClick();
        assertTrue(videoLayout.getCurrentState() != FullscreenVideoView.State.IDLE);

        // The player fetches the key from the local proxy; the proxy gets it from the server but
        // cannot decode it without the native library, so it answers with an error.
        AtomicInteger code = new AtomicInteger();
        // The request runs on its own thread because it blocks until the proxy answers. The code
        // stays 0 until then and becomes -1 if the connection fails, so the 500 below can only
        // come from a proxy that answered.
        Thread fetch = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8011/key").openConnection();
                code.set(c.getResponseCode());
            } catch (Exception e) {
                code.set(-1);
            }
        });
        fetch.start();
        waitFor(() -> code.get() != 0);
        assertEquals(500, code.get());
        // Exactly one key request reached the backend, and the error response did not close the
        // player.
        assertEquals(1, HomeApi.of(backend).keyRequests.get());
        assertTrue(!player.isFinishing());
        // Leaving the screen stops the proxy.
        screen.pause();
    }

    @Test
    public void decliningTheDataWarningClosesThePlayer() throws Exception {
        // No media info is registered here, since this test declines before any playback.
        Intent intent = fromPage(ObtezoUtils.sApiHost + HomeApi.FILES + "/math_video/lesson1.m3u8",
                ObtezoUtils.sApiHost + "/math_video/key/?video_id=1");
        ActivityController<MathVideoPlayerActivity> screen = Robolectric.buildActivity(MathVideoPlayerActivity.class, intent).setup();
        Activity player = screen.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(player.isFinishing());
        screen.pause();
    }
}
