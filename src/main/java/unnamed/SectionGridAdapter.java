/*
 * Builds the category grid cells in code instead of from a layout: a vertical LinearLayout with a
 * square icon at child 0 and a small title at child 1. getView reuses a cell only if it is a
 * LinearLayout and rebinds the icon, title and click listener from the Section at that position. A
 * tap goes to open, which first asks ObtezoUtils.checkLogin when the section needs login. It then
 * starts QuestionDiscusBoardActivity for a post or BrowserNewActivity for a web URL, adding share
 * extras when sharing is enabled.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.pojo.Section;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.List;

/**
 * Category grid of the teachers tab: an icon with an optional title per entry. A tap opens the
 * entry's web page (content type 1) or post (content type 2), after a login check where needed.
 */
public class SectionGridAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * May be null; getCount then reports 0, so getItem is never reached.
     */
    private final List<Section> sections;

    public SectionGridAdapter(Activity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    @Override
    public int getCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public Section getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Sections have no id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        // The instanceof test both skips a null convertView and reuses only cells shaped like the
        // ones built below. getView reads the icon and title by child index 0 and 1, so that order
        // must stay.
        if (convertView instanceof LinearLayout) {
            item = (LinearLayout) convertView;
        } else {
            item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            // The icon is a square of ObtezoUtils.dpToPx(44) on each side, and the title wraps its
            // text below it.
            int size = ObtezoUtils.dpToPx(44);
            ImageView icon = new ImageView(activity);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(activity);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            item.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final Section section = getItem(position);
        ImageView icon = (ImageView) item.getChildAt(0);
        TextView title = (TextView) item.getChildAt(1);
        // Falls back to the default drawable when the loader is not initialised or the section has
        // no image URL. This also replaces a recycled cell's old icon.
        if (ImageLoader.getInstance().isInited() && !TextUtils.isEmpty(section.image_url)) {
            ImageLoader.getInstance().displayImage(section.image_url, icon);
        } else {
            icon.setImageResource(R.drawable.wb_playback_default);
        }
        title.setText(section.title);
        // Only title_display == 1 shows the title; any other value hides it, and the icon then
        // stands alone.
        title.setVisibility(section.title_display == 1 ? View.VISIBLE : View.GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(section);
            }
        });
        return item;
    }

    private void open(Section section) {
        // When login is needed and checkLogin returns false, the tap opens nothing.
        if (section.need_login && !ObtezoUtils.checkLogin(activity)) {
            return;
        }
        // A type 2 section without a positive post_id falls through to the web branch. For
        // example, content_type 2, post_id 0 and a web_url set opens the browser. If there is no
        // web_url either, the tap does nothing.
        if (section.content_type == 2 && section.post_id > 0) {
            activity.startActivity(new Intent(activity, QuestionDiscusBoardActivity.class)
                    .putExtra("POST_ID", section.post_id));
        } else if (!TextUtils.isEmpty(section.web_url)) {
            Intent intent = new Intent(activity, BrowserNewActivity.class);
            intent.putExtra("TARGET_URL", section.web_url);
            // Share extras are added only when share == 1. Otherwise the browser gets TARGET_URL
            // alone.
            if (section.share == 1) {
                intent.putExtra("SHARE_TITLE", section.share_title);
                intent.putExtra("SHARE_CONTENT", section.share_content);
                intent.putExtra("SHARE_TARGET_URL", section.share_url);
                intent.putExtra("SHARE_IMAGE", section.share_image);
                intent.putExtra("SHARE_ABLE", true);
            }
            activity.startActivity(intent);
        }
    }
}
