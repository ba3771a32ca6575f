package unnamed;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedBasicEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedHomePage;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedInfoEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.inflater.FeedInflater;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home feed page by page from /home_feed/get_home_feed_column_list/ and keeps the list
 * the adapter shows. Pages are chained by the show_order of the last feed loaded
 * (last_show_order); the first page is cached, so a new loader shows it before the network
 * answers. Results go to the FeedInflater.Callback; while a load-more result is delivered the
 * state is STATE_LOADING, while a refresh result is delivered it is STATE_REFRESHING.
 */
public class FeedLoader {
    private static final String TAG = "FeedLoader";
    /** Feeds asked for per page; a shorter page is the last one. */
    public static final int PAGE_SIZE = 20;

    /** One of FeedInflater.STATE_IDLE / STATE_REFRESHING / STATE_LOADING. */
    public int state = FeedInflater.STATE_IDLE;

    private final FeedInflater.Callback callback;
    /** What the adapter shows: feeds plus placeholder markers (e.g. the footer). */
    private final List<Object> items = new ArrayList<>();
    /** The feeds loaded so far (from the cache or the server), in list order. */
    private final List<FeedInfoEntity> cachedItems = new ArrayList<>();
    /** True once a page came from the server; until then the list holds the cached first page. */
    private boolean loadedFromServer;
    /** Bumped by every refresh, so a load-more started before it does not append to the new list. */
    private int generation;
    private boolean refreshRunning;
    private boolean loadMoreRunning;

    public FeedLoader(FeedInflater.Callback callback) {
        this.callback = callback;
        showCachedFirstPage();
    }

    /** The list the adapter shows; callers may add or remove placeholder markers. */
    public List<Object> getItems() {
        return items;
    }

    /** The feeds loaded so far, without markers. */
    public List<FeedInfoEntity> getCachedItems() {
        return cachedItems;
    }

    /** Loads the first page again and replaces the list with it. */
    public void refresh() {
        generation++;
        refreshRunning = true;
        state = FeedInflater.STATE_REFRESHING;
        request(null, true, generation);
    }

    /**
     * Loads the page after the last feed and appends it. Before any server page arrived, the
     * first page is loaded and replaces the cached copy.
     */
    public void loadMore() {
        loadMoreRunning = true;
        state = FeedInflater.STATE_LOADING;
        String cursor = null;
        if (loadedFromServer && !cachedItems.isEmpty()) {
            FeedBasicEntity last = cachedItems.get(cachedItems.size() - 1).getFeedBasicEntity();
            cursor = last == null ? null : last.getShowOrder();
        }
        request(cursor, false, generation);
    }

    private static String buildUrl(String cursor) {
        StringBuilder url = new StringBuilder(ObtezoUtils.sApiHost + ObtezoUtils.API_HOME_FEED_GET_COLUMN_LIST);
        url.append("?count=").append(PAGE_SIZE).append("&platform=a");
        if (!TextUtils.isEmpty(cursor)) {
            url.append("&last_show_order=").append(cursor);
        }
        return url.toString();
    }

    private static String firstPageCacheKey() {
        return buildUrl(null);
    }

    private void showCachedFirstPage() {
        String cached = HttpManager.getInstance().getCachedResponse(firstPageCacheKey());
        List<FeedInfoEntity> feeds = parseFeeds(cached);
        if (feeds != null) {
            cachedItems.addAll(feeds);
            items.addAll(feeds);
        }
    }

    private void request(final String cursor, final boolean isRefresh, final int requestGeneration) {
        final boolean firstPage = TextUtils.isEmpty(cursor);
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(buildUrl(cursor)).setMethod(Request.Method.GET);
        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<FeedInfoEntity> feeds = parseFeeds(response);
                if (feeds == null) {
                    deliverError(isRefresh);
                    return;
                }
                // A load-more overtaken by a refresh only ends its footer; its page is stale.
                boolean stale = !isRefresh && requestGeneration != generation;
                if (!stale) {
                    if (firstPage) {
                        replaceWith(feeds);
                    } else {
                        append(feeds);
                    }
                    loadedFromServer = true;
                }
                finish(isRefresh, stale ? null : feeds.size() >= PAGE_SIZE);
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error(TAG, "feed request failed: " + error);
                deliverError(isRefresh);
            }
        });
        HttpRequest request = builder.build();
        if (firstPage) {
            // Read back by showCachedFirstPage when the next loader is made.
            request.setCacheKey(firstPageCacheKey());
        }
        HttpManager.getInstance().addRequest(request);
    }

    /** Parses a reply into its feed list, or null when the reply is missing or not a success. */
    private static List<FeedInfoEntity> parseFeeds(String reply) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        ResponseResult result = ResponseParser.parseResult(reply);
        if (result == null || result.getStatus() != 0) {
            return null;
        }
        String data = ResponseParser.getData(reply);
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        try {
            FeedHomePage page = new Gson().fromJson(data, FeedHomePage.class);
            List<FeedInfoEntity> feeds = new ArrayList<>();
            if (page != null && page.getFeedinfoList() != null) {
                for (FeedInfoEntity feed : page.getFeedinfoList()) {
                    if (feed != null) {
                        feeds.add(feed);
                    }
                }
            }
            return feeds;
        } catch (JsonParseException e) {
            AppLog.error(TAG, "bad feed data: " + e.getMessage());
            return null;
        }
    }

    /** Replaces the feeds, keeping any placeholder markers at the end of the list. */
    private void replaceWith(List<FeedInfoEntity> feeds) {
        List<Object> markers = trailingMarkers();
        items.clear();
        cachedItems.clear();
        cachedItems.addAll(feeds);
        items.addAll(feeds);
        items.addAll(markers);
    }

    /** Appends feeds before any placeholder markers at the end of the list. */
    private void append(List<FeedInfoEntity> feeds) {
        List<Object> markers = trailingMarkers();
        items.subList(items.size() - markers.size(), items.size()).clear();
        cachedItems.addAll(feeds);
        items.addAll(feeds);
        items.addAll(markers);
    }

    private List<Object> trailingMarkers() {
        int start = items.size();
        while (start > 0 && items.get(start - 1) instanceof FeedInflater.InflaterViewType) {
            start--;
        }
        return new ArrayList<>(items.subList(start, items.size()));
    }

    private void deliverError(boolean isRefresh) {
        enterDeliveryState(isRefresh);
        if (callback != null) {
            callback.onLoadError();
        }
        leaveDeliveryState(isRefresh);
    }

    /**
     * @param hasMore whether another page may follow, or null when this result says nothing on it
     */
    private void finish(boolean isRefresh, Boolean hasMore) {
        enterDeliveryState(isRefresh);
        if (callback != null) {
            if (hasMore != null) {
                callback.setHasMoreData(hasMore);
            }
            callback.onRefresh();
        }
        leaveDeliveryState(isRefresh);
    }

    private void enterDeliveryState(boolean isRefresh) {
        state = isRefresh ? FeedInflater.STATE_REFRESHING : FeedInflater.STATE_LOADING;
    }

    private void leaveDeliveryState(boolean isRefresh) {
        if (isRefresh) {
            refreshRunning = false;
        } else {
            loadMoreRunning = false;
        }
        state = loadMoreRunning ? FeedInflater.STATE_LOADING
                : refreshRunning ? FeedInflater.STATE_REFRESHING : FeedInflater.STATE_IDLE;
    }
}
