package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SkinActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.MeApi;
import backend.Store;
import unnamed.AppInitializer;
import unnamed.ConfigManager2;
import unnamed.SkinManager;
import unnamed.SkinSettings;

/** I3: the skin gallery lists the stand-in's skins; a free one downloads and applies, a paid one is bought with coins. */
public class SkinTest extends BackendTestBase {

    private SkinActivity gallery;
    private GridView grid;

    private void openGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // skins are kept there
        gallery = Robolectric.buildActivity(SkinActivity.class).setup().get();
        grid = ((PullToRefreshGridView) gallery.findViewById(R.id.grvSkin)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
    }

    /** The store row button of the skin with that name (built as the grid builds its rows). */
    private TextView button(String name) {
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = adapter.getView(i, null, grid).findViewById(R.id.tv_skin_name);
            if (name.contentEquals(row.getText())) {
                return ((android.view.View) row.getParent()).findViewById(R.id.btn_skin_download);
            }
        }
        throw new AssertionError("no skin " + name);
    }

    @Test
    public void freeSkinDownloadsAndAppliesAndCoinsBuyAPaidOne() throws Exception {
        UserInfo.getInstance().clearAll(); // a new install knows of no coins
        UserInfo.getInstance().setCashBalance("30"); // cash is no coins
        Store.User user = signIn("13800000021");
        openGallery();
        assertEquals("学币不足", button("星空").getText().toString()); // coins start at zero
        TextView free = button("春日");
        assertEquals("下载", free.getText().toString());
        free.performClick();
        waitFor(() -> "chunri".equals(SkinSettings.getSkinName()));
        assertEquals("使用中", button("春日").getText().toString());

        MeApi.of(backend).creditCoins(user, 30);
        MeTabTest.openMeTab(Robolectric.buildActivity(MainActivity.class).setup().get()); // reloads the user
        waitFor(() -> UserInfo.getInstance().getAccount_balance() == 30);
        openGallery();
        TextView paid = button("星空");
        assertEquals("兑换", paid.getText().toString());
        paid.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> "xingkong".equals(SkinSettings.getSkinName()));
        assertEquals(0, user.coins);
        assertEquals(Arrays.asList(3), MeApi.of(backend).profileOf(user).get("skins"));
        assertEquals("使用", button("春日").getText().toString());
        assertTrue(SkinSettings.isSkinCharged());

        button("默认").performClick(); // back to the built-in skin
        waitFor(() -> "normal".equals(SkinSettings.getSkinName()));
        assertEquals("使用中", button("默认").getText().toString());
        assertFalse(SkinSettings.isSkinCharged());
    }

    @Test
    public void aSkinRowRedrawnWhileItDownloadsStillShowsTheDownload() throws Exception {
        signIn("13800000023");
        openGallery();
        button("春日").performClick();
        TextView redrawn = button("春日"); // the grid redraws before the skin has arrived
        assertEquals("下载中", redrawn.getText().toString());
        redrawn.performClick(); // a second tap leaves the one download going
        assertEquals("下载中", redrawn.getText().toString());
        waitFor(() -> "chunri".equals(SkinSettings.getSkinName()));
        assertEquals("使用中", button("春日").getText().toString());
        SkinManager.getInstance().applyDefaultSkin(null); // the skin outlives the test
    }

    @Test
    public void theServerRefusesAPurchaseTheCoinsDoNotCover() throws Exception {
        Store.User user = signIn("13800000022");
        UserInfo.getInstance().setAccount_balance(30); // the app believes it can pay; the stand-in holds no coins
        openGallery();
        button("星空").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> "余额不足！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((java.util.List<?>) MeApi.of(backend).profileOf(user).get("skins")).isEmpty());
    }

    @Test
    public void firstStartAppliesTheBundledSkin() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigManager2.getInstance().remove("SP_FIRST_SKIN_UPDATE_SKIN_LEVEL").apply(); // a fresh install
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication()); // as the application starts it
        waitFor(() -> SkinManager.getInstance().isReady());
        assertEquals("kaixue", SkinSettings.getSkinName());
        assertEquals(0xFFFF7043, SkinManager.getInstance().getSkinResources().getColor2("skin_normal_message_selected_color"));
        SkinManager.getInstance().applyDefaultSkin(null); // the skin outlives the test
    }

    /** I3: on a first start the main screen opens before the bundled skin has loaded; the skin engine is set up once and the skin shows. */
    @Test
    public void bundledSkinShowsWhenTheMainScreenOpensAtOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigManager2.getInstance().remove("SP_FIRST_SKIN_UPDATE_SKIN_LEVEL").apply(); // a fresh install
        Field started = AppInitializer.class.getDeclaredField("skinApplication");
        started.setAccessible(true);
        started.set(null, null); // a new process
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SkinManager.getInstance().isReady());
        assertEquals("kaixue", SkinSettings.getSkinName());
        SkinManager.getInstance().applyDefaultSkin(null);
    }
}
