/*
 * Binds teacher rows. A tap on a row opens TeacherInfoActivity with the teacher's id and the
 * whiteboard extra data. The action button depends on status: a free teacher hands the request to
 * TeacherActionListener, and a busy one disables the button. Any other status shows either a
 * countdown, while a call-online deadline recorded by updateMinute is still ahead, or a push
 * button that goes to PushListener. The host calls refreshCountdowns every second so the countdown
 * text advances, and calls updateStatus with polled states.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.pojo.TeacherStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the teacher list screen. A free teacher can be asked for tutoring at once
 * ({@link TeacherActionListener}); an offline one can be called online ({@link PushListener}),
 * after which the row counts down the minutes the teacher was given to come.
 */
public class TeacherAdapter extends BaseAdapter {

    /** Asked to call an offline teacher online. */
    public interface PushListener {
        void onPush(Button button, int teacherId);
    }

    /**
     * Status codes from the teacher data; any value other than these two is handled as offline.
     */
    private static final int STATUS_FREE = 1;
    private static final int STATUS_BUSY = 2;

    private final Context context;
    private final WhiteBoardExtraData extraData;
    private List<Teacher> items;
    private TeacherActionListener actionListener;
    private PushListener pushListener;
    /** Teacher id -> uptime (ms) until which the teacher has been called online. */
    private final SparseArray<Long> calledUntil = new SparseArray<Long>();

    public TeacherAdapter(Context context, List<Teacher> teachers, WhiteBoardExtraData extraData) {
        this.context = context;
        this.extraData = extraData;
        // The passed list is held, not copied, and null becomes an empty list so getCount works.
        this.items = teachers != null ? teachers : new ArrayList<Teacher>();
    }

    public void setTeacherActionListener(TeacherActionListener listener) {
        this.actionListener = listener;
    }

    public void setPushListener(PushListener listener) {
        this.pushListener = listener;
    }

    public List<Teacher> getItems() {
        return items;
    }

    public List<Teacher> getAllItems() {
        return items;
    }

    public void setItems(List<Teacher> teachers) {
        // Does not redraw; the caller must call notifyDataSetChanged after replacing the list.
        this.items = teachers != null ? teachers : new ArrayList<Teacher>();
    }

    public void appendItems(List<Teacher> teachers) {
        if (teachers != null) {
            // Adds into the held list, which may be the caller's own list; no redraw happens here.
            items.addAll(teachers);
        }
    }

    /** Applies polled live states to the listed teachers. */
    public void updateStatus(List<TeacherStatus> statuses) {
        // Each status is checked against each listed teacher, and the list redraws only if at
        // least one state actually changed.
        boolean changed = false;
        for (TeacherStatus status : statuses) {
            for (Teacher teacher : items) {
                if (teacher.getUserId() == status.getUserId() && teacher.getStatus() != status.getWbStatus()) {
                    teacher.setWbStatus(status.getWbStatus());
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /** Records that the teacher was called online and has this many minutes to come. */
    public void updateMinute(int teacherId, int minute) {
        if (minute > 0) {
            // Uses the uptime clock, which wall-clock changes do not move. Five minutes given at
            // uptime 1,000,000 ms gives a deadline of 1,300,000. The 60000L keeps the product in
            // long arithmetic.
            calledUntil.put(teacherId, SystemClock.uptimeMillis() + minute * 60000L);
        } else {
            // A zero or negative minute count clears the countdown, so an offline teacher's row
            // shows the push button again.
            calledUntil.remove(teacherId);
        }
        notifyDataSetChanged();
    }

    /** Redraws the countdowns (called every second while any row counts down). */
    public void refreshCountdowns() {
        // With no countdown recorded, nothing on screen changes, so the redraw is skipped.
        if (calledUntil.size() > 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // View-holder pattern: the child views are looked up once per inflated row and reused from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teachers_new, parent, false);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_teachers_iv_headImg);
            holder.name = (TextView) convertView.findViewById(R.id.item_teachers_tv_name);
            holder.level = (TextView) convertView.findViewById(R.id.item_teachers_level);
            holder.star = (TextView) convertView.findViewById(R.id.item_teachers_tv_star);
            holder.grade = (TextView) convertView.findViewById(R.id.item_teachers_tv_grade);
            holder.subject = (TextView) convertView.findViewById(R.id.item_teachers_tv_subject);
            holder.teacherGrade = (TextView) convertView.findViewById(R.id.item_teachers_tv_teacher_grade);
            holder.desc = (TextView) convertView.findViewById(R.id.item_teachers_tv_des);
            holder.commentTag = (TextView) convertView.findViewById(R.id.item_teachers_comment_tag);
            holder.price = (TextView) convertView.findViewById(R.id.item_teachers_price);
            holder.button = (Button) convertView.findViewById(R.id.item_teachers_btn_traing);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Final so the click listeners below capture this row's teacher, not whatever the recycled
        // view showed before.
        final Teacher teacher = items.get(position);
        AvatarLoader.load(holder.avatar, teacher.getAvatarUrl(), teacher.getUserCertify());
        holder.name.setText(teacher.getUserName());
        holder.level.setText(teacher.getLevel());
        // The star value is shown divided by ten with one decimal, and left blank when it is not
        // positive.
        holder.star.setText(teacher.getStar() > 0 ? String.format("%.1f", teacher.getStar() / 10) : "");
        holder.grade.setText(teacher.getGrade());
        holder.subject.setText(teacher.getSubject());
        holder.teacherGrade.setText(teacher.getTeacherGrade());
        holder.desc.setText(teacher.getDescription());
        holder.commentTag.setText(teacher.getCommentTag());
        holder.commentTag.setVisibility(TextUtils.isEmpty(teacher.getCommentTag()) ? View.GONE : View.VISIBLE);
        // Price text is the price followed by its unit (the unit is omitted when null), and is
        // blank when the teacher has no price.
        holder.price.setText(teacher.hasPrice() ? teacher.getPrice() + (teacher.getPriceUnit() != null ? teacher.getPriceUnit() : "") : "");
        bindButton(holder.button, teacher);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeacherInfoActivity.class);
                intent.putExtra("user_id", teacher.getUserId());
                intent.putExtra("wbExtraData", extraData);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Checked in order: free, then busy, then a live countdown, and finally the push button. Each
     * branch sets enabled state, text and listener, because recycled buttons carry those over.
     */
    private void bindButton(final Button button, final Teacher teacher) {
        int status = teacher.getStatus();
        if (status == STATUS_FREE) {
            button.setEnabled(true);
            button.setText("找TA辅导");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onTrain(teacher, button);
                    }
                }
            });
            return;
        }
        if (status == STATUS_BUSY) {
            button.setEnabled(false);
            button.setText("忙碌中");
            button.setOnClickListener(null);
            return;
        }
        Long until = calledUntil.get(teacher.getUserId());
        long left = until != null ? until - SystemClock.uptimeMillis() : 0;
        if (left > 0) {
            // Remaining time is rounded up to whole seconds: 61,500 ms left gives 62 s, shown as
            // "1:02", so the last partial second reads 0:01 rather than 0:00.
            long seconds = (left + 999) / 1000;
            button.setEnabled(false);
            button.setText(String.format("已通知 %d:%02d", seconds / 60, seconds % 60));
            button.setOnClickListener(null);
            return;
        }
        // The expired deadline is dropped so refreshCountdowns stops redrawing once every
        // countdown has ended.
        if (until != null) {
            calledUntil.remove(teacher.getUserId());
        }
        button.setEnabled(true);
        button.setText("通知上线");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushListener != null) {
                    pushListener.onPush(button, teacher.getUserId());
                }
            }
        });
    }

    /**
     * Child views of one row, stored in the row's tag.
     */
    private static class Holder {
        ImageView avatar;
        TextView name;
        TextView level;
        TextView star;
        TextView grade;
        TextView subject;
        TextView teacherGrade;
        TextView desc;
        TextView commentTag;
        TextView price;
        Button button;
    }
}
