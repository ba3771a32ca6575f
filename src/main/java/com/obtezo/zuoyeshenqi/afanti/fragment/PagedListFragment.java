/*
 * Builds its layout in code in onCreateView: an empty-state text above a ListView whose
 * ArrayAdapter reads the shared items list directly. It then starts the first load. Each load asks
 * for PAGE_SIZE items starting at the current item count, and onPageLoaded parses the reply and
 * appends it. The loading and hasMore flags gate every load, so scroll events that arrive while a
 * request is pending, or after the last page, do nothing.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * A list loaded page by page (offset, count) as it scrolls, with a text shown while it is empty.
 * Subclasses name the request, read an item of the reply, draw a row and open a tapped item.
 */
public abstract class PagedListFragment<T> extends Fragment {
    /**
     * A page with fewer than this many parsed items ends the paging.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Items are only ever appended to this list, so its size is also the offset of the next page.
     */
    protected final List<T> items = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;
    private TextView emptyText;
    private boolean loading = false;
    private boolean hasMore = true;

    /** The request of a page, with its parameters other than offset and count. */
    protected abstract HttpRequest.Builder request();

    /** The key of the list when the reply's data is an object rather than an array. */
    protected abstract String listKey();

    protected abstract T parse(JSONObject item) throws JSONException;

    protected abstract String emptyMessage();

    /** The row showing item; row is the recycled one or null. */
    protected abstract View bindRow(T item, View row);

    protected abstract void open(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        emptyText = new TextView(getActivity());
        // The padding values are in pixels.
        emptyText.setPadding(40, 40, 40, 40);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);
        ListView listView = new ListView(getActivity());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getView is overridden, so the ArrayAdapter never inflates its own rows and the 0
        // resource is never used.
        adapter = new ArrayAdapter<T>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return bindRow(items.get(position), convertView);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires whenever the last row is in view. Repeated calls are harmless because
                // load() returns while a request is pending or once hasMore is false.
                if (total > 0 && first + visible >= total) {
                    load();
                }
            }
        });
        load();
        return root;
    }

    private void load() {
        // getActivity() is null after the fragment is detached, and no request is sent then.
        if (loading || !hasMore || getActivity() == null) {
            return;
        }
        loading = true;
        // For example, once 40 items are held this asks for offset 40 and count 20.
        HttpRequest request = request()
                .addParam("offset", items.size())
                .addParam("count", PAGE_SIZE)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The flag is cleared before parsing. On a network error hasMore is left
                        // unchanged, so the next scroll to the bottom tries the same offset again.
                        loading = false;
                        onPageLoaded(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        ToastUtil.showShort("请检查网络!");
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private void onPageLoaded(String response) {
        // A nonzero code shows the server's message if there is one and leaves items, hasMore and
        // the empty text unchanged.
        if (ResponseParser.parseCode(response) != 0) {
            String msg = ResponseParser.parseMessage(response);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(msg);
            }
            return;
        }
        String data = ResponseParser.parseData(response);
        List<T> page = new ArrayList<T>();
        try {
            JSONArray array = null;
            // The data can be a bare array or an object. For an object, the subclass's key is
            // tried first and then "list".
            if (data != null && data.trim().startsWith("[")) {
                array = new JSONArray(data);
            } else if (data != null) {
                JSONObject object = new JSONObject(data);
                array = object.optJSONArray(listKey());
                if (array == null) {
                    array = object.optJSONArray("list");
                }
            }
            // Because the catch sits outside this loop, a bad item at index 5 keeps items 0 to 4
            // and drops the rest of the page.
            for (int i = 0; array != null && i < array.length(); i++) {
                page.add(parse(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // nothing usable in this page
        }
        // For example, 20 parsed items keep paging on, while 13 items or an unparsable body (0
        // items) stop it.
        hasMore = page.size() >= PAGE_SIZE;
        items.addAll(page);
        adapter.notifyDataSetChanged();
        if (emptyText != null) {
            // The text is set on every page reply, so it is in place before the empty view first
            // becomes visible.
            emptyText.setText(emptyMessage());
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
