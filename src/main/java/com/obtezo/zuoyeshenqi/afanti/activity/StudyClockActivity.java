/*
 * Drives the study-timer screen as a small state machine whose states are chosen by
 * StudyClockManager callbacks. In onCreate the activity binds its chronometer text view and
 * registers itself as state and result listener, and onDestroy undoes all three. Button taps only
 * call the manager; the manager's callbacks then call setState, which swaps button visibility and
 * plays slide and fade animations. prepareAnimations arms one-shot animators that
 * runPendingAnimations plays on the next running or paused state, so the buttons split apart once
 * and slide back together on finish. onResume rebuilds the display from the manager's stored
 * progress.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.Analytics;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import unnamed.StudyClockManager;
import unnamed.ToastUtil;

public class StudyClockActivity extends BackActionBarActivity implements StudyClockManager.StateListener, StudyClockManager.ResultListener{
    /**
     * Display states. STATE_PAUSE is the running display, showing the pause and finish buttons;
     * STATE_CONTINUE is the paused display, showing continue and finish.
     */
    private final static int STATE_START = 0;
    private final static int STATE_PAUSE = 1;
    private final static int STATE_CONTINUE = 2;
    private final static int STATE_FINISH = 3;
    private final static int STATE_RESULT = 4;
    /**
     * Last state applied by setState; onClickBack and onBackPressed branch on it.
     */
    private int currentState;
    /**
     * Horizontal offset the side buttons slide by when they split, computed in initViews.
     */
    private float slideDistance;
    /**
     * Distance that moves the card fully off the left edge, computed in initViews.
     */
    private float cardSlideDistance;

    private TextView chronometerView;
    private LinearLayout startButton;
    private LinearLayout pauseButton;
    private LinearLayout continueButton;
    private LinearLayout finishButton;
    private LinearLayout cardLayout;
    private LinearLayout resultLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView settingButton;
    private TextView historyText;
    private TextView startText;
    private TextView resultTimeText;
    private TextView resultBeatText;
    private ObjectAnimator pauseAnimator;
    private ObjectAnimator continueAnimator;
    private ObjectAnimator finishAnimator;
    private ObjectAnimator cardSlideAnimator;
    private ObjectAnimator resultFadeAnimator;
    /**
     * Slide-in for the card, created on entering STATE_RESULT and played then cleared on the next
     * STATE_START.
     */
    private ObjectAnimator cardAnimator;
    /**
     * Rank from the last onResult; -1 means no rank and hides the beat text.
     */
    private int percentile = -1;

    /**
     * Used by onResume to queue refreshState on the main thread.
     */
    private Handler handler = new Handler();


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_study_clock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setStatusBarHoldView(findViewById(R.id.study_clock_state_bar));
        initViews();
        checkNotificationEntry();
        // These registrations are paired with the removals in onDestroy; the manager is fetched
        // through getInstance on every use.
        StudyClockManager.getInstance(this).bindChronometer(chronometerView);
        StudyClockManager.getInstance(this).addStateListener(this);
        StudyClockManager.getInstance(this).addResultListener(this);
        // Click handlers only call the manager; the screen changes when the manager calls back
        // into onStarted, onPaused, onResumed or onFinished.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyClockManager.getInstance(StudyClockActivity.this).start();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyClockManager.getInstance(StudyClockActivity.this).pause();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyClockManager.getInstance(StudyClockActivity.this).resume();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyClockManager.getInstance(StudyClockActivity.this).finish();
            }
        });
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyClockActivity.this, StudyClockHistoryActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onClickBack();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyClockActivity.this, StudyClockSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Visibility changes apply at once. Animations depend on the animators armed by
     * prepareAnimations and on the card animator left behind by STATE_RESULT.
     */
    private void setState(int state){
        currentState = state;
        switch (state){
            case STATE_START:
                titleText.setText("学习时钟");
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                // The start label reads one way when some time is already recorded today and
                // another when today's total is zero.
                if (StudyClockManager.getInstance(this).getTodayTotal() > 0){
                    startText.setText("继续");
                }else{
                    startText.setText("开始");
                }
                // Brings the card back from the left after a result, then rearms the split
                // animations for the next start.
                if (cardAnimator != null){
                    cardAnimator.start();
                    cardAnimator = null;
                }
                prepareAnimations();
                break;
            case STATE_PAUSE:
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                // Plays the split animation only if prepareAnimations armed it since the last run.
                runPendingAnimations();
                break;
            case STATE_CONTINUE:
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                runPendingAnimations();
                break;
            case STATE_FINISH:
                // Slides the pause, continue and finish buttons from their split offsets back to
                // 0, the reverse of the animators built in prepareAnimations.
                ObjectAnimator pause = ObjectAnimator.ofFloat(pauseButton, "translationX", -slideDistance, 0);
                pause.setDuration(500);
                pause.setInterpolator(new AccelerateDecelerateInterpolator());
                ObjectAnimator cont = ObjectAnimator.ofFloat(continueButton, "translationX", -slideDistance, 0);
                cont.setDuration(500);
                cont.setInterpolator(new AccelerateDecelerateInterpolator());
                ObjectAnimator finish = ObjectAnimator.ofFloat(finishButton, "translationX", slideDistance, 0);
                finish.setDuration(500);
                finish.setInterpolator(new AccelerateDecelerateInterpolator());
                pause.start();
                cont.start();
                finish.start();
                break;
            case STATE_RESULT:
                titleText.setText("");
                resultTimeText.setVisibility(View.VISIBLE);
                resultTimeText.setText(StudyClockManager.getInstance(this).formatDuration(
                        StudyClockManager.getInstance(this).getTodayTotal()));
                if (percentile != -1){
                    resultBeatText.setVisibility(View.VISIBLE);
                    resultBeatText.setText("击败全国" + percentile + "%的同学");
                }else{
                    resultBeatText.setVisibility(View.GONE);
                }
                // The card's return animation is only created here and waits for STATE_START,
                // while the card slides out and the result layout fades in. Those two animators
                // are not cleared, so they play again on each later result.
                cardAnimator = ObjectAnimator.ofFloat(cardLayout, "translationX", -cardSlideDistance, 0);
                cardAnimator.setDuration(500);
                cardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                if (cardSlideAnimator != null){
                    cardSlideAnimator.start();
                }
                if (resultFadeAnimator != null){
                    resultFadeAnimator.start();
                }
                break;
        }
    }

    private void checkNotificationEntry(){
        Intent intent = this.getIntent();
        // Sessions opened with the notification flag set log an analytics event.
        if (intent.getBooleanExtra("IS_FORM_NOTIFICATION", false)){
            Analytics.logEvent("enter_StudyClockActivity_from_notification", this);
        }
    }

    /**
     * Chooses the display from stored progress: nothing started gives STATE_START, a stored result
     * gives STATE_CONTINUE, anything else STATE_PAUSE. The last two arm the animations first so
     * the buttons split as the display appears.
     */
    private void refreshState(){
        boolean hasResult = StudyClockManager.getInstance(this).hasResult();
        chronometerView.setText(StudyClockManager.getInstance(this).formatDuration(
                StudyClockManager.getInstance(this).getTodayTotal()
        ));
        if (!StudyClockManager.getInstance(this).hasStarted()){
            setState(STATE_START);
        }else if (hasResult){
            prepareAnimations();
            setState(STATE_CONTINUE);
        }else{
            prepareAnimations();
            setState(STATE_PAUSE);
        }
    }

    /**
     * Every animator starts from 0. Pause and continue move left by slideDistance, finish moves
     * right by the same amount, the card moves left by cardSlideDistance over 300 ms, and the
     * result layout fades from alpha 0 to 1.
     */
    private void prepareAnimations(){
        pauseAnimator = ObjectAnimator.ofFloat(pauseButton, "translationX", 0, -slideDistance);
        pauseAnimator.setDuration(500);
        pauseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        continueAnimator = ObjectAnimator.ofFloat(continueButton, "translationX", 0, -slideDistance);
        continueAnimator.setDuration(500);
        continueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        finishAnimator = ObjectAnimator.ofFloat(finishButton, "translationX", 0, slideDistance);
        finishAnimator.setDuration(500);
        finishAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        cardSlideAnimator = ObjectAnimator.ofFloat(cardLayout, "translationX", 0, -cardSlideDistance);
        cardSlideAnimator.setDuration(300);
        cardSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        resultFadeAnimator = ObjectAnimator.ofFloat(resultLayout, "alpha", 0, 1);
        resultFadeAnimator.setDuration(500);
        resultFadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Each armed animator plays once and is nulled, so later state changes do not replay it until
     * prepareAnimations runs again.
     */
    private void runPendingAnimations(){
        if (pauseAnimator != null){
            pauseAnimator.start();
            pauseAnimator = null;
        }
        if (continueAnimator != null){
            continueAnimator.start();
            continueAnimator = null;
        }
        if (finishAnimator != null){
            finishAnimator.start();
            finishAnimator = null;
        }
    }

    private void initViews(){
        chronometerView = (TextView)findViewById(R.id.study_chronometer);
        startButton = (LinearLayout)findViewById(R.id.btn_start);
        startText = (TextView) findViewById(R.id.tv_start);
        continueButton = (LinearLayout)findViewById(R.id.btn_continue);
        pauseButton = (LinearLayout)findViewById(R.id.btn_pause);
        finishButton = (LinearLayout)findViewById(R.id.btn_finish);
        backButton = (ImageView) findViewById(R.id.ivStudyBack);
        titleText = (TextView) findViewById(R.id.tvStudyTitle);
        settingButton = (ImageView) findViewById(R.id.iv_study_setting);
        historyText = (TextView) findViewById(R.id.tv_history);
        cardLayout = (LinearLayout) findViewById(R.id.layout_card);
        resultTimeText = (TextView) findViewById(R.id.tv_result_time);
        resultBeatText = (TextView) findViewById(R.id.tv_result_beat);
        resultLayout = (LinearLayout) findViewById(R.id.layout_result);
        // The card is the screen width less 20 dp on each side.
        int cardWidth = ObtezoUtils.getScreenWidth() - ObtezoUtils.dpToPx(20) * 2;
        cardLayout.getLayoutParams().width = cardWidth;
        cardLayout.requestLayout();
        // Example: on a 1080-pixel screen where dpToPx(48) is 144 and dpToPx(93) is 279, the
        // offset is 540 - 144 - 139.5 = 256.5 pixels.
        slideDistance = ObtezoUtils.getScreenWidth() / 2.0f
                - ObtezoUtils.dpToPx(48) - ObtezoUtils.dpToPx(93) / 2.0f;
        // With dpToPx(20) at 60 the card is 960 wide and starts at x 60; moving it by 960 + (540 -
        // 480) = 1020 puts its right edge at 0, just off screen.
        cardSlideDistance = cardWidth + (ObtezoUtils.getScreenWidth() / 2.0f - cardWidth / 2.0f);
    }

    /**
     * Removing the listeners stops the manager from calling back into this activity after it is
     * destroyed.
     */
    protected void onDestroy(){
        super.onDestroy();
        StudyClockManager.getInstance(this).unbindChronometer(chronometerView);
        StudyClockManager.getInstance(this).removeStateListener(this);
        StudyClockManager.getInstance(this).removeResultListener(this);
        chronometerView = null;
    }

    public void onResume(){
        super.onResume();
        // Posting defers refreshState until the current main-thread message has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    @Override
    public void onStarted() {
        setState(STATE_PAUSE);
    }

    @Override
    public void onResult(int percentile) {
        // Stored before setState so STATE_RESULT can show or hide the beat text.
        this.percentile = percentile;
        setState(STATE_RESULT);
    }

    @Override
    public void onPaused() {
        setState(STATE_CONTINUE);
    }

    @Override
    public void onResultError(int errorCode) {
        // A failed result request shows a network-error toast and returns to the start display.
        ToastUtil.show("网络异常,请重试");
        setState(STATE_START);
    }

    @Override
    public void onResumed() {
        setState(STATE_PAUSE);
    }

    @Override
    public void onFinished() {
        setState(STATE_FINISH);
    }


    private void onClickBack(){
        // When this activity is the root of its task, leaving opens MainActivity before finishing
        // so the user lands there. From the result display, back returns to the start display
        // instead of leaving.
        if(isTaskRoot() && currentState != STATE_RESULT){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else if (currentState == STATE_RESULT){
            setState(STATE_START);
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same branches as onClickBack, but the last case falls back to the default back handling.
        if(isTaskRoot() && currentState != STATE_RESULT){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else if (currentState == STATE_RESULT){
            setState(STATE_START);
        }else
            super.onBackPressed();
    }
}
