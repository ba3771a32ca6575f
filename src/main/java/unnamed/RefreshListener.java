package unnamed;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obtezo.zuoyeshenqi.afanti.activity.RefreshableBaseActivity;

/**
 * Pull gestures of a RefreshableBaseActivity's list: pulling down reloads the first page,
 * pulling up loads the next one.
 */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private final RefreshableBaseActivity activity;

    public RefreshListener(RefreshableBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        RefreshableBaseActivity.requestData(activity, RefreshableBaseActivity.MODE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        RefreshableBaseActivity.requestData(activity, RefreshableBaseActivity.MODE_LOAD_MORE);
    }
}
