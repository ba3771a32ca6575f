package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Endpoints of the backend stand-in for the questions, discussions, help, wrong-question notebook, study clock and
 * feedback: the question square's posts and their replies, accepting a reply, the chat between an asker and
 * a replier, asking teachers or friends for help, image uploads, notes of the notebook, study sessions and feedback.
 */
public final class QuestionApi {
    /** Post types of the square: 100 all, 102 off-topic (direct) posts, 103 answered, 104 the caller's own. */
    static final int TYPE_ALL = 100;
    static final int TYPE_OFF_TOPIC = 102;
    static final int TYPE_ANSWERED = 103;
    static final int TYPE_MINE = 104;
    /** Price of asking a teacher, in fen. */
    public static final int SEEK_HELP_PRICE = 1500;
    private static final int PAGE = 10;
    private static final Map<BackendServer, QuestionApi> INSTANCES = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** A post of the question square. */
    public static final class Post {
        public final long id;
        public final int userId;
        public final String title;
        public final String grade;
        public final String subject;
        public final String photoUrl;
        public final String thumbUrl;
        public final int target;
        public final int reward;
        public final long time = System.currentTimeMillis() / 1000;
        /** The server's solve status: 0 solved, 1 open. */
        public volatile int status = 1;
        public volatile int acceptedUserId;

        Post(long id, int userId, String title, String grade, String subject, String photoUrl, String thumbUrl, int target,
             int reward) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.grade = grade;
            this.subject = subject;
            this.photoUrl = photoUrl;
            this.thumbUrl = thumbUrl;
            this.target = target;
            this.reward = reward;
        }
    }

    /** A reply to a post, or (dialogueWith > 0) a message of the chat between the asker and the replier dialogueWith. */
    public static final class Comment {
        public final long id;
        public final long postId;
        public final int userId;
        public final int atUserId;
        public final String content;
        public final int dialogueWith;
        public final long time = System.currentTimeMillis() / 1000;
        /** A voice note of the reply (its address and length in ms), or null. */
        public volatile String audioUrl;
        public volatile int audioDuration;

        Comment(long id, long postId, int userId, int atUserId, String content, int dialogueWith) {
            this.id = id;
            this.postId = postId;
            this.userId = userId;
            this.atUserId = atUserId;
            this.content = content;
            this.dialogueWith = dialogueWith;
        }
    }

    /** A note of the wrong-question notebook, as last submitted. */
    public static final class Note {
        public final long id;
        public final int userId;
        public final long createTime;
        public volatile long updateTime;
        public volatile Map<String, String> fields;
        public volatile boolean deleted;

        Note(long id, int userId, Map<String, String> fields) {
            this.id = id;
            this.userId = userId;
            this.createTime = System.currentTimeMillis() / 1000;
            this.updateTime = createTime;
            this.fields = fields;
        }
    }

    private final BackendServer server;
    private final AtomicLong nextId = new AtomicLong(1);
    public final Map<Long, Post> posts = new ConcurrentHashMap<>();
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    public final Map<Long, Note> notes = new ConcurrentHashMap<>();
    /** Uploaded images: address -> size in bytes. */
    public final Map<String, Integer> images = new ConcurrentHashMap<>();
    /** Study seconds per user id, per day (yyyyMMdd). */
    public final Map<Integer, Map<String, Long>> study = new ConcurrentHashMap<>();
    /** Texts of the app's feedback screen, in the order they came. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** Answer reports: "searchId#answerId" -> the report's params. */
    public final Map<String, Map<String, String>> answerReports = new ConcurrentHashMap<>();

    private QuestionApi(BackendServer server) {
        this.server = server;
    }

    /** The state of this area in a running stand-in. */
    public static QuestionApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    static void register(BackendServer server) {
        QuestionApi api = new QuestionApi(server);
        INSTANCES.put(server, api);
        server.route("/image_search/get_posts/", api::getPosts);
        server.route("/post/get_answered_posts/", api::getPosts);
        server.route("/image_search/get_post/", api::getPost);
        server.route("/image_search/direct_submit_post/", api::directSubmit);
        server.route("/image_search/get_post_comments/", api::getComments);
        server.route("/image_search/submit_comment/", api::submitComment);
        server.route("/image_search/get_dialogue_detail/", api::getDialogue);
        server.route("/image_search/submit_comment_for_dialogue/", api::submitDialogue);
        server.route("/image_search/modify_post/", api::acceptAnswer);
        server.route("/post/get_seek_help_info/", api::seekHelpInfo);
        server.route("/image_search/seek_for_help/", api::seekHelp);
        server.route("/get_related_users/", api::relatedUsers);
        server.route("/get_global_param/", api::globalParams);
        server.route("/upload/upload_image/", api::uploadImage);
        server.route("/my_notebook/submit_note/", api::submitNote);
        server.route("/collect_image_search/", api::deleteNote);
        server.route("/tools/submit_study/", api::submitStudy);
        server.route("/tools/study_history/", api::studyHistory);
        server.route("/question_feedback/", api::appFeedback);
        server.route("/image_search/answer_feedback/", api::answerFeedback);
    }

    private static String needLogin() {
        return BackendServer.fail(2, "请先登录");
    }

    private static long longParam(BackendServer.Call call, String name) {
        try {
            return Long.parseLong(call.param(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- posts ----

    /** A post stored as if its author had asked it (a test's setup or another area's question). */
    public Post addPost(int userId, String title, String grade, String subject) {
        Post post = new Post(nextId.getAndIncrement(), userId, title, grade, subject, null, null, 0, 0);
        posts.put(post.id, post);
        return post;
    }

    /** A reply stored as if its author had sent it from another phone; audioUrl (or null) a voice note of durationMs. */
    public Comment addComment(long postId, int userId, String content, String audioUrl, int durationMs) {
        Comment comment = new Comment(nextId.getAndIncrement(), postId, userId, 0, content, 0);
        comment.audioUrl = audioUrl;
        comment.audioDuration = durationMs;
        comments.add(comment);
        return comment;
    }

    private Map<String, Object> postJson(Post p) {
        Store.User author = server.store.usersById.get(p.userId);
        int replies = 0;
        for (Comment c : comments) {
            if (c.postId == p.id && c.dialogueWith == 0) {
                replies++;
            }
        }
        return Json.obj("post_id", p.id, "user_id", p.userId, "user_name", author == null ? "" : author.name,
                "post_title", p.title, "grade", p.grade, "subject", p.subject, "reward", p.reward,
                "comment_num", replies, "status", p.status, "submit_time", p.time, "photo_url", p.photoUrl,
                "thumbnail_url", p.thumbUrl, "target", p.target);
    }

    private Map<String, Object> userJson(int id) {
        Store.User u = server.store.usersById.get(id);
        return Json.obj("user_id", id, "user_name", u == null ? "" : u.name, "user_certify", 0, "is_followed", 1);
    }

    /** Newest first, the page after last_post_id; type 102 off-topic posts only, 103 solved ones, 104 the caller's. */
    private String getPosts(BackendServer.Call call) {
        int type = call.path.contains("answered") ? TYPE_ANSWERED : call.intParam("type", TYPE_ALL);
        long last = longParam(call, "last_post_id");
        int answerer = call.intParam("user_id", 0);
        Store.User me = call.user();
        if (type == TYPE_MINE && me == null) {
            return needLogin();
        }
        List<Post> list = new ArrayList<>(posts.values());
        list.sort((a, b) -> Long.compare(b.id, a.id));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Post p : list) {
            if (last > 0 && p.id >= last) {
                continue;
            }
            if (type == TYPE_OFF_TOPIC && p.target != TYPE_OFF_TOPIC || type == TYPE_ANSWERED && (p.status != 0 || answerer > 0 && p.acceptedUserId != answerer)
                    || type == TYPE_MINE && p.userId != me.id) {
                continue;
            }
            page.add(postJson(p));
            if (page.size() == PAGE) {
                break;
            }
        }
        return BackendServer.ok(Json.of(page));
    }

    private String getPost(BackendServer.Call call) {
        Post p = posts.get(longParam(call, "post_id"));
        return p == null ? BackendServer.fail(4, "问题不存在") : BackendServer.ok(Json.of(postJson(p)));
    }

    /** An off-topic post of a picture uploaded before. */
    private String directSubmit(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        String url = call.param("image_url", "");
        if (!images.containsKey(url)) {
            return BackendServer.fail(3, "图片不存在");
        }
        Post p = new Post(nextId.getAndIncrement(), me.id, "开小差", null, null, url, call.param("thumbnail_url", url),
                TYPE_OFF_TOPIC, 0);
        posts.put(p.id, p);
        return BackendServer.ok(Json.of(Json.obj("post_id", p.id)));
    }

    // ---- replies, accept and chat ----

    private Map<String, Object> commentJson(Comment c) {
        Store.User u = server.store.usersById.get(c.userId);
        Store.User at = server.store.usersById.get(c.atUserId);
        Post p = posts.get(c.postId);
        int chat = 0;
        for (Comment d : comments) {
            if (d.postId == c.postId && d.dialogueWith == c.userId) {
                chat++;
            }
        }
        boolean accepted = p != null && p.status == 0 && p.acceptedUserId == c.userId && c.dialogueWith == 0;
        return Json.obj("comment_id", c.id, "post_id", c.postId, "reply_user_id", c.userId,
                "reply_user_name", u == null ? "" : u.name, "at_user_id", c.atUserId, "at_user_name", at == null ? "" : at.name,
                "comment_content", c.content, "audio_url", c.audioUrl, "audio_duration", c.audioDuration,
                "accept_status", accepted ? 1 : 0, "comment_num", chat, "create_time", c.time);
    }

    /** Oldest first, the page after last_comment_id. */
    private String getComments(BackendServer.Call call) {
        long postId = longParam(call, "post_id");
        long last = longParam(call, "last_comment_id");
        if (!posts.containsKey(postId)) {
            return BackendServer.fail(4, "问题不存在");
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Comment c : comments) {
            if (c.postId == postId && c.dialogueWith == 0 && c.id > last && page.size() < PAGE) {
                page.add(commentJson(c));
            }
        }
        return BackendServer.ok(Json.of(page));
    }

    private String submitComment(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        Post p = posts.get(longParam(call, "post_id"));
        String content = call.param("comment_content", "").trim();
        if (p == null) {
            return BackendServer.fail(4, "问题不存在");
        }
        if (content.isEmpty()) {
            return BackendServer.fail(5, "回复内容不能为空");
        }
        Comment c = new Comment(nextId.getAndIncrement(), p.id, me.id, call.intParam("at_user_id", 0), content, 0);
        comments.add(c);
        return BackendServer.ok(Json.of(Json.obj("comment_id", c.id)));
    }

    /** The chat between the post's asker and the replier user_id, oldest first. */
    private String getDialogue(BackendServer.Call call) {
        Post p = posts.get(longParam(call, "post_id"));
        if (p == null) {
            return BackendServer.fail(4, "问题不存在");
        }
        int replier = call.intParam("user_id", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.postId == p.id && c.dialogueWith == replier) {
                list.add(commentJson(c));
            }
        }
        return BackendServer.ok(Json.of(list));
    }

    /** A chat message: the asker writes to the replier at_user_id, or a replier writes to the asker. */
    private String submitDialogue(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        Post p = posts.get(longParam(call, "post_id"));
        String content = call.param("comment_content", "").trim();
        if (p == null) {
            return BackendServer.fail(4, "问题不存在");
        }
        if (content.isEmpty()) {
            return BackendServer.fail(5, "内容不能为空");
        }
        int other = call.intParam("at_user_id", 0);
        int replier = me.id == p.userId ? other : me.id;
        if (replier == p.userId || replier == 0) {
            return BackendServer.fail(5, "对话不存在");
        }
        comments.add(new Comment(nextId.getAndIncrement(), p.id, me.id, other, content, replier));
        return BackendServer.ok(Json.of(Json.obj("post_id", p.id)));
    }

    /** Only the asker may accept, once, the reply of another user who replied to the post. */
    private String acceptAnswer(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        Post p = posts.get(longParam(call, "post_id"));
        int accepted = call.intParam("accepted_user_id", 0);
        if (p == null) {
            return BackendServer.fail(4, "问题不存在");
        }
        if (p.userId != me.id) {
            return BackendServer.fail(7, "只有提问者可以采纳");
        }
        if (p.status == 0) {
            return BackendServer.fail(8, "已经采纳过了");
        }
        boolean replied = false;
        for (Comment c : comments) {
            replied |= c.postId == p.id && c.userId == accepted && c.dialogueWith == 0 && accepted != me.id;
        }
        if (!replied) {
            return BackendServer.fail(9, "该用户没有回答");
        }
        p.acceptedUserId = accepted;
        p.status = 0;
        return BackendServer.ok(Json.of(postJson(p)));
    }

    // ---- asking for help ----

    /** Replies in the object shape SeekTeacherActivity reads: {"status","msg","data"}. No coupon, no package. */
    private String seekHelpInfo(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return "{\"status\":2,\"msg\":\"请先登录\",\"data\":\"\"}";
        }
        Map<String, Object> data = Json.obj(
                "pay", Json.obj("title", "账户余额", "content", String.format(Locale.US, "%.2f元", me.balance / 100f),
                        "money", me.balance),
                "consume", Json.obj("title", "本次求助", "content", SEEK_HELP_PRICE / 100 + ",元", "money", SEEK_HELP_PRICE));
        return Json.of(Json.obj("status", 0, "msg", "", "data", data));
    }

    /** A question for the teachers: free, or paid from the balance (status 6 when it does not cover the price). */
    private String seekHelp(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        String grade = call.param("grade", "");
        String subject = call.param("subject", "");
        if (grade.isEmpty() || subject.isEmpty()) {
            return BackendServer.fail(5, "请选择年级和学科");
        }
        if (call.intParam("is_free", 0) == 0) {
            if (call.intParam("cost_flag", 0) == 3) {
                return BackendServer.fail(27, "没有可用的套餐");
            }
            if (call.intParam("coupon_id", 0) != 0) {
                return BackendServer.fail(28, "优惠券已经被使用");
            }
            synchronized (me) {
                if (me.balance < SEEK_HELP_PRICE) {
                    return BackendServer.fail(6, "余额不足");
                }
                me.balance -= SEEK_HELP_PRICE;
            }
        }
        int reward = Math.max(0, Math.min(50, call.intParam("reward", 0)));
        Post p = new Post(nextId.getAndIncrement(), me.id, call.param("title", ""), grade, subject, null, null,
                call.intParam("target", 0), reward);
        posts.put(p.id, p);
        return BackendServer.ok(Json.of(Json.obj("post_id", p.id)));
    }

    /** The users user_id follows (type 1) or who follow them (type 2), by id downwards from last_id. */
    private String relatedUsers(BackendServer.Call call) {
        int userId = call.intParam("user_id", 0);
        int last = call.intParam("last_id", 0);
        List<Integer> ids = new ArrayList<>();
        if (call.intParam("type", 1) == 2) {
            for (Map.Entry<Integer, Set<Integer>> e : server.store.follows.entrySet()) {
                if (e.getValue().contains(userId)) {
                    ids.add(e.getKey());
                }
            }
        } else {
            ids.addAll(server.store.follows.getOrDefault(userId, Collections.emptySet()));
        }
        ids.sort(Collections.reverseOrder());
        List<Map<String, Object>> page = new ArrayList<>();
        for (int id : ids) {
            if ((last == 0 || id < last) && page.size() < PAGE) {
                page.add(userJson(id));
            }
        }
        return BackendServer.ok(Json.of(page));
    }

    /** The app's settings from the server: those the store holds, and where the "how to ask" help page is, on this host. */
    private String globalParams(BackendServer.Call call) {
        Map<String, Object> params = new TreeMap<>(server.store.globalParams);
        params.put("help_url", "http://" + call.headers.get("host") + "/web/help/ask_question/");
        return BackendServer.ok(Json.of(params));
    }

    // ---- images and notes ----

    /** A multipart upload: the file part is kept (its size) under a new address on this host. */
    private String uploadImage(BackendServer.Call call) {
        String type = call.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return BackendServer.fail(3, "没有图片");
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String file = part.substring(name + 10, part.indexOf('"', name + 10));
            int size = part.length() - head - 4 - 2;
            if (size <= 0) {
                return BackendServer.fail(3, "图片是空的");
            }
            String url = "http://" + call.headers.get("host") + "/uploads/" + nextId.getAndIncrement() + "/" + file;
            images.put(url, size);
            return BackendServer.ok(Json.of(Json.obj("image_url", url, "thumbnail_image_url", url + "?thumb")));
        }
        return BackendServer.fail(3, "没有图片");
    }

    /** Saves a note (note_id 0: a new one; else the caller's note of that id) whose pictures were uploaded before. */
    private String submitNote(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        boolean empty = true;
        for (String group : new String[]{"question", "answer", "summary"}) {
            String text = call.param("note_" + group + "_description", "");
            String urls = call.param("note_" + group + "_image_urls", "");
            for (String url : urls.split(",")) {
                if (!url.isEmpty() && !images.containsKey(url)) {
                    return BackendServer.fail(3, "图片不存在");
                }
            }
            empty &= text.trim().isEmpty() && urls.isEmpty();
        }
        if (empty) {
            return BackendServer.fail(5, "笔记不能为空");
        }
        long id = longParam(call, "note_id");
        Map<String, String> fields = new TreeMap<>(call.params);
        Note note;
        if (id > 0) {
            note = notes.get(id);
            if (note == null || note.userId != me.id || note.deleted) {
                return BackendServer.fail(4, "笔记不存在");
            }
            note.fields = fields;
            note.updateTime = Math.max(note.createTime, System.currentTimeMillis() / 1000);
        } else {
            note = new Note(nextId.getAndIncrement(), me.id, fields);
            notes.put(note.id, note);
        }
        return BackendServer.ok(Json.of(Json.obj("note_id", note.id, "create_time", note.createTime,
                "update_time", note.updateTime, "status", 0)));
    }

    /** Deletes one of the caller's notes (delete_status 1); data status 1 when it was deleted. */
    private String deleteNote(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        Note note = notes.get(longParam(call, "note_id"));
        if (call.intParam("delete_status", 0) != 1 || note == null || note.userId != me.id || note.deleted) {
            return BackendServer.ok(Json.of(Json.obj("status", 0)));
        }
        note.deleted = true;
        return BackendServer.ok(Json.of(Json.obj("status", 1)));
    }

    /** A user's notes that were not deleted. */
    public List<Note> notesOf(int userId) {
        List<Note> list = new ArrayList<>();
        for (Note n : notes.values()) {
            if (n.userId == userId && !n.deleted) {
                list.add(n);
            }
        }
        list.sort((a, b) -> Long.compare(a.id, b.id));
        return list;
    }

    // ---- study clock ----

    /** Adds a finished session to the day; answers the share of the other pupils of that day who studied less. */
    private String submitStudy(BackendServer.Call call) {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        String date = call.param("date", "");
        long seconds = longParam(call, "duration");
        if (!date.matches("\\d{8}") || seconds < 0) {
            return BackendServer.fail(5, "参数错误");
        }
        long total = addStudy(me.id, date, seconds);
        int others = 0;
        int beaten = 0;
        for (Map.Entry<Integer, Map<String, Long>> e : study.entrySet()) {
            Long day = e.getValue().get(date);
            if (e.getKey() != me.id && day != null) {
                others++;
                if (day < total) {
                    beaten++;
                }
            }
        }
        return BackendServer.ok(Json.of(Json.obj("percentile", others == 0 ? 100 : beaten * 100 / others, "total", total)));
    }

    /** Adds seconds of study to a user's day (a test's setup) and returns the day's total. */
    public long addStudy(int userId, String date, long seconds) {
        Map<String, Long> days = study.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
        return days.merge(date, seconds, Long::sum);
    }

    /** count days from date backwards, that day included; days without study are left out. */
    private String studyHistory(BackendServer.Call call) throws Exception {
        Store.User me = call.user();
        if (me == null) {
            return needLogin();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(call.param("date", format.format(day.getTime()))));
        int count = Math.max(1, Math.min(31, call.intParam("count", 5)));
        Map<String, Long> days = study.getOrDefault(me.id, Collections.emptyMap());
        long max = 0;
        for (long seconds : days.values()) {
            max = Math.max(max, seconds);
        }
        List<String> dates = new ArrayList<>(days.keySet());
        dates.sort(Collections.reverseOrder());
        String from = format.format(day.getTime());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String d : dates) {
            if (d.compareTo(from) <= 0 && list.size() < count) {
                list.add(Json.obj("date", d, "duration", days.get(d)));
            }
        }
        return BackendServer.ok(Json.of(Json.obj("list", list, "max", max)));
    }

    // ---- feedback ----

    private String appFeedback(BackendServer.Call call) {
        String content = call.param("content", "");
        if (content.trim().isEmpty()) {
            return BackendServer.fail(5, "内容不能为空");
        }
        Store.User me = call.user();
        Map<String, String> entry = new TreeMap<>(call.params);
        entry.put("user_id", me == null ? "0" : String.valueOf(me.id));
        feedback.add(entry);
        return BackendServer.ok("{}");
    }

    /** A report of a bad answer; the reply is the plain object {"code","msg"} FeedbackSubmitter reads. Code 29: reported before. */
    private String answerFeedback(BackendServer.Call call) {
        String tags = call.param("tags", "");
        String content = call.param("content", "");
        if (tags.isEmpty() && content.trim().isEmpty()) {
            return Json.of(Json.obj("code", 5, "msg", "请选择标签或填写意见"));
        }
        String key = call.param("image_search_id", "0") + "#" + call.param("answer_id", "");
        if (answerReports.putIfAbsent(key, new TreeMap<>(call.params)) != null) {
            return Json.of(Json.obj("code", 29, "msg", "此题已反馈"));
        }
        return Json.of(Json.obj("code", 0, "msg", ""));
    }
}
