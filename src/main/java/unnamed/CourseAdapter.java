/*
 * Backs a list of quality courses in which each QualityCourse is either a day header or a lesson,
 * both drawn from one row layout with the other part hidden. getView recycles rows through a
 * Holder kept in the view's tag, fills the visible part and attaches a click handler only to
 * lessons. openCourse starts the browser screen for the lesson's URL, asking for a result when the
 * context is an activity. setData swaps the list, while refresh only redraws it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QualityCourseHistoryActivity;
import com.obtezo.zuoyeshenqi.afanti.pojo.QualityCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the quality-course lists: day headers and lessons. A lesson opens its page; the
 * history screen reloads the rows when the page reports a change.
 */
public class CourseAdapter extends BaseAdapter {
    private final Context context;
    private List<QualityCourse> courses;

    public CourseAdapter(Context context, List<QualityCourse> courses) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount and getView never touch null.
        this.courses = courses != null ? courses : new ArrayList<QualityCourse>();
    }

    public void setData(List<QualityCourse> courses) {
        this.courses = courses != null ? courses : new ArrayList<QualityCourse>();
        notifyDataSetChanged();
    }

    /** Redraws the rows (after a lesson page changed one). */
    public void refresh() {
        notifyDataSetChanged();
    }

    public QualityCourse getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setData reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row's children are looked up only when it is inflated; a recycled view brings its
        // Holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quality_course, parent, false);
            holder = new Holder();
            holder.header = (TextView) convertView.findViewById(R.id.course_day_header);
            holder.item = convertView.findViewById(R.id.course_item_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.course_teacher_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.course_name);
            holder.teacherTime = (TextView) convertView.findViewById(R.id.course_teacher_time);
            holder.status = (TextView) convertView.findViewById(R.id.course_status);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final QualityCourse course = courses.get(position);
        if (course.isHeader()) {
            holder.header.setVisibility(View.VISIBLE);
            holder.item.setVisibility(View.GONE);
            holder.header.setText(course.lesson_day_time);
            // Removes any lesson listener a recycled view still holds, so tapping a header opens
            // nothing.
            convertView.setOnClickListener(null);
            return convertView;
        }
        holder.header.setVisibility(View.GONE);
        holder.item.setVisibility(View.VISIBLE);
        holder.name.setText(course.lesson_name);
        // Joins the teacher and the time with two spaces: teacher "T" and time "19:00" give "T
        // 19:00". A null part is dropped, so with no teacher the text starts with the two spaces.
        String teacherTime = (course.teacher_name != null ? course.teacher_name : "")
                + (course.lesson_time != null ? "  " + course.lesson_time : "");
        holder.teacherTime.setText(teacherTime);
        holder.status.setText(course.status_text);
        if (!TextUtils.isEmpty(course.teacher_avatar)) {
            ImageLoader.getInstance().displayImage(course.teacher_avatar, holder.avatar);
        } else {
            // Cleared so a recycled row does not keep the previous lesson's avatar.
            holder.avatar.setImageDrawable(null);
        }
        // course is final, so the listener captures this row's lesson; each bind sets a fresh
        // listener, replacing the one a recycled row carried.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourse(course);
            }
        });
        return convertView;
    }

    private void openCourse(QualityCourse course) {
        // A lesson without a target URL does nothing when tapped.
        if (TextUtils.isEmpty(course.target_url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserNewActivity.class);
        intent.putExtra("TARGET_URL", course.target_url);
        // Only an activity can receive a result, which lets the history screen reload its rows;
        // any other context needs NEW_TASK to start an activity at all.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, QualityCourseHistoryActivity.REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static class Holder {
        TextView header;
        View item;
        ImageView avatar;
        TextView name;
        TextView teacherTime;
        TextView status;
    }
}
