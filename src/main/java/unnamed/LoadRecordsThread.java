package unnamed;

import android.os.Handler;

import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.network.BalanceFetchTask;
import com.obtezo.zuoyeshenqi.afanti.pojo.WhiteboardPackageRecords;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;


/**
 * Loads one page of the user's tutoring packages off the main thread and hands the raw reply (null
 * on failure) to a RecordsCallback on the handler's thread. Mode 1 (load more) continues after the
 * records already shown.
 */
public class LoadRecordsThread extends Thread {
    private final RechargeCardsActivity activity;
    private final Handler handler;
    private final RecordsCallback callback;

    public LoadRecordsThread(RechargeCardsActivity activity, Handler handler, RecordsCallback callback) {
        this.activity = activity;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        WhiteboardPackageRecords shown = RechargeCardsActivity.getPackageRecords(activity);
        int offset = RechargeCardsActivity.getMode(activity) == 1 && shown != null ? shown.records.size() : 0;
        final String result = BalanceFetchTask.getSignedIn(ObtezoUtils.API_PAY_WHITEBOARD_PACKAGE_RECORDS, "offset", offset);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordsLoaded(result);
            }
        });
    }
}
