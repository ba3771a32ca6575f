package unnamed;

/**
 * EventBus event posted after the user has signed in (phone/password or WeChat/QQ), so that
 * open screens can continue the action that needed a login.
 */
public class LoginEvent {
}
