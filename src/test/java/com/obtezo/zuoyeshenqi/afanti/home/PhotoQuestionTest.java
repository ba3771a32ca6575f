/*
 * Feeds question photos to the camera screen in two ways: a gallery pick answered with a file URI,
 * and a camera capture whose photo lands in the file named by EXTRA_OUTPUT. After each submit the
 * tests check the status text, the backend's submissions and their matched bank entry, and any
 * answer page that was started. The second test recreates the activity during the first-use guide
 * and again during the capture, so views and the activity are looked up again from the controller
 * after each recreate.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.HomeApi;
import unnamed.ConfigManager2;

/** A photo of a question, handed to the app as the album's answer, is searched and answered. */
public class PhotoQuestionTest extends BackendTestBase {

    /** The device's gallery app, which hands the picture file back. */
    private static void installGallery() {
        // Registers a resolver entry so that an ACTION_PICK for the external images URI resolves
        // to an activity. The names are only resolver data, because pick answers the request
        // itself.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    /**
     * Writes the picture before tapping the album button, then delivers RESULT_OK with that file's
     * URI, so the bytes exist when the screen handles the result. Fails if the tap starts anything
     * other than ACTION_PICK.
     */
    private static void pick(Activity camera, byte[] picture, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), picture);
        camera.findViewById(R.id.btn_camera_album).performClick();
        Intent asked = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(camera).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPhotoOfABankQuestionGetsItsAnswerAndAnUnknownOneIsToldSo() throws Exception {
        installGallery();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeApi api = HomeApi.of(backend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("SOURCE", "home_activity");
        Activity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        View root = camera.getWindow().getDecorView();
        TextView status = camera.findViewById(R.id.tv_camera_status);
        Button submit = camera.findViewById(R.id.btn_camera_submit);

        // First use: the take-picture guide is shown until "got it".
        View guide = camera.findViewById(R.id.fl_camera_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Page 0 plays, slides on to page 1, which ends with its buttons.
        ViewPager pages = camera.findViewById(R.id.pager_camera_guide);
        // Each tick is 100 ms of app time, so the loop gives the guide up to 30 s to reach its
        // buttons and stops as soon as they show. The page check below proves the pager moved on
        // by itself.
        for (int i = 0; i < 300 && guide.findViewById(R.id.llTakePicUserGuide2Buttons).getVisibility() != View.VISIBLE; i++) {
            Texts.tick(root);
        }
        assertEquals(1, pages.getCurrentItem());
        guide.findViewById(R.id.btnAlreadyKnown).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // These are bank entry 1's own picture bytes, which is why the submission can match that
        // entry.
        pick(camera, api.bank.get(1).picture, "triangle.png");
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> {
            Texts.tick(root);
            return status.getText().toString().equals(camera.getString(R.string.camera_answer_found));
        });
        assertEquals(1, api.submissions.size());
        // assertSame requires the submission to hold the very bank object, not an equal copy.
        assertSame(api.bank.get(1), api.submissions.get(0).match);
        // The answer page opens.
        Intent answer = shadowOf(camera).getNextStartedActivity();
        assertEquals(BrowserNewActivity.class.getName(), answer.getComponent().getClassName());
        // The answer URL points at a local file, so its path is read from disk as UTF-8 and
        // searched for the answer text.
        File page = new File(Uri.parse(answer.getStringExtra("TARGET_URL")).getPath());
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("答案：180°"));

        // A picture of a question the bank doesn't hold.
        pick(camera, new byte[]{1, 2, 3, 4, 5}, "unknown.png");
        submit.performClick();
        waitFor(() -> {
            Texts.tick(root);
            return status.getText().toString().equals(camera.getString(R.string.camera_answer_not_found));
        });
        // The second submission is the second entry in the list, and its match is null.
        assertEquals(2, api.submissions.size());
        assertNull(api.submissions.get(1).match);
        // The first search's answer intent was already taken off the queue above, so null here
        // means the unknown photo started nothing.
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void turningTheScreenDuringTheGuideAndWhileTheCameraShootsKeepsThePhoto() throws Exception {
        // No gallery is installed here, because this photo comes from the capture flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeApi api = HomeApi.of(backend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("SOURCE", "home_activity");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // One tick lets the guide start before the recreate below interrupts it.
        Texts.tick(controller.get().getWindow().getDecorView());
        controller.recreate(); // turned while the first-use guide plays
        // Views are looked up on the recreated activity, because references taken before the
        // recreate belong to the destroyed instance.
        View guide = controller.get().findViewById(R.id.fl_camera_guide);
        View buttons = guide.findViewById(R.id.llTakePicUserGuide2Buttons);
        for (int i = 0; i < 300 && buttons.getVisibility() != View.VISIBLE; i++) {
            Texts.tick(controller.get().getWindow().getDecorView());
        }
        assertEquals(View.VISIBLE, buttons.getVisibility()); // the guide played on to its end
        guide.findViewById(R.id.btnAlreadyKnown).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        controller.get().findViewById(R.id.btn_camera_take).performClick();
        // The capture intent is kept so it can be answered after the recreate, and its
        // EXTRA_OUTPUT URI names the file the screen reads.
        Intent shoot = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        controller.recreate(); // turned while the camera app shoots
        CameraActivity camera = controller.get();
        // the camera app writes the photo to the shared file it was handed, then answers
        Uri shared = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shared.getLastPathSegment()).toPath(),
                api.bank.get(1).picture);
        // The data is null because the photo travels through the file, so the recreated screen has
        // to have kept that file's name to show it.
        shadowOf(camera).receiveResult(shoot, Activity.RESULT_OK, null);
        Button submit = camera.findViewById(R.id.btn_camera_submit);
        assertTrue("the photo is shown", submit.isEnabled());
        submit.performClick();
        // Only the submission count is awaited here; the status text is not checked.
        waitFor(() -> api.submissions.size() == 1);
        assertSame(api.bank.get(1), api.submissions.get(0).match);
        ConfigManager2.getInstance().remove("camera_guide_shown").apply(); // the setting outlives the test
    }
}
