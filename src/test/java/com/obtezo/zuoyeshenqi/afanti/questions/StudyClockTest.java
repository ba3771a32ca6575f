/*
 * Runs the study clock against the backend from BackendTestBase. A timed session is uploaded and
 * ranked against other users' study times for today. The history lists each day's total and shows
 * the one tapped. A refused upload leaves the clock ready to start again, and feedback sent from
 * the clock settings reaches the backend with its prefix. next is the helper these test classes
 * share to move from a screen to the one it started. today builds the day key in the same yyyyMMdd
 * form as the seeded entries.
 */
package com.obtezo.zuoyeshenqi.afanti.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.FeedbackActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.StudyClockActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.StudyClockHistoryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.StudyClockSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.QuestionApi;
import backend.Store;

/** Study clock and its history; the study-clock feedback reached from its settings. */
public class StudyClockTest extends BackendTestBase {

    /** Opens the next screen the given one started, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Takes the intent off the started-activities queue, so each intent is followed once and a
        // second call returns the next screen started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the expected screen from that same intent so its extras reach it; setup takes it
        // through create, start and resume until it is visible.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static String today() {
        // Uses the current time, so entries seeded for today share the day key the clock records
        // under.
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }

    @Test
    public void timedSessionIsSubmittedAndShowsInTheHistory() throws Exception {
        // Seeds today's times for two other users and two older days for me, so both the rank and
        // the history have known values.
        Store.User idle = signIn("13900000002");
        Store.User busy = signIn("13900000004");
        Store.User me = signIn("13900000001");
        QuestionApi api = QuestionApi.of(backend);
        api.addStudy(idle.id, today(), 0);
        api.addStudy(busy.id, today(), 7200);
        api.addStudy(me.id, "20200102", 1800);
        api.addStudy(me.id, "20200101", 3600);

        StudyClockActivity clock = Robolectric.buildActivity(StudyClockActivity.class).setup().get();
        // Runs tasks posted to the main looper during setup before the first click.
        ShadowLooper.idleMainLooper();
        clock.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.btn_pause).getVisibility());
        // Sleeps in real time so the recorded session reaches at least one whole second.
        Thread.sleep(1100);
        clock.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.btn_continue).getVisibility());
        clock.findViewById(R.id.btn_finish).performClick();
        TextView beat = clock.findViewById(R.id.tv_result_beat);
        waitFor(() -> beat.getVisibility() == View.VISIBLE);
        // With idle at 0 s and busy at 7200 s today, my session of about a second is above one of
        // the two others, which matches the expected 50%.
        assertEquals("击败全国50%的同学", beat.getText().toString());
        // The backend keeps study seconds per user id and then per day key.
        long studied = api.study.get(me.id).get(today());
        assertTrue(studied >= 1);

        clock.findViewById(R.id.tv_history).performClick();
        StudyClockHistoryActivity history = next(clock, StudyClockHistoryActivity.class).get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.history_list_view)).getRefreshableView();
        // Expects three rows, today and the two seeded days, counted without the pull-to-refresh
        // list's headers and footers.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // Before any tap the header shows today's total, formatted from the stored seconds. The
        // %02d seconds field fits because the session lasted about a second.
        assertEquals(String.format("00:00:%02d", studied), ((TextView) history.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("今日学习总时长", ((TextView) history.findViewById(R.id.tv_date)).getText().toString());
        // Position 3 selects the 20200101 entry: its 3600 seconds show as 01:00:00 under a 1月1日
        // label.
        list.performItemClick(null, 3, 3);
        assertEquals("01:00:00", ((TextView) history.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("1月1日学习总时长", ((TextView) history.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void studyClockSettingsSendFeedbackOnceTextIsTyped() throws Exception {
        signIn("13900000003");
        StudyClockActivity clock = Robolectric.buildActivity(StudyClockActivity.class).setup().get();
        clock.findViewById(R.id.iv_study_setting).performClick();
        StudyClockSettingActivity settings = next(clock, StudyClockSettingActivity.class).get();
        settings.findViewById(R.id.tv_study_clock_feedback).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class).get();

        EditText text = feedback.findViewById(R.id.etFeedbackFeedback);
        assertFalse(feedback.findViewById(R.id.btFeedbackSubmit).isEnabled());
        text.setText("时钟在后台会停");
        feedback.findViewById(R.id.btFeedbackSubmit).performClick();
        // The thank-you toast and finishing come before the upload completes, so the backend is
        // awaited afterwards.
        assertEquals("非常感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        waitFor(() -> QuestionApi.of(backend).feedback.size() == 1);
        // The stored content is the typed text with a studyClock_ prefix.
        assertEquals("studyClock_时钟在后台会停", QuestionApi.of(backend).feedback.get(0).get("content"));
    }

    @Test
    public void sessionTheServerRefusesLeavesTheClockReadyToStartAgain() throws Exception {
        // Signing out after the start makes the finish upload fail. The clock then shows its start
        // button again, hides the result, and the backend records no study.
        Store.User me = signIn("13900000005");
        StudyClockActivity clock = Robolectric.buildActivity(StudyClockActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        clock.findViewById(R.id.btn_start).performClick();
        backend.store.signOut(me);
        clock.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> "网络异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.tv_result_beat).getVisibility());
        assertTrue(QuestionApi.of(backend).study.isEmpty());
    }
}
