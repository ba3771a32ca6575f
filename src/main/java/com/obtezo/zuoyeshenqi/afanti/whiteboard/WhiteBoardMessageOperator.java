/*
 * enqueue stores board JSON text under the lock, and flush takes a snapshot and sends each message
 * outside it. send picks the channel per message: UDP fragments when setEnabled(true) is set and
 * WhiteBoardSocketData.isTcp is false, otherwise one JsonPacket holding the Gson form of a
 * WBSocketDataMessage. Received TCP messages are delivered at once. UDP fragments are gathered in
 * a MessageGroup keyed by begin id until complete, then joined. release() empties the queue and
 * groups and detaches listener and model, so later sends and deliveries do nothing.
 */
package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.JsonPacket;
import unnamed.WhiteBoardManager2.WhiteBoardListener;

/**
 * Queues the board messages of the socket model and sends them: over TCP one message per frame,
 * or, in UDP mode, cut into numbered fragments. Incoming board messages from either channel are
 * put back together and handed to the listener as {@link WhiteBoardSocketData.WBSocketDataMessage}.
 */
public class WhiteBoardMessageOperator {
    /** Body bytes per UDP fragment, well under a typical MTU. */
    private static final int UDP_FRAGMENT_SIZE = 1000;

    private final Gson gson = new Gson();
    /**
     * Guarded by this object's lock, like pendingGroups and nextPacketId.
     */
    private final LinkedList<String> queue = new LinkedList<String>();
    /**
     * Partly received UDP messages, keyed by the begin id their fragments share.
     */
    private final Map<Integer, MessageGroup> pendingGroups = new HashMap<Integer, MessageGroup>();
    private WhiteBoardListener callback;
    private WhiteBoardSocketModel socketModel;
    /**
     * Declared volatile, so a change made on one thread is seen by the sending thread without
     * locking.
     */
    private volatile boolean enabled = false;
    /**
     * split hands out consecutive id ranges from here, so fragments of different messages never
     * share packet ids.
     */
    private int nextPacketId = 1;

    public WhiteBoardMessageOperator(Activity activity, WhiteBoardConnectInfo connectInfo,
                                     WhiteBoardListener callback, WhiteBoardSocketModel socketModel) {
        this.callback = callback;
        this.socketModel = socketModel;
    }

    /** True in UDP mode: board messages go over UDP unless {@link WhiteBoardSocketData#isTcp}. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Adds a board message (JSON text) to the send queue. */
    public synchronized void enqueue(String message) {
        queue.add(message);
    }

    /** Sends every queued message. */
    public void flush() {
        List<String> messages;
        synchronized (this) {
            // Without a model the messages stay queued; after release the queue is already empty.
            if (queue.isEmpty() || socketModel == null) {
                return;
            }
            // The queue is copied and cleared under the lock, then sent without it: each message
            // is taken once, and enqueue is not blocked during sends.
            messages = new ArrayList<String>(queue);
            queue.clear();
        }
        for (String message : messages) {
            send(message);
        }
    }

    /** Sends what has been queued so far (strokes are queued until a flush). */
    public void sendBuffered() {
        flush();
    }

    private void send(String message) {
        // The field is read once, so the check and every send use the same model even if release()
        // clears it meanwhile.
        WhiteBoardSocketModel model = socketModel;
        if (model == null) {
            return;
        }
        if (enabled && !WhiteBoardSocketData.isTcp) {
            for (WhiteBoardSocketData.WBSocketDataUdpMessage fragment : split(message)) {
                model.sendUdpMessage(fragment);
            }
        } else {
            WhiteBoardSocketData.WBSocketDataMessage data = new WhiteBoardSocketData.WBSocketDataMessage(message);
            model.sendPacket(new JsonPacket(gson.toJson(data)));
        }
    }

    private synchronized List<WhiteBoardSocketData.WBSocketDataUdpMessage> split(String message) {
        List<WhiteBoardSocketData.WBSocketDataUdpMessage> fragments = new ArrayList<WhiteBoardSocketData.WBSocketDataUdpMessage>();
        // Ceiling division by character count: 2500 characters give (2500 + 999) / 1000 = 3
        // fragments, and an empty message still gives one empty fragment.
        int count = Math.max(1, (message.length() + UDP_FRAGMENT_SIZE - 1) / UDP_FRAGMENT_SIZE);
        int beginId = nextPacketId;
        int endId = beginId + count - 1;
        // Ids are reserved under the lock: with nextPacketId 1, three fragments get begin 1 and
        // end 3, and the next message starts at 4.
        nextPacketId = endId + 1;
        for (int i = 0; i < count; i++) {
            int start = i * UDP_FRAGMENT_SIZE;
            // For 2500 characters the parts are [0, 1000), [1000, 2000) and [2000, 2500), each
            // with its own packet id plus the shared begin and end ids.
            String part = message.substring(start, Math.min(message.length(), start + UDP_FRAGMENT_SIZE));
            fragments.add(new WhiteBoardSocketData.WBSocketDataUdpMessage(part, beginId + i, beginId, endId));
        }
        return fragments;
    }

    /** A whole socket message of action "message" from the TCP channel. */
    public void receiveTcpMessage(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing "message" field becomes an empty string through optString.
        WhiteBoardSocketData.WBSocketDataMessage data = new WhiteBoardSocketData.WBSocketDataMessage(object.optString("message"));
        deliver(data);
    }

    /**
     * One fragment from the UDP channel; the message is delivered once all its fragments are in.
     */
    public void receiveUdpMessage(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getString and getInt throw JSONException when a field is missing, so such a fragment is
        // rejected before any group is touched.
        WhiteBoardSocketData.WBSocketDataUdpMessage item = new WhiteBoardSocketData.WBSocketDataUdpMessage(
                object.getString("message"), object.getInt("packet_id"), object.getInt("begin_id"), object.getInt("end_id"));
        String complete = null;
        synchronized (this) {
            // The first fragment of a message creates its group, taking the expected fragment
            // count from that fragment.
            MessageGroup group = pendingGroups.get(item.getBeginId());
            if (group == null) {
                List<WhiteBoardSocketData.WBSocketDataUdpMessage> messages = new ArrayList<WhiteBoardSocketData.WBSocketDataUdpMessage>();
                messages.add(item);
                group = new MessageGroup(item.begin_id, item.end_id, item.getPackageCount(), messages);
                pendingGroups.put(item.getBeginId(), group);
            } else {
                group.addMessage(item);
            }
            // A complete group leaves the map before its text is built, so finished messages do
            // not pile up there.
            if (group.isComplete()) {
                pendingGroups.remove(item.getBeginId());
                complete = group.getMessage();
            }
        }
        // Delivery happens outside the lock, so the listener runs without holding this object's
        // lock.
        if (complete != null) {
            deliver(new WhiteBoardSocketData.WBSocketDataMessage(complete));
        }
    }

    private void deliver(WhiteBoardSocketData.WBSocketDataMessage data) {
        // The listener is read once, so a concurrent release() cannot null it between the check
        // and the call.
        WhiteBoardListener l = callback;
        if (l != null) {
            l.onData(data);
        }
    }

    /** Drops the queue and stops delivering. */
    public synchronized void release() {
        queue.clear();
        // Partly received messages are dropped along with the queue.
        pendingGroups.clear();
        callback = null;
        socketModel = null;
    }

    /**
     * The fragments of one board message (packets begin_id..end_id). Duplicates are ignored.
     */
    public static class MessageGroup {
        private final int beginId;
        private final int endId;
        private final int packageCount;
        private final List<WhiteBoardSocketData.WBSocketDataUdpMessage> messages;

        public MessageGroup(int beginId, int endId, int packageCount, List<WhiteBoardSocketData.WBSocketDataUdpMessage> messages) {
            this.beginId = beginId;
            this.endId = endId;
            this.packageCount = packageCount;
            this.messages = messages != null ? messages : new ArrayList<WhiteBoardSocketData.WBSocketDataUdpMessage>();
        }

        public void addMessage(WhiteBoardSocketData.WBSocketDataUdpMessage message) {
            for (WhiteBoardSocketData.WBSocketDataUdpMessage m : messages) {
                // A fragment whose packet id is already held is ignored, so a resent fragment does
                // not count twice towards the total.
                if (m.packet_id == message.packet_id) {
                    return;
                }
            }
            messages.add(message);
        }

        public boolean isComplete() {
            // The group is complete once the number of distinct fragments reaches the expected
            // count, whatever the order they arrived in.
            return messages.size() >= packageCount;
        }

        /** The fragments joined in packet order. */
        public String getMessage() {
            List<WhiteBoardSocketData.WBSocketDataUdpMessage> sorted = new ArrayList<WhiteBoardSocketData.WBSocketDataUdpMessage>(messages);
            Collections.sort(sorted, new Comparator<WhiteBoardSocketData.WBSocketDataUdpMessage>() {
                @Override
                public int compare(WhiteBoardSocketData.WBSocketDataUdpMessage a, WhiteBoardSocketData.WBSocketDataUdpMessage b) {
                    // Sorts by ascending packet id, so fragments that arrived as 3, 1, 2 are
                    // joined as 1, 2, 3, which restores the order split cut them in.
                    return a.packet_id < b.packet_id ? -1 : (a.packet_id == b.packet_id ? 0 : 1);
                }
            });
            StringBuilder builder = new StringBuilder();
            for (WhiteBoardSocketData.WBSocketDataUdpMessage m : sorted) {
                builder.append(m.message);
            }
            return builder.toString();
        }

        public int getBeginId() {
            return beginId;
        }

        public int getEndId() {
            return endId;
        }
    }
}
