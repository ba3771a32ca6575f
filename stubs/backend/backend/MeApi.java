package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints of the backend stand-in for the Me tab, profile edits, third-party sign-in, skins and
 * user tasks. Profile fields are kept per account; WeChat and QQ sign-ins take only the
 * codes and tokens that a test issued through {@link #weixinAuthorize} / {@link #qqAuthorize}
 * (standing in for WeChat's and QQ's own servers, which a person's consent in their apps feeds);
 * skins are bought with the account's coins, which only {@link #creditCoins} adds.
 */
public final class MeApi {
    private static final Map<BackendServer, MeApi> INSTANCES = new ConcurrentHashMap<>();

    /** A profile: the fields the profile screens change. */
    static final class Profile {
        String realName;
        String qq;
        String sex;
        String grade;
        String birthday;
        String iconUrl;
        byte[] photo;
        final Set<Integer> ownedSkins = ConcurrentHashMap.newKeySet();
        final Set<Long> rewardedTasks = ConcurrentHashMap.newKeySet();
        int points;
    }

    /** A skin of the stand-in's catalogue; the package is a zip of plain placeholders. */
    static final class SkinItem {
        final int id;
        final String resName;
        final String displayName;
        final int payType;
        final int price;
        final byte[] apk;

        SkinItem(int id, String resName, String displayName, int payType, int price) {
            this.id = id;
            this.resName = resName;
            this.displayName = displayName;
            this.payType = payType;
            this.price = price;
            this.apk = placeholderPackage(resName);
        }

        String packageName() {
            return "com.obtezo.skin." + resName;
        }
    }

    private final BackendServer server;
    private final Map<Integer, Profile> profiles = new ConcurrentHashMap<>();
    private final Map<String, String> weixinCodes = new ConcurrentHashMap<>();
    private final Map<String, String> qqTokens = new ConcurrentHashMap<>();
    private final Map<String, Store.User> thirdPartyAccounts = new ConcurrentHashMap<>();
    private final List<SkinItem> skins = new ArrayList<>();

    private MeApi(BackendServer server) {
        this.server = server;
        skins.add(new SkinItem(3, "xingkong", "星空", 1, 30));
        skins.add(new SkinItem(2, "chunri", "春日", 0, 0));
        skins.add(new SkinItem(1, "qiuri", "秋日", 0, 0));
    }

    static void register(BackendServer server) {
        MeApi api = new MeApi(server);
        INSTANCES.put(server, api);
        server.route("/third_login/", api::thirdLogin);
        server.route("/change_user_name/", api::changeUserName);
        server.route("/change_user_real_name/", api::changeRealName);
        server.route("/change_user_info/", api::changeUserInfo);
        server.route("/change_user_photo/", api::changeUserPhoto);
        server.route("/new_app_skin_info/", api::skinInfo);
        server.route("/app_skin/buy_app_skin/", api::buySkin);
        for (final SkinItem skin : api.skins) {
            server.route("/skin_files/" + skin.resName + ".apk", call -> file(call, skin.apk));
        }
        server.route("/get_task_list/", api::taskList);
        server.route("/get_task_reward/", api::taskReward);
    }

    /** The endpoints of this server. */
    public static MeApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    private static String file(BackendServer.Call call, byte[] bytes) {
        call.fileReply = bytes;
        return "(" + bytes.length + " bytes)";
    }

    // ---- calls a test makes, standing in for the world outside the app ----

    /** WeChat's server: the user with this open id agreed in WeChat; returns the one-time code it hands the app. */
    public String weixinAuthorize(String openId) {
        String code = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        weixinCodes.put(code, openId);
        return code;
    }

    /** QQ Connect: the user with this open id agreed in QQ; returns the access token it hands the app. */
    public String qqAuthorize(String openId) {
        String token = "qq" + UUID.randomUUID().toString().replace("-", "");
        qqTokens.put(token, openId);
        return token;
    }

    /** Credits coins to an account (nothing else adds any). */
    public void creditCoins(Store.User user, int coins) {
        user.coins += coins;
    }

    /** The account a WeChat ("weixin") or QQ ("qq") open id signs in to, or null before its first sign-in. */
    public Store.User thirdPartyAccount(String type, String openId) {
        return thirdPartyAccounts.get(type + ":" + openId);
    }

    /** What the stand-in keeps of an account's profile. */
    public Map<String, Object> profileOf(Store.User user) {
        Profile p = profile(user);
        return Json.obj("user_name", user.name, "real_name", p.realName, "qq", p.qq, "sex", p.sex,
                "grade", p.grade, "birthday", p.birthday, "icon_url", p.iconUrl,
                "photo_bytes", p.photo == null ? 0 : p.photo.length, "skins", new ArrayList<>(p.ownedSkins),
                "points", p.points);
    }

    private Profile profile(Store.User user) {
        return profiles.computeIfAbsent(user.id, id -> new Profile());
    }

    // ---- third-party sign-in ----

    private String thirdLogin(BackendServer.Call call) {
        String type = call.param("login_type", "");
        String openId;
        if ("weixin".equals(type)) {
            openId = weixinCodes.remove(call.param("code", ""));
        } else if ("qq".equals(type)) {
            String owner = qqTokens.get(call.param("access_token", ""));
            openId = owner != null && owner.equals(call.param("openid")) ? owner : null;
        } else {
            return BackendServer.fail(2, "参数错误");
        }
        if (openId == null) {
            return BackendServer.fail(37, "授权已失效，请重新登录");
        }
        Store.User user = thirdPartyAccounts.computeIfAbsent(type + ":" + openId, key -> server.store.addUser(null));
        String token = server.store.signIn(user);
        return BackendServer.ok(Json.of(Json.obj("user_id", user.id, "token", token, "user_name", user.name,
                "tel", user.phone == null ? "" : user.phone, "login_type", type)));
    }

    // ---- profile ----

    private String changeUserName(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(1, "请先登录");
        }
        String name = call.param("user_name", "").trim();
        if (name.isEmpty() || name.length() > 10) {
            return BackendServer.fail(2, "用户名长度应为1到10个字");
        }
        for (Store.User other : server.store.usersById.values()) {
            if (other != user && name.equals(other.name)) {
                return BackendServer.fail(3, "该用户名已被使用");
            }
        }
        user.name = name;
        return BackendServer.ok(Json.of(Json.obj("user_name", name)));
    }

    private String changeRealName(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(1, "请先登录");
        }
        String name = call.param("real_name", "").trim();
        if (name.isEmpty() || name.length() > 10) {
            return BackendServer.fail(2, "姓名长度应为1到10个字");
        }
        profile(user).realName = name;
        return BackendServer.ok(Json.of(Json.obj("real_name", name)));
    }

    private String changeUserInfo(BackendServer.Call call) throws ParseException {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(1, "请先登录");
        }
        Profile p = profile(user);
        if (call.param("qq") != null) {
            if (!call.param("qq").matches("\\d{5,11}")) {
                return BackendServer.fail(2, "QQ号格式不对");
            }
            p.qq = call.param("qq");
        } else if (call.param("sex") != null) {
            if (!call.param("sex").matches("男|女")) {
                return BackendServer.fail(2, "性别只能是男或女");
            }
            p.sex = call.param("sex");
        } else if (call.param("grade") != null) {
            if (call.param("grade").trim().isEmpty()) {
                return BackendServer.fail(2, "请选择年级");
            }
            p.grade = call.param("grade");
        } else if (call.param("birthday") != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Date date = format.parse(call.param("birthday"));
            if (date.after(new Date())) {
                return BackendServer.fail(2, "生日不能晚于今天");
            }
            p.birthday = call.param("birthday");
        } else {
            return BackendServer.fail(2, "参数错误");
        }
        return BackendServer.ok(Json.of(profileOf(user)));
    }

    private String changeUserPhoto(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(1, "请先登录");
        }
        final byte[] image = filePart(call);
        if (image == null || image.length < 4 || (image[0] & 0xff) != 0xFF || (image[1] & 0xff) != 0xD8) {
            return BackendServer.fail(2, "请上传JPEG图片");
        }
        Profile p = profile(user);
        p.photo = image;
        String path = "/user_photo/" + user.id + "_" + Integer.toHexString(Arrays.hashCode(image)) + ".jpg";
        server.route(path, c -> file(c, image));
        p.iconUrl = "http://" + call.headers.get("host") + path;
        return BackendServer.ok(Json.of(Json.obj("icon_url", p.iconUrl)));
    }

    /** The bytes of the first file part of a multipart/form-data body, or null. */
    private static byte[] filePart(BackendServer.Call call) {
        String type = call.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("filename=")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    // ---- skins ----

    /** Reply read as {meta, data: {skins, default_skin}} (SkinActivity); pages by the last id shown. */
    private String skinInfo(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return "{\"meta\":{\"code\":1,\"msg\":\"请先登录\"},\"data\":null}";
        }
        long cursor = call.intParam("skin_info_id", 0);
        String host = "http://" + call.headers.get("host");
        List<Object> page = new ArrayList<>();
        for (SkinItem skin : skins) {
            if (cursor == 0 || skin.id < cursor) {
                page.add(Json.obj("skin_info_id", skin.id, "res_name", skin.resName, "display_name", skin.displayName,
                        "image_url", "", "download_url", host + "/skin_files/" + skin.resName + ".apk",
                        "package_name", skin.packageName(), "size", skin.apk.length, "skin_version", 1,
                        "pay_type", skin.payType, "price", skin.price,
                        "pay_result", profile(user).ownedSkins.contains(skin.id) ? 1 : 0));
            }
        }
        return Json.of(Json.obj("meta", Json.obj("code", 0, "msg", ""),
                "data", Json.obj("skins", page, "default_skin", Json.obj("display_name", "默认", "image_url", ""))));
    }

    /** Reply read as one JSON object with a status (SkinDownloader). */
    private String buySkin(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return "{\"status\":1,\"msg\":\"需要登录\"}";
        }
        int id = call.intParam("skin_info_id", -1);
        if (id < 0 || call.intParam("pay_type", -1) != 1) {
            return "{\"status\":2,\"msg\":\"参数错误\"}";
        }
        SkinItem skin = null;
        for (SkinItem s : skins) {
            if (s.id == id) {
                skin = s;
            }
        }
        if (skin == null || skin.payType != 1) {
            return "{\"status\":4,\"msg\":\"皮肤不存在\"}";
        }
        Profile p = profile(user);
        synchronized (user) {
            if (!p.ownedSkins.contains(id)) {
                if (user.coins < skin.price) {
                    return "{\"status\":6,\"msg\":\"余额不足\"}";
                }
                user.coins -= skin.price;
                p.ownedSkins.add(id);
            }
        }
        return "{\"status\":0,\"msg\":\"\",\"coins\":" + user.coins + "}";
    }

    private static byte[] placeholderPackage(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.obtezo.skin." + name + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("res/drawable/skin_placeholder.txt"));
                zip.write(("placeholder of skin " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tasks ----

    /** The novice tasks, each worked out from what the account has done so far. */
    private List<Map<String, Object>> tasks(Store.User user) {
        Profile p = profile(user);
        int filled = 0;
        for (String field : new String[]{p.realName, p.qq, p.sex, p.grade, p.birthday}) {
            if (field != null) {
                filled++;
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(task(p, 1, "设置昵称", "给自己起一个昵称", user.name.equals("user" + user.id) ? 0 : 1, 1, 5));
        list.add(task(p, 2, "完善资料", "填写姓名、QQ、性别、年级和生日", filled, 5, 10));
        list.add(task(p, 3, "上传头像", "给自己换一个头像", p.photo == null ? 0 : 1, 1, 5));
        list.add(task(p, 4, "兑换皮肤", "用学币兑换一款皮肤", p.ownedSkins.isEmpty() ? 0 : 1, 1, 5));
        return list;
    }

    private static Map<String, Object> task(Profile p, long id, String name, String description, int done, int sum,
                                            int reward) {
        int status = p.rewardedTasks.contains(id) ? 2 : done >= sum ? 1 : 0;
        return Json.obj("task_id", id, "task_name", name, "task_description", description,
                "finished_num", Math.min(done, sum), "sum_num", sum, "reward", reward, "status", status);
    }

    private String taskList(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(1, "请先登录");
        }
        return BackendServer.ok(Json.of(Json.obj("novice", tasks(user))));
    }

    /** Marks a finished task's reward collected and counts its points (no money, no coins). */
    private String taskReward(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return BackendServer.fail(1, "请先登录");
        }
        long id = call.intParam("task_id", -1);
        for (Map<String, Object> task : tasks(user)) {
            if ((Long) task.get("task_id") == id) {
                int status = (Integer) task.get("status");
                if (status == 0) {
                    return BackendServer.fail(2, "任务还没有完成");
                }
                if (status == 2) {
                    return BackendServer.fail(3, "奖励已经领取过了");
                }
                Profile p = profile(user);
                p.rewardedTasks.add(id);
                p.points += (Integer) task.get("reward");
                return BackendServer.ok(Json.of(Json.obj("points", p.points)));
            }
        }
        return BackendServer.fail(4, "任务不存在");
    }
}
