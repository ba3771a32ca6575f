/*
 * Keeps a row of equal-width text tabs and a sliding underline in step with a ViewPager.
 * setViewPager registers an inner PageListener on the pager and builds one tab per page through
 * notifyDataSetChanged, and clicking a tab moves the pager. The listener copies the pager's
 * position and scroll offset into currentPosition and currentPositionOffset. onDraw uses these to
 * place the indicator between two tabs, and updateTabStyles uses the position to colour the
 * selected title. The strip updates itself first and then passes each pager event on to the
 * optional delegate listener.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * A row of tabs for a ViewPager with an indicator line under the selected tab. The tabs share
 * the width of the strip. An adapter that implements {@link TabDataProvider} gives each tab a
 * title and a count shown after it; other adapters give their page titles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Tab data of a page: "title" (String) and "num" (Integer, shown when above 0). */
    public interface TabDataProvider {
        /**
         * Returns a raw Map. A null map or missing keys give an empty title and no count.
         */
        Map getTabData(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    /**
     * Fraction, from 0 to 1, of the way from currentPosition toward the next page, as reported by
     * onPageScrolled.
     */
    private float currentPositionOffset;
    private int indicatorColor = Color.rgb(0x2b, 0xb6, 0x7b);
    private int textColor = Color.rgb(0x66, 0x66, 0x66);
    private int selectedTextColor = Color.rgb(0x2b, 0xb6, 0x7b);
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the container stretch to the strip's width, so the weighted
        // tabs split it evenly. setWillNotDraw(false) lets onDraw paint the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(indicatorColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            // Tabs are built from the adapter, so a pager without one is refused.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The listener is added rather than set, so the pager's other listeners stay in place.
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the adapter (titles and counts). */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // All tabs are dropped before rebuilding, so a call after a count or title change replaces
        // every tab.
        tabsContainer.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            String title;
            if (adapter instanceof TabDataProvider) {
                Map data = ((TabDataProvider) adapter).getTabData(i);
                Object name = data == null ? null : data.get("title");
                Object num = data == null ? null : data.get("num");
                title = name == null ? "" : name.toString();
                // Only an Integer above 0 is appended. A title "Q" with num 3 becomes "Q(3)",
                // while 0, a missing value or another number type leaves the title as it is.
                if (num instanceof Integer && (Integer) num > 0) {
                    title = title + "(" + num + ")";
                }
            } else {
                CharSequence pageTitle = adapter.getPageTitle(i);
                title = pageTitle == null ? "" : pageTitle.toString();
            }
            addTab(i, title);
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each click selects its own page.
                pager.setCurrentItem(position);
            }
        });
        // A width of 0 with weight 1 gives each tab an equal share of the container.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Only the tab at currentPosition gets the selected colour; every other tab gets
            // textColor.
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        // getChildAt gives null when currentPosition is past the last tab, and nothing is drawn
        // then.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // Both edges are interpolated toward the next tab. With an offset of 0.25 between tabs
        // spanning 0–100 and 100–200, the line runs from 25 to 125.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The indicator is a 2dp bar along the bottom of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll callbacks move currentPosition too, so the indicator follows a drag, while
            // the text colours only change in onPageSelected.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the current tab's left edge to the strip's start; HorizontalScrollView
                // clamps this to the content width.
                scrollTo(tab.getLeft(), 0);
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
