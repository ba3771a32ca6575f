/*
 * Bridges a whiteboard session between a UI listener and a socket service. Outgoing control
 * requests (connect, reconnect, join, rejoin, invite, ready, leave) are turned into JSON with Gson
 * and sent as packets through the service, while drawing, image, size and chat content goes
 * through the message operator's queue. Incoming TCP packets reach socketListener, which reads the
 * JSON "action" field and hands each known action to a private handler; the handler decodes it
 * into the matching data class and forwards it to the callback. "message" actions and UDP payloads
 * go to the message operator instead. setService must come before connectWithToken, and release
 * clears connectInfo, so the sending methods must not run after it.
 */
package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.service.WhiteBoardService;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import com.google.gson.Gson;
import unnamed.JsonPacket;
import unnamed.AppLog;
import unnamed.NetworkDiagnostic;
import unnamed.ReceivedPacket;
import unnamed.SocketPacket;
import unnamed.UdpPacket;
import unnamed.WhiteBoardManager2.WhiteBoardListener;

public class WhiteBoardSocketModel {
    /**
     * Chooses branches elsewhere: OneToOne sends a reconnect on restart and turns a successful
     * ready ack into a peer-ready event, while the other types send a connect and get the ready
     * ack forwarded unchanged.
     */
    public enum WhiteBoardType {
        OneToOne,
        SubjectTutor,
        BookingCourse
    }

    /**
     * Starts as OneToOne and changes only through setBoardType.
     */
    private WhiteBoardType boardType = WhiteBoardType.OneToOne;
    private Activity activity;
    private String sessionId;
    private WhiteBoardListener callback;
    private WhiteBoardConnectInfo connectInfo;
    /**
     * Stays null until setService; while null, sendPacket and sendUdpMessage drop what they are
     * given.
     */
    private WhiteBoardService service = null;
    /**
     * Set by setCanvasSize and attached to every image message, so an image sent before any size
     * call carries null.
     */
    private WhiteBoardSocketData.WBMessageCanvasSize canvasSize;
    /**
     * The fixed 16-byte buffer built by connectWithToken and exposed by getToken; it is null
     * before the first connect.
     */
    private byte[] token;
    private boolean enabled = false;
    private boolean active = true;
    private int retryCount = 0;
    private long startTime = SystemClock.uptimeMillis();
    /**
     * Created in the constructor with this model as a back reference; it owns the outgoing content
     * queue and parses incoming content messages.
     */
    private WhiteBoardMessageOperator messageOperator;

    public WhiteBoardSocketModel(Activity activity, WhiteBoardConnectInfo connectInfo, WhiteBoardListener callback, String sessionId) {
        AppLog.error("SIP", "SocketModel()  activity=" + activity + ", socketmodel=" + this);
        this.activity = activity;
        this.connectInfo = connectInfo;
        this.callback = callback;
        this.sessionId = sessionId;
        // The operator shares the same activity, connect info and callback, so both objects report
        // to one listener.
        this.messageOperator = new WhiteBoardMessageOperator(activity, connectInfo, callback, this);
    }

    /**
     * One Gson instance is used both to build outgoing JSON and to decode every incoming action
     * body.
     */
    private final Gson serializer = new Gson();

    /**
     * Public so the owner can register it with the service; the service calls these methods as TCP
     * and UDP traffic or socket events arrive.
     */
    public WhiteBoardService.SocketListener socketListener = new WhiteBoardService.SocketListener() {
        @Override
        public void onSocketTimeout(int type) {
            // Timeout and close are only reported when a callback exists.
            if (callback != null) {
                callback.onTimeout();
            }
        }

        @Override
        public void onSocketClosed(int type) {
            AppLog.info("SIP", "WhiteBoardSocketModel :: onSocketClosed()");
            if (callback != null) {
                callback.onClosed();
            }
        }

        @Override
        public void onDataReceived(byte[] data, int length) {
            // The packet is parsed from the first length bytes; type 0 means a JSON body, and any
            // other type is only logged and dropped.
            ReceivedPacket recvPacket = new ReceivedPacket(data, length);
            if (recvPacket.getType() == 0) {
                String message = recvPacket.getBody();
                // Null or empty bodies are skipped without logging.
                if (message != null && message.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // optString yields an empty string when there is no "action" key, so such
                        // packets match no branch and are ignored.
                        String actionString = jsonObject.optString("action");
                        AppLog.error("--shower--", "actionString:" + actionString);
                        if (!TextUtils.isEmpty(actionString) && actionString.length() != 0) {
                            // Actions are matched by exact name; an unknown action falls through
                            // every branch and is silently dropped.
                            if (actionString.compareTo("message") == 0) {
                                // Content messages are not decoded here; the operator parses the
                                // raw JSON itself.
                                messageOperator.receiveTcpMessage(message);
                            } else if (actionString.compareTo("accept") == 0) {
                                onAccept(message);
                            } else if (actionString.compareTo("reject") == 0) {
                                onReject(message);
                            } else if (actionString.compareTo("ready") == 0) {
                                onReady(message);
                            } else if (actionString.compareTo("leave") == 0) {
                                onLeave(message);
                            } else if (actionString.compareTo("notify") == 0) {
                                onNotify(message);
                            } else if (actionString.compareTo("charging") == 0) {
                                onCharging(message);
                            } else if (actionString.compareTo("charging_pause") == 0) {
                                onChargingPause(message);
                            } else if (actionString.compareTo("connect_ack") == 0) {
                                onConnectAck(message);
                            } else if (actionString.compareTo("invite_ack") == 0) {
                                onInviteAck(message);
                            } else if (actionString.compareTo("join_ack") == 0) {
                                onJoinAck(message);
                            } else if (actionString.compareTo("re_connect_ack") == 0) {
                                onReConnectAck(message);
                            } else if (actionString.compareTo("re_join_ack") == 0) {
                                onRejoinAck(message);
                            } else if (actionString.compareTo("ready_ack") == 0) {
                                onReadyAck(message);
                            } else if (actionString.compareTo("leave_ack") == 0) {
                                // leave_ack needs no handling
                            } else if (actionString.compareTo("re_join_accept") == 0) {
                                onReJoinAccept(message);
                            } else if (actionString.compareTo("class_begin") == 0){
                                AppLog.error("TAG","actionString:WBClassBeginNotify");
                                onClassBegin(message);
                            } else if (actionString.compareTo("class_over") == 0) {
                                AppLog.error("TAG","actionString:WBClassOverNotify");
                                onClassOver(message);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException from building the JSONObject or from a handler is only
                        // logged, so that packet is lost but the listener keeps handling later
                        // packets.
                        AppLog.error("TAG", "actionString:JSONException");
                        e.printStackTrace();
                    }
                }
            } else {
                AppLog.error("SIP", "[[--- socket WrongType, type= " + recvPacket.getType() + ", msgID=" + recvPacket.getMessageId() + "\n----]]");
            }
        }

        @Override
        public void onUdpDataReceived(final byte[] data, int length) {
            // A null result from UdpPacket.parse means the datagram could not be read, and it is
            // ignored.
            UdpPacket udpPacket = UdpPacket.parse(data, length);
            if (udpPacket != null) {
                String message = udpPacket.getBody();
                if (message != null && message.length() != 0) {
                    // Content is forwarded when no service is set, or when the service reports UDP
                    // as available; otherwise the datagram is dropped.
                    if (service == null || service.isUdpAvailable()) {
                        try {
                            messageOperator.receiveUdpMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty UDP body schedules the next UDP ping 10000 ms, that is 10 seconds,
                    // later.
                    service.scheduleUdpPing(10000L);
                }
            }
        }
    };

    /**
     * Unlike most handlers, class begin and class over are forwarded without checking the callback
     * for null.
     */
    private void onClassOver(String message) throws JSONException {
        AppLog.debug("TAG", "parserClassOver");
        WhiteBoardSocketData.WBClassOverNotify notify = this.serializer.fromJson(message, WhiteBoardSocketData.WBClassOverNotify.class);
        callback.onClassOver(notify);
    }

    private void onClassBegin(String message) throws JSONException {
        AppLog.debug("TAG", "parserClassBegin");
        WhiteBoardSocketData.WBClassBeginNotify notify = this.serializer.fromJson(message, WhiteBoardSocketData.WBClassBeginNotify.class);
        callback.onClassBegin(notify);
    }

    /**
     * Both user id and client type are sent as decimal strings, together with the user's token and
     * the given server session id.
     */
    private void sendConnect(String server_session_id) {
        WhiteBoardSocketData.WBSocketDataConnect message = new WhiteBoardSocketData.WBSocketDataConnect(Integer.toString(this.connectInfo.user.id), this.connectInfo.user.token, Integer.toString(this.connectInfo.room.getClientType()), server_session_id);
        String messageJson = this.serializer.toJson(message);
        JsonPacket packet = new JsonPacket(messageJson);
        this.sendPacket(packet);
        Analytics.logEvent("WB_socket_send_connect", null);
    }

    /**
     * Carries the same fields as a connect but as a reconnect request; the packet's message id is
     * logged so the matching reconnect ack can be traced.
     */
    private void sendReConnect(String session_id) {
        WhiteBoardSocketData.WBSocketDataReConnect message = new WhiteBoardSocketData.WBSocketDataReConnect(Integer.toString(this.connectInfo.user.id), this.connectInfo.user.token, Integer.toString(this.connectInfo.room.getClientType()), session_id);
        String messageJson = this.serializer.toJson(message);
        SocketPacket reconnectPacket = new JsonPacket(messageJson);
        this.sendPacket(reconnectPacket);
        NetworkDiagnostic.logEvent("WBDisconnect_SendReConnect_" + reconnectPacket.getMessageId());
        AppLog.info("SIP", "WBSocketModel :: socketSendReConnect");
        Analytics.logEvent("WB_socket_send_reconnect", null);
    }

    /**
     * Each of these handlers decodes the full body into its data class and forwards it only when a
     * callback is set.
     */
    private void onAccept(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataAccept msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataAccept.class);
        if (this.callback != null) {
            this.callback.onSocketRecvAccept(msg);
        }
    }

    private void onReject(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataReject msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataReject.class);
        if (this.callback != null) {
            this.callback.onSocketRecvReject(msg);
        }
    }

    private void onLeave(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataLeave msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataLeave.class);
        if (this.callback != null) {
            this.callback.onSocketRecvLeave(msg);
        }
    }

    private void onNotify(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataNotify msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataNotify.class);
        if (this.callback != null) {
            this.callback.onSocketRecvNotify(msg);
        }
    }

    private void onCharging(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataCharging msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataCharging.class);
        if (this.callback != null) {
            this.callback.onSocketRecvCharging(msg);
        }
    }

    private void onChargingPause(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataChargingPause msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataChargingPause.class);
        if (this.callback != null) {
            this.callback.onSocketRecvChargingPause(msg);
        }
    }

    private void onConnectAck(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataConnectACK msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataConnectACK.class);
        // The callback hears the ack before UDP is started.
        this.callback.onSocketRecvConnectACK(msg);
        // After a successful (code 0) connect ack, a UDP socket the join ack already opened
        // (a connect after a drop) starts again; a first connect has none yet (connectWithToken).
        if (msg.code == 0 && service != null) {
            service.startUdp(this.connectInfo.room.getClientType(), this.connectInfo.room.getUdpConfig());
        }
    }

    private void onJoinAck(String jsonString) throws JSONException {
        // Join and invite acks are forwarded with no code check; the callback decides what a
        // failure code means.
        WhiteBoardSocketData.WBSocketDataJoinACK msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataJoinACK.class);
        this.callback.onSocketRecvJoinACK(msg);
    }

    private void onInviteAck(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataInviteACK msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataInviteACK.class);
        this.callback.onSocketRecvInviteACK(msg);
    }

    private void onRejoinAck(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataRejoinACK msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataRejoinACK.class);
        // The code is part of the event name, so a code 0 is logged as WBDisconnect_RejoinAck_0.
        Analytics.logEvent("WBDisconnect_RejoinAck_" + msg.code, null);
        this.callback.onSocketRecvRejoinACK(msg);
    }

    private void onReConnectAck(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataReConnectACK msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataReConnectACK.class);
        NetworkDiagnostic.logEvent("WBDisconnect_ReConnectAck_" + msg.code);
        this.callback.onSocketRecvReConnectACK(msg);
        // As with the connect ack, only code 0 starts UDP, and only when a service is set.
        if (msg.code == 0 && service != null) {
            service.startUdp(this.connectInfo.room.getClientType(), this.connectInfo.room.getUdpConfig());
        }
    }

    private void onReady(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataReady msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataReady.class);
        try {
            // Ready is forwarded only when from_user_id parses as a long equal to the peer's user
            // id; "123" with peer 123 passes, while "abc" throws NumberFormatException, which the
            // catch below logs and drops.
            long uid = Long.parseLong(msg.from_user_id);
            if (connectInfo != null && connectInfo.peer != null) {
                if (uid == connectInfo.peer.userId) {
                    this.callback.onSocketRecvReady(msg);
                }
            }
        } catch (Exception e) {
            AppLog.verbose("--shower--", e.getMessage());
        }
    }

    private void onReJoinAccept(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataReJoinAccept msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataReJoinAccept.class);
        Analytics.logEvent("WBDisconnect_ReJoinAccept", null);
        this.callback.onSocketRecvReJoinAccept(msg);
    }

    private void onReadyAck(String jsonString) throws JSONException {
        WhiteBoardSocketData.WBSocketDataReadyACK msg = this.serializer.fromJson(jsonString, WhiteBoardSocketData.WBSocketDataReadyACK.class);
        if (this.boardType == WhiteBoardType.OneToOne) {
            // For one-to-one boards a failing ack is forwarded as it is, while a successful one is
            // not forwarded at all.
            if (msg.code != 0) {
                this.callback.onSocketRecvReadyACK(msg);
            } else {
                if (connectInfo != null && connectInfo.peer != null && msg.user_id_list != null) {
                    // A successful ack listing the peer counts as the peer being ready
                    String userID = Long.toString(connectInfo.peer.userId);
                    // The peer id is compared as its decimal string, so peer 42 matches "42" but
                    // not "042".
                    for (String needReady : msg.user_id_list) {
                        if (userID.compareTo(needReady) == 0) {
                            // The synthesized ready uses this session id and zeros for progress,
                            // width and status; the break limits it to one event per ack.
                            WhiteBoardSocketData.WBSocketDataReady readyMessage = new WhiteBoardSocketData.WBSocketDataReady(this.sessionId, needReady, 0, 0, 0);
                            this.callback.onSocketRecvReady(readyMessage);
                            break;
                        }
                    }
                }
            }
        } else {
            // Other board types receive every ready ack, whatever its code.
            this.callback.onSocketRecvReadyACK(msg);
        }
    }

    public void sendReady(float progress, float width, int status) {
        // The sender id is the local user's id; progress, width and status are passed through as
        // given.
        WhiteBoardSocketData.WBSocketDataReady message = new WhiteBoardSocketData.WBSocketDataReady(this.sessionId, Integer.toString(connectInfo.user.id), progress, width, status);
        String messageJson = this.serializer.toJson(message);
        JsonPacket packet = new JsonPacket(messageJson);
        this.sendPacket(packet);
        Analytics.logEvent("WB_socket_send_ready", null);
        AppLog.info("SIP", "##TIME##  socket ready begin");
    }

    /**
     * Packets sent before setService are dropped rather than queued.
     */
    protected void sendPacket(SocketPacket packet) {
        if (service != null) {
            service.sendPacket(packet);
        }
    }

    /**
     * UDP messages are dropped in the same way while no service is set.
     */
    protected void sendUdpMessage(WhiteBoardSocketData.WBSocketDataUdpMessage udpMessage) {
        if (service != null) {
            service.sendUdpMessage(udpMessage);
        }
    }

    public void setService(WhiteBoardService service) {
        this.service = service;
    }

    /**
     * The flag is mirrored into the operator so both objects agree.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.messageOperator.setEnabled(enabled);
    }

    public void setBoardType(WhiteBoardSocketModel.WhiteBoardType type) {
        this.boardType = type;
    }

    /**
     * Closes the current socket, opens a new one to the configured host and port, then sends the
     * opening request on it.
     */
    public void restartSocket(String sessionId) {
        AppLog.info("SIP", "WBSocketModel :: reStartSocket");
        if (service != null) {
            AppLog.info("SIP", "WB_SERVICE ## 4");
            service.closeSocket();
        }
        if (service != null) {
            Analytics.logEvent("WBDisconnect_reStartSocket", null);
            service.openSocket(this.connectInfo.server.host, this.connectInfo.server.port);
        }
        Analytics.logEvent("WB_socket_creating", null);
        if (this.boardType == WhiteBoardType.OneToOne) {
            this.sendReConnect(sessionId);
        } else {
            // Other board types send a connect carrying the stored session id, not the argument.
            this.sendConnect(this.sessionId);
        }
    }

    public void connectWithToken(String server, int port, String token) {
        // The token is cut or zero-padded to exactly 16 bytes
        byte[] data = token.getBytes(Charset.forName("UTF-8"));
        // 0x10 is 16, the fixed token length.
        this.token = new byte[0x10];
        // A 20-byte token keeps its first 16 bytes; a 5-byte token fills bytes 0 to 4, and bytes 5
        // to 15 stay zero.
        if (data.length >= 0x10) {
            System.arraycopy(data, 0, this.token, 0, 0x10);
        } else {
            System.arraycopy(data, 0, this.token, 0, data.length);
            for (int i = data.length; i < 16; i++) {
                this.token[i] = 0;
            }
        }
        // The service must be set before this call; it is used without a null check. Once the
        // session's UDP socket is open, it starts receiving and pinging.
        service.connect(server, port, this.token);
        service.startUdp(this.connectInfo.room.getClientType(), this.connectInfo.room.getUdpConfig());
    }

    /**
     * Stores the size for later images and sends a size message right away by flushing after the
     * enqueue.
     */
    public void setCanvasSize(WhiteBoardSocketData.WBMessageCanvasSize size) {
        canvasSize = size;
        WhiteBoardSocketData.WBMessageSize messageSize = new WhiteBoardSocketData.WBMessageSize(this.canvasSize);
        String messageSizeJson = serializer.toJson(messageSize);
        messageOperator.enqueue(messageSizeJson);
        messageOperator.flush();
    }

    public void sendImage(String uri, String image_id) {
        WhiteBoardSocketData.WBMessageImage message = new WhiteBoardSocketData.WBMessageImage(image_id, uri, canvasSize);
        String messageJson = serializer.toJson(message);
        messageOperator.enqueue(messageJson);
        // Images are flushed immediately, so they are not held behind buffered lines.
        messageOperator.flush();
    }

    /**
     * Lines are only enqueued; they go out on a later flush, such as flushMessages or another send
     * that flushes.
     */
    public void sendLine(WhiteBoardSocketData.WBMessageLineDetail line) {
        AppLog.error("SIP", "socket_sendline activity=" + activity + ", socketmodel=" + this);
        WhiteBoardSocketData.WBMessageLine message = new WhiteBoardSocketData.WBMessageLine(line);
        String messageJson = serializer.toJson(message);
        messageOperator.enqueue(messageJson);
    }

    public void sendQuickReply(String msg) {
        WhiteBoardSocketData.WBMessageQuickReply quickReply = new WhiteBoardSocketData.WBMessageQuickReply(msg);
        String quickReplyJson = serializer.toJson(quickReply);
        // Quick replies are flushed immediately, together with any lines queued before them.
        messageOperator.enqueue(quickReplyJson);
        messageOperator.flush();
    }

    public void sendInvite() {
        // Needs connectInfo with its user, peer and room, so it cannot run after release or
        // without a peer.
        WhiteBoardSocketData.WBSocketDataInvite message = new WhiteBoardSocketData.WBSocketDataInvite(Integer.toString(this.connectInfo.user.id), Integer.toString(this.connectInfo.peer.userId), Integer.toString(this.connectInfo.room.id), this.connectInfo.room.inviteMessage);
        String messageJson = this.serializer.toJson(message);
        this.sendPacket(new JsonPacket(messageJson));
        Analytics.logEvent("WB_socket_send_invite", null);
    }

    public void sendRejoin(String server_session_id) {
        // The packet's message id is logged so the rejoin can be matched with the rejoin ack that
        // follows.
        WhiteBoardSocketData.WBSocketDataRejoin message = new WhiteBoardSocketData.WBSocketDataRejoin(Integer.toString(this.connectInfo.user.id), Integer.toString(this.connectInfo.peer.userId), Integer.toString(this.connectInfo.room.id), server_session_id);
        String messageJson = this.serializer.toJson(message);
        SocketPacket rejoinPacket = new JsonPacket(messageJson);
        this.sendPacket(rejoinPacket);
        NetworkDiagnostic.logEvent("WBDisconnect_SendReJoin_" + rejoinPacket.getMessageId());
    }

    public byte[] getToken() {
        return token;
    }

    private boolean isTokenMatch(byte[] bsToken) {
        boolean match = false;
        // Only arrays of the stored token's length are compared; both sides are decoded with the
        // platform default charset and compared as strings.
        if (null != bsToken && bsToken.length == token.length) {
            String s = new String(token);
            String s1 = new String(bsToken);
            AppLog.verbose("--shower--", "token length:" + s.length() + ",serverToken length:" + s1.length());
            match = s.equals(s1);

        }
        return match;
    }

    /**
     * Opens a socket without closing the old one first, then always sends a connect with the
     * stored session id, whatever the board type.
     */
    public void recreateSocket() {
        if (service != null) {
            service.openSocket(this.connectInfo.server.host, this.connectInfo.server.port);
        }
        Analytics.logEvent("WB_socket_recreating", null);
        this.sendConnect(sessionId);
    }

    public void sendBuffered() {
        messageOperator.sendBuffered();
    }

    /**
     * The operator is released first; the service and callback references are kept, while activity
     * and connectInfo are cleared.
     */
    public void release() {
        messageOperator.release();
        activity = null;
        connectInfo = null;
    }

    public void sendJoin(String sessionId) {
        WhiteBoardSocketData.WBSocketDataJoin message = new WhiteBoardSocketData.WBSocketDataJoin(Integer.toString(this.connectInfo.user.id), Integer.toString(this.connectInfo.room.id), sessionId);
        String messageJson = this.serializer.toJson(message);
        this.sendPacket(new JsonPacket(messageJson));
        Analytics.logEvent("WB_socket_send_join", null);
    }

    public void sendLeave(String sessionId) {
        // The leave carries code 0; the disconnect request is sent right after it on the same
        // socket, so the leave goes out first.
        WhiteBoardSocketData.WBSocketDataLeave message = new WhiteBoardSocketData.WBSocketDataLeave(Integer.toString(this.connectInfo.user.id), 0, Integer.toString(this.connectInfo.room.id), sessionId);
        String messageJson = this.serializer.toJson(message);
        this.sendPacket(new JsonPacket(messageJson));

        WhiteBoardSocketData.WBSocketDataDisconnect disconnect = new WhiteBoardSocketData.WBSocketDataDisconnect();
        messageJson = this.serializer.toJson(disconnect);
        this.sendPacket(new JsonPacket(messageJson));
    }

    /**
     * Sends whatever the operator has queued, including lines added by sendLine.
     */
    public void flushMessages() {
        messageOperator.flush();
    }
}
