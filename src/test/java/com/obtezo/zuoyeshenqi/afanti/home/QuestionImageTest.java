/*
 * Opens the question picture viewer with a photo URL and an audio item. It checks that the picture
 * loads, that the audio panel shows the audio's length, and that the more-operations button saves
 * the picture to the image folder. When external storage is removed, the save is refused with a
 * toast instead.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.StorageUtils;

/** A question picture full screen, with its audio, saved to the gallery. */
public class QuestionImageTest extends BackendTestBase {

    /**
     * The AUDIO extra is added only for a non-null audio, so callers can open the viewer without
     * it.
     */
    private static Activity open(String photoUrl, AudioManager audio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionImageActivity.class)
                .putExtra("QUESTION_PHOTO_URL", photoUrl);
        if (audio != null) {
            intent.putExtra("AUDIO", audio);
        }
        return Robolectric.buildActivity(QuestionImageActivity.class, intent).setup().get();
    }

    @Test
    public void thePhotoShowsWithItsAudioAndIsSavedToTheGallery() throws Exception {
        String photo = ObtezoUtils.sApiHost + "/home_files/homework/301_2.png";
        Activity viewer = open(photo, new AudioManager("a1", ObtezoUtils.sApiHost + "/home_files/a1.amr", null, 65000));
        View root = viewer.getWindow().getDecorView();
        ImageView image = viewer.findViewById(R.id.question_image_view);
        waitFor(() -> {
            Texts.tick(root);
            // Waits for both the URL the activity reports and a drawable on the image view, since
            // the picture arrives after setup.
            return photo.equals(QuestionImageActivity.getPhotoUrl((QuestionImageActivity) viewer)) && image.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.question_image_audio_panel).getVisibility());
        // The panel shows the duration given to the audio item: 65000 ms is 65 s, shown as 01:05.
        assertTrue(((TextView) viewer.findViewById(R.id.audio_panel_total_time_text_view)).getText().toString().equals("01:05"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File gallery = new File(StorageUtils.getImageDir());
        // Counts the files already in the folder, treating a missing folder as 0, so the check
        // below requires exactly one new file.
        int before = gallery.exists() ? gallery.list().length : 0;
        viewer.findViewById(R.id.audio_panel_more_operation_button).performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, gallery.list().length);
    }

    @Test
    public void withoutStorageTheSaveIsRefused() throws Exception {
        String photo = ObtezoUtils.sApiHost + "/home_files/homework/302_1.png";
        Activity viewer = open(photo, new AudioManager("a2", ObtezoUtils.sApiHost + "/home_files/a2.amr", null, 3000));
        waitFor(() -> {
            Texts.tick(viewer.getWindow().getDecorView());
            return photo.equals(QuestionImageActivity.getPhotoUrl((QuestionImageActivity) viewer));
        });
        // Storage is removed only after the picture has loaded, so the refusal comes from the save
        // itself. Its toast is read at once, without waiting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        viewer.findViewById(R.id.audio_panel_more_operation_button).performClick();
        assertEquals("存储不可用,保存失败!", ShadowToast.getTextOfLatestToast());
    }
}
