/*
 * Opens three screens reached from outside the teacher lists. openTarget builds a message whose
 * content is itself a JSON string holding a title and a target id. It lets MessageRouter open that
 * message from a main activity, then builds the class getTargetActivity gives for the same id from
 * the started intent, so the router decides both the intent and the class. The service test
 * instead starts the web page directly and finds its WebView with a recursive search.
 */
package com.obtezo.zuoyeshenqi.afanti.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersBanerActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersDiscoveryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersMessageActivity;
import com.obtezo.zuoyeshenqi.afanti.fragment.TeachersMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import backend.TeacherApi;
import unnamed.DatabaseHelper;
import unnamed.Message2;
import unnamed.MessagePacket;
import unnamed.MessageRouter;

/** The customer-service page, teacher discovery and teacher messages. */
public class OtherTeacherScreensTest extends TeachersTestBase {

    /** The screen a tapped message of that target opens. */
    Activity openTarget(int target, String title) {
        // The router starts the target from this activity, so this activity's shadow holds the
        // started intent.
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content value is JSON escaped inside JSON, so a title containing a quote or a
        // backslash would break the inner string.
        MessageRouter.openMessage(new Message2(new MessagePacket("{\"message_id\":5,\"message_type\":12,"
                + "\"message_content\":\"{\\\"title\\\":\\\"" + title + "\\\",\\\"target_activity_id\\\":" + target + "}\"}")), host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MessageRouter.getTargetActivity(target).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void servicePageShowsTheServiceAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeachersBanerActivity.class)
                .putExtra("web_url", TeachersMainFragment.CUSTOM_SERVICE_URL);
        Activity page = Robolectric.buildActivity(TeachersBanerActivity.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView());
        // startsWith leaves room for anything the page appends after the address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(TeachersMainFragment.CUSTOM_SERVICE_URL));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void discoveryListsTheMostSoughtTutorsAndOpensOne() throws Exception {
        Store.User me = signIn("13800000051");
        TeacherApi.Tutor wang = api().addTutor("王老师", "初中", "数学", 1);
        TeacherApi.Tutor li = api().addTutor("李老师", "高中", "英语", 0);
        // Only Li has a tutoring record, and the test expects Li as item 0, ahead of the online
        // Wang.
        api().addTutorRecord(me.id, li.id);
        Activity discovery = openTarget(41, "发现老师");
        assertTrue(discovery instanceof TeachersDiscoveryActivity);
        ListView list = discovery.findViewById(R.id.lvTeachersDiscovery);
        await(() -> list.getAdapter().getCount() == 2, discovery.getWindow().getDecorView());
        // The adapter item is a plain string: the name, two spaces, then the stage and subject run
        // together.
        assertEquals("李老师  高中英语", list.getAdapter().getItem(0));
        // Position 1 is Wang's row; the started profile intent must carry his id as user_id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent profile = shadowOf(discovery).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wang.id, profile.getIntExtra("user_id", 0));
    }

    @Test
    public void teacherMessagesListTheTutoringNotices() throws Exception {
        Store.User me = signIn("13800000052");
        MessagePacket notice = new MessagePacket("{\"message_id\":77,\"message_type\":12,\"message_sent_time\":1797350000,"
                + "\"message_content\":\"{\\\"title\\\":\\\"王老师上线了\\\",\\\"content\\\":\\\"快来找王老师辅导吧\\\"}\"}");
        // The notice is saved to the local database for this user before the screen opens, so the
        // list has it to show once it loads.
        DatabaseHelper.getInstance().saveMessage(notice, true, me.id, 0);
        Activity messages = openTarget(45, "老师消息");
        assertTrue(messages instanceof TeachersMessageActivity);
        View root = messages.getWindow().getDecorView();
        await(() -> texts(root).contains("王老师上线了"), root);
    }
}
