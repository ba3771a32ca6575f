package unnamed;

/**
 * EventBus event: open web pages reload themselves (after login or a payment).
 */
public class ReloadEvent {
}
