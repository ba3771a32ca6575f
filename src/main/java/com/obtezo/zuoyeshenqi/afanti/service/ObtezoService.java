/*
 * Runs as the core long-lived service. onCreate runs the app and service initializers. Each start
 * command may start push and the crash reporter, starts a one-minute Timer once, and hands the
 * intent to RequestRouter. Each timer tick runs on a worker thread, counts only when the network
 * is available, and signals the handler, which uploads read ids and flushes Analytics every third
 * counted tick. The static running flag, read through isRunning, shows whether the timer has been
 * started and not yet torn down.
 */
package com.obtezo.zuoyeshenqi.afanti.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Analytics;
import unnamed.AppInitializer;
import unnamed.NetworkUtils;
import unnamed.PushManager2;
import unnamed.ReadReceiptManager;
import unnamed.RequestRouter;
import unnamed.ServiceInitializer;
import android.support.annotation.WorkerThread;

public class ObtezoService extends Service {
    private static final String TAG = "Core service";

    private static boolean running = false;

    private static final int UNUSED_FLAG = 1;

    private static final int PERIOD_MS = 60 * 1000;
    private static final int MSG_CLEANUP = 49494;
    private static final int MSG_REPORT = 1623;

    private AtomicInteger tickCount = new AtomicInteger();
    private final int ticksPerReport = UNUSED_FLAG;

    private AtomicBoolean stopped = new AtomicBoolean(false);
    private boolean scheduled = false;

    private int counter = 0;

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @WorkerThread
        @Override
        public void run() {
            if (NetworkUtils.isNetworkAvailable()) {
                tickCounter();
                int cur = tickCount.incrementAndGet();
                // With ticksPerReport equal to 1, every counted tick passes the remainder check.
                // MSG_REPORT is therefore sent on each counted minute, and the count is set back
                // to its own value.
                if (cur % ticksPerReport == 0) {
                    handler.sendEmptyMessage(MSG_REPORT);
                    tickCount.set(cur / ticksPerReport);
                }
            }
        }
    };

    private Handler handler;

    public ObtezoService() {
        // The no-argument Handler binds to the looper of the thread that constructs the service,
        // so messages sent from the Timer thread are handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CLEANUP:
                        Analytics.flush();
                        break;
                    case MSG_REPORT:
                        ReadReceiptManager.getInstance().uploadReadIds();
                        break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppInitializer.init((Context) this);
        AppInitializer.initService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        running = false;
        scheduled = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWork(intent);

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand may get a null intent, which startWork handles.
        return START_STICKY;
    }

    private void startWork(Intent intent) {

        if (intent != null) {
            // Push and crash reporting start only for intents whose flags are exactly 1 or 2, and
            // only when the network is available.
            if (intent.getFlags() == UNUSED_FLAG || intent.getFlags() == UNUSED_FLAG * 2) {
                if (NetworkUtils.isAvailable()) {
                    PushManager2.init(this);
                    ServiceInitializer.startCrashReporter(this);
                }
            }
        }

        // scheduled keeps repeated start commands from scheduling the same TimerTask twice;
        // routing below still runs on every start.
        if (!scheduled) {
            scheduled = true;
            // current service is running.
            running = true;

            stopped.set(false);

            timer.schedule(timerTask, 0, PERIOD_MS);
        }

        // start route
        RequestRouter.getInstance(this).route(intent);
    }

    public static boolean isRunning() {
        return running;
    }

    private synchronized void tickCounter() {
        // Post-increment trace: counter values 0 and 1 fail the check and become 1 and 2. At 2 the
        // check passes, counter resets to 0 and MSG_CLEANUP is sent, so cleanup happens every
        // third call. synchronized serialises concurrent calls.
        if (counter++ > UNUSED_FLAG) {
            counter = 0;
            handler.sendEmptyMessage(MSG_CLEANUP);
        }
    }
}
