package unnamed;

/**
 * A follow-up on the user's answer (type 4) or an accepted answer (type 5), as listed on the
 * "追问我的" tab.
 */
public class CommentMessage extends ReplyMessage {

    public CommentMessage(MessagePacket packet) {
        super(packet);
    }

    @Override
    protected java.util.ArrayList<BaseMessage> selectList(MessageUtil messageUtil) {
        return messageUtil.getQuestionMessages();
    }
}
