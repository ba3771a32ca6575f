package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

/**
 * Base of the message-centre messages (system messages, replies, comments, feed messages).
 * A message wraps the MessagePacket it was read from; {@link MessageUtil#dispatch} hands it
 * back to MessageUtil through {@link #accept}, and it files itself into one of MessageUtil's
 * in-memory lists ({@link #addToList}).
 */
public abstract class BaseMessage {
    protected final MessagePacket packet;
    protected long messageId;
    protected int type;
    protected long sentTime;
    /** 1 once read, 0 before. */
    protected int readState;
    /** The MessageUtil list this message was filed into, or null. */
    protected ArrayList<BaseMessage> targetList;

    public BaseMessage(MessagePacket packet) {
        this.packet = packet;
        this.messageId = packet.getMessageId();
        this.type = packet.getType();
        this.sentTime = packet.getSentTime();
        this.readState = packet.getReadState();
    }

    public MessagePacket getPacket() {
        return packet;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    /** Sent time in seconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }

    public boolean isRead() {
        return readState == 1;
    }

    /** The key under which a cached copy of what the message points to is stored. */
    public String getKey() {
        return String.valueOf(packet.getPostId() > 0 ? packet.getPostId() : messageId);
    }

    /**
     * Called by MessageUtil.dispatch. isNew is true for a message that just arrived, which goes
     * to the head of its list; stored messages are appended.
     */
    public void accept(MessageUtil messageUtil, boolean isNew) {
        addToList(messageUtil, isNew);
    }

    /** Files this message into the MessageUtil list for its kind, replacing an older copy. */
    public void addToList(MessageUtil messageUtil, boolean atHead) {
        targetList = selectList(messageUtil);
        for (int i = targetList.size() - 1; i >= 0; i--) {
            if (targetList.get(i).getMessageId() == messageId) {
                targetList.remove(i);
            }
        }
        if (atHead) {
            targetList.add(0, this);
        } else {
            targetList.add(this);
        }
    }

    /** The MessageUtil list that holds this kind of message. */
    protected ArrayList<BaseMessage> selectList(MessageUtil messageUtil) {
        return messageUtil.getOtherMessages();
    }

    /** Called when MessageUtil removes messages of this type: drops it from its list. */
    public void onRemoved() {
        if (targetList != null) {
            targetList.remove(this);
        }
    }

    /**
     * Marks the message read in the local store and queues the read receipt for the server
     * (ReadReceiptManager uploads the queue).
     */
    public void markRead() {
        ArrayList<Long> ids = new ArrayList<>();
        if (markIdsRead(ids, false)) {
            ReadReceiptManager.getInstance().markRead(messageId);
        }
    }

    /**
     * Adds this message's id to ids and marks the ids read in the message database when the
     * message is unread. Returns true when the read state changed.
     */
    protected boolean markIdsRead(ArrayList<Long> ids, boolean verbose) {
        if (readState == 1) {
            return false;
        }
        ids.add(messageId);
        try {
            Context context = LeshangxueApplication.getGlobalContext();
            DatabaseHelper db = DatabaseHelper.open(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().getUserId());
            db.markAsRead(ids);
        } catch (Exception e) {
            if (verbose) {
                Log2.verbose("BaseMessage", "mark read failed: " + e);
            }
            return false;
        }
        readState = 1;
        packet.setReadState(1);
        return true;
    }
}
