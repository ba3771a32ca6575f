package unnamed;

/**
 * Callbacks the connecting page receives as a call goes through: calling, waiting for an answer,
 * answered and connected.
 */
public interface PageLifecycle {
    void onCalling();
    void onWaitingAnswer();
    void onAnswered();
    void onConnected();
}
