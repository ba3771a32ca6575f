package unnamed;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

/**
 * Draws a user's badges (VIP, level, role) into the three badge views of a row.
 */
public class UserTagHelper {

    /**
     * Tag i goes into the i-th view (vip, level, role); a view without a tag is cleared. A tag's
     * image_urls may list several URLs separated by commas: the first one is shown. position is
     * the list row, kept for the row's logs.
     */
    public static void showTags(User.Tag[] tags, ImageView vipBadge, ImageView levelBadge, ImageView roleBadge, int position) {
        ImageView[] views = new ImageView[]{vipBadge, levelBadge, roleBadge};
        for (int i = 0; i < views.length; i++) {
            ImageView view = views[i];
            if (view == null) {
                continue;
            }
            String url = (tags != null && i < tags.length && tags[i] != null) ? firstUrl(tags[i].getImageUrls()) : null;
            if (TextUtils.isEmpty(url)) {
                view.setImageDrawable(null);
            } else {
                view.setContentDescription(tags[i].getName());
                ImageLoader.getInstance().displayImage(url, view);
            }
        }
        AppLog.debug("UserTagHelper", "row " + position + " tags " + (tags == null ? 0 : tags.length));
    }

    private static String firstUrl(String imageUrls) {
        if (imageUrls == null) {
            return null;
        }
        String urls = imageUrls.replace("[", "").replace("]", "").replace("\"", "");
        int comma = urls.indexOf(',');
        return (comma >= 0 ? urls.substring(0, comma) : urls).trim();
    }
}
