/*
 * Checks the wallet screens: paying a tutoring bill from the balance, the list of account lines,
 * the charge history with paging, and refusals for another pupil's bill or too small a balance.
 * Each test seeds credits and bills through PayApi, then opens the screen and polls until the
 * asynchronous load shows up. Amounts are stored in hundredths of a yuan, so 5000 appears as
 * "+50.00". The last test changes a server-side switch and relaunches the app. It then restores
 * the switch because the setting outlives the test.
 */
package com.obtezo.zuoyeshenqi.afanti.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeRecordActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ConsumptionDetailsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyWalletActivity;
import com.obtezo.zuoyeshenqi.afanti.adapter.WalletAdapter;
import com.obtezo.zuoyeshenqi.afanti.application.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.PayApi;
import backend.Store;
import unnamed.DataSyncManager;

/** The wallet shows the balance and the lines of the account; a tutoring bill is paid from it. */
public class WalletTest extends BackendTestBase {

    @Test
    public void walletShowsBalanceAndLinesAndPaysATutoringBill() throws Exception {
        Store.User user = signIn("13800000011");
        PayApi pay = PayApi.of(backend);
        pay.credit(user, 5000, "柜台充值");
        pay.credit(user, 2000, "柜台充值");
        // Bill for tutor session 77: it lasted 1530 seconds and costs 3000.
        pay.addBill(user, 77, "王老师", 1530, 3000);

        Intent bill = new Intent(RuntimeEnvironment.getApplication(), ConsumptionDetailsActivity.class)
                .putExtra("TEACHER_ID", 5).putExtra("TUTOR_ID", 77);
        ConsumptionDetailsActivity details = Robolectric.buildActivity(ConsumptionDetailsActivity.class, bill).setup().get();
        TextView status = details.findViewById(R.id.tvConsumptionStatus);
        waitFor(() -> "待支付".contentEquals(status.getText()));
        assertEquals("30.00元", ((TextView) details.findViewById(R.id.tvConsumptionCost)).getText().toString());
        // 1530 seconds is 25 minutes and 30 seconds.
        assertEquals("25分30秒", ((TextView) details.findViewById(R.id.tvConsumptionDuration)).getText().toString());
        details.findViewById(R.id.btnConsumptionPay).performClick();
        waitFor(() -> "已支付".contentEquals(status.getText()));
        // 5000 + 2000 - 3000 leaves 4000, which the wallet header shows as "40.00".
        assertEquals(4000, user.balance);

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) wallet.findViewById(R.id.lvChargeList)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && "40.00".contentEquals(((TextView) wallet.findViewById(R.id.tvHeadAmount)).getText()));
        android.widget.ListAdapter shown = list.getAdapter();
        // When a list has header or footer views, ListView wraps the adapter in a
        // HeaderViewListAdapter, so the test unwraps it to reach WalletAdapter.
        WalletAdapter lines = (WalletAdapter) (shown instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
        assertEquals(3, lines.getCount());
        // Lines are listed newest first: the payment, then the 20.00 credit, then the 50.00
        // credit.
        assertEquals("-30.00", lines.getItem(0).getSignedAmount());
        assertEquals("辅导费用 王老师", lines.getItem(0).getTitle());
        assertEquals("+20.00", lines.getItem(1).getSignedAmount());
        assertEquals("+50.00", lines.getItem(2).getSignedAmount());

        wallet.findViewById(R.id.btnMyWalletFooter).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        // The charge history holds only credits, so it shows 2 of the 3 wallet lines.
        shadowOf(wallet).clickMenuItem(R.id.action_charge_history);
        Intent records = shadowOf(wallet).getNextStartedActivity();
        ChargeRecordActivity chargeRecords = Robolectric.buildActivity(ChargeRecordActivity.class, records).setup().get();
        WalletAdapter charges = chargesOf(chargeRecords);
        waitFor(() -> charges.getCount() == 2);
        assertEquals("+20.00", charges.getItem(0).getSignedAmount());
        assertEquals("+50.00", charges.getItem(1).getSignedAmount());
        chargeRecords.findViewById(R.id.btnMyWalletFooter).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(chargeRecords).getNextStartedActivity().getComponent().getClassName());
    }

    private static WalletAdapter chargesOf(ChargeRecordActivity screen) {
        android.widget.ListAdapter shown = ((PullToRefreshListView) screen.findViewById(R.id.lvChargeList)).getRefreshableView().getAdapter();
        // Casts to HeaderViewListAdapter without checking, so it relies on this list always having
        // a header or footer.
        return (WalletAdapter) ((android.widget.HeaderViewListAdapter) shown).getWrappedAdapter();
    }

    @Test
    public void chargeRecordsPageOnPullUpAndReloadOnPullDown() throws Exception {
        Store.User user = signIn("13800000013");
        // Credits of 1.00 up to 12.00, with the largest added last.
        for (int i = 1; i <= 12; i++) {
            PayApi.of(backend).credit(user, i * 100, "柜台充值");
        }
        ChargeRecordActivity screen = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.lvChargeList);
        WalletAdapter charges = chargesOf(screen);
        waitFor(() -> charges.getCount() == 10);
        pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> charges.getCount() == 12 && !pull.isRefreshing());
        assertEquals("+1.00", charges.getItem(11).getSignedAmount());
        PayApi.of(backend).credit(user, 5000, "柜台充值");
        // Pulling from the start reloads only the first page. The count drops back to 10, and the
        // new 50.00 credit is at the top.
        pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> charges.getCount() == 10 && "+50.00".equals(charges.getItem(0).getSignedAmount()));
    }

    @Test
    public void anotherPupilsBillIsNotShown() throws Exception {
        // Session 79 belongs to a different user from the one who then signs in.
        PayApi.of(backend).addBill(backend.store.addUser("13800000014"), 79, "王老师", 600, 1000);
        signIn("13800000015");
        Intent bill = new Intent(RuntimeEnvironment.getApplication(), ConsumptionDetailsActivity.class)
                .putExtra("TEACHER_ID", 5).putExtra("TUTOR_ID", 79);
        ConsumptionDetailsActivity details = Robolectric.buildActivity(ConsumptionDetailsActivity.class, bill).setup().get();
        waitFor(() -> "没有找到这次辅导的记录".equals(ShadowToast.getTextOfLatestToast()));
        // The cost field stays empty when the lookup is refused.
        assertEquals("", ((TextView) details.findViewById(R.id.tvConsumptionCost)).getText().toString());
    }

    @Test
    public void billTheBalanceDoesNotCoverIsRefusedAndLeadsToCharging() throws Exception {
        Store.User user = signIn("13800000012");
        PayApi pay = PayApi.of(backend);
        pay.credit(user, 1000, "柜台充值");
        // The 6000 bill is more than the 1000 balance.
        pay.addBill(user, 78, "李老师", 3600, 6000);
        Intent bill = new Intent(RuntimeEnvironment.getApplication(), ConsumptionDetailsActivity.class)
                .putExtra("TEACHER_ID", 6).putExtra("TUTOR_ID", 78);
        ConsumptionDetailsActivity details = Robolectric.buildActivity(ConsumptionDetailsActivity.class, bill).setup().get();
        TextView status = details.findViewById(R.id.tvConsumptionStatus);
        waitFor(() -> "待支付".contentEquals(status.getText()));
        details.findViewById(R.id.btnConsumptionPay).performClick();
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal also opens the charging screen. The balance and the bill are both left as
        // they were.
        assertEquals(ChargeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1000, user.balance);
        assertTrue(!pay.billPaid(78));
    }

    /** The wallet's tutoring offer (AppConfig) follows the server's tutoring switch loaded after it was first read. */
    @Test
    public void tutoringOfferFollowsTheServersSwitchLoadedLater() throws Exception {
        // Precondition: the offer starts enabled.
        assertTrue(AppConfig.tutorEnabled);
        // Turns the switch off on the server, then relaunches so the app loads the new global
        // parameters.
        backend.store.globalParams.put("show_whiteboard", 0);
        StartApp.launch();
        waitFor(() -> !DataSyncManager.getInstance().isDataReady());
        assertFalse(AppConfig.tutorEnabled);
        // back on: the app's stored settings outlive this test
        backend.store.globalParams.put("show_whiteboard", 1);
        StartApp.launch();
        waitFor(() -> DataSyncManager.getInstance().isDataReady());
    }
}
