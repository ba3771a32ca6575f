/*
 * Reads three ids from the launching intent in onCreate, requests one list of feeds, and fills a
 * RecyclerView whose rows are built and bound by FeedInflater. The reply goes through a status
 * check and then a Gson parse. A bad status only shows a toast and leaves the screen as it was. A
 * parse failure or missing detail clears the list and shows the empty text. The header title and
 * description come from the series when a series id was asked for and the reply has one, otherwise
 * from the category. Tapping a row starts the detail screen with the feed id, the comment flag and
 * the entry type.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ListScreens;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedBasicEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCategoryEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedClassifyEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedInfoEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedSeriesEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.inflater.FeedInflater;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.ToastUtil;

/**
 * The feed articles of one category, tag or series (extras feed_category_id, feed_tag_id,
 * feed_series_id; the first positive one picks the list). It is the column list
 * /home_feed/get_home_feed_column_list/ asked with category_id, tag_id or series_id; the reply's
 * data is a FeedClassifyEntity. Articles open in FeedItemDetailActivity, told how this screen was
 * entered, so that the article's tag button can come back here.
 */
public class FeedCategoryActivity extends BackActionBarActivity {
    /**
     * Each id is 0 when its extra is absent, and 0 or less means the id is not used. Both buildUrl
     * and entryType check series first, then tag, then category.
     */
    private long categoryId;
    private long tagId;
    private long seriesId;
    private TextView descriptionText;
    private TextView emptyText;
    /**
     * The adapter reads this list directly. show() clears and refills it in place, so the adapter
     * has to be notified after every change.
     */
    private final List<FeedInfoEntity> feeds = new ArrayList<>();
    private FeedListAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feed_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.feed_category_title));
        categoryId = getIntent().getLongExtra("feed_category_id", 0);
        tagId = getIntent().getLongExtra("feed_tag_id", 0);
        seriesId = getIntent().getLongExtra("feed_series_id", 0);
        descriptionText = (TextView) findViewById(R.id.tv_feed_category_description);
        emptyText = (TextView) findViewById(R.id.tv_feed_category_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_feed_category);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedListAdapter();
        list.setAdapter(adapter);
        // Runs last because show() writes to the adapter and the text views, which must exist by
        // then.
        load();
    }

    /** The entry type an article opened from here is given. */
    private int entryType() {
        // Checks the ids in the same order as buildUrl, so the detail screen learns which kind of
        // list was actually requested; for example, tagId 5 with seriesId 0 gives ENTRY_FROM_TAG.
        if (seriesId > 0) {
            return FeedItemDetailActivity.ENTRY_FROM_SERIES;
        }
        if (tagId > 0) {
            return FeedItemDetailActivity.ENTRY_FROM_TAG;
        }
        return FeedItemDetailActivity.ENTRY_FROM_CATEGORY;
    }

    private String buildUrl() {
        // Exactly one query parameter is appended. For example, seriesId 0 and tagId 7 give
        // "...?tag_id=7". With all three ids at 0 the request still goes out as "?category_id=0".
        String url = ObtezoUtils.sApiHost + ObtezoUtils.API_HOME_FEED_GET_COLUMN_LIST;
        if (seriesId > 0) {
            return url + "?series_id=" + seriesId;
        }
        if (tagId > 0) {
            return url + "?tag_id=" + tagId;
        }
        return url + "?category_id=" + categoryId;
    }

    private void load() {
        // The reply string is handed to show() through the method reference.
        ListScreens.get(this, buildUrl(), this::show);
    }

    private void show(String response) {
        ResponseResult result = ResponseParser.parseResult(response);
        // This returns before feeds.clear(), so the items already shown stay on screen and the
        // empty text keeps its current visibility.
        if (result == null || result.getStatus() != 0) {
            ToastUtil.show(getString(R.string.network_error_retry));
            return;
        }
        FeedClassifyEntity.FeedClassifyDetail detail = null;
        // A malformed data body is treated like a reply without detail: the list is cleared below
        // and the empty text appears.
        try {
            FeedClassifyEntity entity = new Gson().fromJson(ResponseParser.getData(response), FeedClassifyEntity.class);
            detail = entity == null ? null : entity.getClassifyDetail();
        } catch (JsonParseException e) {
            detail = null;
        }
        feeds.clear();
        if (detail != null) {
            FeedSeriesEntity series = detail.getFeedSeriesEntity();
            FeedCategoryEntity category = detail.getFeedCategoryEntity();
            // The series name is used only when a series id was requested and the reply carries a
            // series. Otherwise the category name is used, and if there is no category the name is
            // null.
            String name = series != null && seriesId > 0 ? series.getName() : category != null ? category.getName() : null;
            String description = series != null && seriesId > 0 ? series.getDescription()
                    : category != null ? category.getDescription() : null;
            // A null or empty name keeps the title set in onCreate.
            if (!TextUtils.isEmpty(name)) {
                setActionBarAsBack(name);
            }
            descriptionText.setText(description);
            // The description line is hidden when the description is null or empty, so no blank
            // gap is left.
            descriptionText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            if (detail.getFeedInfoEntityList() != null) {
                for (FeedInfoEntity feed : detail.getFeedInfoEntityList()) {
                    // Null entries are dropped so that FeedInflater and openFeed never receive a
                    // null feed.
                    if (feed != null) {
                        feeds.add(feed);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openFeed(FeedInfoEntity feed) {
        FeedBasicEntity basic = feed.getFeedBasicEntity();
        // Without the basic entity there is no feed id to send, so the tap is ignored.
        if (basic == null) {
            return;
        }
        Intent intent = new Intent(this, FeedItemDetailActivity.class);
        intent.putExtra(FeedItemDetailActivity.EXTRA_FEED_ID, basic.getFeedId());
        intent.putExtra(FeedItemDetailActivity.EXTRA_CAN_COMMENT, basic.isCanComment());
        // Despite its name, this extra carries the int entry type, not a boolean.
        intent.putExtra(FeedItemDetailActivity.EXTRA_SHOULD_FINISH, entryType());
        startActivity(intent);
    }

    class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return feeds.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the ordinal of FeedInflater's enum, and onCreateViewHolder turns it
            // back with values()[viewType], so these two methods must keep using the same enum.
            return FeedInflater.getViewType(feeds.get(position)).ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(FeedInflater.inflate(parent, FeedInflater.InflaterViewType.values()[viewType])) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FeedInfoEntity feed = feeds.get(position);
            FeedInflater.bind(holder.itemView, feed);
            // The listener is set again on every bind because holders are recycled; each new
            // listener captures the feed at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeed(feed);
                }
            });
        }
    }
}
