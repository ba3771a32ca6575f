package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EnglishCompositionMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.HomeworkSearchMainActivity;
import com.obtezo.zuoyeshenqi.afanti.feeds.ui.FeedItemDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.HomeApi;
import backend.Json;
import unnamed.ConfigManager2;

/** The Home tab as the app opens it. */
public class HomeTabTest extends BackendTestBase {

    @Test
    public void homeTabShowsFeedLoadsMoreRefreshesAndOpensBannerPromoAndTools() throws Exception {
        Activity main = StartApp.launch();
        View root = main.getWindow().getDecorView();
        RecyclerView list = main.findViewById(R.id.lv_homepage);
        // The first page (20 articles) arrives once the list is laid out.
        waitFor(() -> {
            Texts.tick(root);
            return Texts.of(list).contains("文章1：学习方法");
        });
        // Scrolling to the end loads the next page: 25 articles in all.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Texts.tick(root);
            return Texts.of(list).contains("文章25：学习方法");
        });
        // That was the last page: at the end again, the list says there is no more.
        list.scrollToPosition(0);
        Texts.tick(root);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Texts.tick(root);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // A tap on an article opens it.
        Texts.layout(root);
        Texts.find(list, "文章25：学习方法").performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedItemDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(525, article.getLongExtra(FeedItemDetailActivity.EXTRA_FEED_ID, 0));

        // Reselecting the Home tab pulls the list to refresh: a newly published article shows at the top.
        HomeApi.of(backend).addArticle("新文章：期末复习", "摘要");
        TabHost tabs = main.findViewById(R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        waitFor(() -> {
            list.scrollToPosition(0);
            Texts.tick(root);
            return Texts.of(list).contains("新文章：期末复习");
        });

        // The latest-activity banner shows the stand-in's activity and opens its page.
        View banner = main.findViewById(R.id.llLatestActivityAll);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(Texts.of(banner).contains("寒假一对一辅导体验课"));
        banner.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserNewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("TARGET_URL").endsWith("/web/activity/winter/"));

        // The promo entry opens its page, the launcher its tools.
        main.findViewById(R.id.ll_home_variable).performClick();
        assertEquals(BrowserNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_english_composition).performClick();
        assertEquals(EnglishCompositionMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeworkEntryAndPromoShowWhenTheServerSaysSo() throws Exception {
        String web = ObtezoUtils.sApiHost + "/web/summer/";
        backend.store.globalParams.put("homework_enter", 1);
        backend.store.globalParams.put("ad_info", Json.obj("data", List.of(Json.obj("title", "暑期班", "web_url", web))));
        // The Home tab reads these settings when it is made: kept at the first start, they show at the next.
        StartApp.launch();
        waitFor(() -> ConfigManager2.getInstance().getInt("HOMEWORK_ENTER", 0) == 1);
        Activity main = StartApp.launch();
        assertTrue(Texts.of(main.findViewById(R.id.ll_home_variable)).contains("暑期班"));
        main.findViewById(R.id.ll_home_variable).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getStringExtra("TARGET_URL"));

        View homework = main.findViewById(R.id.imb_homework);
        assertEquals(View.VISIBLE, homework.getVisibility());
        homework.performClick();
        assertEquals(HomeworkSearchMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
