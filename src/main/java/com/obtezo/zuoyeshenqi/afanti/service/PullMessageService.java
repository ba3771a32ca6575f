/*
 * Triggers SyncManager.sync every two minutes until a deadline given in the start intent's
 * "DEADLINE" extra, then cancels its Timer and stops itself. Each start command replaces the
 * previous Timer and task, so only the latest deadline applies.
 */
package com.obtezo.zuoyeshenqi.afanti.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.Log2;
import unnamed.SyncManager;

public class PullMessageService extends Service {

    private final String TAG = getClass().getSimpleName();

    private static final int INTERVAL_MS = 2 * 60 * 1000;
    private static final int MSG_FINISH = 1;
    private static final int MSG_PULL = 2;

    private PullTask task;
    private Timer timer;
    /**
     * Timer ticks run on a background thread and only send messages; sync and stopSelf run on this
     * handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    timer.cancel();
                    stopSelf();
                    Log2.debug(TAG, "task completed.");
                    break;

                case MSG_PULL:
                    SyncManager.getInstance().sync();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent or extra, the deadline is the current time. The first run happens
        // immediately, finds the deadline already passed and finishes the service.
        long deadline = System.currentTimeMillis();
        if (intent != null) {
            deadline = intent.getLongExtra("DEADLINE", System.currentTimeMillis());
        }

        if (timer != null) timer.cancel();

        timer = new Timer();
        task = new PullTask(deadline);

        timer.scheduleAtFixedRate(task, 0, INTERVAL_MS);

        // Redelivery hands the same intent back after a kill, which restores the original deadline
        // instead of defaulting to now.
        return START_REDELIVER_INTENT;
    }

    class PullTask extends TimerTask {
        private long deadlineMillis;

        public PullTask(long deadlineMillis) {
            this.deadlineMillis = deadlineMillis;
        }

        @Override
        public void run() {
            if (System.currentTimeMillis() < deadlineMillis) {
                Log2.debug(TAG, "service pull message ");
                handler.sendEmptyMessage(MSG_PULL);
            } else {
                handler.sendEmptyMessage(MSG_FINISH);
            }
        }
    }
}
