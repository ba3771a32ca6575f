package com.obtezo.zuoyeshenqi.afanti.activity;

/** Sends the checked QQ number (the screen's qqNumber, kept as pendingQQ). */
class SubmitQQThread extends ProfileUpdateThread {
    SubmitQQThread(ChangeUserQQActivity activity) {
        super("qq", pending(activity), activity.handler);
    }

    private static String pending(ChangeUserQQActivity activity) {
        activity.pendingQQ = activity.qqNumber;
        return activity.pendingQQ;
    }
}
