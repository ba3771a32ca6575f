package com.obtezo.zuoyeshenqi.afanti.application;

import unnamed.DataSyncManager;

/**
 * Feature switches of this build that screens read directly.
 */
public class AppConfig {
    /**
     * Whether the tutoring part (ask a teacher) is offered, as the server's global parameters
     * say: stored ones when this class is first used, then each load that DataSyncManager stores.
     */
    public static boolean tutorEnabled = DataSyncManager.getInstance().isDataReady();
}
