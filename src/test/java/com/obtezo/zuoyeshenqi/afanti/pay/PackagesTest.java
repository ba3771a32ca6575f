/*
 * Checks buying tutoring packages from the wallet balance on the shop web page, activating them on
 * the cards screen, and listing red packets. The two static helpers turn a ListView's adapter
 * positions into data rows by skipping header rows. The tests then wait until the lists reach an
 * expected row count. Money values in the backend are in hundredths: 10000 shows as "100.00" and
 * 500 as "5.00元". Each test seeds the backend through PayApi before opening the screens, because
 * the screens load their data when they are set up.
 */
package com.obtezo.zuoyeshenqi.afanti.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BonusActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BonusExpireActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BonusUseInsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyWalletActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.web.BrowserTest;
import com.obtezo.zuoyeshenqi.afanti.web.PagePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.PayApi;
import backend.Store;

/** Tutoring packages bought from the wallet on the shop page and activated; red packets. */
public class PackagesTest extends BackendTestBase {

    /** The rows the list shows (its adapter without header and footer rows). */
    static View row(ListView list, int position) {
        // The adapter's positions include header and footer views, so data row 0 sits at the
        // header count. The null convertView and a fresh parent force a new view bound to the
        // current data.
        ListAdapter adapter = list.getAdapter();
        int headers = list.getHeaderViewsCount();
        return adapter.getView(headers + position, null, new FrameLayout(list.getContext()));
    }

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet counts as empty, so callers can poll this before loading
        // finishes.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void packageIsRefusedWithoutMoneyThenBoughtFromTheWalletAndActivated() throws Exception {
        Store.User user = signIn("13800000031");
        PayApi pay = PayApi.of(backend);
        BrowserNewActivity shop = BrowserTest.openShop();
        PagePlayer page = PagePlayer.open(BrowserTest.webView(shop));
        // The balance is still 0, so the purchase is refused and no package is created.
        page.click("余额支付");
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.packagesOf(user).isEmpty());

        pay.credit(user, 10000, "柜台充值");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The test waits until the wallet screen shows the credited 100.00 before buying again.
        waitFor(() -> "100.00".contentEquals(((TextView) wallet.findViewById(R.id.tvHeadAmount)).getText()));
        page.click("余额支付");
        waitFor(() -> "javascript:onPaid('success')".equals(shadowOf(BrowserTest.webView(shop)).getLastLoadedUrl()));
        // 10000 minus 4000 left means the 60-minute package cost 6000, and the page's onPaid
        // callback got 'success'.
        assertEquals(4000, user.balance);
        assertEquals("1对1辅导 60分钟", pay.packagesOf(user).get(0).product.name);

        ShadowToast.reset();
        // Calls the bridge directly for a 27000 package, which costs more than the 4000 left. The
        // test expects a refusal that leaves the count and balance unchanged.
        page.run("obtezo.recharge(102, 4, " + user.id + ", 1, '1对1辅导 300分钟', 27000, 'onPaid')");
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pay.packagesOf(user).size());
        assertEquals(4000, user.balance);

        RechargeCardsActivity cards = Robolectric.buildActivity(RechargeCardsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) cards.findViewById(R.id.recharge_list)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        View first = row(list, 0);
        assertEquals("未激活", ((TextView) first.findViewById(R.id.tvRechargeCardExpire)).getText().toString());
        first.findViewById(R.id.btnRechargeCardActivate).performClick();
        // Activation sets the backend state to 1 and replaces "未激活" with an expiry date. The list
        // keeps one row, and that row's activate button is hidden.
        waitFor(() -> pay.packagesOf(user).get(0).state == 1 && rows(list) == 1
                && ((TextView) row(list, 0).findViewById(R.id.tvRechargeCardExpire)).getText().toString().startsWith("有效期至"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnRechargeCardActivate).getVisibility());
    }

    @Test
    public void redPacketsAreListedUsableAndExpired() throws Exception {
        Store.User user = signIn("13800000032");
        PayApi pay = PayApi.of(backend);
        // Expiry times are Unix seconds: one day and two days ahead, and one that ended an hour
        // ago.
        int now = (int) (System.currentTimeMillis() / 1000);
        pay.giveRedPacket(user, 500, "辅导红包", "满30元可用", now + 86400);
        pay.giveRedPacket(user, 1000, "新人红包", "满60元可用", now + 2 * 86400);
        pay.giveRedPacket(user, 300, "旧红包", "满10元可用", now - 3600);

        BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) bonus.findViewById(R.id.act_bonus_plv)).getRefreshableView();
        // Only the two packets that have not expired are listed. The one that ended an hour ago
        // appears only on the expired screen.
        waitFor(() -> rows(list) == 2);
        assertEquals("5.00元", ((TextView) row(list, 0).findViewById(R.id.tvRedPacketAmount)).getText().toString());
        assertEquals("新人红包", ((TextView) row(list, 1).findViewById(R.id.tvRedPacketTitle)).getText().toString());

        bonus.findViewById(R.id.bonus_list_footer_expire_tv).performClick();
        BonusExpireActivity expired = Robolectric.buildActivity(BonusExpireActivity.class,
                shadowOf(bonus).getNextStartedActivity()).setup().get();
        ListView expiredList = ((PullToRefreshListView) expired.findViewById(R.id.act_bonus_expire_plv)).getRefreshableView();
        waitFor(() -> rows(expiredList) == 1);
        assertEquals("旧红包", ((TextView) row(expiredList, 0).findViewById(R.id.tvRedPacketTitle)).getText().toString());

        // Menu item id 1000 opens the usage instructions screen.
        shadowOf(bonus).clickMenuItem(1000);
        assertEquals(BonusUseInsActivity.class.getName(), shadowOf(bonus).getNextStartedActivity().getComponent().getClassName());

        // A new user with no packets makes the screen show its no-data view in place of rows.
        signIn("13800000033");
        BonusActivity empty = Robolectric.buildActivity(BonusActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.act_bonus_ll_nodata).getVisibility() == View.VISIBLE);
    }
}
