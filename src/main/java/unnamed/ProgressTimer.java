package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts from 0 to max, one step every tickMillis on the main thread, and reports each step to a
 * ProgressListener; onComplete follows the last step. While paused the count stands still.
 */
public class ProgressTimer {
    private final int max;
    private final int tickMillis;
    private final ProgressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int progress = 0;
    private boolean paused = false;
    private boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (!paused) {
                progress++;
                listener.onProgress(progress);
                if (progress >= max) {
                    cancelled = true;
                    listener.onComplete();
                    return;
                }
            }
            handler.postDelayed(this, tickMillis);
        }
    };

    public ProgressTimer(int max, int tickMillis, ProgressListener listener) {
        this.max = max;
        this.tickMillis = tickMillis;
        this.listener = listener;
    }

    public void start() {
        handler.postDelayed(tick, tickMillis);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getProgress() {
        return progress;
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }
}
