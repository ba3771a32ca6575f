package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedBasicEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedInfoEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.inflater.FeedInflater;
import com.obtezo.zuoyeshenqi.afanti.feeds.ui.FeedItemDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home feed list: fixed header views first, then the loader's items, whose rows FeedInflater
 * makes. The first header is the pull-to-refresh loading header, shown only while
 * setShowLoadingHeader(true) holds. A tap on a feed opens its article.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types from here up are header views (TYPE_HEADER + header index). */
    private static final int TYPE_HEADER = 1000;

    private final Context context;
    private final FeedLoader feedLoader;
    private final List<View> headerViews = new ArrayList<>();
    private boolean showLoadingHeader;

    public FeedAdapter(Context context, FeedLoader feedLoader) {
        this.context = context;
        this.feedLoader = feedLoader;
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        notifyDataSetChanged();
    }

    public void setShowLoadingHeader(boolean show) {
        if (showLoadingHeader != show) {
            showLoadingHeader = show;
            notifyDataSetChanged();
        }
    }

    /** Redraws the whole list after the loader's items changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Index in headerViews of the first header shown (the loading header is skipped when hidden). */
    private int firstHeader() {
        return showLoadingHeader || headerViews.isEmpty() ? 0 : 1;
    }

    private int headerCount() {
        return headerViews.size() - firstHeader();
    }

    private List<Object> items() {
        List<Object> items = feedLoader.getItems();
        return items == null ? new ArrayList<Object>() : items;
    }

    @Override
    public int getItemCount() {
        return headerCount() + items().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER + firstHeader() + position;
        }
        return FeedInflater.getViewType(items().get(position - headerCount())).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER) {
            View header = headerViews.get(viewType - TYPE_HEADER);
            // A header keeps its own view; it may still hang in a recycled holder's old parent.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new Holder(header);
        }
        return new Holder(FeedInflater.inflate(parent, FeedInflater.InflaterViewType.values()[viewType]));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headerCount()) {
            return;
        }
        final Object item = items().get(position - headerCount());
        FeedInflater.bind(holder.itemView, item);
        if (item instanceof FeedInfoEntity) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeed((FeedInfoEntity) item);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private void openFeed(FeedInfoEntity feed) {
        FeedBasicEntity basic = feed.getFeedBasicEntity();
        if (basic == null) {
            return;
        }
        Intent intent = new Intent(context, FeedItemDetailActivity.class);
        intent.putExtra(FeedItemDetailActivity.EXTRA_FEED_ID, basic.getFeedId());
        intent.putExtra(FeedItemDetailActivity.EXTRA_CAN_COMMENT, basic.isCanComment());
        context.startActivity(intent);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
