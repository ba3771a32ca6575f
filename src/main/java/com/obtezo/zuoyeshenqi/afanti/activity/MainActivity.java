/*
 * Hosts the app's bottom-tab screen in an ObtezoFragmentTabHost with home, Q&A and personal tabs.
 * When DataSyncManager reports its data not ready, the middle tab is left out, so only two tabs
 * exist. setupTabs, getTabIndexByName and getTabNameAt all translate between tab-widget positions
 * and the three-entry title array for that case. onResume rebuilds the tabs when the tab count no
 * longer matches that state. onCreate also opens any pending operation activity and tracks
 * notification launches. It starts helpers, location, push and update services, and registers a
 * local red-point receiver that onDestroy unregisters. Tab switches arrive from tab clicks,
 * TARGET_TAB intents and RefreshEvent/FirstRunEvent bus events.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.aiupdatesdk.AIUpdateSDK;
import com.baidu.aiupdatesdk.CheckUpdateCallback;
import com.baidu.aiupdatesdk.UpdateInfo;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.fragment.HomeFragment;
import com.obtezo.zuoyeshenqi.afanti.fragment.PersonalityFragment;
import com.obtezo.zuoyeshenqi.afanti.fragment.TabHostBaseFragment;
import com.obtezo.zuoyeshenqi.afanti.fragment.TeachersMainFragment;
import com.obtezo.zuoyeshenqi.afanti.pojo.ActivityPojo;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.SkinAttrType;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.view.ObtezoFragmentTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LatestActivityInfo;
import unnamed.ResultDialog;
import unnamed.RefreshEvent;
import unnamed.FirstRunEvent;
import unnamed.FeedCache;
import unnamed.LoginManager;
import unnamed.Message2;
import unnamed.MessageRouter;
import unnamed.BootstrapHelper;
import unnamed.PushManager2;
import unnamed.HuaweiPushProvider;
import unnamed.SkinManager;
import unnamed.OnSkinChangedListener;
import unnamed.SkinAttr;
import unnamed.ViewSkin;
import unnamed.StartupHelper;
import unnamed.ActivityPreferences;
import unnamed.TabletUtils;
import unnamed.DatabaseHelper;
import unnamed.RedPointManager;
import unnamed.LocationHelper;
import unnamed.AppLog;
import unnamed.ServiceHelper;
import unnamed.RedPointHelper;
import unnamed.ConfigManager2;
import unnamed.AppStarter;
import unnamed.AppInitializer;
import unnamed.AppInfoUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.Analytics;
import unnamed.DataSyncManager;

/**
 * The tabHost Activity
 */
public class MainActivity extends ChargeBaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Created in initTabHost during onCreate; most methods dereference it, and only some guard
     * against null.
     */
    private ObtezoFragmentTabHost tabHost;
    /**
     * Set in initTabHost before setupTabs, because createTabIndicator inflates every tab indicator
     * with it.
     */
    private LayoutInflater inflater;

    private BootstrapHelper bootstrapHelper;
    private ServiceHelper serviceHelper;

    /**
     * Receiver for red point update event
     */
    class RedPointReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The red point is refreshed first, then only the fragment currently shown is told to
            // update its own data.
            updatePersonalityRedPoint();

            TabHostBaseFragment fragment = getCurrentFragment();
            if (fragment instanceof PersonalityFragment) {
                ((PersonalityFragment) fragment).refreshData();
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).updateMessageBadges();
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager.
     */
    private RedPointReceiver redPointReceiver;

    /**
     * Pending result dialog cache queue
     */
    private FeedCache dialogQueue;

    /**
     * The fragment class for each tab
     */
    private Class<?>[] tabFragments =
            {HomeFragment.class,
                    TeachersMainFragment.class,
                    PersonalityFragment.class
            };

    /**
     * Used in place of tabFragments when the whiteborad_assign_mode setting is 1; it lists the
     * same three classes in the same order.
     */
    private Class<?>[] tabFragmentsAlt = {HomeFragment.class,
            TeachersMainFragment.class,
            PersonalityFragment.class};
    /**
     * The tab icons
     */
    private int[] tabIcons = {
            R.drawable.skin_normal_bottom_tab_camera_selector,
            R.drawable.skin_normal_bottom_tab_tutor_selector,
            R.drawable.skin_normal_bottom_tab_personality_selector};
    /**
     * The tab titles
     */
    private String[] tabTitles = {"首页", "答疑", "我的"};
    /**
     * Matches the length of the title, icon and fragment arrays, which setupTabs indexes in one
     * loop.
     */
    private static final int TAB_COUNT = 3;
    /**
     * Index returned for a tab that is missing in the current layout. With two tabs, index 1 is
     * the personal tab; with three, it is the Q&A tab.
     */
    private static final int DEFAULT_TAB = 1;

    private int currentTabIndex = 0;
    /**
     * Tab title restored by setupTabs after a rebuild. An empty name maps to index 0 in
     * getTabIndexByName.
     */
    private String currentTabName = "";

    /**
     * True between onSaveInstanceState and the next onResume or onRestoreInstanceState. While it
     * is true, a RefreshEvent skips the rebuild, because FragmentManager throws when fragments are
     * changed after state is saved.
     */
    private boolean stateSaved = false;

    /**
     * Store the first install flag
     */
    private void setFirstInstall(boolean install) {
        // Called with false on every onCreate, so the stored flag is false from the first time
        // this screen opens.
        ConfigManager2.getInstance().putBoolean("FIRST_INSTALL", install).commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Sets a static flag on TeachersMainFragment for that fragment to read later;
                // other request codes are only passed to the superclass.
                TeachersMainFragment.pendingGradeSync = true;
                break;
            default:
                break;
        }

    }

    /**
     * Clear the target tab name on tablets and large screens
     */
    private void resetTargetTab() {
        if (TabletUtils.isTablet() || TabletUtils.isLargeScreen()) {
            // Clearing the name makes the later setupTabs call select index 0, the home tab.
            currentTabName = "";
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        /** read opration activity */
        ActivityPojo activityPojo = ActivityPreferences.load(this);
        // A non-empty targetUrl means an operation activity is waiting to be opened. Its stored
        // data is turned into a bundle for MessageRouter.
        if (!TextUtils.isEmpty(activityPojo.targetUrl)) {
            Bundle pushData = ActivityPreferences.toBundle(activityPojo);
            MessageRouter.startTargetActivity(this, activityPojo.activityId, pushData);
            // If the activity needs login and no account is logged in, the stored entry is kept,
            // so onEvent(FirstRunEvent) can open it again and clear it later. In every other case
            // it is cleared now.
            if (activityPojo.needLogin && LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
            } else {
                ActivityPreferences.clear(this);
            }
        }

        /* Track event of intent from notification */

        if (getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false)) {
            int id = getIntent().getIntExtra("NOTIFICATION_ID", 0);
            String notificationType = "default";
            // Notification id 3 tracks as user_callback and 4 as update_hint; any other id,
            // including the missing-extra default 0, tracks as default. For example, id 4 gives
            // the event "enter_MainActivity_from_notification_update_hint".
            if (id == 3) {
                notificationType = "user_callback";
            } else if (id == 4) {
                notificationType = "update_hint";
            }

            Analytics.track("enter_" + TAG + "_from_notification_" + notificationType, this);
        }

        // Must run before initTabHost, because setupTabs reads currentTabName at its end.
        resetTargetTab();

        initTabHost();
        serviceHelper = new ServiceHelper();
        serviceHelper.start();

        LoginManager.getInstance().init();

        bootstrapHelper = new BootstrapHelper(this);

        try {
            // The update check runs only for the cn_afanti_baidu channel. Any Throwable from the
            // SDK is caught, so the rest of onCreate still runs.
            if(TextUtils.equals(AppInfoUtils.getChannelName(), "cn_afanti_baidu")) {
                AIUpdateSDK.updateCheck(this, new CheckUpdateCallback() {
                    @Override
                    public void onCheckUpdateCallback(UpdateInfo updateInfo) {
                    }
                });
            }
        } catch(Throwable e) {

        }

        dialogQueue = new FeedCache();

        setFirstInstall(false);

        startLocationService();
        registerRedPointReceiver();

        AppStarter.start();
        AppInfoUtils.initServices(this);
        // The Huawei push provider is started only when the active provider reports id 3.
        if (PushManager2.getProvider().getProviderId() == 3) {
            HuaweiPushProvider.getInstance().start(this);
        }

        StartupHelper.init(this);

        // Handled after initTabHost, because selectTabByName does nothing while tabHost is null.
        if (getIntent().hasExtra("TARGET_TAB")) {
            selectTabByName(getIntent().getStringExtra("TARGET_TAB"));
        }

        AppInitializer.getInstance().prepare();
        AppInitializer.getInstance().start();
        DatabaseHelper.getInstance().cleanup(4);
        DatabaseHelper.getInstance().cleanup(3);
    }

    /**
     * singleTask: a TARGET_TAB sent to the running main screen arrives here
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("TARGET_TAB")) {
            selectTabByName(intent.getStringExtra("TARGET_TAB"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.flush();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redPointReceiver);
    }

    private void setupTabs() {
        //force select the home tab
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();
        // When this is false, the loop below builds only two tabs, and every widget position after
        // 0 is one less than its title index.
        boolean isTeacher = DataSyncManager.getInstance().isDataReady();
        try {

            for (int i = 0; i < TAB_COUNT; i++) {
                TabHost.TabSpec spec = tabHost.newTabSpec(tabTitles[i]);
                spec.setIndicator(createTabIndicator(i));
                // If this setting is neither 0 nor 1, no tab is added, and the getChildAt call
                // below returns null.
                int assignMode = ConfigManager2.getInstance().getInt("whiteborad_assign_mode", 0);

                if (assignMode == 0) {
                    tabHost.addTab(spec, tabFragments[i], null);
                } else if (assignMode == 1) {
                    tabHost.addTab(spec, tabFragmentsAlt[i], null);
                }

                View tab = tabHost.getTabWidget().getChildAt(i);
                // With the middle tab skipped, the personal tab (title index 2) sits at widget
                // position 1. Its view and listener use position i - 1.
                if (!isTeacher && i >= 1) {
                    tab = tabHost.getTabWidget().getChildAt(i - 1);
                }

                tab.setBackgroundColor(Color.TRANSPARENT);
                tab.setOnClickListener(new TabClickListener(!isTeacher && i >= 1 ? i - 1 : i));
                // without teacher data the middle tab is skipped
                if (!isTeacher && i == 0) {
                    // Skips title index 1. Example without teacher data: i = 0 adds home at
                    // position 0, i becomes 1, the loop step makes it 2, and the personal tab is
                    // added at position 1.
                    i++;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            tabHost.getTabWidget().setDividerDrawable(null);
        }
        // Restores the previously selected tab by name, mapped to a position that exists in the
        // layout just built.
        tabHost.setCurrentTab(getTabIndexByName(currentTabName));
    }


    private View createTabIndicator(int i) {
        View indicator = inflater.inflate(R.layout.item_tab_content, null);
        ImageView icon = (ImageView) indicator.findViewById(R.id.ivItemTabContent);
        TextView title = (TextView) indicator.findViewById(R.id.tvItemTabContent);
        icon.setImageResource(tabIcons[i]);
        title.setText(tabTitles[i]);
        try {
            // The icon source and the title text color are registered as skin attributes for this
            // activity, so a skin change can restyle the tab indicators.
            List<ViewSkin> viewSkins = SkinManager.getInstance().getViewSkins((OnSkinChangedListener) this);
            if (viewSkins == null) {
                viewSkins = new ArrayList<>();
                SkinManager.getInstance().registerViewSkins(this, viewSkins);
            }

            Map<SkinAttrType, SkinAttr> attrMap = new HashMap<>();
            SkinAttr attr = new SkinAttr(SkinAttrType.SRC, icon.getResources().getResourceEntryName(tabIcons[i]));
            attrMap.put(SkinAttrType.SRC, attr);
            viewSkins.add(new ViewSkin(icon, attrMap));

            attrMap = new HashMap<>();
            attr = new SkinAttr(SkinAttrType.TEXT_COLOR, title.getResources().getResourceEntryName(R.drawable.skin_normal_bottom_tab_text_color_selector));
            attrMap.put(SkinAttrType.TEXT_COLOR, attr);
            viewSkins.add(new ViewSkin(title, attrMap));

            // Applies the current skin right away when the skin manager is ready; otherwise the
            // registered views wait for a later refresh.
            if (SkinManager.getInstance().isReady()) {
                SkinManager.getInstance().refreshViewSkins(this);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return indicator;
    }

    class TabClickListener implements View.OnClickListener {
        /**
         * Tab-widget position, which differs from the title index when the middle tab is absent.
         */
        int tabIndex;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            AppLog.debug("MainActivity", "current tab " + currentTabIndex);
            // Tapping the tab already shown asks its fragment to refresh instead of switching.
            if (tabHost.getCurrentTab() == tabIndex) {
                TabHostBaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onClickTabToRefresh();
                }
            } else {
                selectTab(tabIndex);
            }
        }
    }

    private void startLocationService() {
        try {
            LocationHelper.getInstance().requestLocation();
        } catch (Exception e) {
            // Location errors are logged and do not stop onCreate.
            AppLog.log(TAG, "StaringBaiduLocationService, error: " + e.toString());
        }
    }

    /**
     * Open a pending activity that needs login and refresh the current tab
     */
    @Override
    @Subscribe
    public void onEvent(FirstRunEvent event) {
        ActivityPojo activityPojo = ActivityPreferences.load(this);
        // Only entries that need login are opened here. The other ones are opened and cleared in
        // onCreate.
        if (!TextUtils.isEmpty(activityPojo.targetUrl) && activityPojo.needLogin) {
            Bundle startBundle = ActivityPreferences.toBundle(activityPojo);
            MessageRouter.startTargetActivity(this, activityPojo.activityId, startBundle);
            ActivityPreferences.clear(this);
        }
        if (tabHost != null) {
            if (getCurrentFragment() instanceof PersonalityFragment) {
                ((PersonalityFragment) getCurrentFragment()).refreshRedPoint();
            } else if ((getCurrentFragment() instanceof TeachersMainFragment)) {
                // The static flag is cleared after it is handled, so the pull mode is reset once
                // for each time the flag is set.
                if (TeachersMainFragment.suppressAutoLoad) {
                    ((TeachersMainFragment) getCurrentFragment()).resetPullMode();
                    TeachersMainFragment.suppressAutoLoad = false;
                }
            }
        }
    }

    /**
     * Handle the refresh message,
     * re-initialize the tabs
     *
     * @param refreshEvent the refresh event
     */
    @Subscribe
    public void onEvent(RefreshEvent refreshEvent) {
        if (tabHost != null) {
            // The disabled-widget check skips rebuilds while paused, because onPause disables the
            // widget and onResume enables it again.
            if (!stateSaved && tabHost.getTabWidget() != null && tabHost.getTabWidget().isEnabled()) {
                setupTabs();
                updatePersonalityRedPoint();
            }
        }
    }

    private void updatePersonalityRedPoint() {
        boolean isShown = RedPointManager.getInstance().getRedPoint("LITTLE_POINT_PERSONALITY").isVisible();
        int tabCount = tabHost.getTabWidget().getTabCount();
        // The personal tab is always the last tab, so its position is the tab count minus one in
        // both layouts.
        setTabRedPoint(tabCount - 1, isShown, "personality");
    }

    /**
     * Get the index of tab with specific name
     *
     * @param name the target tab name
     * @return the index of target tab
     */
    public int getTabIndexByName(String name) {
        switch (name) {
            case "答疑":
                // Without teacher data the Q&A tab does not exist, so home (0) is used; with it,
                // the Q&A tab is at 1.
                return !DataSyncManager.getInstance().isDataReady() ? 0 : DEFAULT_TAB;
            case "我的":
                // The personal tab is at 2 with three tabs and at 1 (DEFAULT_TAB) with two.
                return DataSyncManager.getInstance().isDataReady() ? 2 : DEFAULT_TAB;
            case "首页":
            default:
                return 0;
        }
    }

    /**
     * Get the fetch result of the service helper
     *
     * @return the latest info
     */
    public LatestActivityInfo getBootstrapResult() {
        return serviceHelper == null ? null : serviceHelper.getResult();
    }

    /**
     * Get the title of tab
     *
     * @param index tab index
     * @return the tab name
     */
    public String getTabNameAt(int index) {
        // Converts a widget position back to a title: without teacher data, every position after 0
        // is shifted by one, so position 1 gives "我的".
        return !DataSyncManager.getInstance().isDataReady() && index != 0 ? tabTitles[index + 1] : tabTitles[index];
    }

    /**
     * Set red point for tab
     *
     * @param index      the index of tab
     * @param isShowRedPoint whether need show the red point
     */
    public void setTabRedPoint(int index, boolean isShowRedPoint, String area) {
        // getChildTabViewAt returns null for a position with no tab, so an out-of-range index is
        // ignored.
        View v = tabHost.getTabWidget().getChildTabViewAt(index);
        if (v != null) {
            ((ImageView) v.findViewById(R.id.tab_content_redpoint)).setVisibility(isShowRedPoint ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Switch to target tab
     *
     * @param index the target tab index
     */
    public void selectTab(int index) {
        // -1 is treated as the home tab.
        if (index == -1) {
            index = 0;
        }
        if (tabHost.getCurrentTab() != index) {
            tabHost.setCurrentTab(index);
            // Stores the title of the new tab so setupTabs can reselect it after a rebuild.
            currentTabName = getTabNameAt(index);
        }
    }

    /**
     * Switch to target tab using tab name
     *
     * @param name target tab name
     */
    public void selectTabByName(String name) {
        if (tabHost != null) {
            tabHost.setCurrentTab(getTabIndexByName(name));
            // Stores the name as given, even when it mapped to another tab, so a later rebuild
            // applies the same mapping again.
            currentTabName = name;
        }
    }

    /**
     * Show pending result dialog
     */
    public void showPendingDialog(int cacheKey) {
        Message2 item = dialogQueue.getEntry(cacheKey);
        if (item != null) {
            ResultDialog dialog = new ResultDialog(this);
            dialog.bindMessage(item);
            dialog.show();
            // Removed after showing, so each cached entry shows at most once.
            dialogQueue.removeEntry(cacheKey);
        }
    }

    private void initTabHost() {
        hideActionBar();
        inflater = LayoutInflater.from(this);
        tabHost = (ObtezoFragmentTabHost) findViewById(R.id.tabhost);
        // The host must be set up with the fragment manager and content container before setupTabs
        // adds tabs to it.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);
        setupTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TabHostBaseFragment currentFragment = getCurrentFragment();
        // The current fragment handles the key first; only when it returns false does the
        // activity's default handling run.
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        //disable tab touches
        if (tabHost != null && tabHost.getTabWidget() != null)
            tabHost.getTabWidget().setEnabled(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;

        bootstrapHelper.resume();
        //enable tab touches
        if (tabHost != null && tabHost.getTabWidget() != null) {
            tabHost.getTabWidget().setEnabled(true);
            int tabCount = tabHost.getTabWidget().getTabCount();
            boolean isTeacher = DataSyncManager.getInstance().isDataReady();
            // Rebuilds when the layout no longer matches the data state. Three tabs without
            // teacher data, or fewer than three with it, triggers setupTabs.
            if (((tabCount == 3) ^ isTeacher)) {
                setupTabs();
            }
        }

        if (RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").isVisible()) {
            // A message red point with no messages stored in this user's database is hidden before
            // the tab red points are refreshed.
            if (DatabaseHelper.getInstance(getApplicationContext(),
                    getResources().getString(R.string.db_name),
                    UserInfo.getInstance().userID).getCount() == 0)
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(false);
        }

        updatePersonalityRedPoint();
        RedPointHelper.refresh(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on the first creation.
        UserInfo.getInstance().checkInstallId(this);
    }


    private void registerRedPointReceiver() {
        // The same receiver handles both the red-point action and the new-message action.
        IntentFilter filter = new IntentFilter("com.obtezo.zuoyeshenqi.afanti.utils.redpoint");
        filter.addAction("MESSAGEUTIL_HAS_NEW_MESSAGE");
        redPointReceiver = new RedPointReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(redPointReceiver, filter);
    }

    private TabHostBaseFragment getCurrentFragment() {
        // The tag is the tab's title, so this returns the fragment added for the current tab. It
        // can be null before that fragment has been added.
        return (TabHostBaseFragment) getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }
}
