package unnamed;

/**
 * Told whether a purchase made from a dialog (e.g. booking a teacher) was paid.
 */
public interface PayListener {
    void onPaySuccess();

    void onPayFailure();
}
