package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

/**
 * One-time set-up shared by the main screen and the background service: the skin engine, push,
 * and the read receipts left from the last run.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();
    private static Context skinApplication;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    /** Loads the saved skin once per process: once for its application, which calls this first. */
    public static synchronized void init(Context context) {
        if (skinApplication != context.getApplicationContext()) {
            skinApplication = context.getApplicationContext();
            SkinManager.getInstance().init(context);
        }
    }

    /** The service side: push registration. */
    public static void initService(Context context) {
        PushManager2.init(context);
    }

    /** Before the main screen's start work: the skin engine. */
    public void prepare() {
        init(LeshangxueApplication.getGlobalContext());
    }

    /** Sends the read receipts that are still waiting. */
    public void start() {
        ReadReceiptManager.getInstance().uploadReadIds();
    }
}
