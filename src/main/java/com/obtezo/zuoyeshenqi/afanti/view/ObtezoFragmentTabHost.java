/*
 * Switches fragments in a separate container as the TabHost changes tab. setup must run before
 * tabs are added, because it stores the context, FragmentManager and container id and hooks the
 * host's own change listener. A caller's listener is kept apart and is told after each switch.
 * Each tab is a TabInfo in the tabs list; its fragment is created lazily in doTabChanged and is
 * then hidden and shown rather than removed. Fragment work only happens while the host is attached
 * to a window, and onAttachedToWindow shows the current tab's fragment.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A tab host whose tab contents are fragments shown in a separate container. Unlike the support
 * FragmentTabHost, a tab that is left is hidden (not detached), so it keeps its views and
 * state, and clearAllTabs also forgets the tabs so that they can be added again.
 */
public class ObtezoFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabInfo lastTab;
    private boolean attached;
    private OnTabChangeListener onTabChangeListener;

    /**
     * Per-tab record. tag matches both the TabSpec tag and the fragment's tag in the manager, and
     * fragment stays null until the fragment is first shown or found.
     */
    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** Content of every tab: an empty view, the fragment lives in the real container. */
    static class DummyTabFactory implements TabContentFactory {
        private final Context context;

        DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty zero-size view, so the TabHost's own content area takes no room.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public ObtezoFragmentTabHost(Context context) {
        super(context, null);
    }

    public ObtezoFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param containerId the view that holds the tab fragments
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Registers this host with the base TabHost directly, because the override below only
        // stores the caller's listener.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // Only keeps the caller's listener for onTabChanged to forward to; this host stays the
        // base TabHost's listener.
        onTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        // Before attachment no lookup is done; onAttachedToWindow later resolves the current tab
        // by its tag.
        if (attached) {
            // A fragment left from an earlier state is hidden until its tab is chosen.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                fragmentManager.beginTransaction().hide(info.fragment).commitAllowingStateLoss();
            }
        }
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    public void clearAllTabs() {
        // Each known tab's fragment, taken from the field or found by tag, is removed in one
        // transaction that runs at once. This way a tab re-added with the same tag gets a new
        // fragment instead of finding the old one.
        super.clearAllTabs();
        if (fragmentManager != null) {
            FragmentTransaction ft = null;
            for (TabInfo tab : tabs) {
                Fragment fragment = tab.fragment != null ? tab.fragment : fragmentManager.findFragmentByTag(tab.tag);
                if (fragment != null) {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.remove(fragment);
                }
            }
            if (ft != null) {
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        tabs.clear();
        // Resetting lastTab stops doTabChanged from trying to hide a fragment that was just
        // removed.
        lastTab = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Shows the fragment of the tab that was already current at attach time.
        // executePendingTransactions adds it right away instead of on a later pass.
        FragmentTransaction ft = doTabChanged(getCurrentTabTag(), null);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // While detached, the fragment switch is skipped, but the caller's listener is still told.
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private TabInfo getTabInfoForTag(String tag) {
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag)) {
                return tab;
            }
        }
        return null;
    }

    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        if (fragmentManager == null || tag == null) {
            return ft;
        }
        TabInfo newTab = getTabInfoForTag(tag);
        // An unknown tag, or the tab already shown, needs no work, and the passed transaction,
        // possibly null, is returned unchanged.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.hide(lastTab.fragment);
        }
        // Looks up the fragment by tag first, so a fragment already in the manager is reused
        // instead of a second one being added.
        if (newTab.fragment == null) {
            newTab.fragment = fragmentManager.findFragmentByTag(newTab.tag);
        }
        if (newTab.fragment == null) {
            // On the first visit, the fragment is created from its class name and args and added
            // under the tab tag, so later lookups by tag find it.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
