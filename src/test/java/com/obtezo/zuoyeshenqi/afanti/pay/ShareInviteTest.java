/*
 * Covers inviting phone contacts by SMS, entering invite codes, the lottery ranking list, and
 * sharing to QQ from a web page. AddressBook is registered as the contacts provider, so the
 * contact picker reads four fixed rows. In those rows one person appears twice with the same
 * digits formatted differently. The invite-code test tries three codes in turn and waits for each
 * expected toast before the next attempt. Other tests seed users and wins through PayApi and the
 * backend store before opening the screen.
 */
package com.obtezo.zuoyeshenqi.afanti.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChooseContactActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.InviteFriendActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.LotteryDynamicActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ShareSource;
import com.obtezo.zuoyeshenqi.afanti.web.BrowserTest;
import com.obtezo.zuoyeshenqi.afanti.web.PagePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.PayApi;
import backend.Store;

/** Inviting contacts by SMS, invite codes, the share lottery ranking and sharing to QQ. */
public class ShareInviteTest extends BackendTestBase {

    /** The device's address book: three numbers, one of them twice. */
    public static class AddressBook extends ContentProvider {
        /**
         * Returning true tells the framework the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI, selection and sort, and returns the same rows for any query. Each
            // row fills the caller's projection in order, name then number. A projection that does
            // not have exactly two columns makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Lily", "138 0000 0051"});
            cursor.addRow(new Object[]{"Lucas", "138-0000-0052"});
            cursor.addRow(new Object[]{"Wang", "13800000053"});
            cursor.addRow(new Object[]{"Lily", "13800000051"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type, inserts, deletes or updates are supported; these only satisfy the
            // abstract class.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactsAreInvitedBySms() throws Exception {
        // Registers the provider under the real contacts authority, so the picker's query reaches
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseContactActivity.class)
                .putExtra("TYPE", ShareSource.INVITING_FRIEND);
        ChooseContactActivity picker = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_contact_list);
        // Four provider rows become 3 entries: "138 0000 0051" and "13800000051" have the same
        // digits and are shown once.
        waitFor(() -> list.getAdapter().getCount() == 3);

        picker.findViewById(R.id.btnChooseContactInvite).performClick();
        // Invite with nothing selected is refused.
        assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
        for (int position : new int[]{0, 2}) {
            // Ticks entries 0 and 2 through the list's item-click path, the same path a tap takes.
            list.performItemClick(list.getAdapter().getView(position, null, new FrameLayout(picker)), position, position);
        }
        picker.findViewById(R.id.btnChooseContactInvite).performClick();
        Intent sms = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The numbers arrive with spaces removed and are joined with ';' in list order.
        assertEquals("smsto:13800000051;13800000053", sms.getDataString());
        assertEquals(picker.getString(R.string.umeng_share_content_for_inviting), sms.getStringExtra("sms_body"));

        picker.findViewById(R.id.btnActionBarContactSearch).performClick();
        ((EditText) picker.findViewById(R.id.etActionBarContactSearch)).setText("Lu");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lucas", ((TextView) list.getAdapter().getView(0, null, new FrameLayout(picker))
                .findViewById(R.id.tvContactName)).getText().toString());
    }

    @Test
    public void friendsInviteCodeIsAcceptedOnceAndOwnOrUnknownCodesAreRefused() throws Exception {
        PayApi pay = PayApi.of(backend);
        // The friend exists only in the backend store and never signs in; only their code is
        // needed.
        String friendsCode = pay.inviteCodeOf(backend.store.addUser("13800000054"));
        Store.User user = signIn("13800000055");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        EditText code = invite.findViewById(R.id.etInputInviteNum);
        // The three attempts run in this order: the user's own code, an unknown code, then the
        // friend's code. Only the last is accepted.
        String[][] tries = {{pay.inviteCodeOf(user), "不能使用自己的邀请码"}, {"AF0000", "邀请码无效"},
                {friendsCode, "提交成功, 学币+5"}};
        for (String[] t : tries) {
            code.setText(t[0]);
            invite.findViewById(R.id.btInviteFriend).performClick();
            // t is a fresh loop variable, so each lambda waits for its own expected text.
            waitFor(() -> t[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(friendsCode, pay.usedInviteCodeOf(user));
        assertTrue(((TextView) invite.findViewById(R.id.tvUsedInviteCode)).getText().toString().endsWith(friendsCode));
        // The accepted code is recorded as used and shown on screen, and it grants 5 coins.
        assertEquals(5, user.coins);
    }

    @Test
    public void lotteryRankingListsTheWins() throws Exception {
        PayApi pay = PayApi.of(backend);
        pay.addLotteryWin(backend.store.addUser("13800000056"), "5元红包");
        pay.addLotteryWin(backend.store.addUser("13800000057"), "辅导30分钟");
        LotteryDynamicActivity lottery = Robolectric.buildActivity(LotteryDynamicActivity.class).setup().get();
        ListView list = lottery.findViewById(R.id.lvLotteryDynamic);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 holds the win added last, so the ranking lists the most recent win first.
        assertEquals("辅导30分钟", ((TextView) list.getAdapter().getView(0, null, new FrameLayout(lottery))
                .findViewById(R.id.tvLotteryPrize)).getText().toString());
    }

    @Test
    public void sharingToQqFromAPageFailsWithoutQq() throws Exception {
        BrowserNewActivity browser = BrowserTest.openShop();
        // share_type 4 asks the page bridge to share to QQ. With no QQ client on the test device,
        // the attempt ends in the failure toast.
        PagePlayer.open(browser).call("obtezo", "myShare",
                "{\"share_title\":\"1对1辅导套餐\",\"share_target_url\":\"http://127.0.0.1/\",\"share_type\":4}");
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
