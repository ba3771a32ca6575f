/*
 * Runs the first-run intro: three full-screen images in a ViewPager with a row of dot indicators,
 * and buttons leading to login or the main screen. A shared-preferences flag decides whether the
 * intro shows at all. launchActivity clears that flag before starting any next screen, so once the
 * user leaves, the intro is skipped on later starts. gotoMain opens the main screen and closes
 * this one when the started screen returns RESULT_OK, when the start button is pressed on the last
 * page, or when back is pressed. currentPage, written by the page listener, gates the start
 * button.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import unnamed.AppLog;

import java.util.ArrayList;

public class GuideActivity extends Activity {
    /**
     * One dot per page; index i is the dot for page i.
     */
    ArrayList<ImageView> pointViews;
    int currentPage = 0;
    private ArrayList<View> guidePages;
    /**
     * Must not exceed the length of guideImages, since the page loop indexes that array with it.
     */
    private final int pageCount = 3;
    private static final int[] guideImages = {
            R.drawable.guide_image_0,
            R.drawable.guide_image_1,
            R.drawable.guide_image_2};
    private ViewGroup indicatorLayout;
    private GestureDetector gestureDetector;
    Button startButton;
    LinearLayout loginLayout;


    /**
     * Goes through launchActivity, so even leaving with the back key marks the intro as seen.
     */
    final void gotoMain() {
        this.launchActivity(MainActivity.class);
        finish();

    }

    /**
     * 跳转相应的Activity
     */
    final void launchActivity(Class<?> dstClass) {
        // The file and key must match the ones read in onCreate, or the intro would show on every
        // start. Mode 0 is MODE_PRIVATE, and commit writes synchronously before the next screen
        // starts.
        SharedPreferences preferences = getSharedPreferences("FIRST_PREFERENCES_2_0_0", 0);
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean("IS_FIRST_USE", false);
        preferenceEditor.commit();
        // onActivityResult does not check the 0x37 request code, so any RESULT_OK returned here
        // leads to the main screen.
        startActivityForResult(new Intent(GuideActivity.this, dstClass).putExtra("IS_FROM_GUIDE", true), 0x37);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector reports a double tap as handled, because the listener's onDoubleTap returns
        // true. That event is then dispatched as ACTION_CANCEL, so child views don't react to it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            gotoMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app starts here: the intro shows on first use only, later starts go on to the main screen.
        if (!getSharedPreferences("FIRST_PREFERENCES_2_0_0", 0).getBoolean("IS_FIRST_USE", true)) {
            gotoMain();
            return;
        }
        // Must come before setContentView; the framework rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        // This subclass overrides every callback except onDoubleTap and returns false from each,
        // so a double tap is the only gesture the detector reports as handled.
        gestureDetector = new GestureDetector(this, new GuideActivity.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });


        ViewPager viewPager = (ViewPager) findViewById(R.id.guideViewPager);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        guidePages = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(guideImages[i]);
            guidePages.add(image);
        }
        startButton =(Button)findViewById(R.id.btGuide);
        loginLayout =(LinearLayout)findViewById(R.id.llGuideLogin);
        TextView loginTextView=(TextView)findViewById(R.id.tvGuideLogin);
        TextView nextTextView=(TextView)findViewById(R.id.tvGuideNext);
        // Both the login text and the next text open the login screen; its RESULT_OK then
        // continues to main.
        loginTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(LoginActivity.class);
            }
        });
        nextTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(LoginActivity.class);
            }
        });
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 is the last page index when pageCount is 3. On other pages the button is
                // hidden and ignores clicks.
                if (currentPage == 2)
                {
                    gotoMain();
                }
            }
        });
        indicatorLayout = (ViewGroup) findViewById(R.id.guideIndicatorPoints);
        ViewGroup pointsLayout = (ViewGroup) indicatorLayout.findViewById(R.id.guidePoints);
        pointViews = new ArrayList<>();
        // dp values become pixels by multiplying by the screen density. At density 2.0, the 5 dp
        // side padding is 10 px and each dot is 42 by 22 px.
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int sizeX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
        int sizeY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizeX, sizeY);
            imageView.setLayoutParams(lp);
            // Alpha 0 gives the dot a fully transparent background.
            imageView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            imageView.setPadding(marginPx, 0, marginPx, 0);
            pointViews.add(imageView);
            // The pager starts on page 0, so the first dot starts as current.
            if (i == 0) {
                pointViews.get(i).setImageResource(R.drawable.point_current);
            } else {
                pointViews.get(i).setImageResource(R.drawable.point_unselected);
            }
            pointsLayout.addView(pointViews.get(i));
        }
        viewPager.setAdapter(new unnamed.GuidePagerAdapter(guidePages));
        viewPager.setCurrentItem(0);
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == indicatorLayout) {
                    gotoMain();
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                AppLog.d("GuideActivity","position:"+position+" pageCount "+pageCount);
                // With three pages only position 2 shows the start button and hides the login row;
                // earlier pages show the reverse.
                if (position == pageCount - 1) {
                    startButton.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                } else {
                    startButton.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                }

                // Every dot is redrawn, so exactly one shows as current after any page change.
                for (int i = 0; i < pageCount; i++) {

                    if (i == position) {
                        pointViews.get(i).setImageResource(R.drawable.point_current);
                    } else {
                        pointViews.get(i).setImageResource(R.drawable.point_unselected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips the remaining pages straight to the main screen, and menu is swallowed. All
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoMain();
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;
    }
}
