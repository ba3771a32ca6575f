/*
 * Each banner becomes one full-size ImageView page: instantiateItem loads the picture through
 * Universal Image Loader and wires a tap to open(), and destroyItem drops the view again. open()
 * checks login first, then picks one destination by a fixed order of preference. The adapter reads
 * the list it was given and keeps no copy of it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Banner;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.List;

/**
 * Pages of the teachers-tab banner. A tap opens the banner's web page (with its share texts), or
 * its post when it has no page, else the screen it names; banners that need login ask for it first.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<Banner> banners;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.wb_playback_default)
            .showImageForEmptyUri(R.drawable.wb_playback_default)
            .showImageOnFail(R.drawable.wb_playback_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public BannerPagerAdapter(Activity activity, List<Banner> banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list counts as no banners, so the pager shows no pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView that instantiateItem returns, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position indexes the shared list directly, so the list must not shrink without
        // notifyDataSetChanged.
        final Banner banner = banners.get(position);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Universal Image Loader cannot display before it is initialised, so the page shows the
        // placeholder picture in that case.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(banner.image_url, imageView, options);
        } else {
            imageView.setImageResource(R.drawable.wb_playback_default);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(banner);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added for this position.
        container.removeView((View) object);
    }

    private void open(Banner banner) {
        // For a banner with need_login of 1, a failed checkLogin ends the tap here.
        if (banner.need_login == 1 && !ObtezoUtils.checkLogin(activity)) {
            return;
        }
        // The web page wins over the post, and the post wins over a target screen. A banner with
        // none of these does nothing when tapped.
        if (!TextUtils.isEmpty(banner.target_url)) {
            Intent intent = new Intent(activity, BrowserNewActivity.class);
            intent.putExtra("TARGET_URL", banner.target_url);
            // The share extras go along only when share is 1. Otherwise the browser gets only the
            // URL.
            if (banner.share == 1) {
                intent.putExtra("SHARE_TITLE", banner.share_title);
                intent.putExtra("SHARE_CONTENT", banner.share_content);
                intent.putExtra("SHARE_TARGET_URL", banner.share_target_url);
                intent.putExtra("SHARE_IMAGE", banner.share_image);
                intent.putExtra("SHARE_ORIGIN_IMAGE", banner.share_origin_image);
                intent.putExtra("SHARE_ABLE", true);
            }
            activity.startActivity(intent);
        } else if (banner.post_id > 0) {
            activity.startActivity(new Intent(activity, QuestionDiscusBoardActivity.class)
                    .putExtra("POST_ID", banner.post_id));
        } else if (banner.target_activity_id > 0) {
            MessageRouter.startTargetActivity(activity, banner.target_activity_id, new Bundle());
        }
    }
}
