/*
 * Drives the profile edit screens reached from the Me tab against the base class's backend, and
 * checks each change on the server through MeApi or on the returned Store.User. The next helper
 * chains screens: it reads the intent the previous activity started, asserts its target and builds
 * that activity from it, so each screen gets the extras the app put there. Edit screens finish
 * only after their request is answered, so each is followed by waitFor on isFinishing. The avatar
 * test feeds a real JPEG through the pick and crop results. The last test covers one input
 * rejected by the screen and one name the server refuses.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.ChangeBirthdayActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChangeGradeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChangeUserNameActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChangeUserQQActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChangeUserSexualActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ProcessUserPhotoActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.MeApi;
import backend.Store;

/** The profile reached from the Me tab; each change is kept by the stand-in and shown back. */
public class ProfileTest extends BackendTestBase {

    /** Builds the screen that the given one started last, with the intent it used. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Consumes the next started intent, so a second call for the same click would get null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the controller is returned so callers can pause and
        // resume the screen later.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    @Test
    public void profileChangesAreKeptAndShownBack() throws Exception {
        Store.User user = signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeTabTest.openMeTab(main);
        main.findViewById(R.id.rlPersonalityUser).performClick();
        // The controller is kept so the detail screen can be paused and resumed at the end to
        // reload its rows.
        ActivityController<PersonalityDetailActivity> detail = next(main, PersonalityDetailActivity.class);

        detail.get().findViewById(R.id.rlPersonalityUserName).performClick();
        ChangeUserNameActivity name = next(detail.get(), ChangeUserNameActivity.class).get();
        ((EditText) name.findViewById(R.id.etChangeUserName)).setText("小明同学");
        name.findViewById(R.id.btnChangeUserName).performClick();
        waitFor(name::isFinishing);
        // user is the server-side record signIn returned, so the rename shows on it directly.
        assertEquals("小明同学", user.name);

        detail.get().findViewById(R.id.rlPersonalityGrade).performClick();
        ChangeGradeActivity grade = next(detail.get(), ChangeGradeActivity.class).get();
        ((ListView) grade.findViewById(R.id.lvChangeGrade)).performItemClick(null, 3, 3);
        waitFor(grade::isFinishing);
        String picked = grade.getResources().getStringArray(R.array.personality_grades_array)[3];
        assertEquals(picked, MeApi.of(backend).profileOf(user).get("grade"));

        detail.get().findViewById(R.id.rlPersonalitySex).performClick();
        ChangeUserSexualActivity sex = next(detail.get(), ChangeUserSexualActivity.class).get();
        ((ListView) sex.findViewById(R.id.lvChangeGrade)).performItemClick(null, 1, 1);
        waitFor(sex::isFinishing);

        detail.get().findViewById(R.id.rlPersonalityBirthday).performClick();
        ChangeBirthdayActivity birthday = next(detail.get(), ChangeBirthdayActivity.class).get();
        ((DatePicker) birthday.findViewById(R.id.dpChooseBirthday)).updateDate(2008, 4, 20);
        birthday.findViewById(R.id.btnChangeBirthdaySubmit).performClick();
        waitFor(birthday::isFinishing);
        assertEquals("男", MeApi.of(backend).profileOf(user).get("sex"));
        assertEquals("2008-05-20", MeApi.of(backend).profileOf(user).get("birthday"));

        // Pausing and resuming makes the detail screen read the profile again, so its rows show
        // the saved values.
        detail.pause().resume();
        assertEquals("2008-05-20", ((TextView) detail.get().findViewById(R.id.tvPersonalityBirthday)).getText().toString());
        assertEquals("小明同学", ((TextView) detail.get().findViewById(R.id.tvPersonalityUserName)).getText().toString());
        assertEquals(picked, ((TextView) detail.get().findViewById(R.id.tvPersonalityGrade)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        Store.User user = signIn("13800000004");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<PersonalityDetailActivity> detail =
                Robolectric.buildActivity(PersonalityDetailActivity.class).setup();
        detail.get().findViewById(R.id.rlPersonalityAvatar).performClick();
        Intent pick = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery answers with a photo
        File photo = new File(detail.get().getCacheDir(), "photo.jpg");
        // A 300 by 200 solid blue bitmap saved as JPEG at quality 90 gives a real file to decode;
        // native graphics mode makes it hold actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the pick request as the gallery would, with a file URI to the photo.
        shadowOf(detail.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // peek leaves the crop intent queued, so next below can still consume it, and the same
        // intent is needed to send the crop result back.
        Intent cropIntent = shadowOf(detail.get()).peekNextStartedActivity();
        ProcessUserPhotoActivity crop = next(detail.get(), ProcessUserPhotoActivity.class).get();
        crop.findViewById(R.id.Button_Confirm).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's result intent is handed to the detail screen as the answer to its crop
        // request, which starts the upload.
        shadowOf(detail.get()).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        waitFor(() -> UserInfo.getInstance().getIconUrl().length() > 0);
        assertEquals(MeApi.of(backend).profileOf(user).get("icon_url"), UserInfo.getInstance().getIconUrl());
        // The server must have received more than 100 bytes of image.
        assertTrue((Integer) MeApi.of(backend).profileOf(user).get("photo_bytes") > 100);

        user.name = "小明"; // renamed elsewhere: the Me tab reloads the user, the avatar stays
        MeTabTest.openMeTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The new main screen's Me tab reloads the user, so the name from the server arrives while
        // the icon URL must still match the upload.
        waitFor(() -> "小明".equals(UserInfo.getInstance().getUserName()));
        assertEquals(MeApi.of(backend).profileOf(user).get("icon_url"), UserInfo.getInstance().getIconUrl());
    }

    @Test
    public void mistakesAreCaughtByTheScreenOrRefusedByTheServer() throws Exception {
        Store.User other = signIn("13800000002");
        // The name given here is the one the signed-in user tries below, so the server sees it as
        // taken.
        other.name = "小红";
        // The last signIn decides who is signed in, so user is the account edited below.
        Store.User user = signIn("13800000003");

        ChangeUserQQActivity qq = Robolectric.buildActivity(ChangeUserQQActivity.class).setup().get();
        ((EditText) qq.findViewById(R.id.etChangeUserQQ)).setText("12ab");
        qq.findViewById(R.id.btnChangeUserQQ).performClick();
        // A QQ value with letters is stopped by the screen: it stays open and no qq reaches the
        // server.
        assertFalse(qq.isFinishing());
        assertNull(MeApi.of(backend).profileOf(user).get("qq"));

        ChangeUserNameActivity name = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.etChangeUserName)).setText("小红");
        name.findViewById(R.id.btnChangeUserName).performClick();
        // String.valueOf turns a missing toast into the text null, so the poll does not fail
        // before the refusal arrives.
        waitFor(() -> "该用户名已被使用".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused name is not stored; the name stays at user followed by the id.
        assertEquals("user" + user.id, user.name);
        assertFalse(name.isFinishing());
    }
}
