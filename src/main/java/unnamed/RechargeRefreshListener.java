/*
 * Connects the pull gestures of the packages list to RechargeCardsActivity: each gesture sets the
 * activity's mode, then asks it to load package records.
 */
package unnamed;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;

/** Pull down reloads the packages from the start (mode 0), pull up loads more (mode 1). */
public class RechargeRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private final RechargeCardsActivity activity;

    public RechargeRefreshListener(RechargeCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The mode is set first because the handling of the reply reads it to choose between
        // replacing and appending.
        RechargeCardsActivity.setMode(activity, 0);
        activity.loadPackageRecords();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        RechargeCardsActivity.setMode(activity, 1);
        activity.loadPackageRecords();
    }
}
