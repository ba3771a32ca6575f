/*
 * Drives the wallet charge screens in Robolectric against the test backend's PayApi. An amount is
 * picked from the grid and a payment route is clicked, then the test plays the payment app's
 * answer as a BXPay script, a WeChat PayResp or a QQ callback intent. Orders come back from
 * PayApi.orders() and the balance from Store.User. The tests check that only the backend's
 * confirmOrder credits the wallet, and that an answer naming another order neither opens the
 * success screen nor changes that order.
 */
package com.obtezo.zuoyeshenqi.afanti.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.GridView;
import android.widget.TextView;

import com.bx.pay.BXPay;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeSuccessfulActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QQCallbackActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WPayChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.PayApi;
import backend.Store;

/** Charging the wallet; every payment app answers unpaid unless the test plays it. */
public class ChargeTest extends BackendTestBase {

    /**
     * Clicks a grid cell without a view, passing the position as both position and id.
     */
    private static void pick(GridView grid, int position) {
        grid.performItemClick(null, position, position);
    }

    @Test
    public void bankCardChargePaidByWpayReachesTheWalletAfterTheProviderConfirms() throws Exception {
        Store.User user = signIn("13800000021");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Position 2 picks the 50 元 amount, so the tips read "充值50元，到账50元"; contentEquals is used
        // because getText returns a CharSequence.
        pick(charge.findViewById(R.id.grvWPay), 2);
        TextView tips = charge.findViewById(R.id.tvSelectedTips);
        waitFor(() -> "充值50元，到账50元".contentEquals(tips.getText()));
        charge.findViewById(R.id.llThirdPartChargeBankCard).performClick();
        Intent bankCard = shadowOf(charge).getNextStartedActivity();
        assertEquals(WPayChargeActivity.class.getName(), bankCard.getComponent().getClassName());

        WPayChargeActivity wpay = Robolectric.buildActivity(WPayChargeActivity.class, bankCard).setup().get();
        // Position 1 on the WPay grid yields an order of 3000; amounts are in hundredths, so 3000
        // / 100 shows as "+30.00元".
        pick(wpay.findViewById(R.id.grvWPay), 1);
        BXPay.answerNextPayment("success");
        wpay.findViewById(R.id.btnWPayNext).performClick();
        waitFor(() -> shadowOf(wpay).peekNextStartedActivity() != null);
        Intent done = shadowOf(wpay).getNextStartedActivity();
        assertEquals(ChargeSuccessfulActivity.class.getName(), done.getComponent().getClassName());
        PayApi.Order order = PayApi.of(backend).orders().get(0);
        assertEquals(3000, order.amount);
        // The success screen is already started, but the balance stays 0 until the backend
        // confirms the order.
        assertEquals(0, user.balance);

        // Confirming on the backend credits the user; the success screen built from the same
        // intent shows the amount and the order number, and the cached cash balance becomes
        // "30.00".
        PayApi.of(backend).confirmOrder(order.outTradeNo);
        ChargeSuccessfulActivity success = Robolectric.buildActivity(ChargeSuccessfulActivity.class, done).setup().get();
        assertEquals("+30.00元", ((TextView) success.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(order.outTradeNo, ((TextView) success.findViewById(R.id.tvOrderNum)).getText().toString());
        waitFor(() -> "30.00".equals(UserInfo.getInstance().getCashBalance()));
        assertEquals(3000, user.balance);
    }

    /** A charge of 50 元 by WeChat, with WeChat installed, up to the moment WeChat is asked to pay. */
    private ChargeActivity chargeByWechat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The field is read by reflection and needs setAccessible before get(null) returns its
        // static value.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE"); // WeChat's own signing certificate, as the SDK knows it
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "WXPayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        pick(charge.findViewById(R.id.grvWPay), 2);
        charge.findViewById(R.id.llThirdPartChargeWechat).performClick();
        // The charge is expected to start an activity in the com.tencent.mm package, which shows
        // the request went to the faked WeChat.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        return charge;
    }

    @Test
    public void wechatAnswerOfTheOrderOpensTheSuccessScreenButCreditsNothing() throws Exception {
        Store.User user = signIn("13800000023");
        ChargeActivity charge = chargeByWechat();
        PayApi.Order order = PayApi.of(backend).orders().get(0);

        // A response for a prepay id of no pending order must not open the success screen.
        PayResp other = new PayResp();
        other.prepayId = "wx-another-order";
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(other);
        assertNull(shadowOf(charge).getNextStartedActivity());
        PayResp paid = new PayResp();
        // The prepay id of this order is "wx" followed by its trade number, so a number "A1" gives
        // "wx" + "A1" = "wxA1".
        paid.prepayId = "wx" + order.outTradeNo;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(paid);
        assertTrue(entry.isFinishing());
        Intent done = shadowOf(charge).getNextStartedActivity();
        assertEquals(ChargeSuccessfulActivity.class.getName(), done.getComponent().getClassName());
        // WeChat's answer alone opens the success screen and finishes the entry activity, yet the
        // order stays unpaid and the balance 0.
        assertEquals("unpaid", order.state);
        assertEquals(0, user.balance);
    }

    @Test
    public void qqAnswerForAnotherOrderNeitherPaysThePendingOneNorCancelsAnotherUsersOrder() throws Exception {
        signIn("13800000024");
        // The first user's WPay charge is answered unpaid with the "支付失败" toast, and its order is
        // kept as another user's pending order.
        WPayChargeActivity wpay = Robolectric.buildActivity(WPayChargeActivity.class).setup().get();
        pick(wpay.findViewById(R.id.grvWPay), 0);
        wpay.findViewById(R.id.btnWPayNext).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        PayApi.Order another = PayApi.of(backend).orders().get(0);
        signIn("13800000025");
        ChargeActivity charge = chargeByWechat();
        java.util.List<PayApi.Order> orders = PayApi.of(backend).orders();
        // The order of the list is not assumed: of the first two orders, the one that is not
        // another is this user's.
        PayApi.Order own = orders.get(orders.get(0) == another ? 1 : 0);

        // Code 0 for another user's order must not open the success screen on this user's charge
        // screen.
        qqAnswers(0, another.outTradeNo);
        assertNull(shadowOf(charge).getNextStartedActivity());
        // Code -1 on another user's order leaves it unpaid; code -1 on this user's order cancels
        // it.
        qqAnswers(-1, another.outTradeNo);
        qqAnswers(-1, own.outTradeNo);
        waitFor(() -> "cancelled".equals(own.state));
        assertEquals("unpaid", another.state);
    }

    private static void qqAnswers(int code, String serial) {
        // Each call builds a QQ callback screen with a return code and serial number; setup runs
        // its creation, which handles the answer.
        Robolectric.buildActivity(QQCallbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), QQCallbackActivity.class)
                .putExtra(PayResponse.EXTRA_RET_CODE, code).putExtra(PayResponse.EXTRA_SERIAL_NUMBER, serial)).setup();
    }

    @Test
    public void chargeWithoutAmountOrPaymentAppStaysUnpaid() throws Exception {
        Store.User user = signIn("13800000022");
        // Without an amount, clicking WeChat only shows a toast; position 3 then sets one, but
        // WeChat is not installed in this test, so the install toast follows.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        charge.findViewById(R.id.llThirdPartChargeWechat).performClick();
        assertEquals("请先选择金额", ShadowToast.getTextOfLatestToast());
        pick(charge.findViewById(R.id.grvWPay), 3);
        charge.findViewById(R.id.llThirdPartChargeWechat).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        charge.findViewById(R.id.llThirdPartChargeAlipay).performClick();
        assertEquals("暂不支持支付宝支付", ShadowToast.getTextOfLatestToast());

        WPayChargeActivity wpay = Robolectric.buildActivity(WPayChargeActivity.class).setup().get();
        pick(wpay.findViewById(R.id.grvWPay), 0);
        wpay.findViewById(R.id.btnWPayNext).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        PayApi.Order order = PayApi.of(backend).orders().get(0);
        assertEquals("unpaid", order.state);
        assertEquals(0, user.balance);

        // Code -1 for this order's serial finishes the callback screen at once and is expected to
        // cancel the order.
        Intent qqAnswer = new Intent(RuntimeEnvironment.getApplication(), QQCallbackActivity.class)
                .putExtra(PayResponse.EXTRA_RET_CODE, -1).putExtra(PayResponse.EXTRA_SERIAL_NUMBER, order.outTradeNo);
        QQCallbackActivity qq = Robolectric.buildActivity(QQCallbackActivity.class, qqAnswer).setup().get();
        assertTrue(qq.isFinishing());
        waitFor(() -> "cancelled".equals(order.state));
    }
}
