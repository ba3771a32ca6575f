/*
 * Shows a swipeable guide for the favorites list on the first visit, then hands off to
 * NewFavoriteListActivity. onCreate reads a stored flag from ConfigManager2; once it is false, it
 * starts the list directly. Otherwise it fills a ViewPager with one page per entry in GUIDE_IMAGES
 * and, when there is more than one, a row of indicator dots. Every page change goes through
 * selectPage, which keeps currentPage, the dots and the finish button in step. The button, the
 * back key, an OK result and a leftward fling on the last page all leave through goToList, which
 * clears the flag, starts the list and finishes.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtezo.zuoyeshenqi.afanti.R;

import java.util.ArrayList;

import unnamed.Log2;
import unnamed.ConfigManager2;
import unnamed.GuidePagerAdapter;

/**
 * 错题收藏指导界面
 */
public class NewFavoriteGuideActivity extends BackActionBarActivity {
    /**
     * Request code sent with the list launch; onActivityResult does not compare it.
     */
    private static final int REQUEST_CODE_FAVORITE_LIST = 55;
    private static final int[] GUIDE_IMAGES = {
            R.drawable.new_favorite_list_guide_01
    };
    private GestureDetector gestureDetector;
    private int currentPage = 0;
    /**
     * With the single image listed, pageCount is 1, so no dots are built and the finish button
     * shows on the first page.
     */
    private final int pageCount = GUIDE_IMAGES.length;
    private Button guideButton;
    private ArrayList<View> pages;
    private ViewGroup pointsContainer;
    /**
     * Created only when hasMultiplePages is true, so every use sits behind that check.
     */
    private ArrayList<ImageView> pointViews;

    /**
     * The button shows only on the last page. With three pages, selecting index 2 shows it and 0
     * or 1 hide it, and exactly the selected dot gets point_current.
     */
    private void selectPage(int page) {
        currentPage = page;

        if (currentPage == pageCount - 1) {
            guideButton.setVisibility(View.VISIBLE);
        } else {
            guideButton.setVisibility(View.GONE);
        }

        if (hasMultiplePages()) {
            for (int i = 0; i < pageCount; i++) {
                if (page == i) {
                    pointViews.get(i).setImageResource(
                            R.drawable.point_current);
                } else {
                    pointViews.get(i).setImageResource(
                            R.drawable.point_unselected);
                }
            }
        }
    }

    private void launchActivity(Class<?> activityClass) {
        // Storing false here makes the next onCreate skip the guide and open the list straight
        // away.
        ConfigManager2.getInstance().putBoolean("APP_FIRST_INTO_NEW_FAVORITE_ACTIVITY", false).apply();
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("IS_FROM_NEW_FAVORITE_GUIDE", true);
        startActivityForResult(intent, REQUEST_CODE_FAVORITE_LIST);
    }

    private boolean hasMultiplePages() {
        return GUIDE_IMAGES.length > 1;
    }

    /**
     * finish removes the guide, so back from the list does not return to it.
     */
    private void goToList() {
        launchActivity(NewFavoriteListActivity.class);
        finish();
    }

    public boolean handleTouch(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When the detector reports a handled fling, the event becomes ACTION_CANCEL before normal
     * dispatch. The ViewPager and other children then drop the gesture instead of acting on it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_favority_guide;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            goToList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag defaults to true, so the guide shows until launchActivity stores false.
        boolean isFirst = ConfigManager2.getInstance().getBoolean("APP_FIRST_INTO_NEW_FAVORITE_ACTIVITY", true);
        if (!isFirst) {
            Intent intent = new Intent(this, NewFavoriteListActivity.class);
            startActivity(intent);
            finish();
        }

        super.onCreate(savedInstanceState);
        hideActionBar();

        // Must exist before any touch arrives, because dispatchTouchEvent uses it without a null
        // check.
        gestureDetector = new GestureDetector(this, new GuideFlingListener());

        final ViewPager viewPager = (ViewPager) findViewById(R.id.guideViewPager);
        pages = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            View pageView = LayoutInflater.from(this).inflate(R.layout.item_new_favorite_list_guide, null);
            ((ImageView) pageView.findViewById(R.id.imvItemNewFavoriteGuide)).setImageResource(GUIDE_IMAGES[i]);
            pages.add(pageView);
        }

        guideButton = (Button) findViewById(R.id.btGuide);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToList();
            }
        });

        if (hasMultiplePages()) {
            pointsContainer = (ViewGroup) findViewById(R.id.guidePoints);

            pointViews = new ArrayList<ImageView>();

            // Dots are 21 by 11 dp with 5 dp side padding, converted to pixels; at density 2 that
            // is 42 by 22 px with 10 px padding.
            final int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources()
                            .getDisplayMetrics());
            final int imageHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 11.0f, getResources()
                            .getDisplayMetrics());
            final int imageWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 21.0f, getResources()
                            .getDisplayMetrics());

            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        imageWidth, imageHeight));
                // Alpha 0 makes the background fully transparent, so only the dot drawable shows.
                imageView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                imageView.setPadding(padding, 0, padding, 0);
                pointViews.add(imageView);
                // The first dot starts as current to match setCurrentItem(0).
                if (i == 0) {
                    pointViews.get(i).setImageResource(R.drawable.point_current);
                } else {
                    pointViews.get(i).setImageResource(
                            R.drawable.point_unselected);
                }
                pointsContainer.addView(pointViews.get(i));
            }
        }

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pages);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log2.error("CLICKING PAGER", viewPager.getCurrentItem() + "");
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                selectPage(i);
            }
        });

        // The page listener is attached after setCurrentItem(0), so this call sets the starting
        // button and dot state.
        selectPage(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back leads on to the list rather than to the previous screen.
            case KeyEvent.KEYCODE_BACK: {
                goToList();
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                return true;
            }
        }
        // Only the menu key is reported as handled
        return false;
    }

    class GuideFlingListener extends GestureDetector.SimpleOnGestureListener {
        private GuideFlingListener() {
        }

        /**
         * Acts only on the last page, when horizontal travel exceeds vertical and the finger moved
         * left by at least 100 px. Example: start x 400 and end x 250 give 150, so the list opens
         * and true is returned. A rightward fling giving -150 passes the outer check, fails the
         * inner one and returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (currentPage == pageCount - 1) {
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
                        - e2.getY())) {
                    if (e1.getX() - e2.getX() <= -100
                            || e1.getX() - e2.getX() >= 100) {
                        if (e1.getX() - e2.getX() >= 100) {
                            goToList();

                            return true;
                        }
                    }
                }

            }
            return false;
        }
    }

}
