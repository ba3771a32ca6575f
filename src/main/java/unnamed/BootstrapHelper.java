package unnamed;

import android.app.Activity;

/**
 * Keeps the main screen's start data fresh: each time the screen comes back, the global
 * parameters are asked for again, so the tabs follow what the server says.
 */
public class BootstrapHelper {
    private final Activity activity;

    public BootstrapHelper(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        if (!activity.isFinishing()) {
            DataSyncManager.getInstance().loadGlobalParams();
        }
    }
}
