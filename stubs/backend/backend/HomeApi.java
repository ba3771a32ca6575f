package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Endpoints of the backend stand-in for the Home tab, answer-book and photo search, question codes,
 * feed articles, math video and tools. Its data is a small catalogue made at start:
 * feed articles, answer books (with their answer pages), a question bank (each question with its
 * picture and its question code), English words, compositions, the latest activity and one math
 * video. What users do (comments, up-votes, collections, submitted photos, word book) is kept here.
 * Pictures, answer pages and the video are files under /home_files/.
 */
public final class HomeApi {
    private static final Map<BackendServer, HomeApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<BackendServer, HomeApi>());
    static final int FEED_COUNT = 25;
    static final int BOOK_PAGE = 10;
    static final int COMMENT_PAGE = 10;
    public static final String FILES = "/home_files";

    /** A feed article. */
    public static final class Article {
        public final long id;
        public final String title;
        public final String subtitle;
        public final long showOrder;
        public final boolean canComment;

        Article(long id, String title, String subtitle, long showOrder, boolean canComment) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.showOrder = showOrder;
            this.canComment = canComment;
        }
    }

    /** A comment on an article. */
    public static final class Comment {
        public final long id;
        public final long feedId;
        public final int userId;
        public final String userName;
        public final String content;
        public final long replyCommentId;
        public final int replyUserId;
        public final Set<Integer> upvoters = ConcurrentHashMap.newKeySet();

        Comment(long id, long feedId, int userId, String userName, String content, long replyCommentId, int replyUserId) {
            this.id = id;
            this.feedId = feedId;
            this.userId = userId;
            this.userName = userName;
            this.content = content;
            this.replyCommentId = replyCommentId;
            this.replyUserId = replyUserId;
        }
    }

    /** An answer book. */
    public static final class Book {
        public final long id;
        public final String isbn;
        public final String grade;
        public final String subject;
        public final String name;
        public final String publisher;
        public final int pages;

        Book(long id, String isbn, String grade, String subject, String name, String publisher, int pages) {
            this.id = id;
            this.isbn = isbn;
            this.grade = grade;
            this.subject = subject;
            this.name = name;
            this.publisher = publisher;
            this.pages = pages;
        }
    }

    /** A question of the bank: its picture, its question code and its answer. */
    public static final class BankQuestion {
        public final String code;
        public final String text;
        public final String answer;
        public final byte[] picture;

        BankQuestion(String code, String text, String answer, byte[] picture) {
            this.code = code;
            this.text = text;
            this.answer = answer;
            this.picture = picture;
        }
    }

    /** A photo the app submitted, and what the bank matched (null: nothing). */
    public static final class Submission {
        public final long id;
        public final String hash;
        public final String imageName;
        public final BankQuestion match;

        Submission(long id, String hash, String imageName, BankQuestion match) {
            this.id = id;
            this.hash = hash;
            this.imageName = imageName;
            this.match = match;
        }
    }

    public final List<Article> articles = new CopyOnWriteArrayList<>();
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    public final List<Book> books = new ArrayList<>();
    public final List<BankQuestion> bank = new ArrayList<>();
    public final List<Submission> submissions = new CopyOnWriteArrayList<>();
    public final Map<String, String> words = new TreeMap<>();
    public final List<String[]> compositions = new ArrayList<>();
    /** Article ids each user collected. */
    public final Map<Integer, Set<Long>> collections = new ConcurrentHashMap<>();
    /** Words each user put in the word book. */
    public final Map<Integer, Set<String>> wordBooks = new ConcurrentHashMap<>();
    /** Screen visits the app reported (/system/record_action_analysis/), by action. */
    public final Map<String, Integer> actions = new ConcurrentHashMap<>();
    /** Activities of the Home banner, oldest first (target_url on this host); the newest is the latest. */
    public final List<Map<String, Object>> activities = new CopyOnWriteArrayList<>();
    /** Times the math video key was asked for. */
    public final AtomicLong keyRequests = new AtomicLong();
    /** Files served under FILES (pictures, answer pages, the video), by path below it. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final String videoKey;

    private HomeApi() {
        for (int i = 1; i <= FEED_COUNT; i++) {
            articles.add(new Article(500 + i, "文章" + i + "：学习方法", "第" + i + "篇的摘要", 1000 - i, i % 5 != 0));
        }
        books.add(new Book(301, ean("978710717635"), "初中一年级", "数学", "数学 七年级上册", "人民教育出版社", 3));
        books.add(new Book(302, ean("978710717636"), "初中一年级", "语文", "语文 七年级上册", "人民教育出版社", 2));
        books.add(new Book(303, ean("978710717635"), "初中一年级", "数学", "数学 七年级上册 练习册", "人民教育出版社", 4));
        books.add(new Book(304, ean("978754443153"), "初中二年级", "英语", "英语 八年级上册", "译林出版社", 2));
        for (int i = 0; i < 12; i++) {
            books.add(new Book(320 + i, ean("9787100000" + String.format("%02d", i)), "小学五年级", "数学",
                    "五年级数学 同步练习 " + (i + 1), "北京师范大学出版社", 1));
        }
        bank.add(new BankQuestion("A1B2C3", "3x + 5 = 20，求 x。", "x = 5", picture(new Color(200, 60, 60))));
        bank.add(new BankQuestion("M7Q4K9", "一个三角形的内角和是多少度？", "180°", picture(new Color(60, 160, 60))));
        bank.add(new BankQuestion("K2D8P5", "apple 的复数形式？", "apples", picture(new Color(60, 60, 200))));
        words.put("apple", "n. 苹果");
        words.put("apply", "v. 申请；应用");
        words.put("banana", "n. 香蕉");
        words.put("book", "n. 书");
        words.put("bookcase", "n. 书柜");
        activities.add(Json.obj("activity_id", 7, "title", "寒假一对一辅导体验课", "jump_type", 1,
                "target_url", "/web/activity/winter/", "show_flag", 1,
                "share_title", "寒假一对一辅导", "shareable", 1, "need_login", 0));
        compositions.add(new String[]{"zh", "我的妈妈", "妈妈每天早上为我做早饭……"});
        compositions.add(new String[]{"zh", "难忘的一天", "那天我第一次学会了骑自行车……"});
        compositions.add(new String[]{"zh", "我的好朋友", "我的好朋友是一个爱笑的女孩……"});
        compositions.add(new String[]{"en", "My Mother", "My mother gets up early every day..."});
        compositions.add(new String[]{"en", "My Best Friend", "My best friend likes football..."});
        for (Book book : books) {
            for (int p = 1; p <= book.pages; p++) {
                files.put("/homework/" + book.id + "_" + p + ".png", picture(new Color((int) (book.id * 7 % 255), 120, p * 40)));
            }
        }
        for (BankQuestion q : bank) {
            files.put("/bank/" + q.code + ".png", q.picture);
        }
        byte[] key = new byte[16];
        new java.util.Random(7).nextBytes(key);
        videoKey = Base64.getEncoder().encodeToString(key);
        files.put("/math_video/lesson1.m3u8", ("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"http://localhost:8011/key\"\n"
                + "#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in's Home-area state of a running server. */
    public static HomeApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** Publishes a new article at the top of the feed (as the editors would). */
    public synchronized Article addArticle(String title, String subtitle) {
        long top = articles.isEmpty() ? 1000 : articles.get(0).showOrder;
        Article a = new Article(500 + articles.size() + 1, title, subtitle, top + 1, true);
        articles.add(0, a);
        return a;
    }

    static void register(BackendServer server) {
        final HomeApi api = new HomeApi();
        INSTANCES.put(server, api);
        server.route(FILES + "/*", api::file);
        server.route("/home_feed/get_home_feed_column_list/", api::feedPage);
        server.route("/home_feed/get_home_feed_info/", api::feedInfo);
        server.route("/home_feed/get_home_feed_comment/", api::comments);
        server.route("/home_feed/submit_home_feed_comment/", api::submitComment);
        server.route("/home_feed/submit_home_feed_upvote/", call -> api.upvote(call, true));
        server.route("/home_feed/remove_home_feed_upvote/", call -> api.upvote(call, false));
        server.route("/home_feed/collect_home_feed/", api::collect);
        server.route("/latest_activity/get_latest_activity/", api::latestActivity);
        server.route("/homework/search/", api::homeworkSearch);
        server.route("/image_search/submit_question_image/", api::submitQuestion);
        server.route("/question_code/search_code/", api::questionCode);
        server.route("/en_words/search/", api::wordSearch);
        server.route("/en_words/collect/", api::wordCollect);
        server.route("/composition/hot/", api::compositionHot);
        server.route("/composition/search/", api::compositionSearch);
        server.route("/math_video/key/", api::videoKey);
        server.route("/system/record_action_analysis/", call -> {
            api.actions.merge(call.param("action", ""), 1, Integer::sum);
            return BackendServer.ok(null);
        });
    }

    private static String base(BackendServer.Call call) {
        return "http://" + call.headers.get("host");
    }

    private String file(BackendServer.Call call) throws IOException {
        byte[] data = files.get(call.path.substring(FILES.length()));
        if (data == null) {
            // Answered with an HTTP error, as a missing file is.
            throw new java.io.FileNotFoundException(call.path);
        }
        call.fileReply = data;
        return "";
    }

    // ---- home feed ----

    private Map<String, Object> basic(Article a) {
        return Json.obj("feed_id", a.id, "title", a.title, "subtitle", a.subtitle, "show_order", String.valueOf(a.showOrder),
                "layout_style", 1, "feed_type", 1, "on_off", 1, "can_comment", a.canComment);
    }

    private String feedPage(BackendServer.Call call) {
        int count = Math.max(1, call.intParam("count", 20));
        long before = Long.parseLong(call.param("last_show_order", String.valueOf(Long.MAX_VALUE)));
        List<Object> page = new ArrayList<>();
        for (Article a : articles) {
            if (a.showOrder < before && page.size() < count) {
                page.add(Json.obj("feed_basic", basic(a), "image_info_list", new ArrayList<>()));
            }
        }
        return BackendServer.ok(Json.of(Json.obj("feed_data_info_list", page, "category_list", new ArrayList<>())));
    }

    private Article article(String id) {
        for (Article a : articles) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private String feedInfo(BackendServer.Call call) {
        Article a = article(call.param("feed_id"));
        if (a == null) {
            return BackendServer.fail(1, "文章不存在");
        }
        Store.User user = call.user();
        boolean collected = user != null && collections.getOrDefault(user.id, Collections.<Long>emptySet()).contains(a.id);
        String page = base(call) + "/home_feed/page/?feed_id=" + a.id;
        return BackendServer.ok(Json.of(Json.obj("feed_id", a.id, "title", a.title, "subtitle", a.subtitle,
                "target_url", page, "can_comment", a.canComment, "can_share", true, "collected", collected ? 1 : 0,
                "share_title", a.title, "share_target_url", page, "feed_type", 1)));
    }

    private Map<String, Object> commentJson(Comment c, Store.User viewer) {
        String replyName = "";
        for (Comment o : comments) {
            if (o.id == c.replyCommentId) {
                replyName = o.userName;
            }
        }
        return Json.obj("comment_id", c.id, "feed_id", String.valueOf(c.feedId), "user_id", c.userId, "user_name", c.userName,
                "comment_content", c.content, "comment_time", System.currentTimeMillis() / 1000, "reply_comment_id", c.replyCommentId,
                "reply_user_id", c.replyUserId, "reply_user_name", replyName, "upvote_num", c.upvoters.size(),
                "is_upvoted", viewer != null && c.upvoters.contains(viewer.id));
    }

    private String comments(BackendServer.Call call) {
        Article a = article(call.param("feed_id"));
        if (a == null) {
            return BackendServer.fail(1, "文章不存在");
        }
        long after = Long.parseLong(call.param("latest_comment_id", "0"));
        Store.User viewer = call.user();
        List<Object> page = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        int total = 0;
        for (Comment c : comments) {
            if (c.feedId != a.id) {
                continue;
            }
            total++;
            if (c.id > after && page.size() < COMMENT_PAGE) {
                page.add(commentJson(c, viewer));
            }
            if (after == 0 && c.upvoters.size() >= 2) {
                hot.add(commentJson(c, viewer));
            }
        }
        return BackendServer.ok(Json.of(Json.obj("comment_list", page, "hot_comment_list", hot,
                "current_comment_list", new ArrayList<>(), "total", total)));
    }

    private String submitComment(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(3, "请先登录");
        }
        Article a = article(call.param("feed_id"));
        if (a == null || !a.canComment) {
            return BackendServer.fail(1, "这篇文章不能评论");
        }
        String content = call.param("comment_content", "").trim();
        if (content.isEmpty()) {
            return BackendServer.fail(2, "评论不能为空");
        }
        Comment c = new Comment(nextId.getAndIncrement(), a.id, user.id, user.name, content,
                Long.parseLong(call.param("reply_comment_id", "0")), call.intParam("reply_user_id", 0));
        comments.add(c);
        return BackendServer.ok(Json.of(commentJson(c, user)));
    }

    /** A comment written by a user (as another reader would have posted it). */
    public Comment addComment(Store.User user, long feedId, String content) {
        Comment c = new Comment(nextId.getAndIncrement(), feedId, user.id, user.name, content, 0, 0);
        comments.add(c);
        return c;
    }

    private String upvote(BackendServer.Call call, boolean add) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(3, "请先登录");
        }
        for (Comment c : comments) {
            if (String.valueOf(c.id).equals(call.param("comment_id"))) {
                if (add) {
                    c.upvoters.add(user.id);
                } else {
                    c.upvoters.remove(user.id);
                }
                return BackendServer.ok(Json.of(Json.obj("upvote_num", c.upvoters.size())));
            }
        }
        return BackendServer.fail(1, "评论不存在");
    }

    private String collect(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(3, "请先登录");
        }
        Article a = article(call.param("feed_id"));
        if (a == null) {
            return BackendServer.fail(1, "文章不存在");
        }
        Set<Long> mine = collections.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(call.param("action"))) {
            mine.add(a.id);
        } else {
            mine.remove(a.id);
        }
        return BackendServer.ok(Json.of(Json.obj("collected", mine.contains(a.id) ? 1 : 0)));
    }

    private String latestActivity(BackendServer.Call call) {
        Map<String, Object> latest = new HashMap<>(activities.get(activities.size() - 1));
        latest.computeIfPresent("target_url", (key, path) -> base(call) + path);
        return BackendServer.ok(Json.of(latest));
    }

    // ---- answer books ----

    private String homeworkSearch(BackendServer.Call call) {
        int type = call.intParam("search_type", 0);
        long startId = Long.parseLong(call.param("start_id", "0"));
        String code = call.param("bar_code", "");
        if (type == 1 && !code.matches("9787\\d{9}")) {
            return BackendServer.fail(2, "条形码有误");
        }
        if (type == 2 && (call.param("grade", "").isEmpty() || call.param("subject", "").isEmpty())) {
            return BackendServer.fail(2, "请选择年级和学科");
        }
        if (type != 1 && type != 2) {
            return BackendServer.fail(2, "search_type");
        }
        List<Object> page = new ArrayList<>();
        for (Book b : books) {
            boolean match = type == 1 ? b.isbn.equals(code)
                    : b.grade.equals(call.param("grade")) && b.subject.equals(call.param("subject"))
                    && b.name.contains(call.param("book_name", "")) && b.publisher.contains(call.param("publish_name", ""));
            if (match && b.id > startId && page.size() < BOOK_PAGE) {
                List<String> answers = new ArrayList<>();
                for (int p = 1; p <= b.pages; p++) {
                    answers.add(base(call) + FILES + "/homework/" + b.id + "_" + p + ".png");
                }
                page.add(Json.obj("book_id", b.id, "cover_url", answers.get(0), "cover_thumbnail_url", answers.get(0),
                        "book_name", b.name, "publish_name", b.publisher, "share_url", base(call) + "/homework/book/?id=" + b.id,
                        "tags", Json.of(new String[]{b.grade, b.subject}), "book_detail", answers));
            }
        }
        return BackendServer.ok(Json.of(Json.obj("books", page)));
    }

    // ---- photo questions and question codes ----

    private String submitQuestion(BackendServer.Call call) throws Exception {
        Map<String, byte[]> parts = multipart(call);
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) {
            return "0" + BackendServer.fail(2, "没有收到图片");
        }
        String hash = md5(image);
        BankQuestion match = null;
        for (BankQuestion q : bank) {
            if (md5(q.picture).equals(hash)) {
                match = q;
            }
        }
        Submission s = new Submission(nextId.getAndIncrement(), hash,
                new String(parts.getOrDefault("image_name", new byte[0]), StandardCharsets.UTF_8), match);
        submissions.add(s);
        files.put("/photo/" + s.id + ".png", image);
        String photo = base(call) + FILES + "/photo/" + s.id + ".png";
        String upload = Json.of(Json.obj("image_search_id", s.id, "question_hash", hash, "photo_url", photo, "thumbnail_url", photo));
        String answer = match == null
                ? Json.of(Json.obj("question_status", 0, "answer_type", 0, "msg", "题库里没有这道题"))
                : Json.of(Json.obj("question_status", 1, "answer_type", 0, "answer_md5", md5(match.answer.getBytes(StandardCharsets.UTF_8)),
                "answer_html_content", "<html><body><p>" + match.text + "</p><p>答案：" + match.answer + "</p></body></html>"));
        String ok = BackendServer.ok(upload);
        // The first character tells the app at once whether an answer follows ('1') or not ('0').
        return (match == null ? "0" : "1") + ok.substring(0, ok.length() - 1) + "," + answer + "]";
    }

    private String questionCode(BackendServer.Call call) {
        String code = call.param("code", "").trim();
        for (BankQuestion q : bank) {
            if (q.code.equalsIgnoreCase(code)) {
                String html = "<html><body><h3>阿凡题码 " + q.code + "</h3><p>" + q.text + "</p><p>答案：" + q.answer + "</p></body></html>";
                return Json.of(Json.obj("meta", Json.obj("status", 0, "msg", ""), "data", Json.obj("code", q.code, "content", html)));
            }
        }
        return Json.of(Json.obj("meta", Json.obj("status", 1, "msg", "没有找到这个阿凡题码")));
    }

    // ---- tools ----

    private String wordSearch(BackendServer.Call call) {
        String prefix = call.param("word", "").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        long id = 0;
        for (Map.Entry<String, String> e : words.entrySet()) {
            id++;
            if (!prefix.isEmpty() && e.getKey().startsWith(prefix)) {
                list.add(Json.obj("word_id", id, "words", e.getKey(), "brief", e.getValue()));
            }
        }
        return BackendServer.ok(Json.of(list));
    }

    private String wordCollect(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(3, "请先登录");
        }
        String word = call.param("words", "");
        if (!words.containsKey(word)) {
            return BackendServer.fail(1, "没有这个单词");
        }
        Set<String> book = wordBooks.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(call.param("action"))) {
            book.add(word);
        } else {
            book.remove(word);
        }
        return BackendServer.ok(Json.of(Json.obj("collected", book.contains(word) ? 1 : 0)));
    }

    private List<Object> compositionList(BackendServer.Call call, String keyword) {
        String lang = "en".equals(call.param("lang")) ? "en" : "zh";
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < compositions.size(); i++) {
            String[] c = compositions.get(i);
            if (c[0].equals(lang) && (keyword == null || c[1].contains(keyword) || c[2].contains(keyword))) {
                list.add(Json.obj("composition_id", i + 1, "title", c[1], "summary", c[2],
                        "url", base(call) + "/composition/detail/?id=" + (i + 1)));
            }
        }
        return list;
    }

    private String compositionHot(BackendServer.Call call) {
        return BackendServer.ok(Json.of(compositionList(call, null)));
    }

    private String compositionSearch(BackendServer.Call call) {
        String keyword = call.param("keyword", "").trim();
        if (keyword.isEmpty()) {
            return BackendServer.fail(2, "请输入关键词");
        }
        return BackendServer.ok(Json.of(compositionList(call, keyword)));
    }

    // ---- math video ----

    private String videoKey(BackendServer.Call call) {
        keyRequests.incrementAndGet();
        // The key as the server sends it, protected for the app's native decoder (utils.Code).
        return new StringBuilder(videoKey).reverse().toString();
    }

    // ---- helpers ----

    /** A book code: the 12 digits and their EAN-13 check digit. */
    static String ean(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return twelve + (10 - sum % 10) % 10;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A small PNG of one colour in a white frame: the picture of a question or an answer page. */
    static byte[] picture(Color color) {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 64, 48);
            g.setColor(color);
            g.fillRect(4, 4, 56, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(BackendServer.Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = call.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String sep = "--" + type.substring(b + 9).replace("\"", "");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(sep))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (!m.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
