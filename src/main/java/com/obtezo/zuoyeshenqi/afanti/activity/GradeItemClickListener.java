/*
 * Handles a tap in ChangeGradeActivity's grade list. The position indexes grades, a grade change
 * runs on ProfileUpdateThread, and its result comes back through activity.handler to GradeHandler.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;
import android.widget.AdapterView;

/** A tapped grade: sent as field "grade" unless it is the current one (then the screen closes). */
class GradeItemClickListener implements AdapterView.OnItemClickListener {
    private final ChangeGradeActivity activity;

    GradeItemClickListener(ChangeGradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedGrade = activity.grades[position];
        if (activity.selectedGrade.equals(activity.currentGrade)) {
            // The screen closes with no request and no result set.
            activity.finish();
            return;
        }
        activity.pendingGrade = activity.selectedGrade;
        // The pick is highlighted while the dialog spins. GradeHandler moves the highlight back if
        // the update fails.
        activity.gradeAdapter.setSelected(activity.selectedGrade);
        activity.progressDialog.show();
        new ProfileUpdateThread("grade", activity.pendingGrade, activity.handler).start();
    }
}
