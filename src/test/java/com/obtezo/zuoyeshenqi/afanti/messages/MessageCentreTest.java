/*
 * Tests the message centre (MessageHostActivity) against the test backend: listing, then
 * mark-all-read and delete-all through the action bar's menu, plus the header rows that open
 * MessageActivity and FeedsMessageActivity. openCentre and clickMenuItem are package-level static
 * helpers, and BackgroundTest reuses them. Screens are closed after each test. The last test runs
 * signed out and expects the menu and the feeds row to refuse rather than act.
 */
package com.obtezo.zuoyeshenqi.afanti.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.FeedsMessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageHostActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.MessageApi;
import backend.Store;
import unnamed.DatabaseHelper;

/**
 * The message centre pulls the user's messages and lists them, marks all read and deletes all;
 * its header rows open the Q&A inbox (three tabs) and the feed messages.
 */
public class MessageCentreTest extends BackendTestBase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    static MessageHostActivity openCentre() {
        // Opens the centre with an explicit intent; callers wait for the pulled rows themselves.
        return Screens.open(MessageHostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageHostActivity.class));
    }

    /** Taps the action bar's "more" item, then an entry of its menu (0 mark all read, 1 delete all). */
    static void clickMenuItem(MessageHostActivity activity, int index) {
        ViewGroup bar = activity.findViewById(R.id.layout_actionBar);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(2).performClick();
        // The menu is the latest popup window the shadow application recorded, and its children
        // are the menu entries in order.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(index).performClick();
    }

    @Test
    public void centreListsPulledMessagesThenMarksAllReadAndDeletesAll() throws Exception {
        Store.User user = signIn("13800000001");
        MessageApi api = MessageApi.of(backend);
        api.sendToUser(user.id, 1, Screens.system("作业本上新了", "快来看看", 0));
        api.sendToUser(user.id, 1, Screens.system("周末答疑活动", "老师在线", 0));
        // This message goes to a different user id and must not appear, so exactly two rows are
        // expected.
        api.sendToUser(user.id + 1, 1, Screens.system("别人的消息", "不应出现", 0));

        final MessageHostActivity activity = openCentre();
        waitFor(() -> Screens.rows(activity.getWindow().getDecorView()).size() == 2);
        assertTrue(Screens.rows(activity.getWindow().getDecorView()).contains("作业本上新了"));
        assertTrue(Screens.rows(activity.getWindow().getDecorView()).contains("周末答疑活动"));
        DatabaseHelper db = DatabaseHelper.getInstance();
        // Both pulled messages start unread in the local database.
        assertEquals(2, db.getUnreadCount());

        clickMenuItem(activity, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count drops to 0 once the database applies the confirmed mark-all-read.
        waitFor(() -> db.getUnreadCount() == 0);

        clickMenuItem(activity, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Delete-all must empty both the database and the visible list.
        waitFor(() -> db.getMessageCount() == 0);
        waitFor(() -> Screens.rows(activity.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void headerRowsOpenTheQandAInboxAndTheFeedMessages() throws Exception {
        Store.User user = signIn("13800000002");
        MessageApi api = MessageApi.of(backend);
        // The tab counts below expect types 3 and 4 to fill the answer and follow-up tabs and type
        // 11 the mention tab; the two feed rows expect types 13 and 14, six messages in all.
        api.sendToUser(user.id, 3, Screens.answer(71, 777, "小明", "选B"));
        api.sendToUser(user.id, 3, Screens.answer(72, 778, "小红", "等于5"));
        api.sendToUser(user.id, 4, Screens.answer(73, 779, "小刚", "为什么"));
        api.sendToUser(user.id, 11, Screens.system("有人@了你", "看看这道题", 0));
        api.sendToUser(user.id, 13, "{\"feed_id\":9,\"reply_user_id\":780,\"reply_user_name\":\"小丽\","
                + "\"reply_comment_id\":31,\"reply_comment_content\":\"同意\",\"comment_id\":30,\"comment_content\":\"好文\"}");
        api.sendToUser(user.id, 14, "{\"feed_id\":9,\"upvote_user_name\":\"小强\",\"comment_id\":30,\"comment_content\":\"好文\"}");

        MessageHostActivity centre = openCentre();
        // Waiting for all six to be stored makes the tab counts final before the inbox opens.
        waitFor(() -> DatabaseHelper.getInstance().getMessageCount() == 6);
        centre.findViewById(R.id.rlMessageHeaderQuestion).performClick();
        Intent inbox = shadowOf(centre).getNextStartedActivity();
        MessageActivity activity = Screens.open(MessageActivity.class, inbox);
        List<String> tabs = Screens.texts(activity.findViewById(R.id.messageTab));
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("回答我的(2)", "追问我的(1)", "@我的(1)")));
        ViewPager pager = activity.findViewById(R.id.pagerMessage);
        assertEquals(0, pager.getCurrentItem());
        // The first tab lists the newest first, so the second answer sent appears above the first.
        assertEquals(Arrays.asList("小红：等于5", "小明：选B"), Screens.rows(pager.getChildAt(0)));

        centre.findViewById(R.id.rlMessageHeaderFeeds).performClick();
        Intent feeds = shadowOf(centre).getNextStartedActivity();
        assertEquals(FeedsMessageActivity.class.getName(), feeds.getComponent().getClassName());
        FeedsMessageActivity feedScreen = Screens.open(FeedsMessageActivity.class, feeds);
        List<String> rows = Screens.rows(feedScreen.getWindow().getDecorView());
        // The reply and upvote messages give the two feed rows.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("小强赞了你一下"));
    }

    @Test
    public void nothingToMarkOrSignedOutFeedsAreRefused() throws Exception {
        MessageHostActivity centre = openCentre();
        clickMenuItem(centre, 0);
        // With no messages, mark-all-read shows a toast and no confirmation; the loop below allows
        // only progress dialogs.
        assertEquals("暂无未读消息", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue("no confirmation", shown instanceof ProgressDialog);
        }
        centre.findViewById(R.id.rlMessageHeaderFeeds).performClick();
        // Signed out, the feeds row sends the user to RegisterActivity instead of the feed
        // messages.
        assertEquals(RegisterActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
