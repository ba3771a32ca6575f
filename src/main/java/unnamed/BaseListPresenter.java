/*
 * Base for list screens. Subclasses supply an adapter factory and a data loader, setListController
 * wires both into a PullToRefreshViewHelper, and onDestroy releases that helper.
 */
package unnamed;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;

import java.util.ArrayList;

public abstract class BaseListPresenter<T> {
    protected int pageIndex;
    protected BackActionBarActivity activity;
    protected PullToRefreshViewHelper<T> listController;

    public BaseListPresenter(BackActionBarActivity activity) {
        this.activity = activity;

    }

    protected abstract BaseAdapter createAdapter(ArrayList<T> data);

    public void onDestroy() {
        if (listController != null) {
            listController.release();
        }
    }

    public void onNewIntent(Intent intent) {

    }

    public void onPageChanged(int index) {

    }

    /**
     * Passing the same controller again skips re-wiring. A different controller must be non-null,
     * since it receives the subclass's data loader and an adapter callback that delegates to
     * createAdapter.
     */
    public void setListController(PullToRefreshViewHelper<T> listController) {
        if (listController != this.listController) {
            this.listController = listController;
            this.listController.setDataLoader(createDataLoader());
            this.listController.setAdapterCallback(new PullToRefreshViewHelper.AdapterCallback<T>() {
                @Override
                public BaseAdapter createAdapter(ArrayList<T> data) {
                    return BaseListPresenter.this.createAdapter(data);
                }

                // This page-change hook is empty, so page changes are not forwarded to the
                // presenter's own onPageChanged.
                @Override
                public void onPageChanged(int index) {

                }
            });
        }
    }

    protected abstract PullToRefreshViewHelper.DataLoader<T> createDataLoader();

    public interface ListCallback {
        void onLoaded(ListResponse response);
    }
}
