package unnamed;

/**
 * Posted on the EventBus when the teachers tab should refresh its list.
 */
public class TeacherEvent {
}
