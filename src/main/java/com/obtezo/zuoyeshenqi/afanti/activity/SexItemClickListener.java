/*
 * Turns a tap in the gender list into an update request: the tapped name is read from sexNames by
 * position, and the result arrives later at the activity's handler.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;
import android.widget.AdapterView;

/** A tapped gender: sent as field "sex" unless it is the current one (then the screen closes). */
class SexItemClickListener implements AdapterView.OnItemClickListener {
    private final ChangeUserSexualActivity activity;

    SexItemClickListener(ChangeUserSexualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedSex = activity.sexNames[position];
        if (activity.selectedSex.equals(activity.currentSex)) {
            activity.finish();
            return;
        }
        // pendingSex is what SexHandler commits on success; the highlight moves now and is rolled
        // back on failure.
        activity.pendingSex = activity.selectedSex;
        activity.sexAdapter.setSelected(activity.selectedSex);
        activity.progressDialog.show();
        new ProfileUpdateThread("sex", activity.pendingSex, activity.handler).start();
    }
}
