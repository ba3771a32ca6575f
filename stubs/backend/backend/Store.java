package backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The backend stand-in's state, kept in memory for as long as it runs. */
public class Store {

    /** An account. Every account starts with no money, no package and no coupon. */
    public static class User {
        public final int id;
        public String phone;
        public String password;
        public String name;
        public String token;
        /** Coins (学币) for skins; zero until a test's own call credits some. */
        public int coins;
        /** Wallet balance in fen; zero until a test's own call credits some (PayApi.credit). */
        public int balance;

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.name = "user" + id;
        }
    }

    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    public final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    public final Map<Integer, User> usersById = new ConcurrentHashMap<>();
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** Who follows whom: user id -> ids of the users they follow (friends; the reverse are fans). */
    public final Map<Integer, java.util.Set<Integer>> follows = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone, as its owner reads it (AccountApi also logs it). */
    public final Map<String, String> smsInbox = new ConcurrentHashMap<>();
    /** The app's settings that /get_global_param/ sends (homework_enter, show_online_remind, ad_info, ad_animate). */
    public final Map<String, Object> globalParams = new ConcurrentHashMap<>(Map.of("homework_enter", 0, "show_online_remind", 0));

    public User addUser(String phone) {
        User user = new User(nextUserId.getAndIncrement(), phone);
        if (phone != null) {
            usersByPhone.put(phone, user);
        }
        usersById.put(user.id, user);
        return user;
    }

    /** Starts a new session for the user and returns its token. */
    public String signIn(User user) {
        if (user.token != null) {
            sessions.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.token, user);
        return user.token;
    }

    public void signOut(User user) {
        if (user != null && user.token != null) {
            sessions.remove(user.token);
            user.token = null;
        }
    }
}
