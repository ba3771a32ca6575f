package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Endpoints of the backend stand-in for the accounts: SMS codes (kept and printed to the log, as no
 * SMS can be sent here), code check, sign up, password sign-in (phone or user name), password reset
 * and phone binding, sign out and the user's profile. Passwords are kept as the app sends
 * them (its MD5 hash). Refusals carry the statuses the app's screens read: 4 phone already
 * registered / not registered, 31 bad phone number, -2 / -3 / -5 for a sign-in with empty input, a
 * wrong password or no such account.
 */
final class AccountApi {
    /** verification_type of /get_verification_code/. */
    private static final int TYPE_REGISTER = 1;
    private static final int TYPE_RESET = 2;
    private static final int TYPE_BIND = 4;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /** A code sent to a phone. */
    private static final class Code {
        final long id;
        final String phone;
        final String code;
        final int type;
        final long issuedAt = System.currentTimeMillis();

        Code(long id, String phone, String code, int type) {
            this.id = id;
            this.phone = phone;
            this.code = code;
            this.type = type;
        }
    }

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextCodeId = new AtomicLong(1);
    private final Map<Long, Code> codes = new ConcurrentHashMap<>();
    /** The code whose check a phone passed last, until it is used to register. */
    private final Map<String, Code> verifiedPhones = new ConcurrentHashMap<>();

    private AccountApi(Store store) {
        this.store = store;
    }

    static void register(BackendServer server) {
        AccountApi api = new AccountApi(server.store);
        server.route("/get_verification_code/", api::sendCode);
        server.route("/verify_verification_code/", api::verifyCode);
        server.route("/do_register/", api::signUp);
        server.route("/do_login/", api::signIn);
        server.route("/reset_password/", api::resetPassword);
        server.route("/do_logout/", api::signOut);
        server.route("/get_user_info/", call -> api.userInfo(call, MeApi.of(server)));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    private String sendCode(BackendServer.Call call) {
        String phone = call.param("telephone_num");
        int type = call.intParam("verification_type", 0);
        if (!isPhone(phone)) {
            return BackendServer.fail(31, "手机号格式不正确");
        }
        Store.User owner = store.usersByPhone.get(phone);
        if (type == TYPE_REGISTER && owner != null) {
            return BackendServer.fail(4, "该手机号已注册，请直接登录");
        }
        if (type == TYPE_RESET && owner == null) {
            return BackendServer.fail(4, "该手机号尚未注册");
        }
        if (type == TYPE_BIND && owner != null) {
            return BackendServer.fail(4, "该手机号已绑定其他账号");
        }
        if (type != TYPE_REGISTER && type != TYPE_RESET && type != TYPE_BIND) {
            return BackendServer.fail(1, "验证码类型错误");
        }
        Code code = new Code(nextCodeId.getAndIncrement(), phone,
                String.format("%06d", random.nextInt(1000000)), type);
        codes.put(code.id, code);
        store.smsInbox.put(phone, code.code);
        BackendServer.log("SMS to " + phone + ": code " + code.code + " (verification_code_id " + code.id
                + (call.intParam("use_audio", 0) == 1 ? ", by voice call" : "") + ")");
        return BackendServer.ok(Json.of(Json.obj("verification_code_id", code.id)));
    }

    /** The issued code that matches phone, id and digits and is still fresh, or null. */
    private Code matching(BackendServer.Call call, String phone) {
        long id;
        try {
            id = Long.parseLong(call.param("verification_code_id", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        Code code = codes.get(id);
        if (code == null || !code.phone.equals(phone) || !code.code.equals(call.param("verification_code"))
                || System.currentTimeMillis() - code.issuedAt > CODE_LIFETIME_MS) {
            return null;
        }
        return code;
    }

    private String verifyCode(BackendServer.Call call) {
        String phone = call.param("telephone_num");
        Code code = matching(call, phone);
        if (code == null) {
            return BackendServer.fail(5, "验证码错误");
        }
        verifiedPhones.put(phone, code);
        return BackendServer.ok("{}");
    }

    private String signUp(BackendServer.Call call) {
        String phone = call.param("telephone_num");
        String password = call.param("password");
        Code code = phone == null ? null : verifiedPhones.get(phone);
        if (code == null || code.type != TYPE_REGISTER) {
            return BackendServer.fail(6, "请先验证手机号");
        }
        if (store.usersByPhone.containsKey(phone)) {
            return BackendServer.fail(4, "该手机号已注册，请直接登录");
        }
        if (password == null || password.isEmpty()) {
            return BackendServer.fail(-2, "密码不能为空");
        }
        verifiedPhones.remove(phone);
        codes.remove(code.id);
        Store.User user = store.addUser(phone);
        user.password = password;
        BackendServer.log("account " + user.id + " registered for " + phone);
        return BackendServer.ok(Json.of(Json.obj("user_id", user.id)));
    }

    /** By phone (telephone_num) or, on the old login screen, by phone or user name (user_name). */
    private String signIn(BackendServer.Call call) {
        String name = call.param("telephone_num", call.param("user_name", ""));
        String password = call.param("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return BackendServer.fail(-2, "用户名与密码不能为空");
        }
        Store.User user = store.usersByPhone.get(name);
        if (user == null) {
            for (Store.User u : store.usersById.values()) {
                if (name.equals(u.name)) {
                    user = u;
                }
            }
        }
        if (user == null) {
            return BackendServer.fail(-5, "账号不存在");
        }
        if (user.password == null || !user.password.equals(password)) {
            return BackendServer.fail(-3, "用户名或密码错误，请重试");
        }
        String token = store.signIn(user);
        return BackendServer.ok(Json.of(Json.obj("user_id", user.id, "token", token,
                "user_name", user.name, "tel", user.phone)));
    }

    /** reset_type 1 sets a new password of the phone's account, 2 binds the phone to the signed-in account. */
    private String resetPassword(BackendServer.Call call) {
        String phone = call.param("telephone_num");
        String password = call.param("new_password");
        Code code = matching(call, phone);
        if (code == null) {
            return BackendServer.fail(5, "验证码错误");
        }
        if (password == null || password.isEmpty()) {
            return BackendServer.fail(-2, "密码不能为空");
        }
        Store.User user;
        if (call.intParam("reset_type", 1) == 2) {
            user = call.user();
            if (user == null) {
                return BackendServer.fail(2, "请先登录");
            }
            if (store.usersByPhone.containsKey(phone)) {
                return BackendServer.fail(4, "该手机号已绑定其他账号");
            }
            if (user.phone != null) {
                store.usersByPhone.remove(user.phone);
            }
            user.phone = phone;
            store.usersByPhone.put(phone, user);
        } else {
            user = store.usersByPhone.get(phone);
            if (user == null) {
                return BackendServer.fail(4, "该手机号尚未注册");
            }
        }
        codes.remove(code.id);
        user.password = password;
        return BackendServer.ok("{}");
    }

    private String signOut(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(2, "尚未登录");
        }
        store.signOut(user);
        return BackendServer.ok("{}");
    }

    /** The account as it is stored; no user type is kept here, so none is sent. */
    private String userInfo(BackendServer.Call call, MeApi me) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(2, "请先登录");
        }
        return BackendServer.ok(Json.of(Json.obj("user_id", user.id, "user_name", user.name,
                "tel", user.phone, "icon_url", me.profileOf(user).get("icon_url"), "account_balance", user.coins)));
    }
}
