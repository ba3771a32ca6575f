package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints of the backend stand-in for the wallet, charging, tutoring packages, red packets, mall,
 * sharing and inviting. Money is kept in fen in {@link Store.User#balance}, mall prices in
 * the account's coins ({@link Store.User#coins}). Every account starts with nothing: money comes in
 * only through {@link #credit} or {@link #confirmOrder} (the payment provider's notice, which only a
 * test plays), red packets only through {@link #giveRedPacket}; coins also as the reward for using a
 * friend's invite code. Every purchase checks the balance.
 */
public final class PayApi {
    private static final Map<BackendServer, PayApi> INSTANCES = new ConcurrentHashMap<>();
    private static final int PAGE = 10;
    /** Server status of a purchase the balance does not cover (ConsumptionDetailsActivity reads 2). */
    public static final int STATUS_NO_MONEY = 2;
    /** The merchant id the server's WeChat payments are made out to. */
    private static final String PARTNER_ID = "1900000001";

    /** A line of the wallet: money in (type 1) or out (type 2). */
    static final class Record {
        int id;
        int type;
        int amount;
        String title;
        long time;
    }

    /** An order waiting for (or done with) its payment. */
    public static final class Order {
        public final String outTradeNo;
        public final int userId;
        public final int amount;
        public final int channel;
        /** The tutoring package bought, or 0 for a charge of the wallet. */
        public final int productId;
        /** "unpaid", "paid" or "cancelled". */
        public volatile String state = "unpaid";

        Order(String outTradeNo, int userId, int amount, int channel, int productId) {
            this.outTradeNo = outTradeNo;
            this.userId = userId;
            this.amount = amount;
            this.channel = channel;
            this.productId = productId;
        }
    }

    /** A tutoring package of the shop. */
    public static final class Product {
        public final int id;
        public final String name;
        public final int price;
        public final int minutes;
        public final int days;

        Product(int id, String name, int price, int minutes, int days) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.minutes = minutes;
            this.days = days;
        }
    }

    /** A bought tutoring package: state 0 not activated, 1 active. */
    public static final class Package {
        public final int id;
        public final Product product;
        public int remainMinutes;
        public long expireTime;
        public int state;

        Package(int id, Product product) {
            this.id = id;
            this.product = product;
            this.remainMinutes = product.minutes;
        }
    }

    /** A red packet (coupon) in fen. */
    static final class RedPacket {
        int id;
        int amount;
        String title;
        String description;
        int expireTime;
        int status;
    }

    /** The bill of a finished tutoring session. */
    static final class Bill {
        int tutorRecordId;
        int userId;
        String teacherName;
        int seconds;
        int cost;
        boolean paid;
    }

    /** An item of the coin mall. */
    public static final class MallItem {
        public final int id;
        public final String name;
        public final String description;
        public final int price;
        public volatile int stock;

        MallItem(int id, String name, String description, int price, int stock) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.price = price;
            this.stock = stock;
        }
    }

    /** What the pay side keeps of one account. */
    static final class Wallet {
        final List<Record> records = new CopyOnWriteArrayList<>();
        final List<Package> packages = new CopyOnWriteArrayList<>();
        final List<RedPacket> redPackets = new CopyOnWriteArrayList<>();
        final List<MallItem> exchanged = new CopyOnWriteArrayList<>();
        String inviteCode;
        String usedInviteCode;
    }

    private final BackendServer server;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, Wallet> wallets = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<Integer, Bill> bills = new ConcurrentHashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, MallItem> mallItems = new LinkedHashMap<>();
    private final List<Map<String, Object>> lotteryWins = new CopyOnWriteArrayList<>();

    private PayApi(BackendServer server) {
        this.server = server;
        products.put(101, new Product(101, "1对1辅导 60分钟", 6000, 60, 30));
        products.put(102, new Product(102, "1对1辅导 300分钟", 27000, 300, 90));
        mallItems.put(1, new MallItem(1, "错题本", "阿凡题定制错题本一本", 50, 3));
        mallItems.put(2, new MallItem(2, "辅导券", "1对1辅导抵用10分钟", 120, 1));
    }

    static void register(BackendServer server) {
        PayApi api = new PayApi(server);
        INSTANCES.put(server, api);
        server.route("/pay_interface/get_remain_balance/", api::balance);
        server.route("/pay_interface/get_remain_balance2/", api::balance);
        server.route("/pay_interface/records/", api::records);
        server.route("/pay_interface/recharge_records/", call -> api.records(call, 1));
        server.route("/pay_interface/prepay_message/", api::prepayMessage);
        for (String path : new String[]{"/pay_interface/wx_prepare_pay/", "/pay_interface/ali_prepare_pay/",
                "/pay_interface/qq_prepare_pay/", "/pay_interface/wpay_prepare_pay/", "/pay_interface/cmb_prepare_pay/"}) {
            server.route(path, api::prepare);
        }
        server.route("/pay_interface/consume_records/", api::consume);
        server.route("/pay_interface/consume_records/*", api::cancelOrder);
        server.route("/pay_interface/whiteboard_package_records/", api::packages);
        server.route("/pay_interface/active_white_board_package/", api::activate);
        server.route("/pay_interface/red_packets/", api::redPackets);
        server.route("/get_mall_index/", api::mallIndex);
        server.route("/mall_exchange/", api::mallExchange);
        server.route("/get_mall_record/", api::mallRecord);
        server.route("/get_invite_code/", api::inviteCode);
        server.route("/send_invite_code/", api::sendInviteCode);
        server.route("/lottery/get_lottery_ranking/", api::lotteryRanking);
    }

    /** The endpoints of this server. */
    public static PayApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    // ---- calls a test makes, standing in for the world outside the app ----

    /** Money reaches the account (e.g. paid in at a counter); the wallet shows it as a charge. */
    public synchronized void credit(Store.User user, int fen, String title) {
        user.balance += fen;
        addRecord(user, 1, fen, title);
    }

    /** The payment provider tells the server that the order was paid: a charge credits the wallet, a package is handed over. */
    public synchronized void confirmOrder(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null || !"unpaid".equals(order.state)) {
            return;
        }
        order.state = "paid";
        Store.User user = server.store.usersById.get(order.userId);
        if (order.productId == 0) {
            credit(user, order.amount, "账户充值");
        } else {
            addRecord(user, 2, order.amount, "购买" + products.get(order.productId).name);
            wallet(user).packages.add(0, new Package(ids.getAndIncrement(), products.get(order.productId)));
        }
    }

    /** A red packet handed out by an operator; expireTime in Unix seconds. */
    public void giveRedPacket(Store.User user, int fen, String title, String description, int expireTime) {
        RedPacket packet = new RedPacket();
        packet.id = ids.getAndIncrement();
        packet.amount = fen;
        packet.title = title;
        packet.description = description;
        packet.expireTime = expireTime;
        wallet(user).redPackets.add(packet);
    }

    /** The whiteboard server billed a finished tutoring session to the user. */
    public void addBill(Store.User user, int tutorRecordId, String teacherName, int seconds, int cost) {
        Bill bill = new Bill();
        bill.tutorRecordId = tutorRecordId;
        bill.userId = user.id;
        bill.teacherName = teacherName;
        bill.seconds = seconds;
        bill.cost = cost;
        bills.put(tutorRecordId, bill);
    }

    /** The whiteboard server took a finished session's cost: the session's record is billed, paid, as a line of spending. */
    synchronized void sessionPaid(WhiteboardApi.Session s) {
        addBill(s.pupil, s.id, s.teacherName, s.chargedSeconds(), s.cost);
        bills.get(s.id).paid = true;
        if (s.cost > 0) {
            addRecord(s.pupil, 2, s.cost, "辅导费用 " + s.teacherName);
        }
    }

    /** The share lottery drew this user with this prize. */
    public void addLotteryWin(Store.User user, String prize) {
        lotteryWins.add(Json.obj("user_name", user.name, "icon_url", "", "prize", prize,
                "time", format(System.currentTimeMillis() / 1000)));
    }

    /** The invite code a user hands to friends. */
    public synchronized String inviteCodeOf(Store.User user) {
        Wallet wallet = wallet(user);
        if (wallet.inviteCode == null) {
            wallet.inviteCode = "AF" + (user.id * 7 + 1000);
        }
        return wallet.inviteCode;
    }

    // ---- what a test reads back ----

    public List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public List<Package> packagesOf(Store.User user) {
        return new ArrayList<>(wallet(user).packages);
    }

    public List<MallItem> exchangedBy(Store.User user) {
        return new ArrayList<>(wallet(user).exchanged);
    }

    public MallItem mallItem(int id) {
        return mallItems.get(id);
    }

    public String usedInviteCodeOf(Store.User user) {
        return wallet(user).usedInviteCode;
    }

    public boolean billPaid(int tutorRecordId) {
        Bill bill = bills.get(tutorRecordId);
        return bill != null && bill.paid;
    }

    public List<Product> products() {
        return new ArrayList<>(products.values());
    }

    // ---- endpoints ----

    private Wallet wallet(Store.User user) {
        Wallet wallet = wallets.get(user.id);
        if (wallet == null) {
            wallets.putIfAbsent(user.id, new Wallet());
            wallet = wallets.get(user.id);
        }
        return wallet;
    }

    private void addRecord(Store.User user, int type, int amount, String title) {
        Record record = new Record();
        record.id = ids.getAndIncrement();
        record.type = type;
        record.amount = amount;
        record.title = title;
        record.time = System.currentTimeMillis() / 1000;
        wallet(user).records.add(0, record);
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }

    private static String noUser() {
        return BackendServer.fail(401, "请先登录");
    }

    /** [status, {remain_balance, member_user, member_deadline, member_remain_days}]. */
    private String balance(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        long now = System.currentTimeMillis() / 1000;
        long deadline = 0;
        for (Package p : wallet(user).packages) {
            if (p.state == 1 && p.expireTime > now && p.remainMinutes > 0) {
                deadline = Math.max(deadline, p.expireTime);
            }
        }
        return BackendServer.ok(Json.of(Json.obj("remain_balance", user.balance,
                "member_user", deadline > 0 ? 1 : 0,
                "member_deadline", deadline > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(deadline * 1000)) : "",
                "member_remain_days", deadline > 0 ? (int) ((deadline - now + 86399) / 86400) : 0)));
    }

    private String records(BackendServer.Call call) {
        return records(call, 0);
    }

    /**
     * With order_id: that order's state ({status: 0 paid, 1 not}). Else a page of the wallet lines
     * of the type (0 = all, 1 = charges), newest first, after the line with id marker (0 = from the newest).
     */
    private String records(BackendServer.Call call, int type) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        String orderId = call.param("order_id");
        if (orderId != null) {
            Order order = orders.get(orderId);
            if (order == null || order.userId != user.id) {
                return BackendServer.fail(1, "订单不存在");
            }
            return BackendServer.ok(Json.of(Json.obj("status", "paid".equals(order.state) ? 0 : 1,
                    "out_trade_no", order.outTradeNo, "amount", order.amount)));
        }
        int marker = call.intParam("marker", 0);
        List<Object> page = new ArrayList<>();
        for (Record r : wallet(user).records) {
            if ((marker == 0 || r.id < marker) && (type == 0 || r.type == type) && page.size() < PAGE) {
                page.add(Json.obj("id", r.id, "type", r.type, "amount", r.amount, "title", r.title, "time", format(r.time)));
            }
        }
        return BackendServer.ok(Json.of(Json.obj("records", page,
                "is_tutor", wallet(user).packages.isEmpty() ? 0 : 1)));
    }

    /** The line the charge page shows for a picked amount (in element 0's msg). */
    private String prepayMessage(BackendServer.Call call) {
        int amount = call.intParam("amount", 0);
        if (amount <= 0) {
            return BackendServer.fail(1, "金额错误");
        }
        return "[{\"status\":0,\"msg\":" + Json.quote("充值" + amount / 100 + "元，到账" + amount / 100 + "元") + "},null]";
    }

    /** The package an order names: by its training_id, else (as a page's order does) by its training_name. */
    private Product named(BackendServer.Call call) {
        Product product = products.get(call.intParam("training_id", 0));
        for (Product p : products.values()) {
            product = product == null && p.name.equals(call.param("training_name")) ? p : product;
        }
        return product;
    }

    /** Opens an unpaid order for a payment app (WeChat, QQ wallet, WPay, ...); an order without an amount costs what it names. */
    private String prepare(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        int productId = call.intParam("training_id", 0);
        Product product = named(call);
        int amount = call.intParam("amount", 0) == 0 && product != null ? product.price : call.intParam("amount", 0);
        if (productId != 0 && product == null || product != null && amount != product.price) {
            return BackendServer.fail(1, "商品或金额错误");
        }
        if (amount <= 0) {
            return BackendServer.fail(1, "金额错误");
        }
        String no = "T" + System.currentTimeMillis() + ids.getAndIncrement();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign;
        try { // the WeChat payment's fields signed as the merchant signs them
            sign = HomeApi.md5(("noncestr=" + no + "&package=Sign=WXPay&partnerid=" + PARTNER_ID + "&prepayid=wx" + no
                    + "&timestamp=" + time).getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.US);
        } catch (Exception e) {
            return BackendServer.fail(1, "生成订单失败");
        }
        orders.put(no, new Order(no, user.id, amount, call.intParam("pay_channel", 0), product == null ? 0 : product.id));
        return BackendServer.ok(Json.of(Json.obj("out_trade_no", no, "prepay_id", "wx" + no, "nonce_str", no,
                "timestamp", time, "sign", sign, "partner_id", PARTNER_ID,
                "token_id", no, "nonce", no, "bargainor_id", "", "sig", "", "pay_code", no)));
    }

    /**
     * GET: the bill of a tutoring session (tutor_record_id). POST: pays from the wallet a tutoring
     * bill (tutor_record_id), a tutoring package (training_id, at its price) or any other amount;
     * refused with status 2 when the balance does not cover it.
     */
    private synchronized String consume(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        int tutorRecordId = call.intParam("tutor_record_id", -1);
        if ("GET".equals(call.method)) {
            Bill bill = bills.get(tutorRecordId);
            if (bill == null || bill.userId != user.id) {
                return BackendServer.fail(1, "没有找到这次辅导的记录");
            }
            return BackendServer.ok(Json.of(Json.obj("teacher_name", bill.teacherName, "duration", bill.seconds,
                    "cost", bill.cost, "remain_balance", user.balance, "is_paid", bill.paid ? 1 : 0)));
        }
        int amount;
        String title;
        Product product = null;
        Bill bill = null;
        if (tutorRecordId != -1) {
            bill = bills.get(tutorRecordId);
            if (bill == null || bill.userId != user.id) {
                return BackendServer.fail(1, "没有找到这次辅导的记录");
            }
            if (bill.paid) {
                return BackendServer.fail(3, "这次辅导已支付");
            }
            amount = bill.cost;
            title = "辅导费用 " + bill.teacherName;
        } else {
            product = named(call);
            amount = call.intParam("amount", 0) == 0 && product != null ? product.price : call.intParam("amount", 0);
            if (product != null && amount != product.price) {
                return BackendServer.fail(1, "商品或金额错误");
            }
            title = product != null ? "购买" + product.name
                    : call.param("product_name", call.param("training_name", "消费"));
        }
        if (amount <= 0) {
            return BackendServer.fail(1, "金额错误");
        }
        if (user.balance < amount) {
            return BackendServer.fail(STATUS_NO_MONEY, "余额不足，请先充值");
        }
        user.balance -= amount;
        addRecord(user, 2, amount, title);
        if (bill != null) {
            bill.paid = true;
        }
        if (product != null) {
            wallet(user).packages.add(0, new Package(ids.getAndIncrement(), product));
        }
        String no = "C" + System.currentTimeMillis() + ids.getAndIncrement();
        Order order = new Order(no, user.id, amount, 4, product == null ? 0 : product.id);
        order.state = "paid";
        orders.put(no, order);
        return BackendServer.ok(Json.of(Json.obj("out_trade_no", no, "remain_balance", user.balance)));
    }

    /** DELETE /pay_interface/consume_records/{serial}/: a payment app gave up; the caller's unpaid order is cancelled. */
    private String cancelOrder(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        String[] parts = call.path.split("/");
        Order order = orders.get(parts[parts.length - 1]);
        if (!"DELETE".equals(call.method) || order == null || order.userId != user.id) {
            return BackendServer.fail(1, "订单不存在");
        }
        if (!"unpaid".equals(order.state)) {
            return BackendServer.fail(1, "订单已处理");
        }
        order.state = "cancelled";
        return BackendServer.ok(null);
    }

    /** A page of the user's tutoring packages, newest first, from offset. */
    private String packages(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        List<Package> all = wallet(user).packages;
        int offset = Math.max(0, call.intParam("offset", 0));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < all.size() && page.size() < PAGE; i++) {
            Package p = all.get(i);
            page.add(Json.obj("id", p.id, "name", p.product.name, "total_minutes", p.product.minutes,
                    "remain_minutes", p.remainMinutes, "expire_time", p.expireTime, "state", p.state));
        }
        return BackendServer.ok(Json.of(Json.obj("records", page, "has_more", offset + page.size() < all.size() ? 1 : 0)));
    }

    /** Activates a bought package of the user: its validity starts now. */
    private synchronized String activate(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        int id = call.intParam("package_id", 0);
        for (Package p : wallet(user).packages) {
            if (p.id == id) {
                if (p.state != 0) {
                    return BackendServer.fail(1, "套餐已激活");
                }
                p.state = 1;
                p.expireTime = System.currentTimeMillis() / 1000 + p.product.days * 86400L;
                return BackendServer.ok(null);
            }
        }
        return BackendServer.fail(1, "没有这个套餐");
    }

    /** Red packets: type 0 usable, 1 expired; ordered by expiry, those after the expire_time cursor. */
    private String redPackets(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        boolean expired = call.intParam("type", 0) == 1;
        int cursor = call.intParam("expire_time", 0);
        long now = System.currentTimeMillis() / 1000;
        List<RedPacket> matching = new ArrayList<>();
        for (RedPacket p : wallet(user).redPackets) {
            boolean gone = p.expireTime <= now || p.status == 2;
            if (gone == expired && p.status != 1 && p.expireTime > cursor) {
                matching.add(p);
            }
        }
        matching.sort((a, b) -> Integer.compare(a.expireTime, b.expireTime));
        List<Object> items = new ArrayList<>();
        for (RedPacket p : matching.subList(0, Math.min(PAGE, matching.size()))) {
            items.add(Json.obj("id", p.id, "amount", p.amount, "title", p.title, "description", p.description,
                    "expire_time", p.expireTime, "status", expired ? 2 : 0));
        }
        return BackendServer.ok(Json.of(Json.obj("items", items)));
    }

    /** The mall page: the user's coins and every item, each opening the app's exchange dialog. */
    private String mallIndex(BackendServer.Call call) {
        Store.User user = call.user();
        StringBuilder html = new StringBuilder("<html><head><title>积分商城</title></head><body>");
        html.append("<p>我的学币：").append(user == null ? 0 : user.coins).append("</p><ul>");
        for (MallItem item : mallItems.values()) {
            String user0 = Json.of(Json.obj("user_type", user == null ? 0 : 1, "exchange", 1));
            String item0 = Json.of(Json.obj("id", item.id, "name", item.name, "description", item.description,
                    "price", item.price, "stock", item.stock));
            String arg = Json.of(new String[]{user0, item0});
            html.append("<li><button onclick=\"mall.showDetail('").append(attr(js(arg))).append("')\">")
                    .append(item.name).append("</button> ").append(item.price).append("学币 剩余")
                    .append(item.stock).append("</li>");
        }
        html.append("</ul><button onclick=\"mall.goToUserTask()\">做任务赚学币</button>")
                .append("<button onclick=\"mall.goToQuestionSquare()\">去广场</button></body></html>");
        return html.toString();
    }

    /** Exchanges an item for coins: refused when the coins or the stock do not cover it. */
    private synchronized String mallExchange(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        MallItem item = mallItems.get(call.intParam("item_id", 0));
        if (item == null) {
            return BackendServer.fail(1, "没有这个商品");
        }
        if (item.stock <= 0) {
            return BackendServer.fail(3, "商品已兑完");
        }
        if (user.coins < item.price) {
            return BackendServer.fail(STATUS_NO_MONEY, "学币不足");
        }
        user.coins -= item.price;
        item.stock--;
        wallet(user).exchanged.add(0, item);
        return "[{\"status\":0,\"msg\":" + Json.quote("兑换成功，剩余学币" + user.coins) + "},null]";
    }

    /** The page of the user's exchanged items. */
    private String mallRecord(BackendServer.Call call) {
        Store.User user = call.user();
        StringBuilder html = new StringBuilder("<html><head><title>我的物品</title></head><body><ul>");
        if (user == null) {
            html.append("<li>请先登录</li>");
        } else {
            for (MallItem item : wallet(user).exchanged) {
                html.append("<li>").append(item.name).append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private String inviteCode(BackendServer.Call call) {
        Store.User user = call.user();
        return user == null ? noUser() : BackendServer.ok(Json.of(Json.obj("invite_code", inviteCodeOf(user))));
    }

    /**
     * Uses a friend's invite code (once per account; never one's own). Statuses as the invite
     * screen reads them: 1 unknown, 5 already used (with the code used), 6 own code. An accepted code
     * earns the 5 coins the screen announces.
     */
    private synchronized String sendInviteCode(BackendServer.Call call) {
        Store.User user = call.user();
        if (user == null) {
            return noUser();
        }
        String code = call.param("invite_code", "").trim().toUpperCase(Locale.US);
        Wallet wallet = wallet(user);
        if (wallet.usedInviteCode != null) {
            return "[{\"status\":5,\"msg\":\"\"}," + Json.of(Json.obj("invite_code", wallet.usedInviteCode)) + "]";
        }
        if (code.equals(inviteCodeOf(user))) {
            return BackendServer.fail(6, "不能使用自己的邀请码");
        }
        for (Store.User other : server.store.usersById.values()) {
            if (code.equals(inviteCodeOf(other))) {
                wallet.usedInviteCode = code;
                user.coins += 5; // the reward the app announces: "提交成功, 学币+5"
                return BackendServer.ok(Json.of(Json.obj("invite_code", code)));
            }
        }
        return BackendServer.fail(1, "邀请码无效");
    }

    /** The ten latest share-lottery wins: [status, "[\"{record}\", ...]"]. */
    private String lotteryRanking(BackendServer.Call call) {
        List<String> top = new ArrayList<>();
        for (int i = lotteryWins.size() - 1; i >= 0 && top.size() < 10; i--) {
            top.add(Json.of(lotteryWins.get(i)));
        }
        return BackendServer.ok(Json.quote(Json.of(top)));
    }

    /** A JSON text as a single-quoted JavaScript string body. */
    static String js(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Text for a double-quoted HTML attribute. */
    static String attr(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
