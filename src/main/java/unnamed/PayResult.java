package unnamed;

/**
 * Outcome of paying a ChargeOrder, as PaymentManager reports it to the screen that started it.
 */
public class PayResult {
    /** Paid and already confirmed (e.g. paid from the account balance). */
    public static final int STATUS_SUCCESS = 0;
    /** The payment app reports paid; the server still has to confirm the order. */
    public static final int STATUS_PAID = 1;
    /** The payment failed or the channel is not available on this device. */
    public static final int STATUS_FAILED = 2;
    /** The user cancelled the payment. */
    public static final int STATUS_CANCELLED = 3;

    private final ChargeOrder order;
    private final int status;
    private final String orderId;
    private final String message;

    public PayResult(ChargeOrder order, int status, String orderId, String message) {
        this.order = order;
        this.status = status;
        this.orderId = orderId;
        this.message = message;
    }

    public ChargeOrder getOrder() {
        return order;
    }

    public int getStatus() {
        return status;
    }

    /** Server order number (out_trade_no / serial number), or null when no order was created. */
    public String getOrderId() {
        return orderId;
    }

    /** Text to show the user. */
    public String getMessage() {
        return message;
    }

    /** True when money was taken (confirmed or waiting for the server's confirmation). */
    public boolean isPaid() {
        return status == STATUS_SUCCESS || status == STATUS_PAID;
    }
}
