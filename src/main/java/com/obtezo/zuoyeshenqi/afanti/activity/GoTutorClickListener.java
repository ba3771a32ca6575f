package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.view.View;

import unnamed.MessageRouter;

/**
 * "Go to tutoring" in an empty wallet of a tutoring student: opens the main screen on the
 * answer (teachers) tab.
 */
class GoTutorClickListener implements View.OnClickListener {
    private final MyWalletActivity activity;

    GoTutorClickListener(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("TARGET_TAB", MessageRouter.getTargetTabName(MessageRouter.TARGET_ANSWER));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
