package com.obtezo.zuoyeshenqi.afanti.feeds.inflater;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedBasicEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCategoryEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedImageInfoEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedInfoEntity;

import java.util.List;

/**
 * Turns home-feed items into row views. An item is either a FeedInfoEntity, whose layout style
 * and images pick the row template, or an InflaterViewType marker such as FooterTemplate, which
 * stands for a placeholder row.
 */
public class FeedInflater {
    /** Loader states: nothing running, a pull-to-refresh running, a load-more running. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_REFRESHING = 1;
    public static final int STATE_LOADING = 2;

    /** Server layout styles (feed_basic.layout_style). */
    public static final int LAYOUT_STYLE_LARGE_IMAGE = 2;
    public static final int LAYOUT_STYLE_MULTI_IMAGE = 3;

    /** The row templates; the ordinal is the RecyclerView view type. */
    public enum InflaterViewType {
        /** Title and subtitle only. */
        TextTemplate,
        /** Title and subtitle with a small image on the right. */
        SmallImageTemplate,
        /** Title over one wide image. */
        LargeImageTemplate,
        /** Title over a row of three images. */
        MultiImageTemplate,
        /** The "loading more" row at the end of the list. */
        FooterTemplate
    }

    /** Results of the feed loader. */
    public interface Callback {
        /** The items changed after a refresh or a load-more. */
        void onRefresh();

        /** Whether the server has more items after the last ones loaded. */
        void setHasMoreData(boolean hasMoreData);

        /** A refresh or a load-more failed. */
        void onLoadError();
    }

    private FeedInflater() {
    }

    /** The template for an item: markers stand for themselves, feeds are chosen by style and images. */
    public static InflaterViewType getViewType(Object item) {
        if (item instanceof InflaterViewType) {
            return (InflaterViewType) item;
        }
        if (!(item instanceof FeedInfoEntity)) {
            return InflaterViewType.TextTemplate;
        }
        FeedInfoEntity feed = (FeedInfoEntity) item;
        List<FeedImageInfoEntity> images = feed.getImageInfoList();
        int imageCount = images == null ? 0 : images.size();
        if (imageCount == 0) {
            return InflaterViewType.TextTemplate;
        }
        int style = feed.getFeedBasicEntity() == null ? 0 : feed.getFeedBasicEntity().getLayoutType();
        if (style == LAYOUT_STYLE_MULTI_IMAGE && imageCount >= 3) {
            return InflaterViewType.MultiImageTemplate;
        }
        if (style == LAYOUT_STYLE_LARGE_IMAGE) {
            return InflaterViewType.LargeImageTemplate;
        }
        return InflaterViewType.SmallImageTemplate;
    }

    /** Inflates the row view of a template, not attached to parent. */
    public static View inflate(ViewGroup parent, InflaterViewType type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (type == InflaterViewType.FooterTemplate) {
            return inflater.inflate(R.layout.item_feed_footer, parent, false);
        }
        View view = inflater.inflate(R.layout.item_feed_row, parent, false);
        view.findViewById(R.id.iv_feed_small).setVisibility(type == InflaterViewType.SmallImageTemplate ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.iv_feed_large).setVisibility(type == InflaterViewType.LargeImageTemplate ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ll_feed_images).setVisibility(type == InflaterViewType.MultiImageTemplate ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Fills a row made by inflate with the item. Markers have nothing to fill. */
    public static void bind(View view, Object item) {
        if (!(item instanceof FeedInfoEntity)) {
            return;
        }
        FeedInfoEntity feed = (FeedInfoEntity) item;
        FeedBasicEntity basic = feed.getFeedBasicEntity();
        setText((TextView) view.findViewById(R.id.tv_feed_title), basic == null ? null : basic.getTitle());
        setText((TextView) view.findViewById(R.id.tv_feed_subtitle), basic == null ? null : basic.getSubtitle());
        setText((TextView) view.findViewById(R.id.tv_feed_label), basic == null ? null : basic.getAttachedLabel());
        FeedCategoryEntity category = feed.getFeedCategoryEntity();
        String from = category != null ? category.getName()
                : feed.getSeries() != null ? feed.getSeries().getName()
                : feed.getTag() != null ? feed.getTag().getName() : null;
        setText((TextView) view.findViewById(R.id.tv_feed_category), from);

        List<FeedImageInfoEntity> images = feed.getImageInfoList();
        switch (getViewType(item)) {
            case SmallImageTemplate:
                showImage((ImageView) view.findViewById(R.id.iv_feed_small), images, 0);
                break;
            case LargeImageTemplate:
                showImage((ImageView) view.findViewById(R.id.iv_feed_large), images, 0);
                break;
            case MultiImageTemplate:
                showImage((ImageView) view.findViewById(R.id.iv_feed_image1), images, 0);
                showImage((ImageView) view.findViewById(R.id.iv_feed_image2), images, 1);
                showImage((ImageView) view.findViewById(R.id.iv_feed_image3), images, 2);
                break;
            default:
                break;
        }
    }

    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void showImage(ImageView view, List<FeedImageInfoEntity> images, int index) {
        if (view == null) {
            return;
        }
        view.setImageDrawable(null);
        if (images == null || index >= images.size() || images.get(index) == null) {
            return;
        }
        String url = images.get(index).getImageUrl();
        // The image loader is set up by the application; without it the row keeps its background.
        if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, view);
        }
    }
}
