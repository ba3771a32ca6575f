package unnamed;

import android.os.Handler;
import android.os.Message;

import com.obtezo.zuoyeshenqi.afanti.activity.RefreshableBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of a RefreshableBaseActivity: its load thread posts each result here
 * (arg1 = the request mode) and the activity shows it. A finished activity is skipped and is not
 * kept alive by a pending message.
 */
public class MessageHandler extends Handler {
    private final WeakReference<RefreshableBaseActivity> activityRef;

    public MessageHandler(RefreshableBaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        RefreshableBaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == RefreshableBaseActivity.MSG_DATA_LOADED) {
            activity.onDataReady(msg.arg1);
        }
    }
}
