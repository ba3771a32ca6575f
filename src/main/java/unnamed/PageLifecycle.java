package unnamed;

/**
 * Callbacks a page receives for start, stop, resume and pause.
 */
public interface PageLifecycle {
    void onStart2();
    void onStop2();
    void onResume();
    void onPause();
}
