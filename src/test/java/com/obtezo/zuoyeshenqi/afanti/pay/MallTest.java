/*
 * Drives the coin mall screen through its web page to check exchanging items for coins. The
 * helpers open MallActivity, load its page into a PagePlayer, and run one exchange: click an item,
 * confirm the dialog, then wait for the toast. The first test gives the user coins directly in the
 * backend store between exchanges. It then checks the remaining coins, the stock, the "my items"
 * record page and the jump back to the main screen. The second test covers a user who is signed
 * out and an item that is sold out.
 */
package com.obtezo.zuoyeshenqi.afanti.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MallActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.web.PagePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.PayApi;
import backend.Store;

/** The coin mall page, its "mall" bridge and the exchange of items for coins. */
public class MallTest extends BackendTestBase {

    static MallActivity openMall(Intent intent) {
        return Robolectric.buildActivity(MallActivity.class, intent).setup().get();
    }

    static Intent fromMeTab() {
        return new Intent(RuntimeEnvironment.getApplication(), MallActivity.class);
    }

    /**
     * Clears earlier toasts first, so the wait can only succeed on the toast this exchange
     * produces. The dialog title must equal the item name, which shows the click opened that
     * item's confirmation.
     */
    private void exchange(PagePlayer page, String item, String expectedToast) throws Exception {
        ShadowToast.reset();
        page.click(item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(item, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void itemIsRefusedWithoutCoinsThenExchangedAndListedInMyItems() throws Exception {
        Store.User user = signIn("13800000041");
        MallActivity mall = openMall(fromMeTab());
        PagePlayer page = PagePlayer.open(mall);
        assertTrue(page.url.contains("/get_mall_index/"));
        assertTrue(page.html.contains("我的学币：0"));

        // The user starts with 0 coins, so the first exchange is refused.
        exchange(page, "错题本", "学币不足");
        user.coins += 200; // the test grants the coins (nothing in the app or the stand-in does)
        // With 200 coins, this exchange leaves 150, so the item costs 50. The next one leaves 30,
        // so the second item costs 120.
        exchange(page, "错题本", "兑换成功，剩余学币150");
        exchange(page, "辅导券", "兑换成功，剩余学币30");
        // Both stock values are read after exactly one exchange of each item.
        assertEquals(2, PayApi.of(backend).mallItem(1).stock);
        assertEquals(0, PayApi.of(backend).mallItem(2).stock);

        View myItems = PagePlayer.findText(mall.findViewById(R.id.layout_actionBar), "我的物品");
        ((View) myItems.getParent()).performClick();
        Intent record = shadowOf(mall).getNextStartedActivity();
        assertTrue(record.getStringExtra("TARGET_URL").endsWith("/get_mall_record/"));
        PagePlayer items = PagePlayer.open(openMall(record));
        // The record page lists the most recent exchange first.
        assertTrue(items.html.contains("<li>辅导券</li><li>错题本</li>"));

        PagePlayer.open(mall).click("去广场");
        assertEquals(MainActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutUserIsSentToSignInAndSoldOutItemCannotBeExchanged() throws Exception {
        MallActivity mall = openMall(fromMeTab());
        // With no user signed in, clicking an item opens the sign-in screen and shows no exchange
        // dialog.
        PagePlayer.open(mall).click("辅导券");
        assertEquals(RegisterActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());

        Store.User user = signIn("13800000042");
        user.coins += 500;
        PayApi.of(backend).mallItem(2).stock = 0;
        mall = openMall(fromMeTab());
        PagePlayer.open(mall).click("辅导券");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // When stock is 0 the dialog still opens, but its confirm button is hidden, so the 500
        // coins stay untouched.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(500, user.coins);
    }
}
