/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh wrapper around a
 * ListView. Written for this app from its callers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * The loading indicators live inside the list, as its first header row and a footer row, so the
 * list's item positions count that header (callers subtract one for it).
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void addRefreshableView(ListView list, View start, View end) {
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        FrameLayout header = new FrameLayout(getContext());
        header.addView(start, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(getContext());
        footer.addView(end, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.addFooterView(footer, null, false);
    }

    /** Scrolls the refreshing end's indicator into view. */
    @Override
    protected void onRefreshing(Mode from) {
        ListView list = getRefreshableView();
        list.setSelection(from == Mode.PULL_FROM_START ? 0 : list.getCount() - 1);
    }
}
