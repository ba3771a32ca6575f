package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Endpoints of the backend stand-in for the messages, notifications, push registration and
 * background services:
 * <ul>
 * <li>/image_search/get_message/ (install_id, last_message_id; session token optional): the messages
 * of this install and of its signed-in user newer than last_message_id, as push envelopes;</li>
 * <li>/mark_receive_message/ (message_id, mode) and /mark_read_message/ (message_ids "id;id;"):
 * delivery and read receipts of known messages;</li>
 * <li>/update_user_push_info2/ (install_id, push_provider, push_device_id): the push channel of an
 * install, answered {"meta":{"code":0}};</li>
 * <li>/image_search/get_update_info2/a/ (version): the newest published release, if newer;</li>
 * <li>/post/get_flying_info/ (resolution): the published flying notices;</li>
 * <li>/statistic (events: a JSON list of the app's usage events): kept in {@link #events}.</li>
 * </ul>
 * What the operator does (send a message, publish a release, a flying notice) is a Java call.
 */
public final class MessageApi {
    private static final Map<BackendServer, MessageApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<String> PROVIDERS = new LinkedHashSet<>(java.util.Arrays.asList("baidu", "xiaomi", "huawei"));

    /** One message the operator sent: to everyone, to one install or to one account. */
    public static final class Message {
        public final long id;
        public final int type;
        public final long sentTime;
        public final String content;
        public final int pushType;
        public final String installId;
        public final int userId;

        Message(long id, int type, String content, String installId, int userId) {
            this.id = id;
            this.type = type;
            this.sentTime = System.currentTimeMillis() / 1000;
            this.content = content;
            this.pushType = installId == null && userId == 0 ? 1 : 2;
            this.installId = installId;
            this.userId = userId;
        }

        boolean isFor(String install, Store.User user) {
            if (installId != null) {
                return installId.equals(install);
            }
            return userId == 0 || (user != null && user.id == userId);
        }

        /** The push envelope, as the push channels and the pull both deliver it. */
        public String envelope() {
            JsonObject e = new JsonObject();
            e.addProperty("message_id", id);
            e.addProperty("message_type", type);
            e.addProperty("message_sent_time", sentTime);
            e.addProperty("message_content", content);
            e.addProperty("push_type", pushType);
            if (userId > 0) {
                e.addProperty("message_target_id", userId);
            }
            return e.toString();
        }

        /** The Baidu pass-through message carrying the envelope in custom_content. */
        public String baiduMessage() {
            JsonObject m = new JsonObject();
            m.addProperty("title", "");
            m.addProperty("description", "");
            m.add("custom_content", new JsonParser().parse(envelope()));
            return m.toString();
        }
    }

    /** The push channel an install registered. */
    public static final class PushInfo {
        public final String provider;
        public final String deviceId;

        PushInfo(String provider, String deviceId) {
            this.provider = provider;
            this.deviceId = deviceId;
        }
    }

    /** A published app release. */
    public static final class Release {
        public final String version;
        public final int internalVersion;
        public final String title;
        public final String content;
        public final boolean forced;

        Release(String version, int internalVersion, String title, String content, boolean forced) {
            this.version = version;
            this.internalVersion = internalVersion;
            this.title = title;
            this.content = content;
            this.forced = forced;
        }
    }

    private final BackendServer server;
    private final AtomicLong nextId = new AtomicLong(5001);
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    public final Set<Long> received = Collections.synchronizedSet(new LinkedHashSet<>());
    public final Set<Long> read = Collections.synchronizedSet(new LinkedHashSet<>());
    public final Map<String, PushInfo> pushInfo = Collections.synchronizedMap(new LinkedHashMap<>());
    /** How many message pulls were asked for. */
    public volatile int pulls;
    /** How many update checks were asked for. */
    public volatile int updateChecks;
    /** How many push-info uploads were refused. */
    public volatile int pushInfoRefused;
    public final List<String> flyingInfos = Collections.synchronizedList(new ArrayList<>());
    /** The usage events the app sent, in the order they came. */
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private volatile Release release;

    private MessageApi(BackendServer server) {
        this.server = server;
    }

    /** The message endpoints of a running stand-in. */
    public static MessageApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    static void register(BackendServer server) {
        MessageApi api = new MessageApi(server);
        INSTANCES.put(server, api);
        server.route("/image_search/get_message/", api::getMessages);
        server.route("/mark_receive_message/", api::markReceived);
        server.route("/mark_read_message/", api::markRead);
        server.route("/update_user_push_info2/", api::updatePushInfo);
        server.route("/image_search/get_update_info2/a/", api::updateInfo);
        server.route("/post/get_flying_info/", api::flyingInfo);
        server.route("/statistic", api::statistic);
    }

    // ---- what the operator does ----

    /** Sends a message of a type (body: the message_content JSON) to everyone. */
    public Message send(int type, String body) {
        return add(new Message(nextId.getAndIncrement(), type, body, null, 0));
    }

    /** Sends a message to one account. */
    public Message sendToUser(int userId, int type, String body) {
        return add(new Message(nextId.getAndIncrement(), type, body, null, userId));
    }

    /** Sends a message to one install. */
    public Message sendToInstall(String installId, int type, String body) {
        return add(new Message(nextId.getAndIncrement(), type, body, installId, 0));
    }

    private Message add(Message m) {
        messages.add(m);
        return m;
    }

    public void publishRelease(String version, int internalVersion, String title, String content, boolean forced) {
        release = new Release(version, internalVersion, title, content, forced);
    }

    public void publishFlyingInfo(String text) {
        flyingInfos.add(text);
    }

    private Message find(long id) {
        synchronized (messages) {
            for (Message m : messages) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        return null;
    }

    // ---- endpoints ----

    private String getMessages(BackendServer.Call call) {
        pulls++;
        String install = call.param("install_id");
        if (install == null || install.isEmpty()) {
            return BackendServer.fail(1, "install_id missing");
        }
        long after;
        try {
            after = Long.parseLong(call.param("last_message_id", "0"));
        } catch (NumberFormatException e) {
            return BackendServer.fail(1, "bad last_message_id");
        }
        Store.User user = call.user();
        StringBuilder list = new StringBuilder("[");
        synchronized (messages) {
            for (Message m : messages) {
                if (m.id > after && m.isFor(install, user)) {
                    list.append(list.length() > 1 ? "," : "").append(m.envelope());
                }
            }
        }
        return BackendServer.ok(list.append(']').toString());
    }

    private String markReceived(BackendServer.Call call) {
        long id;
        try {
            id = Long.parseLong(call.param("message_id", ""));
        } catch (NumberFormatException e) {
            return BackendServer.fail(1, "bad message_id");
        }
        if (find(id) == null) {
            return BackendServer.fail(2, "no such message");
        }
        received.add(id);
        return BackendServer.ok(String.valueOf(received.size()));
    }

    private String markRead(BackendServer.Call call) {
        String ids = call.param("message_ids", "");
        List<Long> known = new ArrayList<>();
        for (String part : ids.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            try {
                long id = Long.parseLong(part.trim());
                if (find(id) != null) {
                    known.add(id);
                }
            } catch (NumberFormatException e) {
                return BackendServer.fail(1, "bad message id: " + part);
            }
        }
        if (ids.trim().isEmpty()) {
            return BackendServer.fail(1, "message_ids missing");
        }
        read.addAll(known);
        return BackendServer.ok(String.valueOf(known.size()));
    }

    private String updatePushInfo(BackendServer.Call call) {
        String install = call.param("install_id", "");
        String provider = call.param("push_provider", "");
        String device = call.param("push_device_id", "");
        JsonObject meta = new JsonObject();
        if (install.isEmpty() || device.isEmpty() || !PROVIDERS.contains(provider)) {
            pushInfoRefused++;
            meta.addProperty("code", 1);
            meta.addProperty("msg", "install_id, push_device_id and a known push_provider are needed");
        } else {
            pushInfo.put(install, new PushInfo(provider, device));
            meta.addProperty("code", 0);
            meta.addProperty("msg", "");
        }
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        return reply.toString();
    }

    private String updateInfo(BackendServer.Call call) {
        updateChecks++;
        String version = call.param("version", "");
        Release r = release;
        JsonObject info = new JsonObject();
        if (r == null || compareVersions(r.version, version) <= 0) {
            info.addProperty("update", 0);
            return BackendServer.ok(info.toString());
        }
        info.addProperty("update", 1);
        info.addProperty("front_or_back", 2);
        info.addProperty("update_url", "http://127.0.0.1:" + server.port() + "/download/afanti_" + r.version + ".apk");
        info.addProperty("version", r.version);
        info.addProperty("internal_version", r.internalVersion);
        info.addProperty("message_title", r.title);
        info.addProperty("message_content", r.content);
        info.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        info.addProperty("need_confirm", r.forced ? 0 : 1);
        info.addProperty("button_content", "立即更新");
        info.addProperty("update_image_url", "");
        return BackendServer.ok(info.toString());
    }

    /** Compares dotted version names by their numbers ("1.10" > "1.9"); a missing name is oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : -1;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String statistic(BackendServer.Call call) {
        List<JsonObject> batch = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(call.param("events", "")).getAsJsonArray()) {
                batch.add(e.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            return BackendServer.fail(1, "events must be a list of events");
        }
        events.addAll(batch);
        return BackendServer.ok(String.valueOf(batch.size()));
    }

    private String flyingInfo(BackendServer.Call call) {
        int width = call.intParam("resolution", 0);
        if (width <= 0) {
            return BackendServer.fail(1, "resolution missing");
        }
        StringBuilder list = new StringBuilder("[");
        synchronized (flyingInfos) {
            for (String text : flyingInfos) {
                JsonObject item = new JsonObject();
                item.addProperty("text", text);
                item.addProperty("width", width);
                list.append(list.length() > 1 ? "," : "").append(item);
            }
        }
        return BackendServer.ok(list.append(']').toString());
    }
}
