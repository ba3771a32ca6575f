/*
 * Drives the in-app browser against pages the backend serves: a test signs a user in where it
 * needs one, opens BrowserNewActivity with a TARGET_URL extra, and uses PagePlayer to load the
 * page, tap its elements or run bridge calls in it. Each test then checks what the activity
 * started, what it toasted, what it loaded back into the WebView, or what PayApi recorded on the
 * backend. The app answers a page by loading a javascript: url, so bridge answers are read from
 * the WebView's last loaded url.
 */
package com.obtezo.zuoyeshenqi.afanti.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bx.pay.BXPay;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.testutil.InputWebUrlActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.TokenManager;

import backend.PayApi;
import backend.Store;

/** The in-app browser and its "obtezo" bridge, driven by the pages the stand-in serves. */
public class BrowserTest extends BackendTestBase {

    /** The browser as the home tab's activity banner opens it. */
    public static BrowserNewActivity openShop() {
        // The address is built on sWhiteboardHost, which makes it one of the app's own pages; the
        // token test relies on this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserNewActivity.class)
                .putExtra("TARGET_URL", ObtezoUtils.sWhiteboardHost
                        + "/web/activity/170426tutoring_subscribe/?source=app-0yuanshiting-B_sy0708");
        return Robolectric.buildActivity(BrowserNewActivity.class, intent).setup().get();
    }

    public static WebView webView(BrowserNewActivity browser) {
        return browser.findViewById(R.id.wvHelp);
    }

    @Test
    public void pageSetsRightButtonAnswersUserDataSharesAndClosesWithBack() throws Exception {
        Store.User user = signIn("13800000001");
        BrowserNewActivity browser = openShop();
        PagePlayer page = PagePlayer.open(webView(browser));
        // The page url carries install_id and the signed-in user's id, so the check shows the user
        // reached the server with the request.
        assertTrue(page.url.contains("install_id=") && page.url.contains("&id=" + user.id));
        assertTrue(page.html.contains("1对1辅导 60分钟") && page.html.contains("1对1辅导 300分钟"));

        page.load();
        View rightText = PagePlayer.findText(browser.findViewById(R.id.layout_actionBar), "活动规则");
        assertNotNull(rightText);
        ((View) rightText.getParent()).performClick();
        Intent rules = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrowserNewActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("TARGET_URL").endsWith("/web/activity/rules/"));

        page.click("我的信息");
        String answer = shadowOf(webView(browser)).getLastLoadedUrl();
        // The url doubles as the failure message; the quotes are escaped twice because the JSON
        // travels as a string literal inside the javascript: call.
        assertTrue(answer, answer.startsWith("javascript:onUser(") && answer.contains("\\\"user_id\\\":" + user.id));

        page.click("分享");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btnShareWeibo).performClick();
        Intent weibo = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        // Both the title and the page address sit inside the VIEW intent's data URI, so they are
        // matched in encoded form.
        assertTrue(weibo.getDataString().contains(Uri.encode("1对1辅导套餐")));
        assertTrue(weibo.getDataString().contains(Uri.encode("/web/activity/170426tutoring_subscribe/")));

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
        // Back on this page ends the activity itself and hands result code 99 to its starter.
        assertEquals(99, shadowOf(browser).getResultCode());
    }

    /** The signed-in user's token goes to the app's own pages only, not to a page of another host. */
    @Test
    public void onlyTheAppsOwnPagesGetTheToken() throws Exception {
        signIn("13800000003");
        assertEquals(TokenManager.getToken(), PagePlayer.open(webView(openShop())).call("obtezo", "getToken"));
        // localhost reaches the same backend as the app's configured host, so only the host name
        // differs; that page's getToken gets an empty string.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), BrowserNewActivity.class)
                .putExtra("TARGET_URL", "http://localhost:" + backend.port() + "/web/activity/rules/");
        BrowserNewActivity browser = Robolectric.buildActivity(BrowserNewActivity.class, other).setup().get();
        assertEquals("", PagePlayer.open(webView(browser)).call("obtezo", "getToken"));
    }

    @Test
    public void signedOutPageGetsAnonymousAndWechatPayFromPageStaysUnpaid() throws Exception {
        BrowserNewActivity browser = openShop();
        PagePlayer.open(webView(browser)).click("我的信息");
        // Signed out, the user-data answer says anonymous instead of carrying a user.
        assertTrue(shadowOf(webView(browser)).getLastLoadedUrl().contains("anonymous"));

        signIn("13800000002");
        browser = openShop();
        PagePlayer.open(webView(browser)).click("微信支付");
        // WeChat is not installed under Robolectric, so the attempt stops with a toast before any
        // order reaches the server.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(PayApi.of(backend).orders().isEmpty());
        assertFalse(shadowOf(webView(browser)).getLastLoadedUrl().startsWith("javascript:onPaid"));
    }

    @Test
    public void pageHearsOfAnAppPaymentOnlyAfterTheServerConfirmedIt() throws Exception {
        Store.User user = signIn("13800000003");
        BrowserNewActivity browser = openShop();
        BXPay.answerNextPayment("success");
        // Product 101 at 6000 is the 60-minute package the page lists.
        PagePlayer.open(browser).run("obtezo.recharge(101, 5, " + user.id + ", 1, '1对1辅导 60分钟', 6000, 'onPaid')");
        waitFor(() -> !PayApi.of(backend).orders().isEmpty());
        PayApi.Order order = PayApi.of(backend).orders().get(0);
        // Three looper seconds with short real pauses give background replies time to arrive;
        // while the server has not confirmed the order, the page gets no onPaid call and the user
        // holds no package.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertFalse(shadowOf(webView(browser)).getLastLoadedUrl().startsWith("javascript:onPaid"));
        assertTrue(PayApi.of(backend).packagesOf(user).isEmpty());

        PayApi.of(backend).confirmOrder(order.outTradeNo);
        // At most 50 rounds of one looper second and 100 ms of real time; the loop stops as soon
        // as onPaid has been loaded, and the next check needs it to name this order's trade
        // number.
        for (int i = 0; i < 50 && !shadowOf(webView(browser)).getLastLoadedUrl().startsWith("javascript:onPaid"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertTrue(shadowOf(webView(browser)).getLastLoadedUrl().contains(order.outTradeNo));
        assertEquals(1, PayApi.of(backend).packagesOf(user).size());
    }

    @Test
    public void pageOrdersWithoutAmountCostWhatTheyNameAndStayUnpaid() throws Exception {
        Store.User user = signIn("13800000004");
        PagePlayer page = PagePlayer.open(openShop());
        // An amount of 0 lets the product name set the price: the 300-minute package costs 27000.
        page.run("obtezo.doPay(5, 0, '1对1辅导 300分钟', 'onPaid')");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        page.run("obtezo.livePayByBrowser(101, 5, 0, 'A1', '', 'onPaid')");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        page.run("obtezo.doPay(5, 0, '没有的套餐', 'onPaid')");
        waitFor(() -> "商品或金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PayApi.of(backend).packagesOf(user).isEmpty());
        int total = 0;
        for (PayApi.Order order : PayApi.of(backend).orders()) {
            assertEquals("unpaid", order.state);
            total += order.amount;
            // Only the 27000 order is confirmed, so the user ends with exactly that package. The
            // total is 27000 from doPay plus 6000 from livePayByBrowser; the unknown package made
            // no order.
            if (order.amount == 27000) {
                PayApi.of(backend).confirmOrder(order.outTradeNo);
            }
        }
        assertEquals(27000 + 6000, total);
        assertEquals("1对1辅导 300分钟", PayApi.of(backend).packagesOf(user).get(0).product.name);
    }

    @Test
    public void bookingWithBadTeacherDataIsRefused() throws Exception {
        BrowserNewActivity browser = openShop();
        // The teacher data holds only a name, and the bridge refuses it with a toast rather than
        // booking.
        PagePlayer.open(webView(browser)).call("obtezo", "callTeacher", "{\"user_name\":\"王老师\"}", "onBooked");
        assertEquals("参数传递错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedAddressOpensInBrowserAndEmptyOneStays() {
        InputWebUrlActivity input = Robolectric.buildActivity(InputWebUrlActivity.class).setup().get();
        EditText field = input.findViewById(R.id.edit_input);
        // With an empty field, nothing starts.
        input.gotoActivity(null);
        assertNull(shadowOf(input).getNextStartedActivity());
        field.setText("127.0.0.1:" + backend.port() + "/web/activity/rules/");
        input.gotoActivity(null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + backend.port() + "/web/activity/rules/", next.getStringExtra("TARGET_URL"));
        BrowserNewActivity browser = Robolectric.buildActivity(BrowserNewActivity.class, next).setup().get();
        // The browser adds install_id after the path before it loads the address.
        assertTrue(shadowOf(webView(browser)).getLastLoadedUrl().contains("/web/activity/rules/?install_id="));
    }
}
