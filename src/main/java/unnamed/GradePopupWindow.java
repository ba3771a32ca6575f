/*
 * Builds a full-screen popup in code: a white grid of grade labels, four to a row, over a
 * half-transparent shade. The grades come from TeacherListHelper.GRADES, and the grade saved when
 * the popup is built is drawn in blue. A tap on a label saves that grade through UserInfo, closes
 * the popup and then calls the listener. A tap on the shade only closes the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Drop-down under the teachers-tab title that lets the pupil pick a grade. The pick is saved as
 * the user's grade, and the listener gets the previous and the new grade.
 */
public class GradePopupWindow extends PopupWindow {

    /** Called after a grade was picked and saved. */
    public interface GradeSelectListener {
        /**
         * @param oldGrade the grade saved before, null when none
         * @param newGrade the grade just picked
         */
        void onGradeSelected(String oldGrade, String newGrade);
    }

    /**
     * Sets both the number of grid columns and the divisor that gives each cell its width.
     */
    private static final int COLUMNS = 4;

    private final Context context;
    /**
     * May stay null; selectGrade then only saves the grade and closes the popup.
     */
    private GradeSelectListener listener;

    public GradePopupWindow(Context context) {
        super(context);
        this.context = context;
        // Full-screen size lets the shade cover everything below the grid.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable, so touches outside the content reach the popup and can
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Half-transparent shade below the grid; a tap on it closes the popup.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // The content is built once here, so the blue highlight shows the grade saved at
        // construction time; a reused instance does not refresh it.
        setContentView(buildContent());
    }

    public void setListener(GradeSelectListener listener) {
        this.listener = listener;
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The root fills the popup, so a tap on the area the grid does not cover closes it. Labels
        // handle their own taps.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setBackgroundColor(Color.WHITE);
        int padding = ObtezoUtils.dpToPx(10);
        grid.setPadding(padding, padding, padding, padding);
        // Read once and used only to pick the highlight colour.
        String current = UserInfo.getInstance().getGrade();
        // Splits the width left after padding into four equal cells. For example, a 1080 px screen
        // with 30 px padding gives (1080 - 60) / 4 = 255 px per cell. Integer division drops any
        // remainder.
        int cellWidth = (context.getResources().getDisplayMetrics().widthPixels - 2 * padding) / COLUMNS;
        for (final String grade : TeacherListHelper.GRADES) {
            TextView item = new TextView(context);
            item.setText(grade);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Only a label whose text exactly equals the saved grade is highlighted.
            item.setTextColor(grade.equals(current) ? 0xff2fa8ff : 0xff333333);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGrade(grade);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A fixed cell width makes four cells fill a row; GridLayout starts a new row after
            // every COLUMNS labels.
            params.width = cellWidth;
            grid.addView(item, params);
        }
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void selectGrade(String grade) {
        String oldGrade = UserInfo.getInstance().getGrade();
        // An empty grade, or one missing from the list, is reported as null, so the listener never
        // gets an unknown old value.
        if (TextUtils.isEmpty(oldGrade) || TeacherListHelper.GRADES.indexOf(oldGrade) < 0) {
            oldGrade = null;
        }
        // Saved before dismiss and before the listener runs, so a listener that reads UserInfo
        // already sees the new grade.
        UserInfo.getInstance().setGrade(grade, true);
        dismiss();
        // The listener is optional.
        if (listener != null) {
            listener.onGradeSelected(oldGrade, grade);
        }
    }
}
