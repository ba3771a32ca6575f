package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.entity.HomeworkEntity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local database of one user ("video_storage"). Push messages live in a table per user,
 * {@code v2_user<id>_msg}; notices, posts, questions, notes, search history and the homework
 * history are shared tables whose rows carry the user id. Posts, questions and notes are kept as
 * Gson JSON next to the columns that are searched.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DEFAULT_NAME = "video_storage";
    private static final int VERSION = 1;
    private static final Map<String, DatabaseHelper> instances = new HashMap<>();
    /** The signed-in user (UserInfo, which holds its preferences) is stored as the plain User it stands for. */
    private static final Gson GSON = new com.google.gson.GsonBuilder().registerTypeAdapter(UserInfo.class,
            (com.google.gson.JsonSerializer<UserInfo>) (u, type, context) -> new Gson().toJsonTree(new com.obtezo.zuoyeshenqi.afanti.basicclass.User(
                    u.getUserId(), u.getUserName(), u.getIconUrl(), u.getCertify(), 0, false))).create();

    private final int userId;
    private final String messageTable;

    private DatabaseHelper(Context context, String name, int userId) {
        super(context.getApplicationContext(), name, null, VERSION);
        this.userId = userId;
        this.messageTable = messageTable(userId);
    }

    private static String messageTable(int userId) {
        return "v2_user" + Math.max(userId, 0) + "_msg";
    }

    /** The database of a user; one shared helper per application, name and user. */
    public static synchronized DatabaseHelper getInstance(Context context, String name, int userId) {
        String key = name + "#" + userId + "#" + System.identityHashCode(context.getApplicationContext());
        DatabaseHelper helper = instances.get(key);
        if (helper == null) {
            helper = new DatabaseHelper(context, name, userId);
            instances.put(key, helper);
        }
        return helper;
    }

    /** The database of the signed-in user. */
    public static DatabaseHelper getInstance() {
        return getInstance(LeshangxueApplication.getGlobalContext(), DEFAULT_NAME, UserInfo.getInstance().userID);
    }

    public static DatabaseHelper open(Context context, String name, int userId) {
        return getInstance(context, name, userId);
    }

    public static DatabaseHelper getStorage(Context context, String name, int userId) {
        return getInstance(context, name, userId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, type INTEGER,"
                + " post_id INTEGER, comment_id INTEGER, from_user_id INTEGER, user_name TEXT, icon_url TEXT,"
                + " title TEXT, content TEXT, notification_type INTEGER, time INTEGER, read_state INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE post (user_id INTEGER, post_id INTEGER, flag INTEGER, question_hash TEXT,"
                + " json TEXT, PRIMARY KEY (user_id, post_id))");
        db.execSQL("CREATE TABLE question (user_id INTEGER, question_hash TEXT, result_id INTEGER, state INTEGER,"
                + " json TEXT, time INTEGER, PRIMARY KEY (user_id, question_hash))");
        db.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " question_hash TEXT, result_id INTEGER, is_new INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE collection (user_id INTEGER, collection_id INTEGER, json TEXT, time INTEGER,"
                + " PRIMARY KEY (user_id, collection_id))");
        db.execSQL("CREATE TABLE homework (user_id INTEGER, book_id INTEGER, json TEXT, time INTEGER,"
                + " PRIMARY KEY (user_id, book_id))");
        db.execSQL("CREATE TABLE feed (message_id INTEGER PRIMARY KEY, user_id INTEGER, type INTEGER,"
                + " feed_id INTEGER, comment_id INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = getWritableDatabase();
        createMessageTable(db, messageTable);
        return db;
    }

    private static void createMessageTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (message_id INTEGER PRIMARY KEY, type INTEGER,"
                + " sent_time INTEGER, content TEXT, push_type INTEGER, display_type INTEGER, post_id INTEGER,"
                + " read_state INTEGER DEFAULT 0, broadcast INTEGER DEFAULT 0)");
    }

    public SQLiteDatabase getDatabase() {
        return db();
    }

    private String user() {
        return String.valueOf(userId);
    }

    /** "?,?,?" for n values. */
    private static String marks(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String[] concat(String[] a, String... b) {
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String typeFilter(String[] types) {
        return types == null || types.length == 0 ? "1=1" : "type IN (" + marks(types.length) + ")";
    }

    private static String[] typeArgs(String[] types) {
        return types == null ? new String[0] : types;
    }

    private static int count(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---- push messages (table per user) ----

    private static ContentValues values(MessagePacket packet) {
        ContentValues v = new ContentValues();
        v.put("message_id", packet.getMessageId());
        v.put("type", packet.getType());
        v.put("sent_time", packet.getSentTime());
        v.put("content", packet.getContent());
        v.put("push_type", packet.getPushType());
        v.put("display_type", packet.getDisplayType());
        v.put("post_id", packet.getPostId());
        v.put("read_state", packet.getReadState());
        return v;
    }

    private static MessagePacket packet(Cursor c) {
        MessagePacket p = new MessagePacket();
        p.setMessageId(c.getLong(c.getColumnIndexOrThrow("message_id")));
        p.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        p.setSentTime(c.getLong(c.getColumnIndexOrThrow("sent_time")));
        p.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        p.setPushType(c.getInt(c.getColumnIndexOrThrow("push_type")));
        p.setDisplayType(c.getInt(c.getColumnIndexOrThrow("display_type")));
        p.setPostId(c.getLong(c.getColumnIndexOrThrow("post_id")));
        p.setReadState(c.getInt(c.getColumnIndexOrThrow("read_state")));
        return p;
    }

    private static void readPackets(SQLiteDatabase db, String sql, String[] args, List<MessagePacket> out) {
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                out.add(packet(c));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Stores a message. forCurrentUser false stores it in the table of targetUserId (a message
     * that arrived for another account on this device).
     */
    public void saveMessage(MessagePacket packet, boolean forCurrentUser, int targetUserId, int broadcast) {
        SQLiteDatabase db = db();
        String table = forCurrentUser ? messageTable : messageTable(targetUserId);
        createMessageTable(db, table);
        ContentValues v = values(packet);
        v.put("broadcast", broadcast);
        db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes a changed message (content and read state) back. */
    public void updateMessage(MessagePacket packet) {
        db().update(messageTable, values(packet), "message_id=?", new String[]{String.valueOf(packet.getMessageId())});
    }

    public void removeMessages(List<Long> messageIds) {
        deleteMessages(messageIds, null);
    }

    /** Deletes the listed messages (of the given types, when types is not null); returns the count. */
    public int deleteMessages(List<Long> messageIds, String[] types) {
        if (messageIds == null || messageIds.isEmpty()) {
            return 0;
        }
        String[] ids = new String[messageIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(messageIds.get(i));
        }
        return db().delete(messageTable, "message_id IN (" + marks(ids.length) + ") AND " + typeFilter(types),
                concat(ids, typeArgs(types)));
    }

    public void deleteByType(int type) {
        db().delete(messageTable, "type=?", new String[]{String.valueOf(type)});
    }

    public void deleteAll() {
        db().delete(messageTable, null, null);
    }

    /** Unread messages of the given types. */
    public int countMessages(String[] types) {
        return count(db(), "SELECT COUNT(*) FROM " + messageTable + " WHERE read_state=0 AND " + typeFilter(types),
                typeArgs(types));
    }

    public int getUnreadCount() {
        return countMessages(null);
    }

    public int getCount() {
        return getUnreadCount();
    }

    /** All stored messages, read or not. */
    public int getMessageCount() {
        return count(db(), "SELECT COUNT(*) FROM " + messageTable, null);
    }

    public void markAllRead() {
        ContentValues v = new ContentValues();
        v.put("read_state", 1);
        db().update(messageTable, v, null, null);
    }

    public void markAsRead(List<Long> messageIds) {
        if (messageIds == null || messageIds.isEmpty()) {
            return;
        }
        String[] ids = new String[messageIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(messageIds.get(i));
        }
        ContentValues v = new ContentValues();
        v.put("read_state", 1);
        db().update(messageTable, v, "message_id IN (" + marks(ids.length) + ")", ids);
    }

    /** Whether a message with this id (key) is stored. */
    public boolean contains(Object key) {
        return key != null && count(db(), "SELECT COUNT(*) FROM " + messageTable + " WHERE message_id=?",
                new String[]{String.valueOf(key)}) > 0;
    }

    /**
     * Messages of the given types newer than the list's first row: message id above latestId, or
     * all of them when latestId is 0 or less. Newest first.
     */
    public void load(List<MessagePacket> out, String[] types, long latestId) {
        String after = latestId > 0 ? " AND message_id>?" : "";
        String[] args = latestId > 0 ? concat(typeArgs(types), String.valueOf(latestId)) : typeArgs(types);
        readPackets(db(), "SELECT * FROM " + messageTable + " WHERE " + typeFilter(types) + after
                + " ORDER BY sent_time DESC, message_id DESC", args, out);
    }

    /** Every message of the given types, newest first. */
    public void loadAll(List<MessagePacket> out, String[] types) {
        loadFromTable(out, messageTable, types);
    }

    /** Every message of the given types from another user's table (e.g. "v2_user0_msg"). */
    public void loadFromTable(List<MessagePacket> out, String table, String[] types) {
        if (!table.matches("v2_user\\d+_msg")) {
            return;
        }
        SQLiteDatabase db = db();
        createMessageTable(db, table);
        readPackets(db, "SELECT * FROM " + table + " WHERE " + typeFilter(types) + " ORDER BY sent_time DESC, message_id DESC",
                typeArgs(types), out);
    }

    /**
     * Next page of messages of the given types. cursors[0] holds how many rows the list already
     * has and is advanced; cursors[1] is set to the size of this page. True when this was the last page (fewer rows than
     * pageSize): the message lists then load no further pages.
     */
    public boolean query(List<Integer> cursors, int pageSize, List<MessagePacket> out, String[] types, int msgClass) {
        while (cursors.size() < 2) {
            cursors.add(0);
        }
        int offset = cursors.get(0);
        int before = out.size();
        readPackets(db(), "SELECT * FROM " + messageTable + " WHERE " + typeFilter(types)
                + " ORDER BY sent_time DESC, message_id DESC LIMIT " + pageSize + " OFFSET " + offset, typeArgs(types), out);
        int loaded = out.size() - before;
        cursors.set(0, offset + loaded);
        cursors.set(1, loaded);
        return loaded < pageSize;
    }

    // ---- notices shown in the message centre ----

    /** Adds a notice; type is the message type, notificationType the target the notice opens. */
    public long addNotification(int type, long postId, long commentId, String userName, String title, String content,
                                int notificationType) {
        return addPostNotification(type, postId, 0, userName, null, title, content, notificationType);
    }

    public long insertMessage(int type, long postId, long commentId, String userName, String title, String content,
                              int notificationType) {
        return addNotification(type, postId, commentId, userName, title, content, notificationType);
    }

    public long addMessage(int type, long postId, long commentId, String userName, String title, String content,
                           int notificationType) {
        return addNotification(type, postId, commentId, userName, title, content, notificationType);
    }

    /** Adds a notice about a post, with the user who caused it. */
    public long addPostNotification(int type, long postId, int fromUserId, String userName, String iconUrl, String title,
                                    String content, int notificationType) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("type", type);
        v.put("post_id", postId);
        v.put("from_user_id", fromUserId);
        v.put("user_name", userName);
        v.put("icon_url", iconUrl);
        v.put("title", title);
        v.put("content", content);
        v.put("notification_type", notificationType);
        v.put("time", System.currentTimeMillis());
        return db().insert("notification", null, v);
    }

    /** Removes the notices of a type (e.g. the daily reminders 3 and 4 once the app is open). */
    public void cleanup(int type) {
        db().delete("notification", "user_id=? AND type=?", new String[]{user(), String.valueOf(type)});
    }

    public void clearByType(int type) {
        cleanup(type);
    }

    /** Marks the notices of a type as read. */
    public void updateStatus(int type) {
        ContentValues v = new ContentValues();
        v.put("read_state", 1);
        db().update("notification", v, "user_id=? AND type=?", new String[]{user(), String.valueOf(type)});
    }

    public void clearAll() {
        db().delete("notification", "user_id=?", new String[]{user()});
    }

    /** Logout: forgets the notices and messages of this user. */
    public void clearCache() {
        clearAll();
        deleteAll();
    }

    // ---- feeds ----

    public void saveFeed(FeedMessage message) {
        ContentValues v = new ContentValues();
        v.put("message_id", message.getMessageId());
        v.put("user_id", userId);
        v.put("type", message.getType());
        v.put("feed_id", message.getFeedId());
        v.put("comment_id", message.getCommentId());
        v.put("time", System.currentTimeMillis());
        db().insertWithOnConflict("feed", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Upvotes (type 14 feed messages) stored for the message's feed. */
    public int queryUpvoteCount(FeedMessage message) {
        return count(db(), "SELECT COUNT(*) FROM feed WHERE user_id=? AND type=14 AND feed_id=?",
                new String[]{user(), String.valueOf(message.getFeedId())});
    }

    /** The newest feed message (types 13 and 14) of each type, keyed by type. */
    public Map<Integer, Message2> getFeedMap() {
        List<MessagePacket> packets = new ArrayList<>();
        loadAll(packets, new String[]{"13", "14"});
        Map<Integer, Message2> map = new HashMap<>();
        for (MessagePacket p : packets) {
            if (!map.containsKey(p.getType())) {
                map.put(p.getType(), new Message2(p));
            }
        }
        return map;
    }

    // ---- posts ----

    /** Stores a post with a flag (e.g. 2 = has new replies); question is stored too when given. */
    public void savePost(Post post, Question question, int flag) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("post_id", post.getPostId());
        v.put("flag", flag);
        v.put("json", GSON.toJson(post));
        if (question != null) {
            v.put("question_hash", question.getQuestionHash());
            saveQuestion(question, flag);
        }
        db().insertWithOnConflict("post", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePost(Post post) {
        ContentValues v = new ContentValues();
        v.put("json", GSON.toJson(post));
        if (db().update("post", v, "user_id=? AND post_id=?", new String[]{user(), String.valueOf(post.getPostId())}) == 0) {
            savePost(post, null, 0);
        }
    }

    public void updatePostFlag(long postId, int flag) {
        ContentValues v = new ContentValues();
        v.put("flag", flag);
        db().update("post", v, "user_id=? AND post_id=?", new String[]{user(), String.valueOf(postId)});
    }

    public void updateReplyCount(long postId, int replyCount) {
        Post post = getPost(postId);
        if (post != null) {
            post.setReplysCount(replyCount);
            updatePost(post);
        }
    }

    /** The stored post, or null. */
    public Post getPost(long postId) {
        Cursor c = db().rawQuery("SELECT json FROM post WHERE user_id=? AND post_id=?",
                new String[]{user(), String.valueOf(postId)});
        try {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), Post.class) : null;
        } finally {
            c.close();
        }
    }

    public Post getPostDetail(long postId) {
        return getPost(postId);
    }

    // ---- questions and search history ----

    /** 1 when the question (by its hash) is stored for this user, else 0. */
    public int getQuestionState(Question question) {
        return count(db(), "SELECT COUNT(*) FROM question WHERE user_id=? AND question_hash=?",
                new String[]{user(), String.valueOf(question.getQuestionHash())}) > 0 ? 1 : 0;
    }

    /** Stores a question for a user with a state (1 searched, 2 answered, 3 reviewed, 9 feedback). */
    public void insertQuestionForUser(int user, Question question, int state) {
        ContentValues v = new ContentValues();
        v.put("user_id", user);
        v.put("question_hash", question.getQuestionHash());
        v.put("result_id", question.getSearchResultQuestionId());
        v.put("state", state);
        v.put("json", GSON.toJson(question));
        v.put("time", System.currentTimeMillis());
        db().insertWithOnConflict("question", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertQuestion(Question question, int state) {
        insertQuestionForUser(userId, question, state);
    }

    public void saveQuestion(Question question, int state) {
        insertQuestion(question, state);
    }

    /** Rewrites a stored question with a new state; stores it when it was missing. */
    public void updateQuestion(Question question, int state) {
        insertQuestion(question, state);
    }

    /** The question whose search result has this id, or null. */
    public Question getQuestion(long resultId) {
        Cursor c = db().rawQuery("SELECT json FROM question WHERE user_id=? AND result_id=?",
                new String[]{user(), String.valueOf(resultId)});
        try {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), Question.class) : null;
        } finally {
            c.close();
        }
    }

    /** Records a photo search; isNew 1 for a first search of the question, 0 for a repeat. */
    public void insertSearchHistory(String questionHash, long resultId, int isNew) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("question_hash", questionHash);
        v.put("result_id", resultId);
        v.put("is_new", isNew);
        v.put("time", System.currentTimeMillis());
        db().insert("search_history", null, v);
    }

    /** True when this user has stored questions or messages. */
    public boolean hasRecords() {
        return count(db(), "SELECT COUNT(*) FROM question WHERE user_id=?", new String[]{user()}) > 0
                || getMessageCount() > 0;
    }

    // ---- notes and homework ----

    /** Stores a note of the notebook. */
    public void save(Collection collection) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("collection_id", collection.getCollectionId());
        v.put("json", GSON.toJson(collection));
        v.put("time", System.currentTimeMillis());
        db().insertWithOnConflict("collection", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Remembers an answer book the user opened (in the server's JSON form), newest on top. */
    public void saveHomework(HomeworkEntity book) {
        JSONObject json = new JSONObject();
        try {
            json.put("book_id", book.getBookId());
            json.put("cover_url", book.getBookCoverUrl());
            json.put("book_name", book.getBookName());
            json.put("publish_name", book.getPublishName());
            json.put("share_url", book.getShareUrl());
            json.put("share_msg", book.getShareMg());
            json.put("cover_thumbnail_url", book.getCoverThumbUrl());
            json.put("tags", new JSONArray(book.getTags() == null ? new ArrayList<String>() : book.getTags()));
            json.put("book_detail", new JSONArray(book.getAnswers() == null ? new ArrayList<String>() : book.getAnswers()));
        } catch (JSONException e) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("book_id", book.getBookId());
        v.put("json", json.toString());
        v.put("time", System.currentTimeMillis());
        db().insertWithOnConflict("homework", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Answer books looked at, newest first: limit rows from offset. */
    public List<HomeworkEntity> queryHomework(int limit, int offset) {
        List<HomeworkEntity> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT json FROM homework WHERE user_id=? ORDER BY time DESC LIMIT ? OFFSET ?",
                new String[]{user(), String.valueOf(limit), String.valueOf(offset)});
        try {
            while (c.moveToNext()) {
                list.add(new HomeworkEntity(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** "Clear data": removes this user's questions, posts, notes, search and homework history. */
    public void commit() {
        SQLiteDatabase db = db();
        String[] args = {user()};
        for (String table : new String[]{"question", "post", "collection", "search_history", "homework", "feed"}) {
            db.delete(table, "user_id=?", args);
        }
    }
}
