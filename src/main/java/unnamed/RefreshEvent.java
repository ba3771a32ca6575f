package unnamed;

/**
 * Posted on the event bus when the main screen has to rebuild its tabs, e.g. after the global
 * parameters changed.
 */
public class RefreshEvent {
}
