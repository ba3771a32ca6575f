/*
 * A two-page first-run guide: an INDEX argument of 0 builds the student/parent identity tabs, and
 * any other value builds the grade options and the subject grid. Selections are held in identity,
 * selectedGrade and selectedSubjects, and each change sends the full set through
 * SelectionListener; a page instance fills only its own part, so the other parts arrive as null or
 * empty. Choosing a grade reloads the subject array for that grade and rebuilds the three subject
 * rows, which clears the chosen subjects. Option views are created in code by addOption, and the
 * ButterKnife binding must fill the colours, drawables and tips before any option is built.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideFragment extends BaseFragment {
    private static final String TAG = "FirstGuideFragment";

    private static final int GRADE_TYPE = 1;
    private static final int SUBJECT_TYPE = 2;
    /**
     * Loaded from resources in onCreateView and loadGradeOptions; subjectOptions is replaced again
     * whenever the grade changes.
     */
    String[] gradeOptions;
    String[] subjectOptions;
    @BindDrawable(R.drawable.shape_collecte_user_info_item_bg_normal)
    Drawable normal;
    @BindDrawable(R.drawable.shape_collecte_user_info_item_bg_select)
    Drawable selected;
    @BindColor(R.color.collect_user_info_text_color)
    int textNormal;
    @BindColor(R.color.background_new_green)
    int textSelected;
    @BindString(R.string.collection_child_grade_tips)
    String childGradeTips;
    @BindString(R.string.collection_parent_grade_tips)
    String parentGradeTips;
    /**
     * Text of the clicked grade option, used by refreshSubjects to choose the subject array.
     */
    String selectedGrade;
    View selectedGradeView;
    View selectedIdentityView;
    private SelectionListener selectionListener;
    private String identity;
    /**
     * Holds subject texts in click order; a new list replaces it on a grade change, so a listener
     * keeping the old reference keeps the old contents.
     */
    List<String> selectedSubjects = new ArrayList<>();
    TextView childTab, parentTab, subjectTipsView, gradeTipsView;
    private LinearLayout firstSubjectRow, secondSubjectRow, thirdSubjectRow;
    /**
     * Kept so clearSubjectContainers can rebuild the rows after onCreateView returns.
     */
    ViewGroup rootView;

    /**
     * id indexes gradeOptions or subjectOptions depending on type; every option starts unselected
     * at 72x30 dp, and its click goes to selectGrade or toggleSubject.
     */
    private void addOption(int id, LinearLayout parent, final int type) {
        TextView optionView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ObtezoUtils.dpToPx(72),
                ObtezoUtils.dpToPx(30));
        layoutParams.gravity = Gravity.CENTER;
        // the first item of each row gets no left margin
        if (id != 0 && id != 4 && id != 8) {
            layoutParams.leftMargin = ObtezoUtils.dpToPx(10);
        }
        String text;
        if (type == GRADE_TYPE) {
            text = gradeOptions[id];
            optionView.setTextColor(textNormal);
            optionView.setBackgroundDrawable(normal);
        } else {
            text = subjectOptions[id];
            optionView.setTextColor(textNormal);
            optionView.setBackgroundDrawable(normal);
        }
        optionView.setText(text);
        optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        optionView.setGravity(Gravity.CENTER);
        optionView.setLayoutParams(layoutParams);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == GRADE_TYPE) {
                    selectGrade(v);
                } else {
                    toggleSubject(v);
                }
            }
        });
        parent.addView(optionView);
    }

    private void loadGradeOptions(View root) {
        gradeOptions = getActivity().getResources().getStringArray(R.array
                .question_detail_grade_array);
        // The first four grades go to the first row and the rest to the second; for example, six
        // grades split 4 and 2.
        for (int i = 0; i < gradeOptions.length; i++) {
            if (i < 4) {
                addOption(i, (LinearLayout) root.findViewById(R.id.ll_grade_first_container),
                        GRADE_TYPE);
            } else {
                addOption(i, (LinearLayout) root.findViewById(R.id.ll_grade_second_container),
                        GRADE_TYPE);
            }
        }
    }

    /**
     * Tapping the selected tab does nothing. The old icon is reset before identity is overwritten,
     * because resetIdentityIcon reads the previous value.
     */
    private void selectIdentity(View tabView, String identity) {
        if (selectedIdentityView != null) {
            if (selectedIdentityView == tabView) {
                return;
            }
            resetIdentityIcon();
        }
        if (TextUtils.equals(identity, "学生")) {
            childTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .first_guide_child_selected, 0, 0);
        } else if (TextUtils.equals(identity, "家长")) {
            parentTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .first_guide_parent_selected, 0, 0);
        }
        this.identity = identity;
        selectedIdentityView = tabView;
        notifySelectionChanged();
    }

    private void bindIdentityClicks() {
        parentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIdentity(v, "家长");
            }
        });
        childTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIdentity(v, "学生");
            }
        });
    }

    /**
     * Rows of four, with every index from 8 up placed in the third row; for example, 10 subjects
     * split 4, 4 and 2.
     */
    private void populateSubjects(View root) {
        for (int i = 0; i < subjectOptions.length; i++) {
            if (i < 4) {
                addOption(i, firstSubjectRow, SUBJECT_TYPE);
            } else if (i < 8) {
                addOption(i, secondSubjectRow, SUBJECT_TYPE);
            } else {
                addOption(i, thirdSubjectRow, SUBJECT_TYPE);
            }
        }
    }

    /**
     * Only the tab that matches the current identity is reset.
     */
    private void resetIdentityIcon() {
        if (TextUtils.equals(identity, "学生")) {
            childTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.first_guide_child_normal,
                    0, 0);
        } else if (TextUtils.equals(identity, "家长")) {
            parentTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .first_guide_parent_normal, 0, 0);
        }
    }

    /**
     * Moves the highlight to the clicked option and rebuilds the subjects before notifying, so the
     * listener sees the new grade with an empty subject list.
     */
    private void selectGrade(View clickedItem) {
        if (selectedGradeView != null) {
            selectedGradeView.setBackgroundDrawable(normal);
            ((TextView) selectedGradeView).setTextColor(textNormal);
        }
        selectedGradeView = clickedItem;
        clickedItem.setBackgroundDrawable(selected);
        ((TextView) selectedGradeView).setTextColor(textSelected);
        selectedGrade = ((TextView) clickedItem).getText().toString();
        refreshSubjects();
        notifySelectionChanged();
    }

    private void refreshSubjects() {
        if (!TextUtils.isEmpty(selectedGrade)) {
            // Primary school, grade 7 and grade 8 each have their own subject array; any other
            // grade uses the general one.
            if (TextUtils.equals(selectedGrade, "小学")) {
                subjectOptions = getResources().getStringArray(R.array
                        .collection_info_subject_array);
            } else if (TextUtils.equals(selectedGrade, "七年级")) {
                subjectOptions = getResources().getStringArray(R.array
                        .collection_info_subject_array_7);
            } else if (TextUtils.equals(selectedGrade, "八年级")) {
                subjectOptions = getResources().getStringArray(R.array
                        .collection_info_subject_array_8);
            } else {
                subjectOptions = getResources().getStringArray(R.array
                        .question_detail_subject_array);
            }
            // The rows are rebuilt from new views, so old subject highlights and tags go away with
            // the cleared list.
            selectedSubjects = new ArrayList<>();
            clearSubjectContainers();
        }
    }

    private void toggleSubject(View clickedItem) {
        // A tag of 1 marks a selected subject; a null or 0 tag means unselected, and each tap
        // flips it.
        if (clickedItem.getTag() != null && ((int) clickedItem.getTag() == 1)) {
            clickedItem.setTag(0);
            clickedItem.setBackgroundDrawable(normal);
            ((TextView) clickedItem).setTextColor(textNormal);
            // Removes the first matching entry in the list.
            selectedSubjects.remove(((TextView) clickedItem).getText().toString());
            notifySelectionChanged();
        } else {
            clickedItem.setTag(1);
            clickedItem.setBackgroundDrawable(selected);
            ((TextView) clickedItem).setTextColor(textSelected);
            selectedSubjects.add(((TextView) clickedItem).getText().toString());
            notifySelectionChanged();
        }
    }

    /**
     * Empties all three rows and then refills them from the current subjectOptions.
     */
    private void clearSubjectContainers() {
        firstSubjectRow.removeAllViews();
        secondSubjectRow.removeAllViews();
        thirdSubjectRow.removeAllViews();
        populateSubjects(rootView);
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(identity, selectedGrade, selectedSubjects);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets the grade tip for the given identity. If a grade was chosen, it clears the highlight
     * and the grade, loads another array into subjectOptions and rebuilds the subject rows;
     * otherwise the subjects stay as they are.
     */
    public void updateForIdentity(String identity) {
        Log.d(TAG, "my identity " + identity);
        if (TextUtils.equals(identity, "学生")) {
            gradeTipsView.setText(childGradeTips);
        } else if (TextUtils.equals(identity, "家长")) {
            gradeTipsView.setText(parentGradeTips);
        }
        if (selectedGradeView != null) {
            selectedGradeView.setBackgroundDrawable(normal);
            ((TextView) selectedGradeView).setTextColor(textNormal);
            subjectOptions = LeshangxueApplication.getGlobalContext().getResources()
                    .getStringArray(R.array.teachers_pop_grade_array2);
            selectedSubjects = new ArrayList<>();
            clearSubjectContainers();
            selectedGradeView = null;
            selectedGrade = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A missing INDEX key reads as 0 and builds the identity page.
        int index = getArguments().getInt("INDEX");
        if (index == 0) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_first_guide, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_first_guide_second,
                    container, false);
        }
        // Binding runs before any addOption call, so the option colours and drawables are already
        // set.
        ButterKnife.bind(this, rootView);
        if (index == 0) {
            parentTab = (TextView) rootView.findViewById(R.id.tv_parent);
            childTab = (TextView) rootView.findViewById(R.id.tv_child);
            bindIdentityClicks();
        } else {
            // Before any grade is picked, the page shows the general subject array; the subjects
            // are built before the grades.
            subjectOptions = getActivity().getResources().getStringArray(R.array
                    .question_detail_subject_array);
            firstSubjectRow = (LinearLayout) rootView.findViewById(R.id.ll_subject_first_container);
            secondSubjectRow = (LinearLayout) rootView.findViewById(R.id
                    .ll_subject_second_container);
            thirdSubjectRow = (LinearLayout) rootView.findViewById(R.id.ll_subject_third_container);
            gradeTipsView = (TextView) rootView.findViewById(R.id.tv_grade_tips);
            subjectTipsView = (TextView) rootView.findViewById(R.id.tv_subject_tips);
            populateSubjects(rootView);
            loadGradeOptions(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (TextUtils.equals(selectedGrade, "家长")) {
                gradeTipsView.setText(childGradeTips);
            } else if (TextUtils.equals(selectedGrade, "学生")) {
                gradeTipsView.setText(parentGradeTips);
            }
        }
    }

    /**
     * Called with the whole current selection on each change; subjects is the fragment's live
     * list.
     */
    public interface SelectionListener {
        void onSelectionChanged(String identity, String grade, List<String> subjects);
    }
}
