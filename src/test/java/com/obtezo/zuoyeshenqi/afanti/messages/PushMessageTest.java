/*
 * Drives the app's push handling in Robolectric. Messages are queued on the test backend with
 * MessageApi.sendToUser and handed to the receivers the manifest declares, through
 * Screens.deliver, in three forms: a Baidu pass-through, a MiPush notification tap or an HMS click
 * broadcast. Each test then reads the effects from shadows: posted notifications and the intents
 * saved in them, the home red point, DatabaseHelper's counts, and the next activity started by the
 * application or by a screen. Delivery finishes later than the call that starts it, so tests wait
 * on api.received or on a view's text and idle the main looper before reading the UI.
 */
package com.obtezo.zuoyeshenqi.afanti.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.hms.support.api.push.PushReceiver;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageHostActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QualityCourseActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.MessageApi;
import backend.QuestionApi;
import backend.Store;
import unnamed.DatabaseHelper;
import unnamed.MessageRouter;
import unnamed.RedPointManager;

/**
 * A push message is stored, acknowledged, counted on the home screen and notified; the
 * notification, a tapped vendor notification or a banner opens its target screen.
 */
public class PushMessageTest extends BackendTestBase {

    /**
     * Runs after every test, so no screen opened through Screens is left open for the next test.
     */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Robolectric's application for the current test; the shadows below read started activities
     * and notifications from it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Baidu SDK hands a pass-through message to the receiver the manifest declares. */
    static void baiduDelivers(MessageApi.Message m) throws Exception {
        // The Baidu form of the backend message goes under the "message" extra; Screens.deliver
        // fails with AssertionError if no manifest receiver matches the action.
        Screens.deliver(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message", m.baiduMessage()));
    }

    /** The MiPush SDK reports a tap on the notification of a message. */
    static void xiaomiNotificationTapped(MessageApi.Message m) throws Exception {
        // The backend envelope is wrapped as a MiPush message and sent under KEY_MESSAGE on the
        // receive action.
        MiPushMessage message = new MiPushMessage(m.envelope(), true);
        Screens.deliver(new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.KEY_MESSAGE, message));
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so consecutive calls
     * see consecutive starts; with nothing started it returns null and getComponent throws
     * NullPointerException.
     */
    static String started() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void baiduPushIsNotifiedAndLeadsThroughTheCentreToItsTarget() throws Exception {
        Store.User user = signIn("13800000011");
        MessageApi api = MessageApi.of(backend);
        // Screens.system sets need_to_enter_message_center to 1 and target_activity_id to 35;
        // later the tap in the centre is expected to open QualityCourseActivity for that id.
        MessageApi.Message m = api.sendToUser(user.id, 1, Screens.system("精品课上新", "周六数学课", 35));
        // MainActivity is opened before delivery, so its red-point TextView is on screen when the
        // message arrives.
        MainActivity main = Screens.open(MainActivity.class, null);

        baiduDelivers(m);
        // Waits until the backend has this id in its received set; idling the main looper
        // afterwards runs the UI work posted during delivery, before the badge is read.
        waitFor(() -> api.received.contains(m.id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One unread message gives the badge text "1", a visible message red point and a stored
        // unread count of 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.tvHomeMessageRedPoint)).getText().toString());
        assertTrue(RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").isVisible());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("精品课上新", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, DatabaseHelper.getInstance().getUnreadCount());

        // The notification's PendingIntent is unwrapped to the Intent it would start, and the
        // centre is built from that intent, as a tap would open it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<MessageHostActivity> controller = Robolectric.buildActivity(MessageHostActivity.class, tap).setup();
        MessageHostActivity centre = controller.get();
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.lvFragmentMessage)).getRefreshableView();
        // Adding the header count skips any header views, so the click lands on the first adapter
        // row; m.id goes in as the item id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, m.id);
        assertEquals(QualityCourseActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        // Opening the item marks it read, so the unread count drops from 1 to 0.
        assertEquals(0, DatabaseHelper.getInstance().getUnreadCount());
        // The red point is checked only after the centre is destroyed; it is expected hidden at
        // that point.
        controller.pause().stop().destroy();
        assertFalse(RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").isVisible());
    }

    @Test
    public void tappedNotificationsOpenTheirScreensAndForeignMessagesStayAside() throws Exception {
        Store.User user = signIn("13800000012");
        MessageApi api = MessageApi.of(backend);
        // An answer (type 3) for post 88 is tapped on the MiPush notification and is expected to
        // open the board for that post directly.
        xiaomiNotificationTapped(api.sendToUser(user.id, 3, Screens.answer(88, 901, "小明", "选C")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent board = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuestionDiscusBoardActivity.class.getName(), board.getComponent().getClassName());
        // POST_ID must carry 88 from the answer body; getLongExtra returns the default 0 if the
        // extra is missing, which fails the check.
        assertEquals(88L, board.getLongExtra("POST_ID", 0));
        // A system message with target 38 is expected to open TeacherInfoActivity.
        xiaomiNotificationTapped(api.sendToUser(user.id, 1, Screens.system("名师来了", "看看", 38)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(TeacherInfoActivity.class.getName(), started());
        // The HMS click carries the raw envelope under "pushMsg" for a type 7 body; the started
        // activity is read without idling the looper, so routing must start it within onReceive.
        Screens.deliver(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg",
                api.sendToUser(user.id, 7, "{\"user_name\":\"小华\"}").envelope()));
        assertEquals(ViewFriendsActivity.class.getName(), started());

        // Addressed to user.id + 5, a different user; it is delivered but expected to be neither
        // stored nor notified.
        baiduDelivers(api.sendToUser(user.id + 5, 1, Screens.system("给别人的", "x", 0)));
        MessageApi.Message mine = api.sendToUser(user.id, 1, Screens.system("给我的", "y", 0));
        baiduDelivers(mine);
        waitFor(() -> api.received.contains(mine.id));
        // Exactly one stored message and one notification: the foreign message adds neither, and
        // the three tapped messages above were not stored either.
        assertEquals(1, DatabaseHelper.getInstance().getMessageCount());
        assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void baiduAnswerWithoutTargetIsNotifiedAndTapOpensThePostsDiscussion() throws Exception {
        Store.User user = signIn("13800000013");
        MessageApi api = MessageApi.of(backend);
        MessageApi.Message m = api.sendToUser(user.id, 3, Screens.answer(77, 902, "小红", "选B"));
        baiduDelivers(m);
        waitFor(() -> api.received.contains(m.id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(QuestionDiscusBoardActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(77L, tap.getLongExtra("POST_ID", 0));
    }

    @Test
    public void answerNoticesOfEveryReceiverOpenTheDiscussionWithTheQuestionShown() throws Exception {
        Store.User user = signIn("13800000014");
        // A real post on the backend, so the board can load its text, grade and subject after it
        // opens.
        QuestionApi.Post post = QuestionApi.of(backend).addPost(user.id, "三角形内角和是多少", "初二", "数学");
        MessageApi api = MessageApi.of(backend);
        MessageApi.Message m = api.sendToUser(user.id, 3, Screens.answer(post.id, 903, "小红", "180度"));
        baiduDelivers(m);
        waitFor(() -> api.received.contains(m.id));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> taps = new ArrayList<>();
        // The first intent comes from the Baidu notification; the next two come from the
        // activities that the MiPush tap and the HMS click start.
        taps.add(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        xiaomiNotificationTapped(api.sendToUser(user.id, 3, Screens.answer(post.id, 904, "小刚", "180")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        taps.add(shadowOf(app()).getNextStartedActivity());
        Screens.deliver(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg",
                api.sendToUser(user.id, 3, Screens.answer(post.id, 905, "小丽", "一百八十")).envelope()));
        taps.add(shadowOf(app()).getNextStartedActivity());
        for (Intent tap : taps) {
            // Each intent opens its own board through Screens.open, so closeScreens destroys it
            // after the test.
            ListView list = Screens.open(QuestionDiscusBoardActivity.class, tap).findViewById(R.id.discussionListView);
            // Position 0 is the question row; it is built once and then waited on until the text
            // appears, since the post loads after the screen opens.
            View question = list.getAdapter().getView(0, null, list);
            TextView content = question.findViewById(R.id.contentText);
            waitFor(() -> content.getText().toString().equals("三角形内角和是多少"));
            for (int id : new int[]{R.id.contentText, R.id.leftBottomText, R.id.rewardValueText}) {
                assertEquals(View.VISIBLE, question.findViewById(id).getVisibility());
            }
            // Grade and subject are joined by one space: "初二" + " " + "数学" gives "初二 数学".
            assertEquals("初二 数学", ((TextView) question.findViewById(R.id.leftBottomText)).getText().toString());
        }
    }

    @Test
    public void baiduAtMessagesAndSystemMessagesWithAPostShowTheirTextAndOpenTheirTarget() throws Exception {
        Store.User user = signIn("13800000015");
        MessageApi api = MessageApi.of(backend);
        // Two type 13 bodies, mentions on feeds 9 and 12, each waited on until the backend records
        // it as received.
        for (String body : new String[]{"{\"feed_id\":9,\"reply_user_name\":\"小丽\",\"reply_comment_content\":\"同意\"}",
                "{\"feed_id\":12,\"reply_user_name\":\"小强\",\"reply_comment_content\":\"说得好\"}"}) {
            MessageApi.Message m = api.sendToUser(user.id, 13, body);
            baiduDelivers(m);
            waitFor(() -> api.received.contains(m.id));
        }
        for (long postId : new long[]{66, 67}) {
            MessageApi.Message m = api.sendToUser(user.id, 1,
                    Screens.system("第" + postId + "题有新解析", "去看看", 0).replace("}", ",\"post_id\":" + postId + "}"));
            baiduDelivers(m);
            waitFor(() -> api.received.contains(m.id));
        }
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Each notification becomes "title|text|short class name of the tap target"; a mention
            // is expected as "<name>@了你|<reply text>\n查看详情>>|.activity.FeedsMessageActivity".
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + "|" + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
        }
        // Four messages give four notifications; containsAll ignores order, and the list's text
        // serves as the failure message.
        assertEquals(4, shown.size());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("小丽@了你|同意\n查看详情>>|.activity.FeedsMessageActivity",
                "小强@了你|说得好\n查看详情>>|.activity.FeedsMessageActivity",
                "第66题有新解析|去看看|.activity.MessageHostActivity", "第67题有新解析|去看看|.activity.MessageHostActivity")));
    }

    @Test
    public void bannerTargetThatNeedsLoginAsksSignedOutUsersToSignIn() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_LOGIN", true);
        // No signIn in this test, so the user is signed out; with NEED_LOGIN true, routing to
        // target 39 is expected to start RegisterActivity.
        MessageRouter.startTargetActivity(app(), 39, bundle);
        assertEquals(RegisterActivity.class.getName(), started());
    }
}
