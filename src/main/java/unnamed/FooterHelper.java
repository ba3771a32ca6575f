package unnamed;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Loads the next page of a pull-to-refresh list by itself when the user scrolls to its end, as
 * if the end had been pulled. It does so once per page: after a page brought new rows the owner
 * calls {@link #reset()} to arm it again, so an empty page stops the automatic paging (a manual
 * pull still works).
 */
public class FooterHelper {
    private final PullToRefreshListView listView;
    private boolean armed = true;

    public FooterHelper(PullToRefreshListView listView) {
        this.listView = listView;
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadNextPage();
            }
        });
    }

    private void loadNextPage() {
        PullToRefreshBase.Mode mode = listView.getMode();
        if (!armed || listView.isRefreshing()
                || (mode != PullToRefreshBase.Mode.BOTH && mode != PullToRefreshBase.Mode.PULL_FROM_END)) {
            return;
        }
        armed = false;
        listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /** New rows arrived: the next scroll to the end loads another page. */
    public void reset() {
        armed = true;
    }
}
