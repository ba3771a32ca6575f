/*
 * Drives the teachers tab inside the launched main activity. openTab signs in a pupil of 八年级,
 * launches the app and switches the tab host to tab 1, filling the shared main and root fields.
 * subjectTabs then waits until the subject bar has its tabs and returns the 数学 one, so it must
 * follow openTab. Tutors, banners and sections are seeded into the backend before launch. The
 * tests check which tutors a stage and subject show, the call to come online, paging across
 * subjects, the menus and the once-a-day red packet.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyTraingActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersBanerActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersSubActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.junit.Test;

import unnamed.ConfigManager2;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import backend.Store;
import backend.TeacherApi;

/** The teachers tab. */
public class TeachersTabTest extends TeachersTestBase {
    private Activity main;
    private View root;

    /** Starts the app as a signed-in pupil of 八年级 and opens the teachers tab. */
    private Store.User openTab() throws Exception {
        Store.User me = signIn("13800000001");
        // The tests expect 初中 tutors for this grade, and 高中 tutors never appear.
        UserInfo.getInstance().setGrade("八年级", true);
        main = StartApp.launch();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        root = main.getWindow().getDecorView();
        return me;
    }

    /** The 数学 tab of the subject bar, once the tab has its first answer. */
    private View subjectTabs() throws Exception {
        // The layout exists only once the tab's data arrives, so both its presence and having
        // children are awaited.
        await(() -> main.findViewById(R.id.teacher_main_subject_tabs_layout) != null
                && ((ViewGroup) main.findViewById(R.id.teacher_main_subject_tabs_layout)).getChildCount() > 0);
        return find(main.findViewById(R.id.teacher_main_subject_tabs_layout), "数学");
    }

    @Test
    public void tabListsTheTutorsOfTheStageAndSubjectAndAsksOneForTutoring() throws Exception {
        api().addTutor("王老师", "初中", "数学", 1);
        api().addTutor("李老师", "初中", "数学", 0);
        api().addTutor("赵老师", "高中", "数学", 1);
        api().addTutor("钱老师", "初中", "英语", 2);
        String rules = ObtezoUtils.sApiHost + "/web/activity/rules/";
        api().banners.add(Json.obj("image_url", "", "target_url", rules));
        api().banners.add(Json.obj("image_url", "", "target_activity_id", 37));
        api().sections.add(Json.obj("id", 1, "image_url", "", "title", "名师答疑", "title_display", 1));
        Store.User me = openTab();
        // English device locale: the tab opens on 英语, for the pupil's stage (八年级 -> 初中)
        await(() -> texts(root).contains("钱老师"));
        // every 英语 tutor busy, none offline: no call to come online; the stand-in's category grid
        assertFalse(texts(root).contains("喊英语老师上线"));
        assertTrue(texts(root).contains("名师答疑|"));
        subjectTabs().performClick();
        await(() -> texts(root).contains("王老师"));
        String shown = texts(root);
        // 李老师 shows 4.5 although this test sets no star, and status 0 shows as 离线.
        assertTrue(shown.contains("李老师|4.5|初中|数学||1.0元/分钟|离线"));
        assertFalse(shown.contains("赵老师") || shown.contains("钱老师"));

        // the banners of the stand-in, each opening its page or screen
        ViewPager banners = main.findViewById(R.id.banner_viewpager);
        assertEquals(2, banners.getAdapter().getCount());
        // Child 0 opens the rules page in the browser, with the address in TARGET_URL; child 1
        // carries target 37 and opens the teacher list.
        banners.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserNewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("TARGET_URL").startsWith(rules));
        banners.getChildAt(1).performClick();
        assertEquals(TeachersSubActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // start tutoring with the free teacher: the confirmation hands on to the whiteboard
        find(root, "找TA辅导").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("向王老师老师发起数学辅导？\n1.0元/分钟", shadowOf(dialog).getMessage().toString());
        // The balance is raised after the dialog shows and before confirming. The whiteboard start
        // is then awaited, since it may not happen within the click.
        me.balance = 1000;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WhiteBoardActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allTutorsOfASubjectOfflineAsksThemToComeOnline() throws Exception {
        TeacherApi.Tutor qian = api().addTutor("钱老师", "初中", "数学", 0);
        api().addTutor("孙老师", "高中", "数学", 0);
        Store.User me = openTab();
        subjectTabs().performClick();
        await(() -> texts(root).contains("钱老师"), root);
        ((View) find(root, "没老师? 喊数学老师上线").getParent()).performClick();
        // 钱老师 is the only offline 初中 math tutor; 孙老师 is 高中, so exactly one tutor is informed.
        await(() -> "已通知1位老师上线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api().informs.size());
        assertEquals(me.id, api().informs.get(0).userId);
        assertEquals(qian.id, api().informs.get(0).teacherId);
    }

    @Test
    public void anotherSubjectAfterLoadingMoreShowsItsFirstPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            api().addTutor("英" + i + "老师", "初中", "英语", 1);
        }
        api().addTutor("王老师", "初中", "数学", 1);
        openTab();
        await(() -> texts(root).contains("英1老师|"), root);
        // The footer loads the next page; 英11老师 appears only after it, since the first page holds
        // 10.
        main.findViewById(R.id.teachers_list_tv_footer).performClick();
        await(() -> texts(root).contains("英11老师|"), root);
        subjectTabs().performClick();
        // Switching subject shows 王老师, so the new subject starts from its own first page rather
        // than appending.
        await(() -> texts(root).contains("王老师|"), root);
    }

    @Test
    public void menusOpenMyTrainingAndTheServicePage() throws Exception {
        openTab();
        await(() -> main.findViewById(R.id.btnTeachersMainMenus) != null);
        main.findViewById(R.id.btnTeachersMainMenus).performClick();
        assertEquals(MyTraingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The menu item with id 1000 opens the service page, with the address passed as web_url.
        shadowOf(main).clickMenuItem(1000);
        Intent service = shadowOf(main).getNextStartedActivity();
        assertEquals(TeachersBanerActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("http://service.example/customservice", service.getStringExtra("web_url"));
    }

    @Test
    public void redPacketIsAskedForOnceADay() throws Exception {
        // Clearing red_packet makes the first opening ask once.
        ConfigManager2.getInstance().remove("red_packet").commit();
        openTab();
        await(() -> api().redPacketAsks.size() == 1);
        TabHost tabs = main.findViewById(R.id.tabhost);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        // subjectTabs is used here only to wait until the tab has loaded again before counting.
        subjectTabs();
        // Coming back to the tab the same day does not ask a second time.
        assertEquals(1, api().redPacketAsks.size());
    }
}
