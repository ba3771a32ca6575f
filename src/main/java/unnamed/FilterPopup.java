/*
 * Shows a full-screen, dimmed popup under the anchor holding either a filter panel or a sort list;
 * both write into the shared TeacherListHelper. show() copies the helper's grade, subject, gender
 * and relation type into pending fields and builds the panel. Each option tap changes only a
 * pending field and rebuilds the panel; only the confirm button copies the fields back, updates
 * the filter label, dismisses and asks the callback to reload. showSort() lists
 * TeacherListHelper.SORT_NAMES and applies a tapped order at once. Taps on the dimmed area around
 * the content dismiss the popup, and dismissals are forwarded to the callback's onDismiss when a
 * callback is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Drop-down filter of a teacher list, shown under the filter bar. show() offers grade, subject,
 * and optionally gender and relation type, applied with a confirm button; showSort() offers the
 * sort orders, applied on tap. Both write into the shared TeacherListHelper and tell the callback
 * to reload.
 */
public class FilterPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Options per grid row. addGroup divides the screen width, less 20dp of panel padding, by this
     * value: at 1080px wide with 20dp as 60px, each cell is (1080 - 60) / 4 = 255px.
     */
    private static final int COLUMNS = 4;
    private static final int SELECTED_COLOR = 0xff2fa8ff;
    private static final int NORMAL_COLOR = 0xff333333;

    private final Context context;
    private final TeacherListHelper helper;
    private final View anchor;
    private final TextView filterLabel;
    private final TextView sortLabel;
    /**
     * Null makes fillPanel ask GradeSubjects.loadSubjects for the pending grade, so the offered
     * subjects change whenever the grade does.
     */
    private final List<String> fixedSubjects;
    private final boolean showGender;
    private final boolean showTrainingType;
    private final boolean showGrade;
    private FilterCallback callback;

    // Choices pending until confirmed.
    private String pendingGrade;
    /**
     * May name a subject the current grade doesn't offer. The panel then highlights the first
     * subject, and confirm stores that first subject.
     */
    private String pendingSubject;
    /**
     * Gender and relation type are kept as indexes into GENDER_NAMES and TRAINING_TYPE_NAMES and
     * are passed straight to addGroup as the highlighted position.
     */
    private int pendingGender;
    private int pendingTrainingType;

    /**
     * @param subjects         the subjects to offer, null for those of the chosen grade
     * @param showGender       offer the gender filter
     * @param showTrainingType offer the relation filter (lists of my teachers)
     * @param showGrade        offer the grade filter
     */
    public FilterPopup(Context context, TeacherListHelper helper, View anchor, TextView filterLabel,
                       TextView sortLabel, List<String> subjects, boolean showGender, boolean showTrainingType,
                       boolean showGrade) {
        super(context);
        this.context = context;
        this.helper = helper;
        this.anchor = anchor;
        this.filterLabel = filterLabel;
        this.sortLabel = sortLabel;
        this.fixedSubjects = subjects;
        this.showGender = showGender;
        this.showTrainingType = showTrainingType;
        this.showGrade = showGrade;
        // Full-screen size plus the half-transparent black background dims everything below the
        // anchor; focusable and outside-touchable let touches outside the popup close it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // The popup listens for its own dismissal so it can pass it on to the callback.
        setOnDismissListener(this);
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /** Keeps the popup's grade in step with a grade chosen elsewhere. */
    public void updateGrade(String grade) {
        // Goes straight to the helper, without a reload. pendingGrade is set as well, so a panel
        // rebuilt before the next show() uses the new grade.
        helper.setGrade(grade);
        pendingGrade = grade;
        if (filterLabel != null) {
            filterLabel.setText(helper.getFilterLabel());
        }
    }

    /** Opens the filter panel. */
    public void show() {
        // Pending values are reset from the helper on every opening, so choices left unconfirmed
        // last time are dropped.
        pendingGrade = helper.getGrade();
        pendingSubject = helper.getSubject();
        pendingGender = helper.getGender();
        pendingTrainingType = helper.getTrainingType();
        setContentView(buildFilterContent());
        showAsDropDown(anchor);
    }

    /** Opens the sort list. */
    public void showSort() {
        LinearLayout root = createRoot();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TeacherListHelper.SORT_NAMES.length; i++) {
            final int index = i;
            // The helper's current order is highlighted by comparing its index with each position.
            TextView item = createOption(TeacherListHelper.SORT_NAMES[i], i == helper.getOrderIndex());
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(ObtezoUtils.dpToPx(16), ObtezoUtils.dpToPx(12), 0, ObtezoUtils.dpToPx(12));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.setOrderIndex(index);
                    if (sortLabel != null) {
                        sortLabel.setText(helper.getSortLabel());
                    }
                    // PopupWindow.dismiss runs the dismiss listener, so the callback gets
                    // onDismiss before onReload.
                    dismiss();
                    if (callback != null) {
                        callback.onReload();
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        showAsDropDown(anchor);
    }

    @Override
    public void onDismiss() {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    private LinearLayout createRoot() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The root covers the whole popup, so a tap that lands outside the white content reaches
        // this listener and closes the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    private View buildFilterContent() {
        LinearLayout root = createRoot();
        final LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = ObtezoUtils.dpToPx(10);
        panel.setPadding(padding, padding, padding, padding);
        // Clickable so that taps on blank parts of the panel stop here instead of falling through
        // to the root and dismissing.
        panel.setClickable(true);
        fillPanel(panel);
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** (Re)builds the option groups; a grade change rebuilds them since the subjects depend on it. */
    private void fillPanel(final LinearLayout panel) {
        // Old groups are removed first because each option tap calls this again on the same panel.
        panel.removeAllViews();
        if (showTrainingType) {
            addGroup(panel, "类型", Arrays.asList(TeacherListHelper.TRAINING_TYPE_NAMES), pendingTrainingType,
                    new OptionListener() {
                        @Override
                        public void onOption(int index, String value) {
                            pendingTrainingType = index;
                            fillPanel(panel);
                        }
                    });
        }
        if (showGrade) {
            // A pending grade that isn't in GRADES gives index -1, which matches no position, so
            // no grade is highlighted.
            addGroup(panel, "年级", TeacherListHelper.GRADES, TeacherListHelper.GRADES.indexOf(pendingGrade),
                    new OptionListener() {
                        @Override
                        public void onOption(int index, String value) {
                            pendingGrade = value;
                            fillPanel(panel);
                        }
                    });
        }
        // The confirm button built in this same pass captures this list, so confirm checks the
        // pending subject against the subjects of the grade shown at that moment.
        final List<String> subjects = fixedSubjects != null ? fixedSubjects
                : GradeSubjects.loadSubjects(pendingGrade, true);
        int subjectIndex = subjects.indexOf(pendingSubject);
        // When the pending subject isn't offered (for example after switching to a grade without
        // it), position 0 is highlighted, which is the subject confirm will store.
        addGroup(panel, "科目", subjects, subjectIndex < 0 ? 0 : subjectIndex, new OptionListener() {
            @Override
            public void onOption(int index, String value) {
                pendingSubject = value;
                fillPanel(panel);
            }
        });
        if (showGender) {
            addGroup(panel, "性别", Arrays.asList(TeacherListHelper.GENDER_NAMES), pendingGender,
                    new OptionListener() {
                        @Override
                        public void onOption(int index, String value) {
                            pendingGender = index;
                            fillPanel(panel);
                        }
                    });
        }
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.setGrade(pendingGrade);
                // Stores the first offered subject when the pending one isn't in the list, the
                // same one the panel showed as highlighted.
                helper.setSubject(subjects.indexOf(pendingSubject) >= 0 ? pendingSubject : subjects.get(0));
                helper.setGender(pendingGender);
                helper.setTrainingType(pendingTrainingType);
                if (filterLabel != null) {
                    filterLabel.setText(helper.getFilterLabel());
                }
                dismiss();
                if (callback != null) {
                    callback.onReload();
                }
            }
        });
        // Added after all groups, so the button sits at the bottom of the panel.
        panel.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private interface OptionListener {
        void onOption(int index, String value);
    }

    private void addGroup(LinearLayout panel, String title, final List<String> options, int selected,
                          final OptionListener listener) {
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setTextColor(0xff999999);
        panel.addView(header);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        // The same width is used for every group, so their columns line up.
        int cellWidth = (context.getResources().getDisplayMetrics().widthPixels - ObtezoUtils.dpToPx(20)) / COLUMNS;
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            // A selected value of -1 never equals a position, so nothing in the group is
            // highlighted.
            TextView option = createOption(options.get(i), i == selected);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the position and the text are passed on: gender and relation type store
                    // the position, grade and subject store the text.
                    listener.onOption(index, options.get(index));
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            grid.addView(option, params);
        }
        panel.addView(grid);
    }

    private TextView createOption(String text, boolean selected) {
        TextView option = new TextView(context);
        option.setText(text);
        option.setGravity(Gravity.CENTER);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        option.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
        int padding = ObtezoUtils.dpToPx(8);
        option.setPadding(0, padding, 0, padding);
        return option;
    }
}
