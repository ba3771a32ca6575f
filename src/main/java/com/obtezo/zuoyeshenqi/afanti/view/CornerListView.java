/*
 * A ListView that sets a dark background drawable in every constructor. On a touch-down it finds
 * the row under the touch through the adapter; the intercept decision still comes from the
 * ListView superclass in every case.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;

public class CornerListView extends ListView {

    public CornerListView(Context context) {
        super(context);
        initView();
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.setBackgroundResource(R.drawable.dark_background);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // pointToPosition returns INVALID_POSITION when the touch is not over a row.
                int position = pointToPosition(x, y);
                ListAdapter adapter = getAdapter();
                // Without an adapter there are no rows to look up, so the superclass decides at
                // once.
                if (adapter == null) {
                    return super.onInterceptTouchEvent(ev);
                }
                if (position == adapter.getCount() - 1) {
                    // 最后一行
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
