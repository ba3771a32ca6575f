package com.obtezo.zuoyeshenqi.afanti.utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Ends the pull-to-refresh state of a list once a load has finished, and turns load-more off
 * when the server has nothing further.
 */
public class ListRefreshHelper {
    private final PullToRefreshListView listView;

    public ListRefreshHelper(PullToRefreshListView listView) {
        this.listView = listView;
    }

    /** Hides the refresh indicator (pull down or pull up). */
    public void onRefreshComplete() {
        listView.onRefreshComplete();
    }

    /** Pull-up loads more only while there may be more entries. */
    public void setHasMore(boolean hasMore) {
        listView.setMode(hasMore ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }
}
