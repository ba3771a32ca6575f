/*
 * Covers two rows of a teacher's profile and the posts screen opened from the home banner.
 * tapProfileRow opens the profile of the shared wang tutor, which each test must set first. It
 * finds the row labelled with the given text, performs an item click on it and returns the intent
 * the profile then started. Each test builds that activity itself and checks its text. Follow data
 * is written straight into the backend store, and a post is marked solved by setting its status
 * and accepted user.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewPostsOfACertainUserActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

import backend.HomeApi;
import backend.Json;
import backend.QuestionApi;
import backend.Store;
import backend.TeacherApi;

/** A teacher's friends and answered posts, from the rows of the teacher's profile. */
public class FriendsAndPostsTest extends TeachersTestBase {
    /**
     * Read by tapProfileRow; stays null until a test creates the tutor.
     */
    TeacherApi.Tutor wang;

    /** Opens the teacher's profile and taps its info row named key. */
    Intent tapProfileRow(String key) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class)
                .putExtra("user_id", wang.id).putExtra("wbExtraData", new WhiteBoardExtraData());
        Activity profile = Robolectric.buildActivity(TeacherInfoActivity.class, open).setup().get();
        View root = profile.getWindow().getDecorView();
        // The rows come from a backend reply, so the label is awaited before it is looked up.
        await(() -> find(root, key) != null, root);
        ListView rows = profile.findViewById(R.id.lvWhiteBoardTeacherInfo);
        // The found view is the label inside a row; its parent is the row view, and
        // getPositionForView supplies that row's list position for the click.
        View row = (View) find(root, key).getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void teachersFriendsListsWhomTheTeacherFollowsAndTheFans() throws Exception {
        wang = api().addTutor("王老师", "初中", "数学", 1);
        TeacherApi.Tutor li = api().addTutor("李老师", "初中", "英语", 1);
        Store.User me = signIn("13800000041");
        me.name = "小明";
        // Wang follows Li and the signed-in pupil follows Wang, so Li belongs on Wang's follow
        // page and 小明 on his fans page.
        backend.store.follows.computeIfAbsent(wang.id, k -> new HashSet<>()).add(li.id);
        backend.store.follows.computeIfAbsent(me.id, k -> new HashSet<>()).add(wang.id);
        Intent intent = tapProfileRow("Ta的好友");
        assertEquals(ViewFriendsActivity.class.getName(), intent.getComponent().getClassName());
        Activity friends = Robolectric.buildActivity(ViewFriendsActivity.class, intent).setup().get();
        View root = friends.getWindow().getDecorView();
        await(() -> texts(root).contains("李老师|"), root);
        assertTrue(texts(root).contains("王老师的关注"));
        ((ViewPager) friends.findViewById(R.id.pagerViewFriends)).setCurrentItem(1);
        await(() -> texts(root).contains("小明|"), root);
        assertTrue(texts(root).contains("王老师的粉丝"));
    }

    @Test
    public void teachersAnswerStatisticsListTheSolvedPosts() throws Exception {
        wang = api().addTutor("王老师", "初中", "数学", 1);
        Store.User pupil = signIn("13800000042");
        QuestionApi questions = QuestionApi.of(backend);
        TeacherApi.Tutor li = api().addTutor("李老师", "初中", "数学", 1);
        QuestionApi.Post solved = questions.addPost(pupil.id, "二次函数的顶点怎么求", "初中", "数学");
        // Status 0 with Wang as the accepted user marks this post as solved by him. The unsolved
        // post and the one Li solved must stay off his statistics.
        solved.status = 0;
        solved.acceptedUserId = wang.id;
        questions.addPost(pupil.id, "这道几何题不会", "初中", "数学");
        QuestionApi.Post byLi = questions.addPost(pupil.id, "李老师解的题", "初中", "数学");
        byLi.status = 0;
        byLi.acceptedUserId = li.id;
        Intent intent = tapProfileRow("答题统计");
        assertEquals(ViewPostsOfACertainUserActivity.class.getName(), intent.getComponent().getClassName());
        Activity posts = Robolectric.buildActivity(ViewPostsOfACertainUserActivity.class, intent).setup().get();
        View root = posts.getWindow().getDecorView();
        await(() -> texts(root).contains("初中数学|"), root);
        assertTrue(texts(root).contains("答疑统计"));
        assertFalse(texts(root).contains("这道几何题不会") || texts(root).contains("李老师解的题"));
    }

    @Test
    public void officialPostsOpenedFromTheHomeBannerKeepTheAnnouncementTitle() throws Exception {
        // With this activity in the home data, the banner becomes visible after launch, and its
        // click opens the posts screen, as the class check below shows.
        HomeApi.of(backend).activities.add(Json.obj("activity_id", 9, "title", "新学期寄语", "jump_type", 3, "show_flag", 1));
        Activity main = StartApp.launch();
        View banner = main.findViewById(R.id.llLatestActivityAll);
        await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPostsOfACertainUserActivity.class.getName(), intent.getComponent().getClassName());
        Activity posts = Robolectric.buildActivity(ViewPostsOfACertainUserActivity.class, intent).setup().get();
        View root = posts.getWindow().getDecorView();
        // The same posts screen shows the announcement heading and no statistics header when it is
        // opened this way, and it does so right after setup, with no wait.
        assertTrue(texts(root), texts(root).contains("官方公告|"));
        assertFalse(texts(root).contains("答疑统计"));
    }
}
