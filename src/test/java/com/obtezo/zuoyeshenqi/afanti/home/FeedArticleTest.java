/*
 * Tests FeedItemDetailActivity against the backend's HomeApi: the article page, its comment list,
 * collecting, sharing, commenting, replying and up-voting, and the sign-in gate for a user who is
 * signed out. Articles are opened through MessageRouter as a notification opens them, and the
 * intent it starts is then built as the activity. Server-side effects are read from HomeApi's
 * collections and comments, and the tests check comments by index in the order they were added.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.feeds.ui.FeedItemDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.HomeApi;
import backend.Store;
import unnamed.MessageRouter;

/** A feed article with its comments: collect it, share it, comment and reply. */
public class FeedArticleTest extends BackendTestBase {

    /** Opens an article the way a notification does (target 46). */
    private static Activity openArticle(long feedId) {
        // MessageRouter starts the screen from the application context, so the started intent is
        // read from the application's shadow and then built as the activity.
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putLong(FeedItemDetailActivity.EXTRA_FEED_ID, feedId);
        extras.putBoolean(FeedItemDetailActivity.EXTRA_CAN_COMMENT, true);
        MessageRouter.startTargetActivity(app, 46, extras);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FeedItemDetailActivity.class, intent).setup().get();
    }

    @Test
    public void readCommentCollectShareAndReplyToAnArticle() throws Exception {
        HomeApi api = HomeApi.of(backend);
        Store.User other = backend.store.addUser("13900000002");
        // Two comments by another user are added first, at indexes 0 and 1 of api.comments.
        api.addComment(other, 503, "写得真好");
        api.addComment(other, 503, "学到了");
        Store.User me = signIn("13900000001");

        Activity article = openArticle(503);
        View root = article.getWindow().getDecorView();
        // The article's WebView is looked up inside the comment list.
        ListView comments = ((PullToRefreshListView) article.findViewById(R.id.ptrMain)).getRefreshableView();
        WebView page = comments.findViewById(R.id.wvDetail);
        // Waits until the WebView has been asked to load the page URL for feed 503.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/home_feed/page/?feed_id=503"));
        // The article's page has loaded (the WebView tells its client): its comments follow.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The comment rows appear only after the page-finished call, and the tree is ticked on
        // each try until both seeded comments show.
        waitFor(() -> {
            Texts.tick(root);
            return Texts.of(comments).contains("写得真好") && Texts.of(comments).contains("学到了");
        });

        // Collect, then take it back.
        View collect = article.findViewById(R.id.iv_second);
        // The collect button toggles: the first tap adds 503 to the user's collection and the
        // second removes it.
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The collection holds longs, so contains needs 503L to match.
        assertTrue(api.collections.get(me.id).contains(503L));
        collect.performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api.collections.get(me.id).isEmpty());

        // Share: the dialog offers the targets; WeChat is not installed here.
        article.findViewById(R.id.iv_first).performClick();
        // The share dialog is the latest dialog shown; its WeChat button only shows a toast here,
        // because WeChat is not installed.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.btnShareWechat).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // An empty comment is refused; a comment and a reply to one are stored.
        EditText input = article.findViewById(R.id.et_reply);
        View send = article.findViewById(R.id.bt_reply);
        // Text made only of spaces counts as an empty comment and is refused.
        input.setText("   ");
        send.performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("收藏了，谢谢");
        send.performClick();
        waitFor(() -> "提交成功，审核通过后即可显示".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment is the third entry, after the two seeded ones.
        assertEquals("收藏了，谢谢", api.comments.get(2).content);
        assertEquals(me.id, api.comments.get(2).userId);

        // Tapping a comment makes the next send a reply to it, so the fourth comment stores
        // comment 1's id and its author as reply targets.
        Texts.find(comments, "学到了").performClick();
        input.setText("同意");
        send.performClick();
        waitFor(() -> api.comments.size() == 4);
        assertEquals(api.comments.get(1).id, api.comments.get(3).replyCommentId);
        assertEquals(other.id, api.comments.get(3).replyUserId);

        // An up-vote on a comment counts on the server.
        Texts.find(comments, "写得真好").findViewById(R.id.tv_comment_upvote).performClick();
        // The up-vote on the first seeded comment must add the signed-in user's id to its
        // upvoters.
        waitFor(() -> api.comments.get(0).upvoters.contains(me.id));
    }

    @Test
    public void collectingOrCommentingWithoutAnAccountAsksToSignIn() throws Exception {
        // Without signIn, both collect and send open RegisterActivity, and the server stores no
        // comment.
        Activity article = openArticle(504);
        article.findViewById(R.id.iv_second).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        ((EditText) article.findViewById(R.id.et_reply)).setText("你好");
        article.findViewById(R.id.bt_reply).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HomeApi.of(backend).comments.isEmpty());
    }
}
