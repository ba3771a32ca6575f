package unnamed;

/**
 * EventBus event: an order changed on the server (paid, failed or deleted), so order and balance
 * views refresh.
 */
public class OrderRefreshEvent {
}
