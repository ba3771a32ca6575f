/*
 * Opens the pupil's course screen through a message with target 35 and checks paging, the history
 * screen and the signed-out case. openCourses routes the message from a main activity and builds
 * the course screen from the started intent. rows unwraps the inner ListView of the
 * pull-to-refresh list, so counts can be read from its adapter. Every count carries a fixed extra
 * 2 on top of the course rows and day headers.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QualityCourseActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QualityCourseHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import unnamed.Message2;
import unnamed.MessagePacket;
import unnamed.MessageRouter;

/** The pupil's booked quality courses and their history, opened from a message (target 35). */
public class QualityCourseTest extends TeachersTestBase {

    Activity openCourses() {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageRouter.openMessage(new Message2(new MessagePacket(
                "{\"message_id\":7,\"message_type\":1,\"message_content\":\"{\\\"target_activity_id\\\":35}\"}")), host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(QualityCourseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QualityCourseActivity.class, intent).setup().get();
    }

    static ListView rows(Activity activity) {
        // The adapter may still be null right after setup, which is why the first wait checks it
        // before counting.
        return ((PullToRefreshListView) activity.findViewById(R.id.coursesLstView)).getRefreshableView();
    }

    @Test
    public void coursesArePagedByDayAndTheHistoryListsTheDoneOnes() throws Exception {
        Store.User me = signIn("13800000031");
        // This creates 12 upcoming courses, 6 on each of two days, plus 2 finished ones that
        // should appear only in the history.
        for (int i = 1; i <= 12; i++) {
            api().addCourse(me.id, "函数第" + i + "课", i <= 6 ? "12月20日" : "12月21日", false);
        }
        api().addCourse(me.id, "方程复习课", "12月10日", true);
        api().addCourse(me.id, "几何复习课", "12月12日", true);
        Activity courses = openCourses();
        View root = courses.getWindow().getDecorView();
        // 10 courses and a header for each of their 2 days
        await(() -> rows(courses).getAdapter() != null && rows(courses).getAdapter().getCount() == 12 + 2, root);
        assertTrue(texts(root), texts(root).contains("12月20日|") && texts(root).contains("函数第1课|"));
        ((PullToRefreshListView) courses.findViewById(R.id.coursesLstView)).setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
        await(() -> rows(courses).getAdapter().getCount() == 14 + 2, root);

        find(root, "往期课程").performClick();
        Intent intent = shadowOf(courses).getNextStartedActivity();
        assertEquals(QualityCourseHistoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(QualityCourseHistoryActivity.class, intent).setup().get();
        await(() -> texts(history.getWindow().getDecorView()).contains("几何复习课|"), history.getWindow().getDecorView());
        // The two finished courses fall on two different days, which gives 2 rows and 2 headers
        // plus the fixed 2.
        assertEquals(4 + 2, rows(history).getAdapter().getCount());
    }

    @Test
    public void signedOutPupilIsToldToSignIn() throws Exception {
        // No signIn here, so the screen shows the sign-in toast instead of a course list.
        Activity courses = openCourses();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), courses.getWindow().getDecorView());
    }
}
