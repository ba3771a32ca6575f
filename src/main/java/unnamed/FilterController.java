package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grade and subject choice of the manual answer-book search, shown as two drop-downs in the given
 * container. Nothing is chosen at first: getGrade and getSubject give "" until the user picks.
 */
public class FilterController {
    private final Spinner gradeSpinner;
    private final Spinner subjectSpinner;

    public FilterController(Context context, View container) {
        ViewGroup group = (ViewGroup) container;
        gradeSpinner = addSpinner(context, group, context.getString(R.string.homework_choose_grade), ObtezoUtils.sGradeList);
        subjectSpinner = addSpinner(context, group, context.getString(R.string.homework_choose_subject), ObtezoUtils.sSubjectList);
    }

    private static Spinner addSpinner(Context context, ViewGroup group, String prompt, List<String> values) {
        List<String> items = new ArrayList<>();
        // Position 0 is the prompt and stands for "nothing chosen".
        items.add(prompt);
        items.addAll(values);
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt(prompt);
        group.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return spinner;
    }

    private static String selected(Spinner spinner) {
        int position = spinner.getSelectedItemPosition();
        return position <= 0 || position == AdapterView.INVALID_POSITION ? "" : (String) spinner.getItemAtPosition(position);
    }

    /** The chosen grade, e.g. 初中一年级, or "" when none is chosen. */
    public String getGrade() {
        return selected(gradeSpinner);
    }

    /** The chosen subject, e.g. 数学, or "" when none is chosen. */
    public String getSubject() {
        return selected(subjectSpinner);
    }
}
