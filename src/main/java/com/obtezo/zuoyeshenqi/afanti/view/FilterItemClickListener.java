package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * A grade cell of AwesomeFilterView: selects that grade (highlighting only it), rebuilds the
 * subject grid for it and reports the choice when it is complete.
 */
class FilterItemClickListener implements View.OnClickListener {
    private final AwesomeFilterView filterView;
    private final Context context;

    FilterItemClickListener(AwesomeFilterView filterView, Context context) {
        this.filterView = filterView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        String grade = ((TextView) v).getText().toString();
        filterView.currentGrade = grade;
        highlight(filterView.gradeLayout, v);
        filterView.updateSubjectUI(context, grade);
        filterView.submitIfComplete();
    }

    /** Shows the chosen cell selected and every other cell of the grid plain. */
    static void highlight(LinearLayout grid, View chosen) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (cell.getText() == null || cell.getText().length() == 0) {
                    continue;
                }
                if (cell == chosen) {
                    cell.setTextColor(Color.WHITE);
                    cell.setBackgroundResource(R.drawable.fiter_button_selected);
                } else {
                    cell.setTextColor(0xffaaadb1);
                    cell.setBackgroundColor(0);
                }
            }
        }
    }
}
