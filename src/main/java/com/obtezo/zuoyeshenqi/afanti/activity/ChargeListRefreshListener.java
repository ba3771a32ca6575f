package com.obtezo.zuoyeshenqi.afanti.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull down reloads the wallet records, pull up loads the next page.
 */
class ChargeListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private final MyWalletActivity activity;

    ChargeListRefreshListener(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadExpenses(MyWalletActivity.REFRESH_MODE);
        finishIfBusy(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadExpenses(MyWalletActivity.LOAD_MORE_MODE);
        finishIfBusy(refreshView);
    }

    /** A running load ends the pull when it finishes; with none running the pull ends at once. */
    private void finishIfBusy(final PullToRefreshBase<ListView> refreshView) {
        if (activity.isLoading) {
            return;
        }
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
            }
        });
    }
}
