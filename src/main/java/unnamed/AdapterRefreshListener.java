package unnamed;

import android.widget.BaseAdapter;

import com.obtezo.zuoyeshenqi.afanti.view.FcloverView;

/**
 * Redraws a list when a row's clover level changed its size.
 */
public class AdapterRefreshListener implements FcloverView.OnLevelChangedListener {
    private final BaseAdapter adapter;

    public AdapterRefreshListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLevelChanged(int level) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
