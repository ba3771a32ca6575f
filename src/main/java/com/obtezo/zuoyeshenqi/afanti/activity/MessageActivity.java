package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.PagerSlidingTabStrip;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.BaseMessage;
import unnamed.MessageFragment;
import unnamed.SyncManager;
import unnamed.MessageUtil;
import unnamed.PushManager2;
import unnamed.RedPointManager;
import unnamed.Log2;
import unnamed.Analytics;

public class MessageActivity extends BackActionBarActivity implements SyncManager.Listener {
    /**
     * The fragment array, the tab data list and the range check in getItem all assume exactly
     * three tabs.
     */
    private static final int PAGE_COUNT = 3;

    PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;

    private NewMessageReceiver newMessageReceiver;

    private void registerNewMessageReceiver() {
        IntentFilter filter = new IntentFilter("MESSAGEUTIL_HAS_NEW_MESSAGE");
        newMessageReceiver = new NewMessageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, filter);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pagerMessage);
        // A limit of PAGE_COUNT keeps every page alive, so all fragments in the array stay
        // created.
        viewPager.setOffscreenPageLimit(PAGE_COUNT);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.messageTab);
    }

    /**
     * Picks the starting tab. A notification opens tab 2. Otherwise the first tab with unread
     * messages is chosen, and tab 0 if there are none. Counts for tabs after the first unread one
     * are not set here; refreshMessages in onResume fills them.
     */
    private void selectInitialTab() {
        int unread[] = new int[PAGE_COUNT];
        int initialIndex = -1;
        boolean isFromNotification = getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false);
        if (isFromNotification) {
            initialIndex = 2;
        }

        if (initialIndex == -1) {
            for (int i = 0; i < PAGE_COUNT; i++) {
                unread[i] = pagerAdapter.fragments[i].getUnreadCount();
                pagerAdapter.setUnreadCount(i, unread[i]);
                if (unread[i] > 0) {
                    initialIndex = i;
                    tabStrip.notifyDataSetChanged();
                    // initialIndex is i here, never -1.
                    viewPager.setCurrentItem(initialIndex == -1 ? 0 : initialIndex);
                    return;
                }
            }
        }
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(initialIndex == -1 ? 0 : initialIndex);
    }

    private void setupPager() {
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * When this is the only activity in the task, as after opening from a notification,
     * MainActivity is started so leaving does not exit the app.
     */
    public void exitToMain() {
        if (isTaskRoot()) {
            Intent intent = new Intent(MessageActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Badge counts are updated for all tabs before the strip redraws, so it shows the new numbers.
     */
    public void refreshMessages() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            pagerAdapter.setUnreadCount(i, pagerAdapter.fragments[i].getUnreadCount());
            ArrayList<BaseMessage> list = new ArrayList<>();
            pagerAdapter.fragments[i].prependMessages(this, list);
        }
        tabStrip.notifyDataSetChanged();
        pagerAdapter.refreshFragments();
    }

    @Override
    public void onSyncFinished() {
        refreshMessages();
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onActionBarBackClick() {
        exitToMain();
    }

    @Override
    protected void onActionBarTitleClick() {
        exitToMain();
    }

    /**
     * Refreshes after any returning activity, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        Log2.debug("MessageActivity", "on activity result: arg0:" + arg0 + ",arg1:" + arg1);
        refreshMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        MiPushMessage message = (MiPushMessage) intent
                .getSerializableExtra("key_message");
        if (message != null) {
            Log2.debug("MessageActivity", message.getContent());
        }
        setActionBarAsBack("消息");
        // The event suffix depends on the notification id. Ids below 100, including a missing
        // extra (0), give "_default", so 42 becomes
        // "enter_MessageActivity_from_notification_default". 100 and above give "_post".
        if (getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false)) {
            int notificationId = getIntent().getIntExtra("NOTIFICATION_ID", 0);
            String id = "enter_MessageActivity_from_notification";
            if (notificationId < 100) {
                id = id + "_" + "default";
            } else {
                id = id + "_" + "post";
            }
            Analytics.onEvent(id, this);
        }
        MessageUtil.clearNotifications(this);
        // Order matters: setupPager needs the views from initViews, and selectInitialTab needs the
        // adapter from setupPager.
        initViews();
        setupPager();
        selectInitialTab();
        registerNewMessageReceiver();
        PushManager2.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setRead(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitToMain, so the main screen is restored when this is the task
        // root.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMain();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
        RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setRead(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        tabStrip.notifyDataSetChanged();
    }

    class MessagePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabDataProvider {
        ArrayList<Map<String, Object>> tabData;
        /**
         * Created once per adapter. getItem returns these same instances, in the same order as
         * tabData.
         */
        MessageFragment[] fragments = new MessageFragment[PAGE_COUNT];

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments[0] = new MessageFragment.QuestionMessageFragment();
            fragments[1] = new MessageFragment.ReplyMessageFragment();
            fragments[2] = new MessageFragment.FriendMessageFragment();
            initTabData();
        }

        @Override
        public Map getTabData(int position) {
            return tabData.get(position);
        }

        /**
         * Entries must follow the order of the fragments array. "num" starts at 0 until counts are
         * set.
         */
        public void initTabData() {
            tabData = new ArrayList<Map<String, Object>>();
            Map<String, Object> tabMap = new HashMap<String, Object>();
            tabMap.put("title", "回答我的");
            tabMap.put("num", 0);
            tabData.add(tabMap);

            tabMap = new HashMap<String, Object>();
            tabMap.put("title", "追问我的");
            tabMap.put("num", 0);
            tabData.add(tabMap);

            tabMap = new HashMap<String, Object>();
            tabMap.put("title", "@我的");
            tabMap.put("num", 0);
            tabData.add(tabMap);
        }

        /**
         * index must be 0 to 2. The tab strip is not redrawn here; callers call
         * notifyDataSetChanged afterwards.
         */
        void setUnreadCount(int index, int num) {
            Map<String, Object> tabMap = tabData.get(index);
            tabMap.put("num", num);
        }

        public void refreshFragments() {
            for (int i = 0; i < fragments.length; i++) {
                fragments[i].refresh();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Log2.debug("MessageActivity", "getItem:" + position);
            MessageFragment fragment = null;
            // Any position outside 0 to 2 returns null.
            if (position >= 0 && position <= 2) {
                fragment = fragments[position];
            } else {
                Log2.verbose("MessageActivity", "imporsible:" + position);
            }
            return fragment;
        }
    }

    class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log2.debug("MessageActivity", "has new message");
            refreshMessages();
            // The user is looking at messages, so the red dot is cleared on every new message.
            RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setRead(true);
        }
    }
}
