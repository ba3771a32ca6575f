/*
 * Base class for screens that show a pull-to-refresh list driven by a BaseListPresenter, leaving
 * data loading, pull mode and footer height to subclasses. onCreate first asks the subclass for
 * the presenter, then binds the views from the layout, then wires them in initViews. initViews
 * hands the presenter the launch intent and a PullToRefreshViewHelper holding the error and empty
 * views, and ends by calling loadData. That order matters because initViews reads both the
 * presenter and the bound views, and either one still being null would fail there. A refresh from
 * the start of the list is then started 200 ms later.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.BaseListPresenter;
import unnamed.PullToRefreshViewHelper;

public abstract class PullToRefreshHelpActivity<T> extends BackActionBarActivity {
    private boolean isFirstLoad = false;
    protected PullToRefreshListView listView;
    protected ImageView errorImage;
    protected RelativeLayout emptyView;
    protected ImageView emptyImage;
    protected TextView emptyLeftText;
    protected TextView emptyRightText;
    protected ImageView emptyArrow;
    protected LinearLayout emptyContainer;
    protected PullToRefreshViewHelper<T> emptyViewHelper;
    protected BaseListPresenter<T> presenter;
    private View footerView;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_live_course_list;
    }

    /**
     * Adds a disabled footer of the given height below the list. The first call inflates and adds
     * the footer. A later call with another height only replaces its layout params, so the footer
     * is never added twice. A call whose height equals the footer's current measured height does
     * nothing.
     */
    private void setFooterHeight(int height) {
        if (footerView == null || footerView.getHeight() != height) {
            boolean lastAdded = false;
            if (footerView == null) {
                footerView = LayoutInflater.from(this).inflate(R.layout.question_history_footer_view, null);
            } else {
                lastAdded = true;
            }
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            footerView.setLayoutParams(layoutParams);
            footerView.setEnabled(false);
            if (!lastAdded) {
                (listView.getRefreshableView()).addFooterView(footerView);
            }
        }
    }

    /**
     * Runs before bindViews, so listView and the other view fields are still null while the
     * presenter is being built.
     */
    abstract protected BaseListPresenter<T> createPresenter(PullToRefreshHelpActivity activity);

    /**
     * Each cast assumes the layout from getLayoutResId holds these ids with these view types, so a
     * subclass that overrides the layout must keep them.
     */
    protected void bindViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lvPullToRefresh);
        errorImage = (ImageView) findViewById(R.id.imvPullToRefreshError);
        emptyView = (RelativeLayout) findViewById(R.id.pullToRefreshEmptyView);
        emptyImage = (ImageView) findViewById(R.id.imvPullToRefreshEmpty);
        emptyLeftText = (TextView) findViewById(R.id.tvPullToRefreshEmptyLeft);
        emptyRightText = (TextView) findViewById(R.id.tvPullToRefreshEmptyRight);
        emptyArrow = (ImageView) findViewById(R.id.imvPullToRefreshEmptyArrow);
        emptyContainer = (LinearLayout) findViewById(R.id.llPullToRefreshEmpty);
    }

    protected void initViews() {
        presenter.onNewIntent(getIntent());
        listView.setMode(getPullMode());
        // handle item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click reaches the presenter as a bare position, and no item lookup happens
                // here.
                presenter.onPageChanged(position);
            }
        });

        emptyViewHelper = new PullToRefreshViewHelper<>(listView);
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the error image and show the list again before starting a refresh.
                errorImage.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });

        emptyViewHelper.setErrorView(errorImage);
        emptyViewHelper.setEmptyView(emptyView);
        // The presenter receives the helper, which wraps the list together with the error and
        // empty views set just above.
        presenter.setListController(emptyViewHelper);

        // A zero or negative height means no footer is added at all.
        if (getFooterHeight() > 0) {
            setFooterHeight(getFooterHeight());
        }

        // loadData runs last, after the presenter has its list controller and the footer is in
        // place.
        loadData();
    }

    abstract protected void loadData();

    abstract protected PullToRefreshBase.Mode getPullMode();

    abstract protected int getFooterHeight();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter(this);
        bindViews();
        initViews();
        // This starts a pull-from-start refresh 200 ms after creation, after loadData has already
        // run inside initViews.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guards against createPresenter having returned null.
        if (presenter != null) {
            presenter.onDestroy();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
