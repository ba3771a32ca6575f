package unnamed;

import java.util.ArrayList;

/**
 * Marks a message read in the local message store (the server is told separately through
 * ReadReceiptManager).
 */
public class MessageReadHelper {

    private MessageReadHelper() {
    }

    public static void markRead(long messageId) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(messageId);
        try {
            DatabaseHelper.getInstance().markAsRead(ids);
        } catch (RuntimeException e) {
            Log2.verbose("MessageReadHelper", "mark read failed: " + e);
        }
    }
}
