package unnamed;

/**
 * EventBus event posted after the user collected or un-collected a feed article, so that lists of
 * collected items can reload.
 */
public class FavoriteChangedEvent {
}
