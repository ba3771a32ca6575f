/*
 * Covers a subject-tutor class and the "finding another teacher" page. The class test builds the
 * board's connect info from the backend's subject class, draws one stroke and waits for the
 * teacher to end the class. The other tests start the search page with the extras the board uses
 * and check which board it starts, or that it starts none. The page is driven only up to resume,
 * so its window is never drawn.
 */
package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obtezo.zuoyeshenqi.afanti.activity.EvaluationTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardSubjectTutorActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WiseRecomActivtiy;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Store;
import backend.WhiteboardApi;
import unnamed.WorkingFragment;

/** A subject-tutor class, and "finding you another teacher". */
public class SubjectTutorTest extends WhiteboardTestBase {

    @Test
    public void pupilTakesASubjectClassUntilTheTeacherEndsIt() throws Exception {
        Store.User me = signIn("13800000721");
        // The teacher's price is 0 and no balance is set, so payment plays no part in this class.
        WhiteboardApi.Teacher sun = wb.addTeacher("孙老师", "数学", "初二", 2, 0);
        wb.addTeacher("钱老师", "英语", "初二", 1, 0);
        WhiteBoardConnectInfo info = new WhiteBoardConnectInfo();
        // The backend's subject-class data is wrapped into the parcelable that the board reads
        // under connectInfo.
        info.setConnectInfo(wb.subjectClass(me, sun, 3));
        Bundle extras = new Bundle();
        extras.putParcelable("connectInfo", info);

        WhiteBoardSubjectTutorActivity board = open(WhiteBoardSubjectTutorActivity.class, new Intent().putExtras(extras));
        waitFor(() -> board.currentFragment instanceof WorkingFragment);
        // The label showing the teacher is in class appears after the working fragment.
        waitFor(() -> text(board, "老师在课堂中") != null);

        WhiteBoardView pen = find(board, WhiteBoardView.class);
        drawStroke(pen, 30, 40);
        // A count of 2 means the backend sent back the teacher's trace of the stroke.
        waitFor(() -> pen.getStrokeCount() == 2);

        // The teacher ends the class, and the board reports it in an alert dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "课程已结束".equals(title(dialog())));
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(board).getNextStartedActivity();
        assertEquals(EvaluationTeacherActivity.class.getName(), rate.getComponent().getClassName());
        // The rating intent must carry 5 under intent_what for this kind of class.
        assertEquals(5, rate.getIntExtra("intent_what", 0));
        assertEquals(1, wb.lastSession(me).boardMessages(true).stream().filter(m -> m.has("line")).count());
    }

    /**
     * The page, started as the board starts it; its window is not drawn here, so its endless
     * teacher-icon animation (which sleeps in each step) does not run.
     */
    private WiseRecomActivtiy findAnotherTeacher(String subject) {
        // create, start, postCreate and resume are run without visible(), so the window is never
        // attached.
        return Robolectric.buildActivity(WiseRecomActivtiy.class, new Intent().putExtra("tip", "老师暂时没思路")
                .putExtra("subject", subject).putExtra("grade", "初二").putExtra("status", 4))
                .create().start().postCreate(null).resume().get();
    }

    @Test
    public void anotherFreeTeacherOfTheSubjectIsFound() throws Exception {
        Store.User me = signIn("13800000722");
        me.balance = 300;
        wb.addTeacher("钱老师", "英语", "初二", 1, 100);
        WhiteboardApi.Teacher zhou = wb.addTeacher("周老师", "数学", "初二", 2, 100);
        // This maths teacher is occupied and is passed over, and the English teacher has the wrong
        // subject, so only one teacher fits.
        wb.occupy(wb.addTeacher("吴老师", "数学", "初二", 1, 100));

        WiseRecomActivtiy page = findAnotherTeacher("数学");
        assertNotNull(text(page, "老师暂时没思路,\n正在连线其他优质老师"));
        // The search answers asynchronously, so the test waits for a started screen.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(WhiteBoardActivity.class.getName(), intent.getComponent().getClassName());
        // The started board's connect info names the teacher who was found.
        WhiteBoardConnectInfo info = intent.getParcelableExtra("connectInfo");
        assertEquals(zhou.id, info.teacher.id);
        assertEquals(zhou, wb.lastSession(me).teacher);
        assertTrue(page.isFinishing());
    }

    @Test
    public void noFreeTeacherOfTheSubjectIsShown() throws Exception {
        Store.User me = signIn("13800000723");
        me.balance = 300;
        wb.addTeacher("钱老师", "英语", "初二", 1, 100);

        // No teacher of this subject exists, so the search ends empty.
        WiseRecomActivtiy page = findAnotherTeacher("物理");
        // The acknowledge button appears only once the empty answer has arrived.
        waitFor(() -> text(page, "知道了") != null);

        assertNotNull(text(page, "当前没有适合你的老师,\n等会儿再试吧"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(wb.lastSession(me));
    }

    @Test
    public void pupilWhoGoesBackWhileATeacherIsSoughtStaysOffTheBoard() throws Exception {
        Store.User me = signIn("13800000724");
        me.balance = 300;
        wb.addTeacher("周老师", "数学", "初二", 2, 100);

        WiseRecomActivtiy page = findAnotherTeacher("数学");
        // The back key finishes the page while the search is still running.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // the stand-in found a teacher; its answer reaches the page after the pupil left
        waitFor(() -> wb.lastSession(me) != null);
        // Ten rounds of a 20 ms sleep followed by a looper idle give the late answer time to be
        // posted and run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The page was left, so it must not start a board with the teacher that was found.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
