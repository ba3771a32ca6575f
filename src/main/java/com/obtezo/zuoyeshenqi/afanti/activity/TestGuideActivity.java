/*
 * Test screen that pages between two take-picture guide fragments and lets menu actions drive
 * them: two actions call startGuide on one fragment each, and the share action animates six
 * coordinates of TakePicUserGuideView for one second. GuidePagerAdapter hands the pager the
 * activity's fragment fields and writes back whatever instance the pager actually uses.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.TakePicUserGuideView;

import unnamed.TakePicGuidePage0Fragment;
import unnamed.TakePicGuidePage1Fragment;
import unnamed.Log2;

/**
 * 这是一个测试选题指导界面的Activity
 *
 */
@Deprecated
public class TestGuideActivity extends BackActionBarActivity {
    private ViewPager pager;
    private TakePicGuidePage0Fragment personalityFragment;
    private TakePicGuidePage1Fragment historyFragment;
    private TakePicUserGuideView guideView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();
        pager = (ViewPager) findViewById(R.id.pagerTestGuide);
        guideView = (TakePicUserGuideView) findViewById(R.id.testGuideView);
        // Built here; the adapter swaps in any instances the pager restores, so the menu actions call
        // startGuide on the same instances the pager shows.
        personalityFragment = new TakePicGuidePage0Fragment();
        historyFragment = new TakePicGuidePage1Fragment();
        pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_personality:
                Log2.debug("TestGuideActivity", "2");
                personalityFragment.startGuide();
                break;
            case R.id.action_question_history:
                Log2.debug("TestGuideActivity", "3");
                historyFragment.startGuide();
                break;
            case R.id.action_share:
                Log2.debug("TestGuideActivity", "1");
                // ObjectAnimator calls setters on guideView named after each property (for example
                // "x1" calls setX1), moving every value from its start to its end over 1000 ms.
                PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("x1", 0.0f, 10.0f);
                PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("y1", 0.0f, 10.0f);
                PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("x2", 100.0f, 110.0f);
                PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y2", 0.0f, 100.0f);
                PropertyValuesHolder pvhX3 = PropertyValuesHolder.ofFloat("x3", 0.0f, 110.0f);
                PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("y3", 110.0f, 200.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(guideView, pvhX1, pvhX2, pvhX3, pvhY1, pvhY2, pvhY3);
                animator.setDuration(1000);
                // The setters only change values, so each frame calls invalidate to make the view
                // redraw with them.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        guideView.invalidate();
                    }
                });
                animator.start();
                break;
        }

        // The item is handled above and then passed on to the base class, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two cases handled in getItem.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                personalityFragment = (TakePicGuidePage0Fragment) item;
            } else if (position == 1) {
                historyFragment = (TakePicGuidePage1Fragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = personalityFragment;
                    break;
                case 1:
                    fragment = historyFragment;
                    break;
            }
            return fragment;
        }
    }
}
