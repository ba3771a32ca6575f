package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * Drives a pull-to-refresh list or grid that pages through a server list: pulling from the start
 * reloads the first page ({@link #LOAD_REFRESH}), pulling from the end loads the next one
 * ({@link #LOAD_MORE}). The screen supplies the request and the parsing ({@link DataLoader}) and
 * the adapter ({@link AdapterFactory} or {@link AdapterCallback}); the helper keeps the items,
 * shows the empty view when there are none and the error view when a load failed.
 */
public class PullToRefreshViewHelper<T> {
    private static final String TAG = "PullToRefreshViewHelper";
    /** Load type of a pull from the start: the first page, replacing the items. */
    public static final int LOAD_REFRESH = 1;
    /** Load type of a pull from the end: the next page, appended. */
    public static final int LOAD_MORE = 2;

    /** Builds the request of a page and parses its reply. */
    public interface DataLoader<T> {
        /** The page in the reply, or null when it cannot be read. */
        ListResponse<T> parseResponse(String data, int loadType);

        /** Fills in url, method and parameters of the page's request. */
        void buildRequest(HttpRequest.Builder builder, int loadType);
    }

    /** Makes the adapter over the helper's item list; told the load type after every load. */
    public interface AdapterFactory<T> {
        BaseAdapter createAdapter(ArrayList<T> items);

        void onLoadState(int mode);
    }

    /** Makes the adapter over the helper's item list; told the number of loaded pages. */
    public interface AdapterCallback<T> {
        BaseAdapter createAdapter(ArrayList<T> data);

        void onPageChanged(int index);
    }

    private final PullToRefreshAdapterViewBase<? extends AbsListView> view;
    private final ArrayList<T> items = new ArrayList<T>();
    private DataLoader<T> dataLoader;
    private AdapterFactory<T> adapterFactory;
    private AdapterCallback<T> adapterCallback;
    private BaseAdapter adapter;
    private View emptyView;
    private View errorView;
    private boolean hasMore = true;
    private boolean released;
    private int pageIndex;
    private HttpRequest pendingRequest;

    public <V extends AbsListView> PullToRefreshViewHelper(PullToRefreshAdapterViewBase<V> view) {
        this.view = view;
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<V>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
                load(LOAD_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
                load(LOAD_MORE);
            }
        });
    }

    public void setDataLoader(DataLoader<T> dataLoader) {
        this.dataLoader = dataLoader;
    }

    public void setAdapterFactory(AdapterFactory<T> adapterFactory) {
        this.adapterFactory = adapterFactory;
    }

    public void setAdapterCallback(AdapterCallback<T> adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /** Shown instead of the list when a load brought no items. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Shown instead of the list when a load failed; without one the empty view is used. */
    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    /** Whether pulling from the end may load another page. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** The loaded items (the list the adapter shows). */
    public ArrayList<T> getItems() {
        return items;
    }

    /** Stops a running load; later replies are ignored. */
    public void release() {
        released = true;
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /** Loads the first page (LOAD_REFRESH) or the next one (LOAD_MORE). */
    public void load(final int loadType) {
        if (released || dataLoader == null) {
            view.onRefreshComplete();
            return;
        }
        if (loadType == LOAD_MORE && !hasMore) {
            view.onRefreshComplete();
            return;
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        HttpRequest.Builder builder = new HttpRequest.Builder();
        dataLoader.buildRequest(builder, loadType);
        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!released) {
                    pendingRequest = null;
                    onLoaded(dataLoader.parseResponse(response, loadType), loadType);
                }
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!released) {
                    pendingRequest = null;
                    Log2.verbose(TAG, "load error: " + error);
                    onFailed(loadType);
                }
            }
        });
        pendingRequest = builder.build();
        HttpManager.getInstance().addRequest(pendingRequest);
    }

    private void onLoaded(ListResponse<T> response, int loadType) {
        if (response == null || (response.getMeta() != null && response.getMeta().getCode() != 0)) {
            onFailed(loadType);
            return;
        }
        ArrayList<T> page = response.getList();
        if (loadType == LOAD_REFRESH) {
            items.clear();
            pageIndex = 0;
        }
        if (page != null && !page.isEmpty()) {
            items.addAll(page);
            pageIndex++;
            hasMore = true;
        } else {
            hasMore = false;
        }
        if (adapter == null) {
            adapter = adapterFactory != null ? adapterFactory.createAdapter(items)
                    : adapterCallback != null ? adapterCallback.createAdapter(items) : null;
            if (adapter != null) {
                view.setAdapter(adapter);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
        view.onRefreshComplete();
        showState(items.isEmpty() ? emptyView : null);
        notifyLoaded(loadType);
    }

    private void onFailed(int loadType) {
        view.onRefreshComplete();
        if (items.isEmpty()) {
            showState(errorView != null ? errorView : emptyView);
        }
        notifyLoaded(loadType);
    }

    private void notifyLoaded(int loadType) {
        if (adapterFactory != null) {
            adapterFactory.onLoadState(loadType);
        }
        if (adapterCallback != null) {
            adapterCallback.onPageChanged(pageIndex);
        }
    }

    /** Shows the list, or the given state view in its place. */
    private void showState(View stateView) {
        if (emptyView != null) {
            emptyView.setVisibility(stateView == emptyView ? View.VISIBLE : View.GONE);
        }
        if (errorView != null && errorView != emptyView) {
            errorView.setVisibility(stateView == errorView ? View.VISIBLE : View.GONE);
        }
        view.setVisibility(stateView == null ? View.VISIBLE : View.GONE);
    }
}
