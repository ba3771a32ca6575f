package com.obtezo.zuoyeshenqi.afanti.view;

import android.view.View;
import android.widget.TextView;

/** A subject cell of AwesomeFilterView: selects that subject and reports the choice when complete. */
class SubjectItemClickListener implements View.OnClickListener {
    private final AwesomeFilterView filterView;

    SubjectItemClickListener(AwesomeFilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(View v) {
        filterView.currentSubject = ((TextView) v).getText().toString();
        FilterItemClickListener.highlight(filterView.subjectLayout, v);
        filterView.submitIfComplete();
    }
}
