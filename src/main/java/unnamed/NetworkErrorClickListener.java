package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.RefreshableBaseActivity;

/**
 * A tap on the network-error page of a RefreshableBaseActivity loads the list again once there
 * is a connection; without one it says so.
 */
public class NetworkErrorClickListener implements View.OnClickListener {
    private final RefreshableBaseActivity activity;

    public NetworkErrorClickListener(RefreshableBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable()) {
            activity.loadData();
        } else {
            ToastUtil.showShort("网络不可用，请检查网络设置");
        }
    }
}
