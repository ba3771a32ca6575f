package unnamed;

import android.app.Activity;

/**
 * Start work of the main screen: asks the server for the loading page (splash) to show on the
 * next start and caches its images.
 */
public class StartupHelper {
    public static void init(Activity activity) {
        LoadingPageChecker checker = new LoadingPageChecker();
        checker.activity = activity;
        checker.checkLoadingPage();
    }
}
