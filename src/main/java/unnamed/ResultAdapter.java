/*
 * Shows homework books as rows inflated from item_homework_result, at most one of them expanded to
 * list its answer pages. Which book is expanded lives only in openBookId, and getView compares
 * each row's book id with it on every bind. A row tap toggles that id, saves a newly opened book
 * through DatabaseHelper and calls notifyDataSetChanged, so every visible row is rebound and the
 * previously open one collapses. Each page entry starts QuestionImageActivity with that page's
 * URL.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;
import com.obtezo.zuoyeshenqi.afanti.entity.HomeworkEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer books of a homework search or of the history: cover, name, publisher and tags. A tap
 * opens the book's answer pages below it (and remembers the book in the history); a page opens in
 * the question image viewer.
 */
public class ResultAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Holds the caller's list as is, without a copy. setData never notifies, so the caller must
     * refresh the list after replacing it.
     */
    private List<HomeworkEntity> data = new ArrayList<>();
    /** Book whose answer pages are open, or -1. */
    private long openBookId = -1;

    public ResultAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HomeworkEntity> data) {
        // A null list becomes an empty one, so getCount and getItem never have to deal with null.
        this.data = data == null ? new ArrayList<HomeworkEntity>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HomeworkEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the book id, the same value that openBookId is compared against.
        return data.get(position).getBookId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may still show another book, so every field below is set again on each
        // bind, even when it is empty.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_result, parent, false);
        final HomeworkEntity book = getItem(position);
        ((TextView) view.findViewById(R.id.tv_homework_book_name)).setText(book.getBookName());
        ((TextView) view.findViewById(R.id.tv_homework_publish_name)).setText(book.getPublishName());
        TextView tags = (TextView) view.findViewById(R.id.tv_homework_tags);
        // Tags are joined with " · ", so ["Math", "Grade 7"] becomes "Math · Grade 7". A null or
        // empty tag list gives "", and the line below hides the view.
        String tagText = book.getTags() == null ? "" : TextUtils.join(" · ", book.getTags());
        tags.setText(tagText);
        tags.setVisibility(TextUtils.isEmpty(tagText) ? View.GONE : View.VISIBLE);

        ImageView cover = (ImageView) view.findViewById(R.id.iv_homework_cover);
        // Clears the cover first, so a recycled row never keeps the previous book's image when
        // there is no URL or the loader is not initialised.
        cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(book.getCoverThumbUrl()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(book.getCoverThumbUrl(), cover);
        }

        LinearLayout pages = (LinearLayout) view.findViewById(R.id.ll_homework_answers);
        // Removes page entries a recycled row may hold from another book before deciding whether
        // to add this book's pages.
        pages.removeAllViews();
        boolean open = book.getBookId() == openBookId;
        pages.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open && book.getAnswers() != null) {
            for (int i = 0; i < book.getAnswers().size(); i++) {
                final String answer = book.getAnswers().get(i);
                TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.item_homework_answer_page, pages, false);
                // Page labels count from 1, so the answer at index 0 is labelled with 1.
                page.setText(context.getString(R.string.homework_answer_page, i + 1));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A page is a web image: the viewer downloads it (its "imageUrl" extra is a local file).
                        context.startActivity(new Intent(context, QuestionImageActivity.class).putExtra("QUESTION_PHOTO_URL", answer));
                    }
                });
                pages.addView(page);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open book closes it (-1). Tapping any other book opens it and, by
                // replacing the id, closes the one opened before.
                openBookId = openBookId == book.getBookId() ? -1 : book.getBookId();
                if (openBookId != -1) {
                    // Opened books make up the search history.
                    DatabaseHelper.getInstance().saveHomework(book);
                }
                // Rebinds every visible row, because both the newly opened row and the one just
                // closed must change.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
