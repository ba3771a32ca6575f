package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints of the backend stand-in for the teachers tab, teacher list and profile, rating, quality
 * courses and following. Keeps the tutors (with their live status), online reminders,
 * calls to come online, tutoring records with their ratings, and booked courses; follows are kept
 * in {@link Store#follows} (the friends lists of QuestionApi read them). Every answer is computed
 * from this state. Tutors, banners, records and courses come from the server's other side
 * (teachers, editors, finished sessions): a test adds them with the public methods, as those would;
 * the sessions WhiteboardApi runs are records here too.
 */
public final class TeacherApi {
    private static final Map<BackendServer, TeacherApi> INSTANCES = new ConcurrentHashMap<>();
    static final int PAGE_SIZE = 10;

    /** A tutor. Status: 1 free, 2 busy, anything else offline. */
    public static final class Tutor {
        public final int id;
        public final String name;
        /** 小学, 初中 or 高中. */
        public final String stage;
        public final String subject;
        /** 1 male, 2 female. */
        public int gender = 1;
        /** In tenths: 45 is 4.5 stars. */
        public volatile int star = 45;
        public volatile int tutorNum;
        public String price = "1.0";
        public String priceUnit = "元/分钟";
        public String brief = "";
        public volatile int status;

        Tutor(int id, String name, String stage, String subject) {
            this.id = id;
            this.name = name;
            this.stage = stage;
            this.subject = subject;
        }
    }

    /**
     * A tutoring session of a pupil with a teacher, and its rating once given: one record a session,
     * read by the rating, my training and (a live session, WhiteboardApi.Session) the replay.
     */
    public static class TutorRecord {
        public final int id;
        public final int userId;
        public final int teacherId;
        public final String teacherName;
        public final String grade;
        public final String subject;
        private final long added = System.currentTimeMillis();
        public volatile Integer stars;
        public volatile String comment;
        public volatile String tagIds;
        public volatile int recommend;

        TutorRecord(int id, int userId, int teacherId, String teacherName, String grade, String subject) {
            this.id = id;
            this.userId = userId;
            this.teacherId = teacherId;
            this.teacherName = teacherName;
            this.grade = grade;
            this.subject = subject;
        }

        /** When the session began (ms), 0 while it has not; a session of the other side, when it was added. */
        public long startTime() {
            return added;
        }

        /** How long the session ran, in seconds. */
        public int seconds() {
            return 0;
        }

        public boolean hasReplay() {
            return false;
        }
    }

    /** A call from a pupil to a tutor to come online (message null: a call without words). */
    public static final class Inform {
        public final int userId;
        public final int teacherId;
        public final String message;

        Inform(int userId, int teacherId, String message) {
            this.userId = userId;
            this.teacherId = teacherId;
            this.message = message;
        }
    }

    private static final String[][] INFORM_MESSAGES = {
            {"1", "老师，有道题想请教您", "10"},
            {"2", "老师，能上线帮我讲讲作业吗", "30"},
    };

    private final BackendServer server;
    public final Map<Integer, Tutor> tutors = new ConcurrentHashMap<>();
    /** How many teacher-list requests were answered. */
    public final AtomicInteger listRequests = new AtomicInteger();
    /** Banners of the teachers tab (image_url, target_url). */
    public final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>();
    /** Entries of the teachers tab's category grid (id, image_url, title, content_type, web_url or post_id). */
    public final List<Map<String, Object>> sections = new CopyOnWriteArrayList<>();
    /** user id -> tutors whose coming online the user wants to hear of. */
    public final Map<Integer, Set<Integer>> reminders = new ConcurrentHashMap<>();
    public final List<Inform> informs = new CopyOnWriteArrayList<>();
    public final Map<Integer, TutorRecord> records = new ConcurrentHashMap<>();
    /** user id -> booked lessons, in booking order. */
    public final Map<Integer, List<Map<String, Object>>> courses = new ConcurrentHashMap<>();
    /** The running red-packet activity, or null; the install ids that asked for it. */
    public volatile String redPacketActivityId;
    public final List<String> redPacketAsks = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    private TeacherApi(BackendServer server) {
        this.server = server;
    }

    /** The teacher endpoints' state of that server. */
    public static TeacherApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    static void register(BackendServer server) {
        TeacherApi api = new TeacherApi(server);
        INSTANCES.put(server, api);
        server.route("/white_board/teachers/mix_list/", api::mixList);
        server.route("/white_board/teachers/", api::teachers);
        server.route("/white_board/teacher/status/", api::status);
        server.route("/white_board/teacher/inform_online/prepare/", api::informPrepare);
        server.route("/white_board/teacher/inform_online/push/", api::informPush);
        server.route("/white_board/teacher/inform_online/random/", api::informRandom);
        server.route("/white_board/teacher/online_reminding/", api::remind);
        server.route("/api/live/v1/teachers/*", api::profile);
        server.route("/white_board/wb_get_teacher_info/", api::teacherInfo);
        server.route("/white_board/wb_submit_tutor_comment/", api::submitComment);
        server.route("/white_board/wb_get_tutor_records/", api::tutorRecords);
        server.route("/white_board/teachers/discovery_list/", api::discovery);
        server.route("/white_board/red_packet_activity/", api::redPacket);
        server.route("/attention/", api::attention);
        server.route("/quality_course/lesson_orders/", api::lessonOrders);
    }

    // ---- state a test sets up, as the server's other side would ----

    /** A tutor; tutors are accounts of the server too (their id is their account's). */
    public synchronized Tutor addTutor(String name, String stage, String subject, int status) {
        Store.User account = server.store.addUser("tutor-" + nextId++);
        account.name = name;
        Tutor tutor = new Tutor(account.id, name, stage, subject);
        tutor.status = status;
        tutors.put(tutor.id, tutor);
        return tutor;
    }

    /** A finished session of the pupil with the tutor (not rated yet). */
    public synchronized TutorRecord addTutorRecord(int userId, int teacherId) {
        Tutor t = tutors.get(teacherId);
        TutorRecord record = new TutorRecord(7000 + nextId++, userId, teacherId, t.name, t.stage, t.subject);
        records.put(record.id, record);
        t.tutorNum++;
        return record;
    }

    /** A lesson the pupil booked; done: it took place already. */
    public synchronized Map<String, Object> addCourse(int userId, String name, String day, boolean done) {
        Map<String, Object> course = Json.obj("id", String.valueOf(9000 + nextId++), "lesson_name", name,
                "lesson_day_time", day, "lesson_time", "19:00-20:00", "teacher_name", "", "status_text", done ? "已结束" : "待上课");
        course.put("done", done);
        courses.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(course);
        return course;
    }

    public boolean isFollowing(int userId, int targetId) {
        Set<Integer> set = server.store.follows.get(userId);
        return set != null && set.contains(targetId);
    }

    public boolean isReminding(int userId, int teacherId) {
        return reminders.getOrDefault(userId, Collections.emptySet()).contains(teacherId);
    }

    // ---- endpoints ----

    private static String needLogin() {
        return BackendServer.fail(2, "请先登录");
    }

    /** The school stage of a grade name (七年级 -> 初中, 高二 -> 高中); null for none or 全部. */
    private static String stage(String grade) {
        if (grade == null || grade.isEmpty() || "全部".equals(grade)) {
            return null;
        }
        if (grade.startsWith("高")) {
            return "高中";
        }
        if (grade.endsWith("年级") || "初中".equals(grade)) {
            return "初中";
        }
        return grade;
    }

    private Map<String, Object> tutorJson(Tutor t, Store.User user) {
        return Json.obj("user_id", t.id, "user_name", t.name, "user_photo_url", "",
                "brief", t.stage + " " + t.subject + " " + t.brief, "subject_grade", t.stage + " " + t.subject,
                "tutor_num", t.tutorNum, "star", t.star, "price", t.price, "price_unit", t.priceUnit,
                "wb_status", t.status, "relation_type", user != null && isFollowing(user.id, t.id) ? 2 : 1);
    }

    /** Tutors of a stage and subject (null: any) and gender (0: any), in the asked order. */
    private List<Tutor> select(String grade, String subject, int gender, String order) {
        String stage = stage(grade);
        List<Tutor> list = new ArrayList<>();
        for (Tutor t : tutors.values()) {
            if ((stage == null || stage.equals(t.stage))
                    && (subject == null || subject.isEmpty() || "全部".equals(subject) || subject.equals(t.subject))
                    && (gender == 0 || gender == t.gender)) {
                list.add(t);
            }
        }
        Comparator<Tutor> cmp;
        if ("star".equals(order)) {
            cmp = Comparator.comparingInt(t -> -t.star);
        } else if ("tutor_num".equals(order)) {
            cmp = Comparator.comparingInt(t -> -t.tutorNum);
        } else if ("price".equals(order)) {
            cmp = Comparator.comparingDouble(t -> Double.parseDouble(t.price));
        } else {
            // default: free first, then busy, then offline
            cmp = Comparator.comparingInt(t -> t.status == 1 ? 0 : t.status == 2 ? 1 : 2);
        }
        list.sort(cmp.thenComparingInt(t -> t.id));
        return list;
    }

    private List<Map<String, Object>> page(List<Tutor> list, int page, Store.User user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i >= 0 && i < list.size() && i < (page + 1) * PAGE_SIZE; i++) {
            out.add(tutorJson(list.get(i), user));
        }
        return out;
    }

    /** The teachers tab: counts, banners and the first page of the grade's and subject's tutors. */
    private String mixList(BackendServer.Call c) {
        List<Tutor> list = select(c.param("grade"), c.param("subject"), c.intParam("gender", 0), c.param("order"));
        int online = 0;
        for (Tutor t : tutors.values()) {
            online += t.status == 1 || t.status == 2 ? 1 : 0;
        }
        return BackendServer.ok(Json.of(Json.obj(
                "teacher_num", Json.obj("online_tutor_num", online, "tutor_num", tutors.size()),
                "banner_list", banners,
                "section_list", sections,
                "call_teacher_online", callOnline(list),
                "teacher_list", Json.obj("all_teachers", page(list, 0, c.user())))));
    }

    /** A page of tutors; type 1: who taught the user, 2: whom the user follows, 3 (or 0): all. */
    private String teachers(BackendServer.Call c) {
        listRequests.incrementAndGet();
        int type = c.intParam("type", 3);
        Store.User user = c.user();
        List<Tutor> list = select(c.param("grade"), c.param("subject"), c.intParam("gender", 0), c.param("order"));
        if (type == 1 || type == 2) {
            if (user == null) {
                return Json.of(Json.obj("meta", Json.obj("status", 2, "msg", "请先登录")));
            }
            Set<Integer> keep = new java.util.HashSet<>();
            if (type == 2) {
                keep.addAll(server.store.follows.getOrDefault(user.id, Collections.emptySet()));
            } else {
                for (TutorRecord r : records.values()) {
                    if (r.userId == user.id) {
                        keep.add(r.teacherId);
                    }
                }
            }
            list.removeIf(t -> !keep.contains(t.id));
        }
        return Json.of(Json.obj("meta", Json.obj("status", 0, "msg", ""),
                "data", Json.obj("teacher_list", page(list, c.intParam("page", 0), user), "call_teacher_online", callOnline(list))));
    }

    /** 1 when a tutor of the list is offline and can be called online, else 0. */
    private static int callOnline(List<Tutor> list) {
        return list.stream().anyMatch(t -> t.status != 1 && t.status != 2) ? 1 : 0;
    }

    private String status(BackendServer.Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : c.param("teacher_ids", "").split(",")) {
            Tutor t = id.trim().isEmpty() ? null : tutors.get(Integer.parseInt(id.trim()));
            if (t != null) {
                out.add(Json.obj("user_id", t.id, "wb_status", t.status));
            }
        }
        return BackendServer.ok(Json.of(Json.obj("user_status", out)));
    }

    private String informPrepare(BackendServer.Call c) {
        Tutor t = tutors.get(c.intParam("teacher_id", 0));
        if (t == null) {
            return BackendServer.fail(4, "没有这位老师");
        }
        if (t.status == 1 || t.status == 2) {
            return BackendServer.fail(5, t.name + "老师已经在线了");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] m : INFORM_MESSAGES) {
            items.add(Json.obj("id", m[0], "msg", m[1], "minute", Integer.parseInt(m[2])));
        }
        return BackendServer.ok(Json.of(Json.obj("title", "喊" + t.name + "老师上线", "content", "选一句话发给老师",
                "msg_list", items)));
    }

    private String informPush(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return needLogin();
        }
        Tutor t = tutors.get(c.intParam("teacher_id", 0));
        if (t == null) {
            return BackendServer.fail(4, "没有这位老师");
        }
        if (t.status == 1 || t.status == 2) {
            return BackendServer.fail(5, t.name + "老师已经在线了");
        }
        String message = null;
        for (String[] m : INFORM_MESSAGES) {
            if (m[0].equals(c.param("msg_id"))) {
                message = m[1];
            }
        }
        informs.add(new Inform(user.id, t.id, message));
        int count = 0;
        for (Inform i : informs) {
            count += i.teacherId == t.id ? 1 : 0;
        }
        return "[{\"status\":0,\"msg\":" + Json.quote("已通知" + t.name + "老师上线") + "},"
                + Json.of(Json.obj("send_count", count)) + "]";
    }

    /** Calls every offline tutor of the grade and subject. */
    private String informRandom(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return needLogin();
        }
        int n = 0;
        for (Tutor t : select(c.param("grade"), c.param("subject"), 0, null)) {
            if (t.status != 1 && t.status != 2) {
                informs.add(new Inform(user.id, t.id, null));
                n++;
            }
        }
        if (n == 0) {
            return BackendServer.fail(1, "暂时没有可以通知的" + c.param("subject", "") + "老师");
        }
        return "[{\"status\":0,\"msg\":" + Json.quote("已通知" + n + "位老师上线") + "},null]";
    }

    /** "remind" is the state the app shows now (its button's selection): it is switched to the other one. */
    private String remind(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return needLogin();
        }
        Tutor t = tutors.get(c.intParam("teacher_id", 0));
        if (t == null) {
            return BackendServer.fail(4, "没有这位老师");
        }
        Set<Integer> set = reminders.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet());
        boolean on = c.intParam("remind", 0) != 1;
        if (on) {
            set.add(t.id);
        } else {
            set.remove(t.id);
        }
        return "[{\"status\":0,\"msg\":" + Json.quote(on ? "老师上线时会通知你" : "已关闭上线提醒") + "},null]";
    }

    /** The profile page of /api/live/v1/teachers/{id}. */
    private String profile(BackendServer.Call c) {
        String id = c.path.replaceAll("/+$", "");
        Tutor t;
        try {
            t = tutors.get(Integer.parseInt(id.substring(id.lastIndexOf('/') + 1)));
        } catch (NumberFormatException e) {
            t = null;
        }
        if (t == null) {
            return BackendServer.fail(4, "没有这位老师");
        }
        Store.User user = c.user();
        int fans = 0;
        for (Set<Integer> s : server.store.follows.values()) {
            fans += s.contains(t.id) ? 1 : 0;
        }
        int rated = 0;
        for (TutorRecord r : records.values()) {
            rated += r.teacherId == t.id && r.stars != null ? 1 : 0;
        }
        return BackendServer.ok(Json.of(Json.obj("teacher_name", t.name, "teacher_image_url", "",
                "user_gender", t.gender == 1 ? "M" : "F", "teacher_type", 1, "subject_grade", t.stage + " " + t.subject,
                "brief", t.brief, "answer_statistics", "辅导" + t.tutorNum + "次", "friends", "粉丝" + fans + "人",
                "tutor_num", t.tutorNum, "star", t.star, "comment_num", rated, "price", t.price,
                "price_unit", t.priceUnit, "wb_status", t.status,
                "relation_type", user != null && isFollowing(user.id, t.id) ? 2 : 1,
                "online_remind", user != null && isReminding(user.id, t.id) ? 1 : 0)));
    }

    private String teacherInfo(BackendServer.Call c) {
        Tutor t = tutors.get(c.intParam("teacher_id", 0));
        if (t == null) {
            return BackendServer.fail(4, "没有这位老师");
        }
        return BackendServer.ok(Json.of(tutorJson(t, c.user())));
    }

    /** Rates one of the user's own sessions once: 1-5 stars, at most 200 characters. */
    private String submitComment(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return needLogin();
        }
        TutorRecord r = records.get(c.intParam("tutor_record_id", 0));
        if (r == null || r.userId != user.id || r.startTime() == 0) {
            return BackendServer.fail(4, "没有这次辅导");
        }
        int stars = c.intParam("star_level", 0);
        String text = c.param("comment_content", "");
        if (stars < 1 || stars > 5) {
            return BackendServer.fail(1, "请选择星级");
        }
        if (text.length() > 200) {
            return BackendServer.fail(1, "评价不能超过200字");
        }
        synchronized (this) {
            if (r.stars != null) {
                return BackendServer.fail(3, "已经评价过了");
            }
            r.stars = stars;
            r.comment = text;
            r.tagIds = c.param("tag_ids", "");
            r.recommend = c.intParam("is_recommend", 0);
            int rated = 0;
            int sum = 0;
            for (TutorRecord o : records.values()) {
                if (o.teacherId == r.teacherId && o.stars != null) {
                    rated++;
                    sum += o.stars;
                }
            }
            Tutor t = tutors.get(r.teacherId);
            if (t != null) {
                t.star = sum * 10 / rated;
            }
        }
        return "[{\"status\":0,\"msg\":\"评价成功\"}]";
    }

    /** The user's sessions, newest first. */
    private String tutorRecords(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return needLogin();
        }
        List<TutorRecord> mine = new ArrayList<>();
        for (TutorRecord r : records.values()) {
            if (r.userId == user.id && r.startTime() > 0) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparingInt(r -> -r.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (TutorRecord r : mine) {
            out.add(Json.obj("tutor_record_id", r.id, "user_id", r.teacherId, "user_name", r.teacherName, "grade", r.grade,
                    "subject", r.subject, "start_time", r.startTime() / 1000, "duration", r.seconds(),
                    "has_student_comment", r.stars != null ? 1 : 0, "show_playback", r.hasReplay() ? 1 : 0));
        }
        return BackendServer.ok(Json.of(out));
    }

    /** The most sought tutors. */
    private String discovery(BackendServer.Call c) {
        return BackendServer.ok(Json.of(Json.obj("teachers", page(select(null, null, 0, "tutor_num"), 0, c.user()))));
    }

    private String redPacket(BackendServer.Call c) {
        redPacketAsks.add(c.param("install_id", ""));
        String id = redPacketActivityId;
        return BackendServer.ok(id == null ? null : Json.of(Json.obj("id", id)));
    }

    /** Follows (action 1) or unfollows (0) a tutor or another user. */
    private String attention(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return needLogin();
        }
        int target = c.intParam("target_user_id", 0);
        if (target == user.id || !server.store.usersById.containsKey(target)) {
            return BackendServer.fail(4, "无法关注该用户");
        }
        Set<Integer> set = server.store.follows.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet());
        if (c.intParam("action", 1) == 1) {
            set.add(target);
        } else {
            set.remove(target);
        }
        return BackendServer.ok(null);
    }

    /** The user's booked lessons; type 1: to come, 2: done. Pages of 10 after last_id. */
    private String lessonOrders(BackendServer.Call c) {
        Store.User user = c.user();
        if (user == null) {
            return "{\"status\":2,\"msg\":\"请先登录\",\"data\":null}";
        }
        boolean done = c.intParam("type", 1) == 2;
        String lastId = c.param("last_id");
        boolean after = lastId == null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> course : courses.getOrDefault(user.id, Collections.emptyList())) {
            if (!after) {
                after = course.get("id").equals(lastId);
            } else if (Boolean.valueOf(done).equals(course.get("done")) && out.size() < PAGE_SIZE) {
                out.add(course);
            }
        }
        return Json.of(Json.obj("status", 0, "msg", "", "data", Json.obj("lesson_order_list", out)));
    }
}
