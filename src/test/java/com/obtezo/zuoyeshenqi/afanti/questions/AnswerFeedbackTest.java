/*
 * Checks reporting a wrong answer from AnswerFeedbackActivity. The helper opens the screen with a
 * search id and an answer id. The first test ticks two tags and adds text, then checks what the
 * backend got and how the stored question was marked. It then confirms that a second report on the
 * same question is refused. The second test shows that an empty or whitespace-only report is
 * stopped before any request is sent.
 */
package com.obtezo.zuoyeshenqi.afanti.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.AnswerFeedbackActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.QuestionApi;
import unnamed.DatabaseHelper;

/** Report a bad answer: FeedbackSubmitter sends the ticked tags and text, and marks the stored question. */
public class AnswerFeedbackTest extends BackendTestBase {

    private AnswerFeedbackActivity open(long searchId, String answerId) {
        // The search id identifies the stored question and the answer id identifies the answer
        // being reported. Together they form the backend's report key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerFeedbackActivity.class)
                .putExtra(AnswerFeedbackActivity.EXTRA_SEARCH_ID, searchId)
                .putExtra(AnswerFeedbackActivity.EXTRA_ANSWER_ID, answerId);
        return Robolectric.buildActivity(AnswerFeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void tickedTagsAndTextAreReportedOnceAndMarkTheQuestion() throws Exception {
        signIn("13600000001");
        AnswerFeedbackActivity screen = open(4711L, "a-2");
        LinearLayout tags = screen.findViewById(R.id.ll_answer_feedback_tags);
        CheckBox first = (CheckBox) tags.getChildAt(0);
        CheckBox third = (CheckBox) tags.getChildAt(2);
        // Ticks the first and third tags only, so the report must skip the second one.
        first.performClick();
        third.performClick();
        ((EditText) screen.findViewById(R.id.et_answer_feedback_content)).setText("第二步算错了");
        screen.findViewById(R.id.btn_answer_feedback_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

        Map<String, String> report = QuestionApi.of(backend).answerReports.get("4711#a-2");
        // Tags are sent as their labels joined by commas, in the order they appear on screen.
        assertEquals(first.getText() + "," + third.getText(), report.get("tags"));
        assertEquals("第二步算错了", report.get("content"));
        Question stored = DatabaseHelper.getInstance().getQuestion(4711L);
        // After a successful report the local question has feedback state 2, and its feedback JSON
        // names the answer.
        assertEquals(2, stored.getFeedbackState());
        assertTrue(stored.getFeedback().contains("\"answer_id\":\"a-2\""));

        AnswerFeedbackActivity again = open(4711L, "a-2");
        ((EditText) again.findViewById(R.id.et_answer_feedback_content)).setText("还是不对");
        again.findViewById(R.id.btn_answer_feedback_submit).performClick();
        // The same question cannot be reported again. The screen stays open and nothing finishes
        // it.
        waitFor(() -> "此题已反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void nothingTickedAndBlankTextIsRefusedOnThePhone() throws Exception {
        signIn("13600000002");
        AnswerFeedbackActivity screen = open(4712L, "a-1");
        // With no tag ticked and no text, the phone shows a toast and does not submit.
        screen.findViewById(R.id.btn_answer_feedback_submit).performClick();
        assertEquals("请选择标签或填写意见", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_answer_feedback_content)).setText("   ");
        screen.findViewById(R.id.btn_answer_feedback_submit).performClick();
        // Text made only of spaces is refused too. The button stays enabled and no report reaches
        // the backend.
        assertEquals("提交内容不允许由空格组成", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_answer_feedback_submit).isEnabled());
        assertTrue(QuestionApi.of(backend).answerReports.isEmpty());
    }
}
