/*
 * Covers the ways a one-to-one request fails: the chosen teacher is taken, the subject is wrong,
 * or the pupil cannot pay. It also covers the failure page's "recommend a teacher" retry. The
 * board tests wait for the failed fragment and then act on its buttons. They check both the
 * screens that are started or finished and the backend's sessions.
 */
package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.WhiteboardApi;
import unnamed.WhiteBoardFailedFragment;
import unnamed.WorkingFragment;

/** The failure page of a session, its retry, and the refusals before a session starts. */
public class SessionFailureTest extends WhiteboardTestBase {

    @Test
    public void teacherTakenByAnotherPupilThenRecommendedTeacherTakesTheSession() throws Exception {
        Store.User me = signIn("13800000702");
        me.balance = 500;
        WhiteboardApi.Teacher li = wb.addTeacher("李老师", "数学", "初二", 2, 100);
        // This teacher has the same subject and grade, so it can be recommended. The third teacher
        // teaches another subject.
        WhiteboardApi.Teacher zhang = wb.addTeacher("张老师", "数学", "初二", 1, 100);
        wb.addTeacher("赵老师", "语文", "初二", 2, 100);

        Intent intent = askTeacher(li, "数学");
        // The teacher is occupied after askTeacher, so the request goes through but the board's
        // connection then finds the teacher taken.
        wb.occupy(li);
        WhiteBoardActivity board = open(WhiteBoardActivity.class, intent);

        // The test waits for the button's text as well as the fragment, since the text can appear
        // after the fragment.
        waitFor(() -> board.currentFragment instanceof WhiteBoardFailedFragment && text(board, "帮我推荐老师") != null);
        assertNotNull(text(board, "老师被其他同学抢走了"));

        text(board, "帮我推荐老师").performClick();
        // The recommendation is asked of the backend, so the new board is started later.
        waitFor(() -> shadowOf(board).peekNextStartedActivity() != null);
        Intent again = shadowOf(board).getNextStartedActivity();
        assertEquals(WhiteBoardActivity.class.getName(), again.getComponent().getClassName());
        // The failed board finishes itself, and the new board takes over.
        assertTrue(board.isFinishing());

        WhiteBoardActivity second = open(WhiteBoardActivity.class, again);
        waitFor(() -> second.currentFragment instanceof WorkingFragment);
        assertEquals(zhang, wb.lastSession(me).teacher);
        // The new board's connect info names the recommended teacher, matching the backend's
        // session.
        assertEquals(zhang.id, second.getConnectInfo().teacher.id);
    }

    @Test
    public void noOtherFreeTeacherToRecommendIsToldInAToast() throws Exception {
        Store.User me = signIn("13800000708");
        me.balance = 500;
        WhiteboardApi.Teacher li = wb.addTeacher("李老师", "数学", "初二", 2, 100);

        Intent intent = askTeacher(li, "数学");
        // Only one teacher exists, so once it is occupied there is nobody to recommend.
        wb.occupy(li);
        WhiteBoardActivity board = open(WhiteBoardActivity.class, intent);
        waitFor(() -> board.currentFragment instanceof WhiteBoardFailedFragment && text(board, "帮我推荐老师") != null);

        TextView recommend = text(board, "帮我推荐老师");
        recommend.performClick();
        // The button is enabled again once the answer arrives, and the test uses that as its
        // signal.
        waitFor(recommend::isEnabled);
        assertEquals("暂时没有空闲的老师", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void wrongSubjectIsRejectedByTheTeacher() throws Exception {
        Store.User me = signIn("13800000703");
        me.balance = 500;
        WhiteboardApi.Teacher li = wb.addTeacher("李老师", "数学", "初二", 2, 100);

        // Asks the maths teacher about a different subject.
        WhiteBoardActivity board = open(WhiteBoardActivity.class, askTeacher(li, "英语"));

        waitFor(() -> board.currentFragment instanceof WhiteBoardFailedFragment && text(board, "学科选错了") != null);
        text(board, "选择其他老师").performClick();
        assertTrue(board.isFinishing());
        // The backend has closed the rejected session.
        assertTrue(wb.lastSession(me).isOver());
    }

    @Test
    public void pupilWithoutMoneyIsAskedToChargeAndNoSessionStarts() throws Exception {
        Store.User me = signIn("13800000704");
        // No balance is set here and the price is 150, so askTeacher's wait ends on the toast
        // instead of a started screen.
        WhiteboardApi.Teacher li = wb.addTeacher("李老师", "数学", "初二", 2, 150);

        Intent intent = askTeacher(li, "数学");

        // Nothing was started, so waitForStart returns null.
        assertNull(intent);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(wb.lastSession(me));
        // The dialog's charge button starts the charge screen from the application context.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWhiteBoardNoMoney).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
