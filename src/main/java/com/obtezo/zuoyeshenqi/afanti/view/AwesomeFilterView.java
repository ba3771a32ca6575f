/*
 * Builds a grade and subject filter panel in code. The panel has rows of grade buttons from a
 * string array, a one-pixel divider, and rows of subject buttons that updateSubjectUI rebuilds for
 * a given grade. The choices live in currentGrade and currentSubject, which the click listeners
 * receive along with this view. setCurrentGrade and setCurrentSubject also change them and redraw
 * the highlights. submitIfComplete passes the pair to the OnFilterListener once a grade other than
 * "全部" is chosen, or any grade when noFilterSupported is true. The panel is built in every
 * constructor, so gradeLayout and subjectLayout exist before any public method runs.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import unnamed.Analytics;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;

public class AwesomeFilterView extends LinearLayout {

    /**
     * Index 1 skips element 0 of each string array. This applies to the grade list built in the
     * constructor and to every subject list built in getSubjectsForGrade. Nothing sets it to any
     * value but 1.
     */
    private int startOffset=1;  // at Question square, we skip the first one

    /**
     * Null until a grade is chosen; submitIfComplete can set it back to null.
     */
    String currentGrade;
    String currentSubject ;

    /**
     * When true, a "全部" grade counts as complete, and "全部" values reach the listener unchanged.
     */
    boolean noFilterSupported;

    /**
     * Filled by buildFilterGrid during construction; setCurrentGrade and setCurrentSubject walk
     * these rows and cast each child to LinearLayout and TextView.
     */
    public LinearLayout gradeLayout=null;
    public LinearLayout subjectLayout=null;

    public AwesomeFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupGradesAndSubjects(context);
    }

    public AwesomeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGradesAndSubjects(context);
    }

    public AwesomeFilterView(Context context) {
        super(context);
        setupGradesAndSubjects(context);
    }

    /**
     * The grade label must not be null. "全部" and "九年级" share the default subject array. An unknown
     * grade gives an empty list, which updateSubjectUI draws as three rows of blank cells.
     */
    private ArrayList<String> getSubjectsForGrade(String grade){
        ArrayList<String> returnSubjects = new ArrayList<String>();
        Context context = LeshangxueApplication.getGlobalContext();
        if(grade.equals("全部")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array)[i]);
            }
        }
        else if(grade.equals("七年级")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array_7).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array_7)[i]);
            }
        }
        else if(grade.equals("八年级")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array_8).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array_8)[i]);
            }
        }
        else if(grade.equals("九年级")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array)[i]);
            }
        }
        else if(grade.equals("高一")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array_10).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array_10)[i]);
            }
        }
        else if(grade.equals("高二")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array_11).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array_11)[i]);
            }
        }
        else if(grade.equals("高三")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array_12).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array_12)[i]);
            }
        }
        else if(grade.equals("小学")){
            int len = context.getResources().getStringArray(R.array.question_square_subject_array_0).length;
            for(int i=startOffset;i<len;i++){
                returnSubjects.add(context.getResources().getStringArray(R.array.question_square_subject_array_0)[i]);
            }
        }
        return returnSubjects;
    }

    /**
     * 平铺简化版的grid, 两个tableRow直接用LinearLayout算了
     */
    private View buildFilterGrid(Context context, int gradeColumns, ArrayList<String> grades, int subjectColumns, ArrayList<String> subjects) {
        // Returns null with nothing added if either list is empty; otherwise it adds the grade
        // rows, divider and subject container to this view and returns this.
        if (grades == null || grades.size() <= 0)
            return null;
        if (subjects == null || subjects.size() <= 0)
            return null;
        int grade_size = grades.size();
        int subject_size = subjects.size();
        // [attention] both column counts must be greater than 0.
        int grid_row_grade = (grade_size % gradeColumns == 0) ? grade_size / gradeColumns
                : (grade_size / gradeColumns + 1);
        int grid_row_subject = (subject_size % subjectColumns == 0) ? subject_size / subjectColumns
                : (subject_size / subjectColumns + 1);

        if (grid_row_subject > 2) {
        }

        LinearLayout layout = new LinearLayout(context);
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 15, context.getResources().getDisplayMetrics());
        layout.setPadding(0, padding, 0, padding);
        layout.setOrientation(VERTICAL);

        int buttonHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 30, context.getResources().getDisplayMetrics());
        // The width comes from subjectColumns even for grade cells, which only matches because
        // both counts are 4 here.
        int buttonWidth = ObtezoUtils.getScreenWidth() / subjectColumns;
        int cellPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 7, context.getResources().getDisplayMetrics());
        for (int row = 0; row < grid_row_grade; row++) {
            LinearLayout tableRow = new LinearLayout(context);
            tableRow.setOrientation(HORIZONTAL);
            tableRow.setWeightSum(gradeColumns);
            for (int col = 0; col < gradeColumns; col++) {
                // Cells past the last grade are blank TextViews with the same size and margins, so
                // the last row keeps column alignment. With 9 grades, the third row holds one
                // button and three blanks.
                if ((row * gradeColumns + col) < grade_size) {
                    TextView btn = new TextView(context);
                    String i = grades.get(row * gradeColumns + col);
                    btn.setText(grades.get(row * gradeColumns + col));
                    // currentGrade is still null during construction, so no grade starts
                    // highlighted.
                    if(i.equals(currentGrade)){
                        btn.setTextColor(Color.WHITE);
                        btn.setBackgroundResource(R.drawable.fiter_button_selected);
                    }
                    else{
                        btn.setTextColor(0xffaaadb1);
                        btn.setBackgroundColor(0);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            buttonWidth,
                            buttonHeight,
                            1
                    );
                    layoutParams.setMargins(0, cellPadding, 0, cellPadding);

                    btn.setLayoutParams(layoutParams);
                    btn.setIncludeFontPadding(false);

                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    btn.setGravity(Gravity.CENTER);
                    tableRow.addView(btn);
                    // Each button gets its own listener holding this view and the context.
                    btn.setOnClickListener(new FilterItemClickListener(this, context));
                } else {
                    TextView btn = new TextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            buttonWidth,
                            buttonHeight,
                            1
                    );
                    layoutParams.setMargins(0, cellPadding, 0, cellPadding);
                    btn.setLayoutParams(layoutParams);
                    btn.setBackgroundColor(0);
                    tableRow.addView(btn);
                }
            }

            layout.addView(tableRow);
        }

        // gradeLayout holds only the grade rows; the divider and the subject container are
        // separate children of this view.
        gradeLayout = layout;
        addView(layout);

        TextView inde = new TextView(context);
        inde.setBackgroundColor(0xffd0cfcb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );
        inde.setLayoutParams(layoutParams);
        addView(inde);

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setPadding(0, padding, 0, padding);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        // subjectLayout must be assigned before updateSubjectUI runs, because that method clears
        // and fills it.
        subjectLayout = subLayout;
        // The subject rows start with the subjects of the "全部" grade.
        updateSubjectUI(context, "全部");
        addView(subLayout);
        return this;
    }

    /**
     * setup subjects and grades
     */
    private void setupGradesAndSubjects(Context context) {
        // The subject list built here is only counted and checked for emptiness in
        // buildFilterGrid; the subject buttons come from updateSubjectUI.
        ArrayList<String> grades = new ArrayList<String>();
        int len = context.getResources().getStringArray(R.array.question_square_grade_array).length;
        for(int i=startOffset;i<len;i++){
            grades.add(context.getResources().getStringArray(R.array.question_square_grade_array)[i]);
        }
        ArrayList<String> subjects = new ArrayList<String>();
        len = context.getResources().getStringArray(R.array.question_square_subject_array).length;
        for(int i=startOffset;i<len;i++){
            subjects.add(context.getResources().getStringArray(R.array.question_square_subject_array)[i]);
        }

        buildFilterGrid(context, 4, grades, 4, subjects);
        setBackgroundColor(Color.WHITE);
    }


    /**
     * rebuild the subject rows for the given grade
     */
    final void updateSubjectUI(Context context, String currentGrade){
        AppLog.debug("filterView", "updateSubjectUI, current grade is "+currentGrade);
        // Clearing first makes each call replace the subject rows instead of appending to them.
        subjectLayout.removeAllViews();
        ArrayList<String> subjects = getSubjectsForGrade(currentGrade);
        int subject_size = subjects.size();
        int rowNum = subject_size % 4 == 0 ? subject_size/4 : subject_size/4+1;
        // at least 3 rows
        rowNum = rowNum > 2 ? rowNum : 3;
        int buttonHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 30, context.getResources().getDisplayMetrics());
        int buttonWidth = ObtezoUtils.getScreenWidth() / 4;
        int cellPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 7, context.getResources().getDisplayMetrics());
        for (int row = 0; row < rowNum; row++) {
            LinearLayout tableRow = new LinearLayout(context);
            tableRow.setOrientation(HORIZONTAL);
            tableRow.setWeightSum(4);
            for (int col = 0; col < 4; col++) {
                if ((row * 4 + col) < subject_size) {
                    TextView btn = new TextView(context);
                    if(subjects.get(row*4+col).equals(this.currentSubject)){
                        btn.setTextColor(Color.WHITE);
                        btn.setBackgroundResource(R.drawable.fiter_button_selected);
                    }
                    else{
                        btn.setBackgroundColor(0);
                        btn.setTextColor(0xffaaadb1);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            buttonWidth,
                            buttonHeight,
                            1
                    );
                    layoutParams.setMargins(0, cellPadding, 0, cellPadding);

                    btn.setLayoutParams(layoutParams);
                    btn.setIncludeFontPadding(false);

                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    btn.setGravity(Gravity.CENTER);
                    btn.setText(subjects.get(row * 4 + col));

                    tableRow.addView(btn);
                    btn.setOnClickListener(new SubjectItemClickListener(this));
                } else {
                    TextView btn = new TextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            buttonWidth,
                            buttonHeight,
                            1
                    );
                    layoutParams.setMargins(0, cellPadding, 0, cellPadding);
                    btn.setLayoutParams(layoutParams);
                    btn.setBackgroundColor(0);
                    tableRow.addView(btn);
                }
            }

            subjectLayout.addView(tableRow);
        }
    }

    /**
     * Only the grade is checked. With noFilterSupported false, a grade containing "全部" is
     * incomplete; with it true, any non-null grade is complete.
     */
    private boolean isSelectionComplete() {
        return currentGrade != null && (noFilterSupported || !currentGrade.contains("全部"));
    }

    final void submitIfComplete() {
        AppLog.debug("filter view", "check if completed : " + isSelectionComplete());
        if (isSelectionComplete() && filterListener != null) {
            if(!noFilterSupported){
                currentGrade = (currentGrade!= null && currentGrade.equals("全部"))?null:currentGrade;
                // A "全部" subject reaches the listener as null, and the field itself is
                // overwritten, so later calls see null.
                currentSubject = (currentSubject!=null && currentSubject.equals("全部"))?null:currentSubject;
            }
            filterListener.onFilter(currentGrade, currentSubject);
            Context context = LeshangxueApplication.getGlobalContext();
            // The analytics event is sent only after the listener returns.
            Analytics.onEvent(context.getResources().getString(R.string.umeng1_on_filter), context);
        }
    }

    /**
     * Matching uses contains over the whole grade array, including element 0, and the loop does
     * not stop. The last array entry contained in grade therefore becomes currentGrade, and the
     * highlight pass runs once per match. A button is highlighted only when its text equals the
     * full grade string, not the matched entry.
     */
    public void setCurrentGrade(String grade){
        if(grade==null)return;
        String[] cgs = LeshangxueApplication.getGlobalContext().getResources()
                .getStringArray(R.array.question_square_grade_array);
        for (String cg:cgs){
            if(grade.contains(cg)){
                this.currentGrade = cg;
                for (int i = 0; i < gradeLayout.getChildCount(); i++) {
                    LinearLayout rowLayout = (LinearLayout) gradeLayout.getChildAt(i);
                    for (int j = 0; j < rowLayout.getChildCount(); j++) {
                        TextView tv = (TextView) rowLayout.getChildAt(j);
                        if (tv.getText() != null && tv.getText().equals(grade)) {
                            tv.setTextColor(Color.WHITE);
                            tv.setBackgroundResource(R.drawable.fiter_button_selected);
                        } else {
                            tv.setTextColor(0xffaaadb1);
                            tv.setBackgroundColor(0);
                        }
                    }
                }
                // dont change the subject selections here!
            }
        }
    }

    /**
     * Same rules as setCurrentGrade, but against the default subject array whatever the grade. It
     * only restyles the subject rows currently shown in subjectLayout.
     */
    public void setCurrentSubject(String subject){
        if(subject==null)return;
        String[] cgs = LeshangxueApplication.getGlobalContext().getResources()
                .getStringArray(R.array.question_square_subject_array);
        for (String cg:cgs){
            if(subject.contains(cg)){
                this.currentSubject = cg;
                for (int i = 0; i < subjectLayout.getChildCount(); i++) {
                    LinearLayout rowLayout = (LinearLayout) subjectLayout.getChildAt(i);
                    for (int j = 0; j < rowLayout.getChildCount(); j++) {
                        TextView tv = (TextView) rowLayout.getChildAt(j);
                        if (tv.getText() != null && tv.getText().equals(subject)) {
                            tv.setTextColor(Color.WHITE);
                            tv.setBackgroundResource(R.drawable.fiter_button_selected);
                        } else {
                            tv.setTextColor(0xffaaadb1);
                            tv.setBackgroundColor(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * true leaves startOffset as it is, and false sets the 1 it already holds. The grade list was
     * built in the constructor, so only later subject rebuilds read startOffset.
     */
    public void setNoFilterSupported(boolean supported){
        noFilterSupported = supported;
        if(!noFilterSupported){
            startOffset=1;
        }
    }

    /**
     * While null, submitIfComplete does nothing.
     */
    OnFilterListener filterListener;

    public void setOnFilterListener(OnFilterListener listener) {
        this.filterListener = listener;
    }
}
