package unnamed;

/**
 * Step updates of a timed progress (see ProgressTimer).
 */
public interface ProgressListener {
    void onProgress(int progress);

    void onComplete();
}
