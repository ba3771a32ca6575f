package unnamed;

/**
 * A new answer to one of the user's own questions (type 3), as it arrives by push.
 */
public class PostReplyMessage extends ReplyMessage {

    public PostReplyMessage(MessagePacket packet) {
        super(packet);
    }
}
