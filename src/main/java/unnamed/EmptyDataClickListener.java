package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.RefreshableBaseActivity;

/**
 * A tap on the "nothing here" page of a RefreshableBaseActivity loads the list again.
 */
public class EmptyDataClickListener implements View.OnClickListener {
    private final RefreshableBaseActivity activity;

    public EmptyDataClickListener(RefreshableBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadData();
    }
}
