/*
 * Lists one user's posts in ViewPostsOfACertainUserFragment pages and relays answer-got broadcasts
 * to those fragments. onCreate picks one of two layouts: for the teacher_info source or an
 * official notice, a single page with the tab strip hidden; otherwise two tabs, asked and
 * answered, whose selection updates the title. Fragments register PostStatusListeners through
 * addPostStatusListener, and AnswerGotReceiver forwards each broadcast post whose solve status is
 * 1 to all of them. The receiver is registered in onCreate in both layouts and unregistered in
 * onDestroy.
 */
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
import android.text.TextUtils;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.fragment.ViewPostsOfACertainUserFragment;
import com.obtezo.zuoyeshenqi.afanti.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import unnamed.AppLog;

public class ViewPostsOfACertainUserActivity extends BackActionBarActivity {

    private static final String ACTION_ANSWER_GOT = "com.obtezo.zuoyeshenqi.afanti.ANSWER_GOT";
	PagerSlidingTabStrip tabStrip;
	private User user;
    /**
     * Set only for official notices; otherwise it keeps the default 0.
     */
    private int officialUserId;
	/**
	 * Created in both branches of onCreate, which must run before addPostStatusListener or the
	 * receiver touch it.
	 */
	private ArrayList<ViewPostsOfACertainUserFragment.PostStatusListener> postStatusListeners;
    private AnswerGotReceiver answerGotReceiver;
    private boolean isOfficialPost = false; //是否为官方公告

	private void notifyPostStatusChanged(Post post) {
		if(postStatusListeners == null) {
			// Catches a broadcast that arrives before onCreate has built the list.
			throw new IllegalStateException("onPostStatusChangeListeners should be initiallized.");
		}

		for(ViewPostsOfACertainUserFragment.PostStatusListener listener : postStatusListeners) {
			listener.onPostStatusChanged(post);
		}
	}

    private void registerAnswerGotReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ANSWER_GOT);
        answerGotReceiver = new AnswerGotReceiver();
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(answerGotReceiver, intentFilter);
    }
	
	public User getViewedUser() {
		return user;
	}
	
	public void addPostStatusListener(ViewPostsOfACertainUserFragment.PostStatusListener postStatusListener) {
		postStatusListeners.add(postStatusListener);
	}

    public int getOfficialUserId(){
        return officialUserId;
    }

    @Override
    public String getAnalyticsName() {
        // Official notices report a separate name, e.g.
        // "ViewPostsOfACertainUserActivity_OFFICIAL".
        return isOfficialPost ? getClass().getSimpleName() + "_OFFICIAL" : getClass().getSimpleName();
    }

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_view_posts_of_a_certain_user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarAsBack("TA的动态");
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewPostTab);
		user = getIntent().getParcelableExtra("USER");

		String from = getIntent().getStringExtra("FROM");
        isOfficialPost = getIntent().getBooleanExtra("OFFICIAL_POST", false);
		// teacher_info and official notices share the single-page layout; only official notices
		// also set officialUserId and the "官方公告" title.
		if(TextUtils.equals(from, "teacher_info") || isOfficialPost) {
            if(isOfficialPost){
                officialUserId = 1184404;
                setActionBarAsBack("官方公告");
            }
			tabStrip.setVisibility(View.GONE);

			postStatusListeners = new ArrayList<ViewPostsOfACertainUserFragment.PostStatusListener>();
	        ViewPager viewPager = (ViewPager) findViewById(R.id.pagerViewPostsOfACertainUser);
			PostsPagerAdapter postsPagerAdapter = new PostsPagerAdapter(getSupportFragmentManager());
			// Only this branch passes the source; in the other branch source stays empty, so
			// getCount returns 2.
			postsPagerAdapter.setSource(from);
			viewPager.setAdapter(postsPagerAdapter);

			// A teacher_info view without the official flag is titled "答疑统计".
			if(!isOfficialPost) {
				setActionBarAsBack("答疑统计");
			}
			registerAnswerGotReceiver();
		} else {
			postStatusListeners = new ArrayList<ViewPostsOfACertainUserFragment.PostStatusListener>();
	        ViewPager viewPager = (ViewPager) findViewById(R.id.pagerViewPostsOfACertainUser);
	        viewPager.setAdapter(new PostsPagerAdapter(getSupportFragmentManager()));
			// Two tabs here: page 0 shows asked posts and page 1 answered posts, with titles built
			// from the user's name when a user was passed.
			tabStrip.setViewPager(viewPager);
	        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
                    if (user != null) {
                        if (position == 0) {
							setActionBarAsBack(user.getUserName() + "问的题");
                        } else {
							setActionBarAsBack(user.getUserName() + "回答的题");
                        }
                    }
	            }
	        });

			registerAnswerGotReceiver();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before registration; clearing the field
        // prevents a second unregister.
        if(answerGotReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(answerGotReceiver);
            answerGotReceiver = null;
        }
    }

    class PostsPagerAdapter extends FragmentPagerAdapter {
		String[] titles = new String[] {"TA求助的题", "TA答的题"};

        private String source = "";

		public PostsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitle(position);
        }

        public String getTitle(int position) {
			return titles[position];
		}

        public void setSource(String source) {
            this.source = source;
        }

		@Override
		public int getCount() {
            // One page whenever the tab strip is hidden, otherwise 2, matching the titles array.
            return TextUtils.equals(source, "teacher_info") || isOfficialPost ? 1 : 2;
		}

		@Override
		public Fragment getItem(int position) {
			ViewPostsOfACertainUserFragment viewPostsOfACertainUserFragment = new ViewPostsOfACertainUserFragment();
			// teacher_info takes precedence over the official flag; only the two-tab case uses
			// position.
			if(TextUtils.equals(source, "teacher_info")) {
				viewPostsOfACertainUserFragment.setMode(ViewPostsOfACertainUserFragment.Mode.ANSWERED);
			} else if(isOfficialPost) {
                viewPostsOfACertainUserFragment.setOfficialMode(true);
            } else {
                if(position == 0) {
                    viewPostsOfACertainUserFragment.setMode(ViewPostsOfACertainUserFragment.Mode.ASKED);
                } else if(position == 1) {
                    viewPostsOfACertainUserFragment.setMode(ViewPostsOfACertainUserFragment.Mode.ANSWERED);
                }
            }
			return viewPostsOfACertainUserFragment;
		}
	}

    class AnswerGotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_ANSWER_GOT)) {
                Post post = intent.getParcelableExtra("POST");
                if (post != null) {
                    AppLog.debug("ViewPostsOfACertainUser", "postId is " + post.getPostId());
                    // Only posts with solve status 1 reach the listeners; other posts are logged
                    // and dropped.
                    if (post.getPostStatus().getSolveStatus() == 1) {
                        notifyPostStatusChanged(post);
                    }
                }
            }
        }
    }
}
