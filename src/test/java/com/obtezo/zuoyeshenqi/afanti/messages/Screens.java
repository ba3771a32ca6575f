package com.obtezo.zuoyeshenqi.afanti.messages;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the message screens show, read from their views. */
final class Screens {
    private Screens() {
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Starts a screen with the intent the app uses (null: the screen's own) and keeps it to close. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Closes the screens a test opened, so their broadcast receivers go with them. */
    static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the app itself
            }
        }
        OPEN.clear();
    }

    /** Message bodies as the server sends them. */
    static String system(String title, String content, int target) {
        return "{\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"need_to_enter_message_center\":1,\"target_activity_id\":" + target + "}";
    }

    static String answer(long postId, int fromUser, String name, String text) {
        return "{\"post_id\":" + postId + ",\"reply_user_id\":" + fromUser + ",\"reply_user_name\":\"" + name
                + "\",\"comment_content\":\"" + text + "\",\"thumbnail_url\":\"\",\"photo_url\":\"\",\"post_title\":\"第"
                + postId + "题\",\"reward\":0,\"comment_num\":1,\"status\":1}";
    }

    /** The title texts of the rows of the message list under root. */
    static List<String> rows(View root) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.lvFragmentMessage)).getRefreshableView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.tvMessageItemTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Delivers a broadcast as Android does to the receivers the manifest declares for it (this
     * Robolectric set-up registers no manifest receivers by itself); returns how many got it.
     */
    static int deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        intent.setPackage(app.getPackageName());
        int count = 0;
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
            count++;
        }
        if (count == 0) {
            throw new AssertionError("no receiver in the manifest for " + intent);
        }
        return count;
    }

    /** Every text shown under a view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
