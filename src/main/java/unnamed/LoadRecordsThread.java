package unnamed;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.pojo.WhiteboardPackageRecords;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.concurrent.TimeUnit;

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
        RequestFuture<String> future = RequestFuture.newFuture();
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_PAY_WHITEBOARD_PACKAGE_RECORDS)
                .setMethod(Request.Method.GET)
                .setNeedLogin()
                .disableCache()
                .addParam("offset", offset)
                .setListener(future)
                .setErrorListener(future)
                .build();
        HttpManager.getInstance().addRequest(request);
        String reply;
        try {
            reply = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            reply = null;
        }
        final String result = reply;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordsLoaded(result);
            }
        });
    }
}
