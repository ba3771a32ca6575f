/*
 * Shows a user's follow and follower lists as two tabs, each a ViewFriendsFragment in LIKE or FUNS
 * mode, with the title changing to match the selected tab. The viewed user comes from the intent's
 * USER extra and is read back through getViewedUser. When opened from a notification it jumps to
 * the follower tab and clears the related message, red-point and database records.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.fragment.ViewFriendsFragment;
import com.obtezo.zuoyeshenqi.afanti.view.PagerSlidingTabStrip;

import unnamed.DatabaseHelper;
import unnamed.MessageUtil;
import unnamed.RedPointManager;

/**
 * 查看好友
 */
public class ViewFriendsActivity extends BackActionBarActivity {

    private ViewPager viewPager;
	PagerSlidingTabStrip tabStrip;
	private User user;
	
	public User getViewedUser() {
		return user;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_view_friends;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarAsBack("好友");

		boolean isFromNotification = getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false);
		user = getIntent().getParcelableExtra("USER");
		viewPager = (ViewPager) findViewById(R.id.pagerViewFriends);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewFriendTab);
        viewPager.setAdapter(new FriendsPagerAdapter(getSupportFragmentManager()));
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Titles need the user's name; without a user the current title is kept.
                if (user != null) {
                    if (position == 0) {
						setActionBarAsBack(user.getUserName() + "的关注");
                    } else {
						setActionBarAsBack(user.getUserName() + "的粉丝");
                    }
                }
            }
        });
		tabStrip.setViewPager(viewPager);
		// From a notification: show tab 1 and clear message type 7, the friend red point and
		// database type 8.
		if(isFromNotification) {
			if(user != null) {
				setActionBarAsBack(user.getUserName() + "的粉丝");
			}
			viewPager.setCurrentItem(1);
			MessageUtil.getInstance().clearMessages(7);
			RedPointManager.getInstance().getRedPoint("LITTLE_POINT_FRIEND").setVisible(false);
			DatabaseHelper.getInstance().clearByType(8);
		}
		// Runs after the notification branch, so when a user is present the title always ends as
		// the follow title.
		if(user != null) {
			setActionBarAsBack(user.getUserName() + "的关注");
		}
	}

	class FriendsPagerAdapter extends FragmentPagerAdapter {
		String[] titles = new String[] {"关注", "粉丝"};

		public FriendsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment per call; FragmentPagerAdapter only calls getItem when it has no
			// fragment for that position. Position 0 is follows and 1 is followers, matching
			// titles.
			ViewFriendsFragment viewFriendsFragment = new ViewFriendsFragment();
			if(position == 0) {
				viewFriendsFragment.setMode(ViewFriendsFragment.Mode.LIKE);
			} else if(position == 1) {
				viewFriendsFragment.setMode(ViewFriendsFragment.Mode.FUNS);
			}
			return viewFriendsFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
