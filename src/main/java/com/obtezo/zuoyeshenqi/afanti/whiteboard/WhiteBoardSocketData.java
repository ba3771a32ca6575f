package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the whiteboard socket protocol. Every socket message is a JSON object with an
 * {@code action}; control messages (connect, invite, join, ready, leave ...) carry their fields at
 * the top level, and drawing traffic travels as {@code action = "message"} whose {@code message}
 * is the JSON text of one board message ({@code type} = line / txt / image / size / operation /
 * quick_reply). Field names are the wire names (read and written with Gson).
 */
public class WhiteBoardSocketData {

    /**
     * True when drawing messages must go over TCP even in UDP mode (subject-tutor classes); the
     * one-to-one board sets it false.
     */
    public static volatile boolean isTcp = false;

    // ---------------------------------------------------------------- incoming and outgoing base

    public static class WBSocketDataBase {
        public String action;

        public WBSocketDataBase() {
        }

        public WBSocketDataBase(String action) {
            this.action = action;
        }
    }

    /** Server answer to a request: code 0 is success, otherwise {@code message} says why. */
    public static class WBSocketDataACKBase extends WBSocketDataBase {
        public int code;
        public String message;
    }

    // ---------------------------------------------------------------- outgoing control messages

    public static class WBSocketDataConnect extends WBSocketDataBase {
        public String user_id;
        public String token;
        public String client_type;
        public String session;

        public WBSocketDataConnect(String userId, String token, String clientType, String session) {
            super("connect");
            this.user_id = userId;
            this.token = token;
            this.client_type = clientType;
            this.session = session;
        }
    }

    /** Resumes a dropped connection under the session of the last connect ack. */
    public static class WBSocketDataReConnect extends WBSocketDataConnect {
        public WBSocketDataReConnect(String userId, String token, String clientType, String session) {
            super(userId, token, clientType, session);
            this.action = "re_connect";
        }
    }

    public static class WBSocketDataInvite extends WBSocketDataBase {
        public String from_user_id;
        public String to_user_id;
        public String room_id;
        public String message;

        public WBSocketDataInvite(String fromUserId, String toUserId, String roomId, String message) {
            super("invite");
            this.from_user_id = fromUserId;
            this.to_user_id = toUserId;
            this.room_id = roomId;
            this.message = message;
        }
    }

    /** Re-enters the room with the peer after a reconnect. */
    public static class WBSocketDataRejoin extends WBSocketDataBase {
        public String from_user_id;
        public String to_user_id;
        public String room_id;
        public String session;

        public WBSocketDataRejoin(String fromUserId, String toUserId, String roomId, String session) {
            super("re_join");
            this.from_user_id = fromUserId;
            this.to_user_id = toUserId;
            this.room_id = roomId;
            this.session = session;
        }
    }

    /** Enters a class room (booked course, subject tutor). */
    public static class WBSocketDataJoin extends WBSocketDataBase {
        public String user_id;
        public String room_id;
        public String session;

        public WBSocketDataJoin(String userId, String roomId, String session) {
            super("join");
            this.user_id = userId;
            this.room_id = roomId;
            this.session = session;
        }
    }

    public static class WBSocketDataDisconnect extends WBSocketDataBase {
        public WBSocketDataDisconnect() {
            super("disconnect");
        }
    }

    /** Sent and received: a party leaves the room. */
    public static class WBSocketDataLeave extends WBSocketDataBase {
        public String from_user_id;
        public int code;
        public String room_id;
        public String session;

        public WBSocketDataLeave() {
        }

        public WBSocketDataLeave(String fromUserId, int code, String roomId, String session) {
            super("leave");
            this.from_user_id = fromUserId;
            this.code = code;
            this.room_id = roomId;
            this.session = session;
        }
    }

    /** Sent and received: a party is ready, with its canvas size. */
    public static class WBSocketDataReady extends WBSocketDataBase {
        public String session;
        public String from_user_id;
        public float canvas_width;
        public float canvas_height;
        public int status;

        public WBSocketDataReady() {
        }

        public WBSocketDataReady(String session, String fromUserId, float canvasWidth, float canvasHeight, int status) {
            super("ready");
            this.session = session;
            this.from_user_id = fromUserId;
            this.canvas_width = canvasWidth;
            this.canvas_height = canvasHeight;
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- incoming messages

    public static class WBSocketDataAccept extends WBSocketDataBase {
        public String from_user_id;
    }

    public static class WBSocketDataReject extends WBSocketDataBase {
        public String from_user_id;
        public int code;
    }

    /** Server notice: code 1 user dropped (message = user id), 3/5 ended, 4 seconds left, 13 balance used up. */
    public static class WBSocketDataNotify extends WBSocketDataBase {
        public int code;
        public String message;
    }

    /** Charging (re)started; the values are decimal seconds as text. */
    public static class WBSocketDataCharging extends WBSocketDataBase {
        public String charged_seconds;
        public String left_seconds;
    }

    public static class WBSocketDataChargingPause extends WBSocketDataBase {
    }

    public static class WBSocketDataConnectACK extends WBSocketDataACKBase {
        /** Seconds a dropped connection may take to come back. */
        public int re_connect_max_duration;
        /** Session token for a later re-connect. */
        public String token;
    }

    public static class WBSocketDataInviteACK extends WBSocketDataACKBase {
        public String session;
        /** 2: drawing data over UDP at udp_host:udp_port with udp_token. */
        public int answer_data_protocol;
        public String udp_host;
        public int udp_port;
        public String udp_token;
    }

    public static class WBSocketDataJoinACK extends WBSocketDataACKBase {
        public List<String> user_id_list = new ArrayList<String>();
        public String udp_host;
        public int udp_port;
        public String udp_token;
    }

    /** Lists the users of the room that are ready. */
    public static class WBSocketDataReadyACK extends WBSocketDataACKBase {
        public List<String> user_id_list = new ArrayList<String>();
    }

    public static class WBSocketDataReConnectACK extends WBSocketDataACKBase {
    }

    public static class WBSocketDataRejoinACK extends WBSocketDataReConnectACK {
    }

    /** The peer took us back after a rejoin; state 1 means charging runs. */
    public static class WBSocketDataReJoinAccept extends WBSocketDataBase {
        public int state;
        public String charged_seconds;
    }

    /** A board message; {@code message} is the JSON text of one WBMessage*. */
    public static class WBSocketDataMessage extends WBSocketDataBase {
        public String message;

        public WBSocketDataMessage() {
        }

        public WBSocketDataMessage(String message) {
            super("message");
            this.message = message;
        }
    }

    public static class WBClassBeginNotify extends WBSocketDataBase {
    }

    public static class WBClassOverNotify extends WBSocketDataBase {
    }

    /**
     * One UDP fragment of a board message: the message text is cut into packets numbered
     * begin_id..end_id, this one being packet_id.
     */
    public static class WBSocketDataUdpMessage extends WBSocketDataBase {
        public String message;
        public int packet_id;
        public int begin_id;
        public int end_id;

        public WBSocketDataUdpMessage(String message, int packetId, int beginId, int endId) {
            super("message");
            this.message = message;
            this.packet_id = packetId;
            this.begin_id = beginId;
            this.end_id = endId;
        }

        public int getBeginId() {
            return begin_id;
        }

        public int getPacketId() {
            return packet_id;
        }

        /** Number of fragments of the whole message. */
        public int getPackageCount() {
            return end_id - begin_id + 1;
        }
    }

    // ---------------------------------------------------------------- board messages

    public static class WBMessageCanvasSize {
        public int width;
        public int height;

        public WBMessageCanvasSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class WBRect {
        public float x;
        public float y;
        public float w;
        public float h;
    }

    /** One stroke in canvas pixels; color as "#rrggbb". */
    public static class WBMessageLineDetail {
        public List<Point> points;
        public String color;
        public float width;
        public boolean eraser;

        public WBMessageLineDetail(List<Point> points, String color, float width) {
            this.points = points;
            this.color = color;
            this.width = width;
        }

        public void setEraser(boolean eraser) {
            this.eraser = eraser;
        }

        public boolean isEraser() {
            return eraser;
        }
    }

    public static class PointTemp {
        public float x;
        public float y;
    }

    /** A stroke as recorded, with fractional coordinates. */
    public static class WBMessageLineDetailTemp {
        public List<PointTemp> points;
        public String color;
        public float width;
        public boolean eraser;
    }

    /** A text box; a later message with the same txt_id replaces the box. */
    public static class WBMessageTextDetail {
        public String txt_id;
        public WBRect rect;
        public float fontsize;
        public String text;
        public String color;
    }

    public static class WBMessageImageDetail {
        public String id;
        public String url;
        public WBRect rect;
    }

    public static class WBMessageLine {
        public String type = "line";
        public WBMessageLineDetail line;

        public WBMessageLine(WBMessageLineDetail line) {
            this.line = line;
        }
    }

    public static class WBMessageSize {
        public String type = "size";
        public WBMessageCanvasSize canvas;

        public WBMessageSize(WBMessageCanvasSize canvas) {
            this.canvas = canvas;
        }
    }

    /** The question photo, placed over the whole canvas. */
    public static class WBMessageImage {
        public String type = "image";
        public WBMessageImageDetail image = new WBMessageImageDetail();

        public WBMessageImage(String imageId, String url, WBMessageCanvasSize canvas) {
            image.id = imageId;
            image.url = url;
            image.rect = new WBRect();
            if (canvas != null) {
                image.rect.w = canvas.width;
                image.rect.h = canvas.height;
            }
        }
    }

    public static class WBMessageQuickReply {
        public String type = "quick_reply";
        public String content;

        public WBMessageQuickReply(String content) {
            this.content = content;
        }
    }
}
