package unnamed;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.VView;

/**
 * Shows user and teacher avatars as circles, with the default head while loading or without a
 * url. A VView also shows the certification badge (certify > 0).
 */
public class AvatarLoader {
    private static final DisplayImageOptions OPTIONS = options();

    private static DisplayImageOptions options() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.question_user_icon)
                .showImageForEmptyUri(R.drawable.question_user_icon)
                .showImageOnFail(R.drawable.question_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    public static void load(ImageView view, String url, int certify) {
        if (view == null) {
            return;
        }
        if (view instanceof VView) {
            ((VView) view).setCertify(certify);
        }
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(url) ? null : url, view, OPTIONS);
    }

    /** Avatar of a list row (UIL cancels the load of a recycled row's earlier url by itself). */
    public static void displayAvatar(ImageView view, String url, int position) {
        load(view, url, 0);
    }
}
