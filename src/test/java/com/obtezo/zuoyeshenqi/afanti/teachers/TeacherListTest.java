/*
 * Drives the teacher list screen opened through a message with target 37: filtering, sorting,
 * paging, asking offline teachers to come online, live status and the type filter. openList routes
 * the message from a main activity and builds the list into the shared list and root fields, which
 * rows and pick read, so it must run before either. Tutors are seeded straight into the backend
 * before opening. Later changes to a tutor's status show how the screen reacts when the backend
 * has moved on. Every adapter count carries a fixed extra 2 beyond the teacher rows.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersSubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.TeacherApi;
import unnamed.Message2;
import unnamed.MessagePacket;
import unnamed.MessageRouter;

/** The teacher list, opened from a message (target 37). */
public class TeacherListTest extends TeachersTestBase {
    private Activity list;
    private View root;

    /** Opens the teacher list as a tapped message does. */
    private void openList() throws Exception {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageRouter.openMessage(new Message2(new MessagePacket(
                "{\"message_id\":9,\"message_type\":1,\"message_content\":\"{\\\"title\\\":\\\"老师都在线\\\",\\\"target_activity_id\\\":37}\"}")), host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TeachersSubActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(TeachersSubActivity.class, intent).setup().get();
        root = list.getWindow().getDecorView();
    }

    private ListView rows() {
        return ((PullToRefreshListView) list.findViewById(R.id.teachers_sub_lv)).getRefreshableView();
    }

    /** Picks an entry of the open filter or sort popup. */
    private void pick(String text) {
        // The filter and sort menus are popup windows. The latest popup recorded by the
        // application shadow is searched for the entry text, so pick works only while a popup is
        // open.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
    }

    @Test
    public void listFiltersSortsAndPages() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Stars run from 31 to 42 with the index, and i % 2 alternates the status between 1
            // and 0.
            api().addTutor("数" + i + "老师", "初中", "数学", i % 2).star = 30 + i;
        }
        api().addTutor("英老师", "初中", "英语", 1);
        api().addTutor("高老师", "高中", "数学", 1);
        signIn("13800000002");
        openList();
        // There are 14 tutors, but the first page holds 10.
        await(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == 10 + 2, root);

        list.findViewById(R.id.act_teachers_label_tv_filter).performClick();
        pick("七年级");
        pick("数学");
        // The backend's list requests are counted before confirming, so the wait below can tell
        // when the filtered request has been served.
        int served = api().listRequests.get();
        pick("确定");
        // the filtered page is in before the sort asks again (the later reply fills the list)
        await(() -> api().listRequests.get() > served, root);
        // The sleep lets the filtered reply arrive and idleMainLooper delivers it, so a late
        // filtered reply cannot overwrite the sorted page that follows.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        list.findViewById(R.id.act_teachers_label_tv_sort).performClick();
        pick("评分最高");
        await(() -> texts(root).contains("数12老师|"), root);
        String shown = texts(root);
        assertTrue(shown.indexOf("数12老师|") < shown.indexOf("数11老师|"));
        // 数12老师 has star 42, shown as 4.2; highest first puts it above 数11老师 at 41.
        assertTrue(shown.contains("|4.2|"));
        // The 七年级 and 数学 filter drops the English tutor and the 高中 tutor, leaving 12.
        assertFalse(shown.contains("英老师") || shown.contains("高老师"));

        ((PullToRefreshListView) list.findViewById(R.id.teachers_sub_lv)).setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
        // With 12 matching tutors, the second page adds just 2 rows.
        await(() -> rows().getAdapter().getCount() == 12 + 2, root);
    }

    @Test
    public void offlineTeacherIsAskedToComeOnlineWithAChosenMessage() throws Exception {
        TeacherApi.Tutor away = api().addTutor("离老师", "初中", "数学", 0);
        api().addTutor("在老师", "初中", "数学", 1);
        Store.User me = signIn("13800000003");
        openList();
        await(() -> find(root, "通知上线") != null, root);
        // 离老师 is the only tutor with status 0, so there is exactly one 通知上线 button.
        find(root, "通知上线").performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("喊离老师老师上线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Item 1 of the dialog's list is the message expected as the stored inform text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> "已通知离老师老师上线".equals(ShadowToast.getTextOfLatestToast()), root);
        assertEquals(1, api().informs.size());
        assertEquals(me.id, api().informs.get(0).userId);
        assertEquals(away.id, api().informs.get(0).teacherId);
        assertEquals("老师，能上线帮我讲讲作业吗", api().informs.get(0).message);
        // The row then shows a 30-minute countdown; either of the first two ticks is accepted,
        // since a second may pass before the check.
        await(() -> texts(root).contains("已通知 30:00") || texts(root).contains("已通知 29:59"), root);
    }

    @Test
    public void teacherWhoCameOnlineMeanwhileIsNotNotifiedAndTheListReloads() throws Exception {
        TeacherApi.Tutor back = api().addTutor("离老师", "初中", "数学", 0);
        signIn("13800000004");
        openList();
        await(() -> find(root, "通知上线") != null, root);
        // The tutor comes online only after the button is shown, so the screen learns of it from
        // the tap's answer. It then reports the teacher online, sends no inform and reloads, after
        // which the row offers tutoring.
        back.status = 1;
        find(root, "通知上线").performClick();
        await(() -> "离老师老师已经在线了".equals(ShadowToast.getTextOfLatestToast()), root);
        await(() -> find(root, "找TA辅导") != null, root);
        assertTrue(api().informs.isEmpty());
    }

    @Test
    public void teacherWhoCameOnlineMeanwhileReloadsTheFirstPageAfterPaging() throws Exception {
        for (int i = 1; i <= 11; i++) {
            api().addTutor("数" + i + "老师", "初中", "数学", 1);
        }
        TeacherApi.Tutor back = api().addTutor("离老师", "初中", "数学", 0);
        signIn("13800000007");
        openList();
        await(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == 10 + 2, root);
        ((PullToRefreshListView) list.findViewById(R.id.teachers_sub_lv)).setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
        await(() -> rows().getAdapter().getCount() == 12 + 2, root);
        // This scrolls toward the end of the 12 rows, so the offline tutor's button gets laid out
        // and can be found.
        rows().setSelection(12);
        await(() -> find(root, "通知上线") != null, root);
        back.status = 1;
        find(root, "通知上线").performClick();
        await(() -> "离老师老师已经在线了".equals(ShadowToast.getTextOfLatestToast()), root);
        // After the reload, the list drops back to its first page of 10.
        await(() -> rows().getAdapter().getCount() != 12 + 2, root);
        assertEquals(10 + 2, rows().getAdapter().getCount());
    }

    @Test
    public void liveStatusIsPolledAndAFreeTeacherCanBeCalled() throws Exception {
        TeacherApi.Tutor busy = api().addTutor("忙老师", "初中", "数学", 2);
        signIn("13800000005");
        openList();
        // Status 2 shows as busy, so no tutoring button appears yet.
        await(() -> texts(root).contains("忙碌中"), root);
        busy.status = 1;
        // Nothing here reloads the list after the status change, so the row can change only when
        // the screen asks again; hence the longer wait.
        awaitLong(25, () -> find(root, "找TA辅导") != null);
        find(root, "找TA辅导").performClick();
        // the confirmation hands on to the whiteboard
        assertEquals("向忙老师老师发起数学辅导？\n1.0元/分钟",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void typeFilterShowsOnlyTheTeachersThePupilFollowsOrWasTaughtBy() throws Exception {
        Store.User me = signIn("13800000006");
        TeacherApi.Tutor followed = api().addTutor("关老师", "初中", "数学", 1);
        TeacherApi.Tutor taught = api().addTutor("教老师", "初中", "数学", 1);
        api().addTutor("别老师", "初中", "数学", 1);
        // Follows are written into the store directly; the tutoring record comes through the
        // backend API.
        backend.store.follows.computeIfAbsent(me.id, k -> new java.util.HashSet<>()).add(followed.id);
        api().addTutorRecord(me.id, taught.id);
        openList();
        await(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == 3 + 2, root);
        list.findViewById(R.id.act_teachers_label_tv_filter).performClick();
        pick("我关注的");
        pick("确定");
        await(() -> rows().getAdapter().getCount() == 1 + 2, root);
        // The first teacher sits at position 1, as in the other checks of this file.
        assertEquals("关老师", ((com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher) rows().getAdapter().getItem(1)).getUserName());
        list.findViewById(R.id.act_teachers_label_tv_filter).performClick();
        pick("辅导过我的");
        pick("确定");
        await(() -> rows().getAdapter().getCount() == 1 + 2
                && "教老师".equals(((com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher) rows().getAdapter().getItem(1)).getUserName()), root);
    }
}
