/*
 * Drives the tutor-rating screen end to end. openRating seeds two tutoring records, opens the
 * training list, taps the newest session and builds the rating activity from the intent that tap
 * started, storing it in the shared rating and root fields. Each test must call openRating first,
 * since both fields stay null until then. One test submits a full rating and checks what the
 * backend record and the tutor received; the other walks through the three input rules and checks
 * that nothing is saved while they fail.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.EvaluationTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyTraingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.TeacherApi;

/** Rate a tutor after a session, from "my training". */
public class EvaluationTest extends TeachersTestBase {
    /**
     * Set by openRating; this is the rating screen that the tests drive.
     */
    Activity rating;
    View root;

    /** Opens my training as the teachers tab's menu button does, and taps the session to rate. */
    TeacherApi.TutorRecord openRating(String phone) throws Exception {
        Store.User me = signIn(phone);
        TeacherApi.Tutor wang = api().addTutor("王老师", "初中", "数学", 0);
        TeacherApi.Tutor li = api().addTutor("李老师", "初中", "英语", 0);
        api().addTutorRecord(me.id, li.id);
        TeacherApi.TutorRecord record = api().addTutorRecord(me.id, wang.id);
        Activity training = Robolectric.buildActivity(MyTraingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTraingActivity.class)).setup().get();
        ListView list = training.findViewById(R.id.my_training_list);
        // The list fills from a backend reply, so the count is awaited rather than read right
        // after setup.
        await(() -> list.getAdapter().getCount() == 2, training.getWindow().getDecorView());
        assertTrue(texts(list).startsWith("王老师|初中 数学|"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(training).getNextStartedActivity();
        rating = Robolectric.buildActivity(EvaluationTeacherActivity.class, intent).setup().get();
        root = rating.getWindow().getDecorView();
        // The rating screen loads the teacher's name asynchronously; waiting for it keeps the
        // later taps from hitting a form that has not loaded.
        await(() -> texts(root).contains("王老师|"), root);
        return record;
    }

    @Test
    public void pupilRatesTheSessionWithStarsTagsAndText() throws Exception {
        TeacherApi.TutorRecord record = openRating("13800000021");
        ((RatingBar) rating.findViewById(R.id.evaluation_teacher_rb_star)).setRating(4);
        // The recommend box is already checked without any tap, which is why recommend is expected
        // to be 1 after sending.
        assertTrue(((CheckBox) rating.findViewById(R.id.evaluation_recommend)).isChecked());
        await(() -> find(root, "思路清晰") != null, root);
        find(root, "思路清晰").performClick();
        ((EditText) rating.findViewById(R.id.evaluation_teacher_et_content)).setText("讲得很清楚，谢谢老师");
        rating.findViewById(R.id.evaluation_teacher_btn_send).performClick();
        await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), root);
        assertTrue(rating.isFinishing());
        assertEquals(Integer.valueOf(4), record.stars);
        assertEquals("讲得很清楚，谢谢老师", record.comment);
        assertEquals("43", record.tagIds);
        assertEquals(1, record.recommend);
        // The tutor's star is kept in tenths, so the single 4-star rating shows up as 40.
        assertEquals(40, api().tutors.get(record.teacherId).star);
    }

    @Test
    public void tooShortTextNoReasonForALowRatingAndOverlongTextAreCaught() throws Exception {
        TeacherApi.TutorRecord record = openRating("13800000022");
        EditText text = rating.findViewById(R.id.evaluation_teacher_et_content);
        View send = rating.findViewById(R.id.evaluation_teacher_btn_send);
        ((RatingBar) rating.findViewById(R.id.evaluation_teacher_rb_star)).setRating(4);
        text.setText("很好");
        send.performClick();
        // "很好" is 2 characters, below the 5-character minimum that the toast names.
        assertEquals("请提交5个字以上的评价", ShadowToast.getTextOfLatestToast());

        ((RatingBar) rating.findViewById(R.id.evaluation_teacher_rb_star)).setRating(1);
        // With a low rating and neither a tag nor text, a different message asks for one of the
        // two.
        text.setText("");
        send.performClick();
        assertEquals("请选择标签或填写评价", ShadowToast.getTextOfLatestToast());

        // Each repeat is 11 characters, so 21 of them make 231; the field keeps only the first
        // 200.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            longText.append("老师讲得太快了听不懂。");
        }
        text.setText(longText);
        assertEquals(200, text.getText().length());
        // No send succeeded, so the record still has no stars and the screen stays open.
        assertNull(record.stars);
        assertTrue(!rating.isFinishing());
    }
}
