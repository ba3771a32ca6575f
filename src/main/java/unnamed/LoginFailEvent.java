package unnamed;

/**
 * Posted on the event bus when a sign-in failed; screens waiting for a login close.
 */
public class LoginFailEvent {
}
