package unnamed;

/**
 * Posted on the event bus when the first-run setup (login, grade choice) is done, so the main
 * screen opens the pending activity and refreshes its tab.
 */
public class FirstRunEvent {
}
