package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the rest of the process, by a local broadcast, that a screen of the app was paused.
 */
public class ActivityPauseNotifier {
    public static final String ACTION_PAUSED = "com.obtezo.zuoyeshenqi.afanti.ACTIVITY_PAUSED";

    private static ActivityPauseNotifier instance;
    private final Context context;

    private ActivityPauseNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActivityPauseNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityPauseNotifier(context);
        }
        return instance;
    }

    public void notifyPaused() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PAUSED));
    }
}
