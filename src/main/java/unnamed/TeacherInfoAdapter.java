/*
 * Lists a teacher profile with two row types. Position 0 is a header card: avatar, name, a summary
 * built from grade, subject, rating and tutoring count, and the teacher's word. Each later
 * position reads the first pair of one info map into a label button and a value text. A null
 * teacher or info list leaves just the header row, and with a null teacher the header is not
 * bound.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The teacher profile list: row 0 is the teacher card, then one row per info entry (a one-pair
 * map "label" -> value, in the teacher's info-list order).
 */
public class TeacherInfoAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_INFO = 1;

    private final Teacher teacher;
    private final Context context;
    private final List<Map<String, Object>> infoList;

    public TeacherInfoAdapter(Teacher teacher, Context context) {
        this.teacher = teacher;
        this.context = context;
        // A null teacher or info list becomes an empty list, so the adapter still shows one header
        // row.
        this.infoList = teacher != null && teacher.getInfoList() != null
                ? teacher.getInfoList() : new ArrayList<Map<String, Object>>();
    }

    @Override
    public int getCount() {
        // One extra row for the header; an empty info list gives a count of 1.
        return 1 + infoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Info rows are offset by one because position 0 is the header.
        return position == 0 ? teacher : infoList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so ListView recycles header and info views separately and only hands getView
        // a convertView of the matching layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_INFO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_info_header, parent, false);
            }
            bindHeader(convertView);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_info_row, parent, false);
        }
        Map<String, Object> entry = infoList.get(position - 1);
        String key = "";
        Object value = "";
        // An empty map gives a blank row. Only the first pair is shown, and for a map with several
        // pairs, which one comes first depends on that map's iteration order.
        if (!entry.isEmpty()) {
            Map.Entry<String, Object> first = entry.entrySet().iterator().next();
            key = first.getKey();
            value = first.getValue();
        }
        ((Button) convertView.findViewById(R.id.btnTeacherInfoKey)).setText(key);
        ((TextView) convertView.findViewById(R.id.tvTeacherInfoValue)).setText(value != null ? value.toString() : "");
        return convertView;
    }

    private void bindHeader(View view) {
        if (teacher == null) {
            return;
        }
        AvatarLoader.load((ImageView) view.findViewById(R.id.ivTeacherInfoAvatar), teacher.getAvatarUrl(),
                teacher.getUserCertify());
        ((TextView) view.findViewById(R.id.tvTeacherInfoName)).setText(teacher.getUserName());
        StringBuilder summary = new StringBuilder();
        // Grade and subject are joined with no separator ("高一" and "数学" give "高一数学"). The rating
        // and the tutoring count each follow two spaces, e.g. "  辅导12次", and are left out when not
        // positive.
        if (!TextUtils.isEmpty(teacher.getGrade())) {
            summary.append(teacher.getGrade());
        }
        if (!TextUtils.isEmpty(teacher.getSubject())) {
            summary.append(teacher.getSubject());
        }
        if (teacher.getStar() > 0) {
            summary.append("  ").append(String.format("%.1f分", teacher.getStar() / 10));
        }
        if (teacher.getTutorNum() > 0) {
            summary.append("  辅导").append(teacher.getTutorNum()).append("次");
        }
        ((TextView) view.findViewById(R.id.tvTeacherInfoSummary)).setText(summary.toString());
        ((TextView) view.findViewById(R.id.tvTeacherInfoWord)).setText(teacher.getWord());
    }
}
