package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EvaluationTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBookingCourseActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.WhiteboardApi;
import unnamed.JavascriptBridge;
import unnamed.WorkingFragment;

/** A booked course's class, entered from the course page (CourseBookingHelper). */
public class BookedClassTest extends WhiteboardTestBase {

    /** The course page's button "enter the class" calls gotoBookingCourse(lesson order id). */
    static BrowserNewActivity enterClassFromCoursePage(String lessonOrderId) {
        BrowserNewActivity page = Robolectric.buildActivity(BrowserNewActivity.class,
                new Intent().putExtra("TARGET_URL", ObtezoUtils.sApiHost + "/quality_course/my_lessons/")).setup().get();
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the page's own start-up requests (permissions) are not what this test follows
        }
        WebView web = find(page, WebView.class);
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("obtezo")).gotoBookingCourse(lessonOrderId);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // not on Wi-Fi: the page asks first
        for (android.view.View v : views(dialog().getWindow().getDecorView())) {
            if (v instanceof android.widget.Button && "继续".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
            }
        }
        return page;
    }

    @Test
    public void pupilEntersTheBookedClassWhichTheTeacherBeginsAndEnds() throws Exception {
        Store.User me = signIn("13800000711");
        WhiteboardApi.Teacher chen = wb.addTeacher("陈老师", "物理", "初二", 1, 0);
        wb.bookLesson(me, wb.addTeacher("周老师", "化学", "初二", 2, 0), "化学入门", 60);
        WhiteboardApi.Lesson lesson = wb.bookLesson(me, chen, "力与运动 第1课", 5);

        Intent intent = waitForStart(enterClassFromCoursePage(String.valueOf(lesson.id)));
        assertEquals(WhiteBoardBookingCourseActivity.class.getName(), intent.getComponent().getClassName());
        WhiteBoardBookingCourseActivity board = open(WhiteBoardBookingCourseActivity.class, intent);

        waitFor(() -> board.currentFragment instanceof WorkingFragment);
        waitFor(() -> "叮叮叮上课啦!竖起耳朵认真听~".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(board, "老师在课堂中") != null);
        // the pupil's stroke goes over UDP (join_ack); the teacher traces it, heard over UDP
        WhiteBoardView pen = find(board, WhiteBoardView.class);
        drawStroke(pen, 20, 30);
        waitFor(() -> pen.getStrokeCount() == 2);
        assertTrue(wb.lastSession(me).sentOverUdp > 0);
        assertEquals(1, wb.lastSession(me).boardMessages(true).stream().filter(m -> m.has("line")).count());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "叮叮叮,下课了".equals(title(dialog())));

        tap(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(board).getNextStartedActivity();
        assertEquals(EvaluationTeacherActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(6, rate.getIntExtra("intent_what", 0));
        assertEquals(chen.id, rate.getIntExtra("teacher_id", 0));
        assertTrue(wb.lastSession(me).isOver());
    }

    @Test
    public void anotherPupilsLessonDoesNotOpen() throws Exception {
        Store.User other = backend.store.addUser("13800000712");
        WhiteboardApi.Lesson lesson = wb.bookLesson(other, wb.addTeacher("陈老师", "物理", "初二", 1, 0), "力与运动", 60);
        signIn("13800000713");

        BrowserNewActivity page = enterClassFromCoursePage(String.valueOf(lesson.id));
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(lesson.session);
    }
}
