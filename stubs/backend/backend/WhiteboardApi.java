package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints of the backend stand-in for the live whiteboard tutoring: asking a teacher for a 1-to-1
 * session, finding another teacher, entering a booked class, uploading a photo during a session,
 * and the replay of a finished session. It keeps the tutoring teachers, the sessions
 * (tutoring records) with everything drawn in them, and the booked lessons; the sessions run on
 * the socket stand-in {@link TutoringServer}. Photos and replay audio are served by a small media
 * host of its own.
 */
public final class WhiteboardApi {
    static final int TEACHER_CANVAS_WIDTH = 768;
    static final int TEACHER_CANVAS_HEIGHT = 1024;
    private static final String TEACHER_PEN = "#1e88e5";

    private static final Map<BackendServer, WhiteboardApi> INSTANCES = new ConcurrentHashMap<>();
    private static volatile WhiteboardApi last;

    public enum Kind { ONE_TO_ONE, BOOKING, SUBJECT }

    /** A tutoring teacher. */
    public static final class Teacher {
        public final int id;
        public final String name;
        public final String subject;
        public final String grade;
        /** 1 male, 2 female. */
        public final int gender;
        /** Fen per started minute. */
        public final int pricePerMinute;
        public volatile boolean online = true;
        volatile Session busyWith;

        Teacher(int id, String name, String subject, String grade, int gender, int pricePerMinute) {
            this.id = id;
            this.name = name;
            this.subject = subject;
            this.grade = grade;
            this.gender = gender;
            this.pricePerMinute = pricePerMinute;
        }
    }

    /** A tutoring record: one 1-to-1 session or one class, with its board traffic. */
    public static final class Session extends TeacherApi.TutorRecord {
        public final int roomId;
        public final Kind kind;
        public final Store.User pupil;
        public final Teacher teacher;
        final int questionId;
        final int subjectId;
        final String socketToken = UUID.randomUUID().toString().replace("-", "");
        final String reconnectToken = UUID.randomUUID().toString().replace("-", "");
        /** The 16 bytes that open each of the session's datagrams (join_ack.udp_token). */
        final String udpToken = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final String sessionKey = "s" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        final String playbackKey = UUID.randomUUID().toString().replace("-", "");
        int lengthSeconds;
        /** What the teacher writes on the board when a class begins. */
        String title;
        volatile boolean boardUp;
        volatile boolean teacherInClass;
        volatile long chargeStart;
        volatile long endedAt;
        /** Fen taken from the pupil's balance when the session ended. */
        public volatile int cost;
        volatile TutoringServer.Connection connection;
        /** Times the pupil came back on a new connection (re_connect) after a drop. */
        public volatile int reconnects;
        /** Where the pupil's datagrams come from once the pupil is on UDP, else null. */
        volatile SocketAddress udpPeer;
        /** Board messages the teacher sent the pupil as datagrams. */
        public volatile int sentOverUdp;
        private final List<JsonObject> records = new CopyOnWriteArrayList<>();
        private final AtomicInteger recordIds = new AtomicInteger(1);
        /** Photos the pupil sent during the session (their urls). */
        public final List<String> images = new CopyOnWriteArrayList<>();

        Session(int id, int roomId, Kind kind, Store.User pupil, Teacher teacher, String grade, String subject,
                int questionId, int subjectId) {
            super(id, pupil.id, teacher.id, teacher.name, grade, subject);
            this.roomId = roomId;
            this.kind = kind;
            this.pupil = pupil;
            this.teacher = teacher;
            this.questionId = questionId;
            this.subjectId = subjectId;
        }

        public boolean isOver() {
            return endedAt > 0;
        }

        /** It begins with the pupil's first ready, the first thing recorded. */
        @Override
        public long startTime() {
            return records.isEmpty() ? 0 : records.get(0).get("timestamp").getAsLong();
        }

        @Override
        public int seconds() {
            long start = startTime();
            return start == 0 ? 0 : (int) (((endedAt > 0 ? endedAt : System.currentTimeMillis()) - start) / 1000);
        }

        @Override
        public boolean hasReplay() {
            return isOver() && !records.isEmpty();
        }

        /** The recorded readies and board messages ({timestamp, value}), pupil's and teacher's. */
        public List<JsonObject> records() {
            return records;
        }

        /** The board messages (parsed) of one side. */
        public List<JsonObject> boardMessages(boolean fromPupil) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : records) {
                JsonObject v = r.getAsJsonObject("value");
                if ("message".equals(TutoringServer.str(v, "action")) && r.get("from_pupil").getAsBoolean() == fromPupil) {
                    out.add(new com.google.gson.JsonParser().parse(TutoringServer.str(v, "message")).getAsJsonObject());
                }
            }
            return out;
        }

        void record(JsonObject message, boolean fromPupil) {
            JsonObject value = message.deepCopy();
            value.addProperty("message_id", recordIds.getAndIncrement());
            JsonObject r = new JsonObject();
            r.addProperty("timestamp", System.currentTimeMillis());
            r.add("value", value);
            r.addProperty("from_pupil", fromPupil);
            records.add(r);
        }

        int chargedSeconds() {
            if (chargeStart <= 0) {
                return 0;
            }
            long end = endedAt > 0 ? endedAt : System.currentTimeMillis();
            return (int) ((end - chargeStart) / 1000);
        }

        int leftSeconds() {
            return teacher.pricePerMinute <= 0 ? 24 * 3600 : pupil.balance / teacher.pricePerMinute * 60;
        }
    }

    /** A booked (and paid) lesson of a quality course. */
    public static final class Lesson {
        public final int id;
        public final Store.User pupil;
        public final Teacher teacher;
        public final String title;
        final int lengthSeconds;
        public volatile Session session;

        Lesson(int id, Store.User pupil, Teacher teacher, String title, int lengthSeconds) {
            this.id = id;
            this.pupil = pupil;
            this.teacher = teacher;
            this.title = title;
            this.lengthSeconds = lengthSeconds;
        }
    }

    private final BackendServer server;
    private final TutoringServer tutoring;
    private final HttpServer media;
    private final AtomicInteger teacherIds = new AtomicInteger(801);
    private final AtomicInteger recordIds = new AtomicInteger(5001);
    private final AtomicInteger roomIds = new AtomicInteger(7001);
    private final AtomicInteger lessonIds = new AtomicInteger(3001);
    private final AtomicInteger imageIds = new AtomicInteger(1);
    public final Map<Integer, Teacher> teachers = new ConcurrentHashMap<>();
    public final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    public final Map<Integer, Lesson> lessons = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private WhiteboardApi(BackendServer server) throws IOException {
        this.server = server;
        this.tutoring = new TutoringServer(this);
        media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wb-media");
            t.setDaemon(true);
            return t;
        }));
        media.createContext("/", this::serveMedia);
        media.start();
    }

    /** The whiteboard state of a running stand-in (for the tests' own calls). */
    public static WhiteboardApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    static void register(BackendServer server) {
        WhiteboardApi api;
        try {
            api = new WhiteboardApi(server);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // one stand-in runs at a time: the servers of the previous one are closed
        WhiteboardApi previous = last;
        if (previous != null) {
            previous.close();
            INSTANCES.remove(previous.server);
        }
        last = api;
        INSTANCES.put(server, api);
        server.route("/white_board/wb_assign_tutor/", api::assignTutor);
        server.route("/white_board/wb_smart_commend_teacher/", api::smartRecommend);
        server.route("/white_board/wb_recommend_teacher/", api::recommend);
        server.route("/quality_course/pre_connection/", api::preConnection);
        server.route("/white_board/wb_submit_question_image/", api::submitImage);
        server.route("/white_board/wb_get_audio_video_info/", api::playbackInfo);
        server.route("/white_board/wb_playback_data/", api::playbackData);
    }

    void close() {
        tutoring.stop();
        media.stop(0);
    }

    // ------------------------------------------------------------------ the tests' own calls

    /** Adds a tutoring teacher (online, free). */
    public Teacher addTeacher(String name, String subject, String grade, int gender, int pricePerMinute) {
        Teacher t = new Teacher(teacherIds.getAndIncrement(), name, subject, grade, gender, pricePerMinute);
        teachers.put(t.id, t);
        return t;
    }

    /** Another pupil's session takes the teacher (the teacher is busy until it ends). */
    public Session occupy(Teacher teacher) {
        Store.User other = server.store.addUser(null);
        Session s = newSession(Kind.ONE_TO_ONE, other, teacher, teacher.grade, teacher.subject, 0, 0);
        teacher.busyWith = s;
        return s;
    }

    /** A paid lesson of a quality course, booked by the pupil. */
    public Lesson bookLesson(Store.User pupil, Teacher teacher, String title, int lengthSeconds) {
        Lesson l = new Lesson(lessonIds.getAndIncrement(), pupil, teacher, title, lengthSeconds);
        lessons.put(l.id, l);
        return l;
    }

    /** A subject-tutor class of the teacher for the pupil; returns its connect info (data object). */
    public String subjectClass(Store.User pupil, Teacher teacher, int lengthSeconds) {
        Session s = newSession(Kind.SUBJECT, pupil, teacher, teacher.grade, teacher.subject, 0, 0);
        s.lengthSeconds = lengthSeconds;
        s.title = teacher.subject + "辅导课";
        return connectInfo(s).toString();
    }

    /** The pupil's connection of the session drops, as in a network failure. */
    public void dropConnection(Session s) {
        tutoring.drop(s);
    }

    /** The newest session of the pupil, or null. */
    public Session lastSession(Store.User pupil) {
        Session found = null;
        for (Session s : sessions.values()) {
            if (s.pupil == pupil && (found == null || s.id > found.id)) {
                found = s;
            }
        }
        return found;
    }

    /** Address of the replay audio of a session. */
    public String audioUrl(Session s) {
        return mediaBase() + "/audio/" + s.id + "-" + s.playbackKey + ".wav";
    }

    // ------------------------------------------------------------------ endpoints

    /** 1-to-1 tutoring with the chosen teacher: creates the session, answers its connect info. */
    private String assignTutor(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(401, "请先登录");
        }
        Teacher t = teacher(call.intParam("teacher_id", -1));
        if (t == null) {
            return BackendServer.fail(404, "没有这位老师");
        }
        if (!t.online) {
            return BackendServer.fail(203, "老师不在线");
        }
        if (isBusy(t)) {
            return BackendServer.fail(204, "老师正在给其他同学答疑");
        }
        if (user.balance < t.pricePerMinute) {
            return needCharge();
        }
        String subject = call.param("subject", t.subject);
        Session s = newSession(Kind.ONE_TO_ONE, user, t, call.param("grade", t.grade), subject,
                call.intParam("question_id", 0), call.intParam("subject_id", 0));
        return BackendServer.ok(connectInfo(s).toString());
    }

    /** The teacher of that id: one of this stand-in's, or a tutor of the teachers tab (TeacherApi). */
    private Teacher teacher(int id) {
        Teacher t = teachers.get(id);
        TeacherApi tab = TeacherApi.of(server);
        TeacherApi.Tutor tutor = t != null || tab == null ? null : tab.tutors.get(id);
        if (tutor != null) {
            // "1.0" yuan a minute: the price in fen
            t = new Teacher(id, tutor.name, tutor.subject, tutor.stage, tutor.gender,
                    Math.round(Float.parseFloat(tutor.price) * 100));
            t.online = tutor.status == 1;
            teachers.put(id, t);
        }
        return t;
    }

    /**
     * Another free teacher of the subject: from a running board (question_id, subject_id: the
     * subject of the pupil's last session) or from the "finding a teacher" page (grade, subject).
     */
    private String smartRecommend(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(401, "请先登录");
        }
        Session last = lastSession(user);
        String subject = call.param("subject", last != null ? last.subject : null);
        String grade = call.param("grade", last != null ? last.grade : "");
        Teacher t = freeTeacher(subject, call.intParam("teacher_id", -1) > 0 ? null : (last != null ? last.teacher : null));
        if (t == null) {
            return BackendServer.fail(206, "没有合适的老师");
        }
        if (user.balance < t.pricePerMinute) {
            return needCharge();
        }
        Session s = newSession(Kind.ONE_TO_ONE, user, t, grade, subject,
                call.intParam("question_id", last != null ? last.questionId : 0),
                call.intParam("subject_id", last != null ? last.subjectId : 0));
        return BackendServer.ok(connectInfo(s).toString());
    }

    /** From the failure page: mode 1 the same teacher again, mode 0 another teacher of the subject. */
    private String recommend(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(401, "请先登录");
        }
        Session last = lastSession(user);
        if (last == null) {
            return BackendServer.fail(206, "没有合适的老师");
        }
        Teacher t;
        if (call.intParam("mode", 0) == 1) {
            t = last.teacher;
            if (!t.online) {
                return BackendServer.fail(203, "老师掉线了");
            }
            if (isBusy(t)) {
                return BackendServer.fail(204, "老师被其他同学抢走了");
            }
        } else {
            t = freeTeacher(last.subject, last.teacher);
            if (t == null) {
                return BackendServer.fail(206, "没有合适的老师");
            }
        }
        if (user.balance < t.pricePerMinute) {
            return BackendServer.fail(202, "余额不足");
        }
        Session s = newSession(Kind.ONE_TO_ONE, user, t, last.grade, last.subject, last.questionId, last.subjectId);
        return BackendServer.ok(connectInfo(s).toString());
    }

    /** Connect info of a booked lesson's class. */
    private String preConnection(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(401, "请先登录");
        }
        Lesson l = lessons.get(call.intParam("lesson_order_id", -1));
        if (l == null || l.pupil != user) {
            return BackendServer.fail(207, "获取订单详情失败");
        }
        if (l.session != null && l.session.isOver()) {
            return BackendServer.fail(208, "这节课已经上完了");
        }
        for (Session s : sessions.values()) {
            if (s.pupil == user && s.kind == Kind.ONE_TO_ONE && s.boardUp && !s.isOver()) {
                return BackendServer.fail(201, "你正在答疑中");
            }
        }
        if (l.session == null) {
            Session s = newSession(Kind.BOOKING, user, l.teacher, l.teacher.grade, l.teacher.subject, 0, 0);
            s.lengthSeconds = l.lengthSeconds;
            s.title = l.title;
            l.session = s;
        }
        return BackendServer.ok(connectInfo(l.session).toString());
    }

    /** A photo the pupil takes during a live session: kept with the session, its url answered. */
    private String submitImage(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(401, "请先登录");
        }
        Session live = null;
        for (Session s : sessions.values()) {
            if (s.pupil == user && !s.isOver() && s.boardUp) {
                live = s;
            }
        }
        if (live == null) {
            return BackendServer.fail(301, "当前没有进行中的答疑");
        }
        byte[] image = multipartFile(call, "image");
        if (image == null || image.length == 0) {
            return BackendServer.fail(400, "没有收到图片");
        }
        String name = live.id + "-" + imageIds.getAndIncrement() + ".jpg";
        images.put(name, image);
        String url = mediaBase() + "/images/" + name;
        live.images.add(url);
        return BackendServer.ok(Json.of(Json.obj("image_url", url)));
    }

    /** Where the replay of a finished session of the caller is. */
    private String playbackInfo(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(401, "请先登录");
        }
        Session s = sessions.get(call.intParam("tutor_record_id", -1));
        if (s == null || s.pupil != user) {
            return BackendServer.fail(404, "没有这次答疑的回放");
        }
        if (!s.isOver()) {
            return BackendServer.fail(301, "答疑还没有结束");
        }
        if (s.records.isEmpty()) {
            return BackendServer.fail(302, "这次答疑没有板书");
        }
        String jsonUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port()
                + "/white_board/wb_playback_data/?tutor_record_id=" + s.id + "&key=" + s.playbackKey;
        return BackendServer.ok(Json.of(Json.obj("json_url", jsonUrl, "audio_url", audioUrl(s),
                "audio_timespan", s.records.get(0).get("timestamp").getAsLong())));
    }

    /** The recorded board of a session, in the replay's format. */
    private String playbackData(BackendServer.Call call) {
        Session s = sessions.get(call.intParam("tutor_record_id", -1));
        if (s == null || !s.playbackKey.equals(call.param("key"))) {
            return BackendServer.fail(404, "没有这次答疑的回放");
        }
        JsonArray data = new JsonArray();
        for (JsonObject r : s.records) {
            JsonObject item = new JsonObject();
            item.add("timestamp", r.get("timestamp"));
            item.add("value", r.get("value"));
            data.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("data_protocol", "tcp");
        body.add("data", data);
        return body.toString();
    }

    // ------------------------------------------------------------------ teacher behaviour

    /** The teacher's answer to an invite: 0 accept, a reject code, or (negative) an invite error. */
    int teacherAnswer(Session s) {
        Teacher t = s.teacher;
        if (!t.online) {
            return -4;
        }
        if (isBusy(t) && t.busyWith != s) {
            return 9;
        }
        if (s.subject != null && !s.subject.equals(t.subject)) {
            return 2;
        }
        t.busyWith = s;
        return 0;
    }

    /** What the teacher puts on the board in answer to a board message of the pupil, or null. */
    JsonObject teacherAnswer(Session s, JsonObject board) {
        String type = TutoringServer.str(board, "type");
        if ("line".equals(type) && board.has("line")) {
            // the teacher traces the pupil's stroke in the teacher's pen
            JsonObject line = board.getAsJsonObject("line").deepCopy();
            line.addProperty("color", TEACHER_PEN);
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "line");
            answer.add("line", line);
            return answer;
        }
        if ("quick_reply".equals(type)) {
            return teacherText(s, "收到：" + TutoringServer.str(board, "content"));
        }
        if ("image".equals(type)) {
            return teacherText(s, "老师看到你发的图片了");
        }
        return null;
    }

    JsonObject teacherText(Session s, String text) {
        JsonObject rect = new JsonObject();
        rect.addProperty("x", 40);
        rect.addProperty("y", 40 + 60 * s.recordIds.get() % 600);
        rect.addProperty("w", 600);
        rect.addProperty("h", 60);
        JsonObject txt = new JsonObject();
        txt.addProperty("txt_id", "t" + s.recordIds.get());
        txt.add("rect", rect);
        txt.addProperty("fontsize", 28);
        txt.addProperty("text", text);
        txt.addProperty("color", TEACHER_PEN);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "txt");
        answer.add("txt", txt);
        return answer;
    }

    /** Ends a session: frees the teacher and, for a charged 1-to-1 session, bills each started minute. */
    synchronized void endSession(Session s, boolean billed) {
        if (s.isOver()) {
            return;
        }
        s.endedAt = System.currentTimeMillis();
        if (s.teacher.busyWith == s) {
            s.teacher.busyWith = null;
        }
        if (billed && s.kind == Kind.ONE_TO_ONE && s.chargeStart > 0) {
            // each started minute, at most the minutes the balance pays for
            int minutes = Math.min(s.leftSeconds() / 60, Math.max(1, (s.chargedSeconds() + 59) / 60));
            int cost = minutes * s.teacher.pricePerMinute;
            s.pupil.balance -= cost;
            s.cost = cost;
            PayApi.of(server).sessionPaid(s);
        }
    }

    Session sessionForSocket(int userId, String token) {
        for (Session s : sessions.values()) {
            if (s.pupil.id == userId && s.socketToken.equals(token)) {
                return s;
            }
        }
        return null;
    }

    private boolean isBusy(Teacher t) {
        Session b = t.busyWith;
        return b != null && !b.isOver();
    }

    private Teacher freeTeacher(String subject, Teacher except) {
        for (Teacher t : teachers.values()) {
            if (t != except && t.online && !isBusy(t) && (subject == null || subject.equals(t.subject))) {
                return t;
            }
        }
        return null;
    }

    private Session newSession(Kind kind, Store.User pupil, Teacher t, String grade, String subject, int questionId,
                               int subjectId) {
        Session s = new Session(recordIds.getAndIncrement(), roomIds.getAndIncrement(), kind, pupil, t, grade, subject,
                questionId, subjectId);
        sessions.put(s.id, s);
        TeacherApi.of(server).records.put(s.id, s);
        return s;
    }

    private static String needCharge() {
        return "[{\"status\":202,\"msg\":\"余额不足，请先充值\"}," + Json.of(Json.obj("need_charge", 1)) + "]";
    }

    /** The data object of WhiteBoardConnectInfo. */
    private JsonObject connectInfo(Session s) {
        Teacher t = s.teacher;
        JsonObject o = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("id", s.pupil.id);
        user.addProperty("token", s.socketToken);
        o.add("user", user);
        JsonObject peer = new JsonObject();
        peer.addProperty("user_id", t.id);
        o.add("peer", peer);
        JsonObject room = new JsonObject();
        room.addProperty("id", s.roomId);
        room.addProperty("invite_message", s.grade + s.subject);
        room.addProperty("client_type", 1);
        room.addProperty("udp_config", 0);
        o.add("room", room);
        JsonObject srv = new JsonObject();
        srv.addProperty("host", tutoring.host());
        srv.addProperty("port", tutoring.port());
        o.add("server", srv);
        JsonObject teacher = new JsonObject();
        teacher.addProperty("id", t.id);
        teacher.addProperty("name", t.name);
        teacher.addProperty("gender", t.gender);
        teacher.addProperty("grade", t.grade);
        teacher.addProperty("subject", t.subject);
        teacher.addProperty("price", String.format("%d.%02d", t.pricePerMinute / 100, t.pricePerMinute % 100));
        teacher.addProperty("price_unit", "元/分钟");
        o.add("teacher", teacher);
        JsonObject student = new JsonObject();
        student.addProperty("user_id", s.pupil.id);
        o.add("student", student);
        JsonObject record = new JsonObject();
        record.addProperty("id", s.id);
        o.add("tutor_record", record);
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_id", "wb" + s.roomId);
        o.add("channel_info", channel);
        JsonObject request = new JsonObject();
        request.addProperty("question_id", s.questionId);
        request.addProperty("subject_id", s.subjectId);
        o.add("request_info", request);
        if (s.kind != Kind.ONE_TO_ONE) {
            JsonObject tutor = new JsonObject();
            tutor.addProperty("name", t.name);
            o.add("tutor", tutor);
        }
        return o;
    }

    // ------------------------------------------------------------------ media host

    private String mediaBase() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + media.getAddress().getPort();
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.startsWith("/images/")) {
            body = images.get(path.substring("/images/".length()));
            type = "image/jpeg";
        } else if (path.startsWith("/audio/")) {
            String name = path.substring("/audio/".length());
            for (Session s : sessions.values()) {
                if (name.equals(s.id + "-" + s.playbackKey + ".wav") && s.isOver()) {
                    body = silence((int) Math.max(1, (s.endedAt - s.records.get(0).get("timestamp").getAsLong()) / 1000 + 1));
                    type = "audio/wav";
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The voice track of a replay: there is no voice service here, so it is silence of the session's length. */
    private static byte[] silence(int seconds) {
        int rate = 8000;
        int dataLength = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        for (int i = 0; i < dataLength; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    /** The bytes of one file part of a multipart/form-data request. */
    private static byte[] multipartFile(BackendServer.Call call, String field) {
        String type = call.headers.get("content-type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] body = call.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (headersEnd < 0) {
                return null;
            }
            String headers = text.substring(at, headersEnd);
            int next = text.indexOf(boundary, headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"" + field + "\"") && headers.contains("filename=")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                return out.toByteArray();
            }
            at = next;
        }
        return null;
    }
}
