package backend;

/**
 * Endpoints of the backend stand-in for the pages and calls of the in-app browser and its JavaScript
 * bridges. The pages are plain HTML whose buttons and onload call the app's bridges
 * ("obtezo", "mall") the way the real pages do; the tutoring shop lists PayApi's packages and the
 * user's balance, so what it offers is what PayApi sells.
 */
final class WebApi {
    private WebApi() {
    }

    static void register(BackendServer server) {
        server.route("/web/activity/170426tutoring_subscribe/", call -> shop(server, call));
        server.route("/web/activity/rules/", call -> page("活动规则",
                "<p>套餐购买后在“1对1辅导套餐”中激活，激活后开始计算有效期。</p>"));
        server.route("/search/static/js/getShareInfo.js", call ->
                "function getShareInfo(){obtezo.setShareData(JSON.stringify([{shared_title:document.title,"
                        + "shared_url:location.href,shared_content:document.title,share_img:'',show_dialog:1,show_icon:1},{}]));}");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * The tutoring-package shop (the home tab's default activity page): on load it sets its right
     * button; its share button hands the app the share data and opens the share sheet; each package
     * can be paid from the wallet (channel 4) or with WeChat (channel 2) through
     * obtezo.recharge(catalog, channel, userId, times, desc, money, callback).
     */
    private static String shop(BackendServer server, BackendServer.Call call) {
        String host = "http://" + call.headers.getOrDefault("host", "127.0.0.1");
        Store.User user = call.user();
        String share = Json.of(new Object[]{Json.obj("shared_title", "1对1辅导套餐", "shared_url", host
                + "/web/activity/170426tutoring_subscribe/", "shared_content", "名师1对1辅导，随时提问", "share_img", "",
                "show_dialog", 1), Json.obj("success", "onShareReady")});
        StringBuilder body = new StringBuilder();
        body.append("<p>账户余额：").append(user == null ? "请先登录" : String.format("%d.%02d元", user.balance / 100, user.balance % 100))
                .append("</p><ul>");
        for (PayApi.Product p : PayApi.of(server).products()) {
            String call4 = "obtezo.recharge(" + p.id + ", 4, " + (user == null ? 0 : user.id) + ", 1, '" + PayApi.js(p.name)
                    + "', " + p.price + ", 'onPaid')";
            String call2 = call4.replace(", 4, ", ", 2, ");
            body.append("<li>").append(p.name).append(" ").append(p.price / 100).append("元 ")
                    .append("<button onclick=\"").append(PayApi.attr(call4)).append("\">余额支付</button>")
                    .append("<button onclick=\"").append(PayApi.attr(call2)).append("\">微信支付</button></li>");
        }
        body.append("</ul><button onclick=\"obtezo.getUserData('[{},{&quot;success&quot;:&quot;onUser&quot;}]')\">我的信息</button>")
                .append("<button onclick=\"").append(PayApi.attr("obtezo.setShareData('" + PayApi.js(share) + "')"))
                .append("\">分享</button>")
                .append("<button onclick=\"obtezo.finishActivity()\">关闭</button>");
        String onload = "obtezo.setRightText('活动规则', '" + host + "/web/activity/rules/')";
        return "<html><head><title>1对1辅导套餐</title></head><body onload=\"" + PayApi.attr(onload) + "\">"
                + body + "</body></html>";
    }
}
