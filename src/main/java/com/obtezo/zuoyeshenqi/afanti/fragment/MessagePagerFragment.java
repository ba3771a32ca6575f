/*
 * Creates the three message fragments along with this fragment and keeps them in a fixed array.
 * TITLES, pages and tabData are matched by index. onCreateView builds one tab map per title with
 * the keys "title" and "num", connects the pager to the tab strip, and fills in the counts. After
 * that, refreshCounts overwrites each "num" with its page's unread count and redraws the strip.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.MessageFragment;

/**
 * The Q&A message pages ("回答我的", "追问我的", "@我的") in a pager with unread badges on the tabs,
 * for embedding in another screen. The pages' adapters call {@link #refreshCounts()} after a
 * message was read.
 */
public class MessagePagerFragment extends Fragment {
    private static final String[] TITLES = {"回答我的", "追问我的", "@我的"};

    /**
     * Built once for each instance of this fragment and handed out by getItem. The order must
     * match TITLES.
     */
    private final MessageFragment[] pages = {
            new MessageFragment.QuestionMessageFragment(),
            new MessageFragment.ReplyMessageFragment(),
            new MessageFragment.FriendMessageFragment()
    };
    private final ArrayList<Map<String, Object>> tabData = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pagerMessage);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.messageTab);
        // Clearing first stops a recreated view from adding a second set of tab maps after the
        // first.
        tabData.clear();
        for (String title : TITLES) {
            Map<String, Object> tab = new HashMap<>();
            tab.put("title", title);
            tab.put("num", 0);
            tabData.add(tab);
        }
        // A limit equal to the page count keeps all three pages alive while the user swipes.
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new PagesAdapter());
        tabStrip.setViewPager(pager);
        refreshCounts();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCounts();
    }

    /** Re-reads the unread count of every page and redraws the tab badges. */
    public void refreshCounts() {
        // tabStrip is null until onCreateView runs, so calls that come before the view exists do
        // nothing.
        if (tabStrip == null) {
            return;
        }
        for (int i = 0; i < pages.length; i++) {
            tabData.get(i).put("num", pages[i].getUnreadCount());
        }
        tabStrip.notifyDataSetChanged();
    }

    private class PagesAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabDataProvider {
        PagesAdapter() {
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Map getTabData(int position) {
            return tabData.get(position);
        }
    }
}
