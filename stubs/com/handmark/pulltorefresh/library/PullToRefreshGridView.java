/*
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView: a pull-to-refresh wrapper around a
 * GridView, with the loading indicators above and below the grid. Written for this app from its
 * callers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The grid takes android:numColumns from this view's layout attributes. */
    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.numColumns});
        if (a.hasValue(0)) {
            grid.setNumColumns(a.getInt(0, 1));
        }
        a.recycle();
        return grid;
    }
}
