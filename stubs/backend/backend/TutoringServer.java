package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the tutoring (whiteboard) socket server, which can't be had here. It listens on
 * 127.0.0.1 and speaks the app's socket protocol (whiteboard.WhiteBoardSocketModel): frames of a
 * 10-byte header (body length int, type short, message id int, big-endian) and a JSON body with an
 * {@code action}. It answers the pupil's connect / invite / join / ready / re_connect / re_join /
 * leave / message, and plays the teacher of each session (WhiteboardApi.Session): the teacher
 * accepts or rejects an invite, gets ready, starts charging, ends a 1-to-1 session once the pupil's
 * balance is used up, answers the pupil's board messages, begins and ends classes. Every board
 * message and ready of a session is recorded with its time, for the replay. A class (join) also gets a UDP side, announced in join_ack: the pupil's board
 * messages come as datagrams of the session's 16-byte token and a JSON fragment
 * (unnamed.UdpPacket, WhiteBoardSocketData.WBSocketDataUdpMessage), put back together here; an
 * empty datagram is a ping and gets an empty one back. The teacher answers a pupil on UDP (whose
 * datagram came) with datagrams of the same form, each board message one fragment; else on the TCP
 * connection.
 */
final class TutoringServer {
    /** Seconds a dropped connection may take to come back (connect_ack.re_connect_max_duration). */
    static final int RECONNECT_SECONDS = 30;

    private final WhiteboardApi api;
    private final ServerSocket serverSocket;
    private final DatagramSocket udpSocket;
    /** Fragments of the board messages under way: session token and begin_id -> packet_id -> part. */
    private final Map<String, TreeMap<Integer, String>> udpParts = new ConcurrentHashMap<>();
    private final ScheduledExecutorService teacherClock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tutoring-teacher");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger messageIds = new AtomicInteger(1);
    private volatile boolean running = true;

    TutoringServer(WhiteboardApi api) throws IOException {
        this.api = api;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread acceptor = new Thread(this::acceptLoop, "tutoring-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        udpSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread udpReader = new Thread(this::udpLoop, "tutoring-udp");
        udpReader.setDaemon(true);
        udpReader.start();
    }

    String host() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        running = false;
        teacherClock.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        udpSocket.close();
    }

    /** Closes the pupil's connection of the session, as a network drop does. */
    void drop(WhiteboardApi.Session session) {
        Connection c = session.connection;
        if (c != null) {
            c.close();
        }
    }

    /** Runs a teacher action after a delay (ms). */
    void later(long delayMs, Runnable action) {
        if (running) {
            teacherClock.schedule(action, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(socket);
                Thread reader = new Thread(c::readLoop, "tutoring-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void udpLoop() {
        byte[] buffer = new byte[64 * 1024];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udpSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() < 16) {
                continue;
            }
            String token = new String(buffer, 0, 16, StandardCharsets.UTF_8);
            String body = new String(buffer, 16, packet.getLength() - 16, StandardCharsets.UTF_8);
            WhiteboardApi.Session s = null;
            for (WhiteboardApi.Session o : api.sessions.values()) {
                if (o.udpToken.equals(token) && !o.isOver()) {
                    s = o;
                }
            }
            if (s == null) {
                continue;
            }
            s.udpPeer = packet.getSocketAddress();
            if (body.isEmpty()) {
                try {
                    udpSocket.send(new DatagramPacket(buffer, 16, packet.getSocketAddress()));
                } catch (IOException e) {
                    BackendServer.log("tutoring udp send failed: " + e);
                }
                continue;
            }
            BackendServer.log("tutoring <- udp " + body);
            JsonObject part;
            try {
                part = new JsonParser().parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                continue;
            }
            int begin = intOf(part, "begin_id");
            String key = token + "#" + begin;
            TreeMap<Integer, String> parts = udpParts.computeIfAbsent(key, k -> new TreeMap<>());
            parts.put(intOf(part, "packet_id"), str(part, "message"));
            if (parts.size() == intOf(part, "end_id") - begin + 1) {
                udpParts.remove(key);
                JsonObject m = new JsonObject();
                m.addProperty("action", "message");
                m.addProperty("message", String.join("", parts.values()));
                Connection c = s.connection;
                if (c != null) {
                    c.onMessage(m);
                }
            }
        }
    }

    /** One pupil connection. */
    final class Connection {
        private final Socket socket;
        WhiteboardApi.Session session;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[10];
                while (true) {
                    in.readFully(header);
                    ByteBuffer b = ByteBuffer.wrap(header);
                    int length = b.getInt();
                    int type = b.getShort();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (type == 0) {
                        handle(new String(body, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // connection ended
            }
            close();
        }

        synchronized void send(JsonObject message) {
            byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(10 + body.length);
            frame.putInt(body.length).putShort((short) 0).putInt(messageIds.getAndIncrement()).put(body);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
                BackendServer.log("tutoring -> " + message);
            } catch (IOException e) {
                BackendServer.log("tutoring send failed: " + e);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
            WhiteboardApi.Session s = session;
            if (s != null && s.connection == this) {
                s.connection = null;
            }
        }

        private void handle(String text) {
            JsonObject m;
            try {
                m = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            BackendServer.log("tutoring <- " + text);
            switch (str(m, "action")) {
                case "connect":
                    onConnect(m, false);
                    break;
                case "re_connect":
                    onConnect(m, true);
                    break;
                case "invite":
                    onInvite(m);
                    break;
                case "join":
                    onJoin(m);
                    break;
                case "ready":
                    onReady(m);
                    break;
                case "message":
                    onMessage(m);
                    break;
                case "re_join":
                    onRejoin(m);
                    break;
                case "leave":
                    onLeave();
                    break;
                case "disconnect":
                    close();
                    break;
                default:
                    break;
            }
        }

        /** connect: the session's socket token; re_connect: also the token of the last connect_ack. */
        private void onConnect(JsonObject m, boolean again) {
            String ackAction = again ? "re_connect_ack" : "connect_ack";
            WhiteboardApi.Session s = api.sessionForSocket(intOf(m, "user_id"), str(m, "token"));
            if (s == null || s.isOver() || (again && !str(m, "session").equals(s.reconnectToken))) {
                send(ack(ackAction, -1, "连接信息无效"));
                return;
            }
            session = s;
            s.connection = this;
            JsonObject ack = ack(ackAction, 0, "");
            if (again) {
                s.reconnects++;
            } else {
                ack.addProperty("re_connect_max_duration", RECONNECT_SECONDS);
                ack.addProperty("token", s.reconnectToken);
            }
            send(ack);
        }

        /** The pupil calls the teacher of a 1-to-1 session; the teacher answers. */
        private void onInvite(JsonObject m) {
            WhiteboardApi.Session s = session;
            if (s == null || intOf(m, "room_id") != s.roomId || intOf(m, "to_user_id") != s.teacher.id) {
                send(ack("invite_ack", -1, "房间不存在"));
                return;
            }
            int answer = api.teacherAnswer(s);
            if (answer < 0) {
                send(ack("invite_ack", answer, "老师离线了"));
                api.endSession(s, false);
                return;
            }
            JsonObject ack = ack("invite_ack", 0, "");
            ack.addProperty("session", s.sessionKey);
            ack.addProperty("answer_data_protocol", 1);
            send(ack);
            if (answer != 0) {
                JsonObject r = new JsonObject();
                r.addProperty("action", "reject");
                r.addProperty("from_user_id", String.valueOf(s.teacher.id));
                r.addProperty("code", answer);
                send(r);
                api.endSession(s, false);
                return;
            }
            JsonObject accept = new JsonObject();
            accept.addProperty("action", "accept");
            accept.addProperty("from_user_id", String.valueOf(s.teacher.id));
            send(accept);
            send(teacherReady(s));
        }

        /** The pupil enters a class room (booked course, subject tutor). */
        private void onJoin(JsonObject m) {
            WhiteboardApi.Session s = session;
            if (s == null || intOf(m, "room_id") != s.roomId) {
                send(ack("join_ack", -1, "房间不存在"));
                return;
            }
            JsonObject ack = ack("join_ack", 0, "");
            ack.add("user_id_list", presentUsers(s));
            ack.addProperty("udp_host", udpSocket.getLocalAddress().getHostAddress());
            ack.addProperty("udp_port", udpSocket.getLocalPort());
            ack.addProperty("udp_token", s.udpToken);
            send(ack);
        }

        private void onReady(JsonObject m) {
            final WhiteboardApi.Session s = session;
            if (s == null) {
                return;
            }
            s.record(m, true);
            JsonObject ack = ack("ready_ack", 0, "");
            ack.add("user_id_list", presentUsers(s));
            send(ack);
            if (s.boardUp) {
                return;
            }
            s.boardUp = true;
            if (s.kind == WhiteboardApi.Kind.ONE_TO_ONE) {
                // the teacher starts the clock once the pupil's board is up
                s.chargeStart = System.currentTimeMillis();
                JsonObject charging = new JsonObject();
                charging.addProperty("action", "charging");
                charging.addProperty("charged_seconds", "0");
                int paidSeconds = s.leftSeconds();
                charging.addProperty("left_seconds", String.valueOf(paidSeconds));
                send(charging);
                if (s.teacher.pricePerMinute > 0) {
                    // the time the pupil's balance pays for is up: the session ends, billed, with
                    // the notify that money ran out (code 3)
                    later(paidSeconds * 1000L, () -> {
                        if (s.isOver()) {
                            return;
                        }
                        api.endSession(s, true);
                        Connection c = s.connection;
                        if (c != null) {
                            JsonObject notify = new JsonObject();
                            notify.addProperty("action", "notify");
                            notify.addProperty("code", 3);
                            notify.addProperty("message", "余额不足");
                            c.send(notify);
                        }
                    });
                }
                return;
            }
            // the teacher enters the class a moment later, begins it and ends it after its length
            later(200, () -> {
                Connection c = s.connection;
                if (c == null || s.isOver()) {
                    return;
                }
                s.teacherInClass = true;
                c.send(teacherReady(s));
                JsonObject begin = new JsonObject();
                begin.addProperty("action", "class_begin");
                c.send(begin);
                // the teacher writes the lesson's title on the board
                JsonObject title = new JsonObject();
                title.addProperty("action", "message");
                title.addProperty("message", api.teacherText(s, s.title).toString());
                s.record(title, false);
                c.sendBoard(title);
            });
            later(200 + s.lengthSeconds * 1000L, () -> {
                if (s.isOver()) {
                    return;
                }
                api.endSession(s, true);
                Connection c = s.connection;
                if (c == null) {
                    return;
                }
                // a booked course ends with class_over; a subject class with the teacher leaving
                JsonObject over = new JsonObject();
                if (s.kind == WhiteboardApi.Kind.BOOKING) {
                    over.addProperty("action", "class_over");
                } else {
                    over.addProperty("action", "leave");
                    over.addProperty("from_user_id", String.valueOf(s.teacher.id));
                    over.addProperty("code", 0);
                    over.addProperty("room_id", String.valueOf(s.roomId));
                    over.addProperty("session", s.sessionKey);
                }
                c.send(over);
            });
        }

        /** A board message of the pupil: recorded, seen by the teacher, who answers on the board. */
        void onMessage(JsonObject m) {
            WhiteboardApi.Session s = session;
            if (s == null || s.isOver()) {
                return;
            }
            s.record(m, true);
            JsonObject board;
            try {
                board = new JsonParser().parse(str(m, "message")).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            JsonObject answer = api.teacherAnswer(s, board);
            if (answer != null) {
                JsonObject out = new JsonObject();
                out.addProperty("action", "message");
                out.addProperty("message", answer.toString());
                s.record(out, false);
                sendBoard(out);
            }
        }

        /** A board message of the teacher: as a datagram to a pupil on UDP, else on this connection. */
        void sendBoard(JsonObject out) {
            WhiteboardApi.Session s = session;
            SocketAddress peer = s == null ? null : s.udpPeer;
            if (peer == null) {
                send(out);
                return;
            }
            int id = messageIds.getAndIncrement();
            JsonObject part = new JsonObject();
            part.addProperty("message", str(out, "message"));
            part.addProperty("packet_id", id);
            part.addProperty("begin_id", id);
            part.addProperty("end_id", id);
            byte[] data = (s.udpToken + part).getBytes(StandardCharsets.UTF_8);
            try {
                udpSocket.send(new DatagramPacket(data, data.length, peer));
                s.sentOverUdp++;
                BackendServer.log("tutoring -> udp " + part);
            } catch (IOException e) {
                BackendServer.log("tutoring udp send failed: " + e);
            }
        }

        private void onRejoin(JsonObject m) {
            WhiteboardApi.Session s = session;
            if (s == null || s.isOver() || !s.sessionKey.equals(str(m, "session"))) {
                send(ack("re_join_ack", -1, "会话已结束"));
                return;
            }
            send(ack("re_join_ack", 0, ""));
            JsonObject accept = new JsonObject();
            accept.addProperty("action", "re_join_accept");
            accept.addProperty("state", s.chargeStart > 0 ? 1 : 0);
            accept.addProperty("charged_seconds", String.valueOf(s.chargedSeconds()));
            send(accept);
        }

        private void onLeave() {
            WhiteboardApi.Session s = session;
            if (s == null) {
                return;
            }
            api.endSession(s, true);
            send(ack("leave_ack", 0, ""));
        }
    }

    private JsonObject teacherReady(WhiteboardApi.Session s) {
        JsonObject ready = new JsonObject();
        ready.addProperty("action", "ready");
        ready.addProperty("session", s.sessionKey);
        ready.addProperty("from_user_id", String.valueOf(s.teacher.id));
        ready.addProperty("canvas_width", WhiteboardApi.TEACHER_CANVAS_WIDTH);
        ready.addProperty("canvas_height", WhiteboardApi.TEACHER_CANVAS_HEIGHT);
        ready.addProperty("status", 0);
        return ready;
    }

    private static JsonArray presentUsers(WhiteboardApi.Session s) {
        JsonArray users = new JsonArray();
        users.add(String.valueOf(s.pupil.id));
        if (s.kind == WhiteboardApi.Kind.ONE_TO_ONE || s.teacherInClass) {
            users.add(String.valueOf(s.teacher.id));
        }
        return users;
    }

    private static JsonObject ack(String action, int code, String message) {
        JsonObject ack = new JsonObject();
        ack.addProperty("action", action);
        ack.addProperty("code", code);
        ack.addProperty("message", message);
        return ack;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int intOf(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
