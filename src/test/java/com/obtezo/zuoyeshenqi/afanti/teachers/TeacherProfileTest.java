/*
 * Checks the teacher profile screen, built directly with a user_id and an empty
 * WhiteBoardExtraData as the lists open it. openProfile replaces the shared profile and root
 * fields, so a second call in one test reads a fresh screen. Whether the remind button shows
 * depends on the show_online_remind setting in ConfigManager2. The first test loads that setting
 * from the backend's global params at app start; the others write it directly.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.view.FollowImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;
import backend.TeacherApi;
import unnamed.ConfigManager2;

/** A teacher's profile, as a row of the teacher lists opens it. */
public class TeacherProfileTest extends TeachersTestBase {
    Activity profile;
    View root;

    void openProfile(int teacherId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class)
                .putExtra("user_id", teacherId).putExtra("wbExtraData", new WhiteBoardExtraData());
        profile = Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
        root = profile.getWindow().getDecorView();
    }

    @Test
    public void profileShowsTheTeacherAndFollowsRemindsAndAsksForTutoring() throws Exception {
        // the server's settings, loaded at the app's start, show the reminder button
        ConfigManager2.getInstance().remove("show_online_remind").commit();
        backend.store.globalParams.put("show_online_remind", 1);
        StartApp.launch();
        await(() -> ConfigManager2.getInstance().getInt("show_online_remind", 0) == 1);
        TeacherApi.Tutor wang = api().addTutor("王老师", "初中", "数学", 1);
        wang.brief = "十年教龄";
        // The star is in tenths: 47 shows as 4.7分.
        wang.star = 47;
        Store.User me = signIn("13800000011");
        openProfile(wang.id);
        await(() -> texts(root).contains("王老师|"), root);
        String shown = texts(root);
        assertTrue(shown, shown.contains("学段学科|初中 数学|") && shown.contains("自我介绍|十年教龄|"));
        assertTrue(shown, shown.contains("1.0|元/分钟|") && shown.contains("4.7分"));

        FollowImageButton follow = profile.findViewById(R.id.btnTeacherInfoAttention);
        follow.performClick();
        // Following goes through the backend, so the button state is awaited before the backend is
        // asked directly.
        await(() -> follow.isFollowing(), root);
        assertTrue(api().isFollowing(me.id, wang.id));

        View remind = profile.findViewById(R.id.btnRemind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        await(remind::isSelected, root);
        assertTrue(api().isReminding(me.id, wang.id));

        // opened again, the profile shows what the pupil chose
        openProfile(wang.id);
        // The 已关注 text shows that the follow state came back from the backend on the fresh screen.
        await(() -> texts(root).contains("已关注|"), root);
        assertTrue(profile.findViewById(R.id.btnRemind).isSelected());

        profile.findViewById(R.id.btnWBTeacherSubmit).performClick();
        // the confirmation hands on to the whiteboard
        assertEquals("向王老师老师发起数学辅导？\n1.0元/分钟",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offlineTeacherCannotBeAskedAndASecondRemindTapTurnsTheReminderOff() throws Exception {
        ConfigManager2.getInstance().putInt("show_online_remind", 1).commit();
        TeacherApi.Tutor wang = api().addTutor("王老师", "初中", "数学", 0);
        Store.User me = signIn("13800000012");
        openProfile(wang.id);
        await(() -> texts(root).contains("王老师|"), root);
        // For a tutor with status 0, the tutoring button is disabled.
        assertFalse(profile.findViewById(R.id.btnWBTeacherSubmit).isEnabled());
        View remind = profile.findViewById(R.id.btnRemind);
        remind.performClick();
        // The wait covers isEnabled too, so the second tap lands only once the button accepts taps
        // again.
        await(() -> remind.isSelected() && remind.isEnabled(), root);
        assertTrue(api().isReminding(me.id, wang.id));
        remind.performClick();
        await(() -> !remind.isSelected() && remind.isEnabled(), root);
        assertFalse(api().isReminding(me.id, wang.id));
    }

    @Test
    public void remindWithoutSignInOpensTheSignUpAndAsksNothing() throws Exception {
        ConfigManager2.getInstance().putInt("show_online_remind", 1).commit();
        TeacherApi.Tutor wang = api().addTutor("王老师", "初中", "数学", 0);
        openProfile(wang.id);
        await(() -> texts(root).contains("王老师|"), root);
        // No signIn has happened, so the tap leads to sign-up.
        profile.findViewById(R.id.btnRemind).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Nothing was stored, since the tap went to sign-up instead.
        assertTrue(api().reminders.isEmpty());
    }

    @Test
    public void unknownTeacherShowsTheRetryButton() throws Exception {
        // No seeded tutor has id 4242.
        openProfile(4242);
        await(() -> profile.findViewById(R.id.imbTeacherInfoNotify).getVisibility() == View.VISIBLE, root);
        assertEquals(View.GONE, profile.findViewById(R.id.teacher_info_body).getVisibility());
    }
}
