/*
 * Runs the screen shown while a whiteboard session connects: it shows teacher or tutor details,
 * the stage of the call, and then either a "ready" confirmation with a countdown or a direct move
 * to the working screen. Teacher updates are written into whichever of two card layouts is hidden,
 * and then the cards slide so that the new one comes into view. The connection-stage callbacks
 * post their work to the UI thread, and onConnected chooses between the ready layout and
 * proceedToWorking based on board type and a config value. Shared state includes connectInfo,
 * currentIndex (the card on screen), remainingSeconds and the volatile cancelled flag.
 * onActivityCreated must run first, because it looks up every view and builds the card list and
 * the animations that the other methods use.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBaseActivity;
import com.obtezo.zuoyeshenqi.afanti.view.CircleImageView;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;
import unnamed.Analytics;
import unnamed.BaseWhiteBoardFragment;
import unnamed.BookingRequest;
import unnamed.ConfigManager2;
import unnamed.OnSkinChangedListener;
import unnamed.PageLifecycle;
import unnamed.SkinManager;

public class WhiteBoardConnectingFragment extends BaseWhiteBoardFragment implements PageLifecycle, BookingRequest {
    private LinearLayout connectLayout;
    private RelativeLayout bookingCourseLayout;
    private LinearLayout teacherLayout1;
    private CircleImageView avatar1;
    private TextView nameText1;
    private ImageView genderImage1;
    private TextView subjectText1;
    private TextView levelText1;
    private TextView priceText1;
    private Button redPaperButton1;
    private TextView starText1;
    private TextView descText1;
    private TextView commentTagText1;

    private LinearLayout tutorNameLayout;
    private TextView tutorNameText;
    private LinearLayout levelLayout;

    private LinearLayout teacherLayout2;
    private CircleImageView avatar2;
    private TextView nameText2;
    private ImageView genderImage2;
    private TextView subjectText2;
    private TextView levelText2;
    private TextView priceText2;
    private Button redPaperButton2;
    private TextView starText2;
    private TextView descText2;
    private TextView commentTagText2;

    private TextView tipText;
    private TextView packageRemindText;

    private LinearLayout readyLayout;
    private ImageView readyLeftImage;
    private ImageView readyRightImage;
    private Button readyButton;
    private MediaPlayer ringtonePlayer;
    private WhiteBoardConnectInfo connectInfo;
    private TranslateAnimation slideOutAnimation;
    private TranslateAnimation slideInAnimation;
    /**
     * The two teacher cards in fixed order, teacherLayout1 then teacherLayout2;
     * startSlideAnimation cycles through them by index.
     */
    private List<LinearLayout> teacherLayouts;
    /**
     * Index into teacherLayouts of the card now on screen, always 0 or 1; it is reset to 0 in
     * onActivityCreated and advanced when a slide-out animation ends.
     */
    private int currentIndex;

    /**
     * Set by cancel() and reset to false in onActivityCreated; proceedToWorking checks it, so once
     * it is set neither the canvas size is sent nor the working fragment shown.
     */
    private volatile boolean cancelled;
    private final int countdownSeconds = 10;
    private int remainingSeconds = countdownSeconds;


    /**
     * Each run lowers remainingSeconds and, while it is still 0 or more, reposts itself one second
     * later. From showReadyLayout's reset to 10, the first run shows "(9s)" at once, "(0s)"
     * appears 9 seconds later, and the run at 10 seconds reaches -1 and proceeds.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            // Proceeding happens only once the count goes negative, so the 0s label stays up for a
            // full second. showReadyLayout sets remainingSeconds back to countdownSeconds.
            if (remainingSeconds < 0) {
                // Drops any other pending copy, such as one queued by a second showReadyLayout
                // call, so the countdown fully stops here.
                handler.removeCallbacks(this);
                // With the no-argument constructor whiteBoardActivity is null, so the countdown
                // just ends without leaving this screen.
                if (whiteBoardActivity != null) {
                    proceedToWorking();
                }
            } else {
                // For example, with 3 seconds left the button reads "准备好了(3s)".
                readyButton.setText("准备好了(" + remainingSeconds + "s)");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Used only to post and remove countdownRunnable on the main thread; handleMessage does
     * nothing with messages.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Set only through the second constructor. When it is null, the ready button, the countdown
     * end, proceedToWorking and the listener registration all do nothing, while exit and teacher
     * updates still work because they go through getActivity().
     */
    private WhiteBoardBaseActivity whiteBoardActivity;

    public WhiteBoardConnectingFragment() {

    }

    public WhiteBoardConnectingFragment(WhiteBoardBaseActivity whiteboardActivity) {
        this.whiteBoardActivity = whiteboardActivity;
    }

    /**
     * Reuses the single shared slideInAnimation and replaces its listener on each call. The layout
     * is made visible as the animation starts, because hideTeacherLayouts has just hidden every
     * card.
     */
    private void slideInLayout(final LinearLayout linearLayout) {

        slideInAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                linearLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        linearLayout.startAnimation(slideInAnimation);
    }

    /**
     * 1v1显示老师信息
     */
    private void bindTeacher1(WhiteBoardConnectInfo info) {
        // A null info or a null teacher leaves card 1 showing its earlier content.
        if (info != null && info.getTeacher() != null) {

            /**
             * 头像
             */
            AvatarLoader.load(avatar1, info.getTeacher().avatar, 0);
            /**
             * 用户名
             */
            nameText1.setText(info.getTeacher().name);
            /**
             * 性别
             */
            switch (info.getTeacher().gender) {
                // Gender 0 hides the icon, 1 and 2 pick the male or female drawable, and any other
                // value leaves the icon as it was.
                case 0: {
                    genderImage1.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    genderImage1.setVisibility(View.VISIBLE);
                    genderImage1.setImageResource(R.drawable.whiteboard_teacher_male);
                    break;
                }
                case 2: {
                    genderImage1.setVisibility(View.VISIBLE);
                    genderImage1.setImageResource(R.drawable.whiteboard_teacher_female);
                    break;
                }
            }
            /**
             * 老师科目信息(高三物理、高三化学、高三生物、高三数学)
             */
            subjectText1.setText(info.getTeacher().grade + info.getTeacher().subject);
            /**
             * 老师评分
             */
            starText1.setText(String.valueOf(info.getTeacher().score / 10f));

            // Only one of comment tag and description is visible at a time, with the tag preferred
            // when it is non-empty. The rating set just above is the score divided by ten, so 48
            // shows as "4.8".
            if (!TextUtils.isEmpty(info.getTeacher().commentTag)) {
                commentTagText1.setVisibility(View.VISIBLE);
                commentTagText1.setText(info.getTeacher().commentTag);
                descText1.setVisibility(View.GONE);
            } else {
                commentTagText1.setVisibility(View.GONE);
                descText1.setVisibility(View.VISIBLE);
                descText1.setText(info.getTeacher().description);
            }

            // Without a red packet, only the red packet button keeps its previous state.
            if (boardType == WhiteBoardSocketModel.WhiteBoardType.OneToOne) {
                /**
                 * 老师徽章
                 */
                levelText1.setText(info.getTeacher().level);
                /**
                 * 老师价格
                 */
                priceText1.setText(info.getTeacher().price + info.getTeacher().priceUnit);

                /**
                 * 老师红包
                 */
                if (info.redPacket != null) {
                    // Status 1 shows the button with the packet's text. Any other status makes it
                    // INVISIBLE, which still keeps its space in the layout.
                    if (info.redPacket.status == 1) {
                        redPaperButton1.setVisibility(View.VISIBLE);
                        redPaperButton1.setText(info.redPacket.text);
                    } else {
                        redPaperButton1.setVisibility(View.INVISIBLE);
                    }
                }

                // One-to-one sessions show the level and price row and hide the tutor-name row;
                // every other board type does the reverse.
                tutorNameLayout.setVisibility(View.GONE);
                levelLayout.setVisibility(View.VISIBLE);
            } else {
                //课包老师名字
                tutorNameLayout.setVisibility(View.VISIBLE);
                levelLayout.setVisibility(View.GONE);
                tutorNameText.setText(info.getTutor().name);
            }
        }
    }

    /**
     * 1v1显示课包信息
     */
    private void bindPackageRemind(WhiteBoardConnectInfo info) {
        // Returns early and leaves the reminder text untouched when there is no reminder content;
        // the text itself is read from connectInfo.
        if (info == null || connectInfo.packageRemind == null || TextUtils.isEmpty(connectInfo.packageRemind.content)) {
            return;
        }

        packageRemindText.setText(connectInfo.packageRemind.content);
    }

    /**
     * 教师信息2
     */
    private void bindTeacher2(WhiteBoardConnectInfo info) {
        // Unlike card 1, this card always fills in level, price and red packet whatever the board
        // type, and it never touches the tutor-name row.
        if (info != null && info.getTeacher() != null) {

            /**
             * 头像
             */
            AvatarLoader.load(avatar2, info.getTeacher().avatar, 0);
            /**
             * 用户名
             */
            nameText2.setText(info.getTeacher().name);
            /**
             * 性别
             */
            switch (info.getTeacher().gender) {
                case 0: {
                    genderImage2.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    genderImage2.setVisibility(View.VISIBLE);
                    genderImage2.setImageResource(R.drawable.whiteboard_teacher_male);
                    break;
                }
                case 2: {
                    genderImage2.setVisibility(View.VISIBLE);
                    genderImage2.setImageResource(R.drawable.whiteboard_teacher_female);
                    break;
                }
            }
            /**
             * 老师科目信息(高三物理、高三化学、高三生物、高三数学)
             */
            subjectText2.setText(info.getTeacher().grade + info.getTeacher().subject);
            /**
             * 徽章
             */
            levelText2.setText(info.getTeacher().level);
            /**
             * 价格
             */
            priceText2.setText(info.getTeacher().price + info.getTeacher().priceUnit);
            /**
             * 老师评分
             */
            starText2.setText(String.valueOf((float) info.getTeacher().score / 10f));

            /**
             * 老师特长信息
             */
            if (!TextUtils.isEmpty(info.getTeacher().commentTag)) {
                commentTagText2.setVisibility(View.VISIBLE);
                commentTagText2.setText(info.getTeacher().commentTag);
                descText2.setVisibility(View.GONE);
            } else {
                commentTagText2.setVisibility(View.GONE);
                descText2.setVisibility(View.VISIBLE);
                descText2.setText(info.getTeacher().description);
            }

            if (info.redPacket != null) {
                /**
                 * 老师红包
                 */
                if (info.redPacket.status == 1) {
                    redPaperButton2.setVisibility(View.VISIBLE);
                    redPaperButton2.setText(info.redPacket.text);
                } else {
                    redPaperButton2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 把老师信息填到下一个要显示的布局，再滑动切换过去
     */
    private void bindTeacher(WhiteBoardConnectInfo info) {
        // Fills the card that is not on screen and then slides to it. With currentIndex 0 (card 1
        // visible), card 2 is bound, the slide ends with currentIndex 1, and the next update binds
        // card 1 again.
        if (currentIndex == 0) {
            bindTeacher2(info);
        } else if (currentIndex == 1) {
            bindTeacher1(info);
        }
        startSlideAnimation();

    }

    /**
     * Hands the current package reminder to the activity's back handling with 0 as the first
     * argument; when there is no connect info or no reminder, null is passed.
     */
    private void exitWithRemind() {
        WhiteBoardConnectInfo.PackageRemind remind = null;
        if (connectInfo != null && connectInfo.packageRemind != null) {
            remind = connectInfo.packageRemind;
        }
        ((WhiteBoardBaseActivity) getActivity()).handleBackAction(0, remind);
    }

    @Override
    public void onExit() {
        exitWithRemind();
    }

    /**
     * This may be called off the UI thread, so binding is posted to the UI thread. A null info is
     * ignored; otherwise it becomes the fragment's connect info (package remind, exit).
     */
    public void updateTeacher(final WhiteBoardConnectInfo info) {
        // connectInfo is replaced on the calling thread right away, while binding the views waits
        // until the posted runnable runs on the UI thread.
        if (info != null) {
            connectInfo = info;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindTeacher(info);
                }
            });
        }
    }

    public void onTip(String tip) {

    }

    /**
     * tipText stays null until onActivityCreated finds it, so tips that arrive earlier are
     * dropped.
     */
    public void showTip(String tip) {
        if (tipText != null) {
            tipText.setText(tip);
        }
    }

    /**
     * True only after the views are found and showReadyLayout has made the ready layout visible.
     */
    public boolean isShowingReady() {
        return readyLayout != null && readyLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCalling() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One-to-one sessions describe this stage as calling the teacher, and all other
                // board types as entering the classroom.
                if (boardType == WhiteBoardSocketModel.WhiteBoardType.OneToOne) {
                    showTip("正在呼叫中...");
                } else {
                    showTip("正在进入课堂...");
                }
            }
        });
    }

    @Override
    public void onWaitingAnswer() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTip("等待老师接听...");
            }
        });
    }

    @Override
    public void onAnswered() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTip("已接听,正在连接...");
            }
        });

    }

    @Override
    public void onConnected() {
        // Chooses what follows the connection. Non-one-to-one sessions proceed at once. For
        // one-to-one, a config value of 1 shows the ready layout only while the stored first-time
        // flag (default true) is still set, 2 always shows it, and any other value, including the
        // default 0, proceeds at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (boardType == WhiteBoardSocketModel.WhiteBoardType.OneToOne) {
                    int needReady = ConfigManager2.getInstance().getInt("whiteborad_need_confirm", 0);
                    if (needReady == 1) {
                        boolean isFirstConnect = ConfigManager2.getInstance().getBoolean("whiteborad_is_show_ready", true);
                        if (isFirstConnect) {
                            showReadyLayout();
                            // Saving false means later connections with config value 1 go straight
                            // to the working screen.
                            ConfigManager2.getInstance().putBoolean("whiteborad_is_show_ready", false).commit();
                        } else {
                            proceedToWorking();
                        }
                    } else if (needReady == 2) {
                        showReadyLayout();
                    } else {
                        proceedToWorking();
                    }
                } else {
                    proceedToWorking();
                }
            }
        });
    }


    /**
     * Reached from onConnected, from the ready button and from the end of the countdown. It sends
     * the canvas size only when the activity reports it has not been sent, and neither step runs
     * after cancel().
     */
    private void proceedToWorking() {

        if (whiteBoardActivity != null) {
            if (!whiteBoardActivity.canvasSent && !cancelled) {
                whiteBoardActivity.sendCanvasSize();
            }
            if (!cancelled) {
                whiteBoardActivity.switchToWorkingFragment();
            }
        }
    }

    /**
     * Swaps the connecting view for the ready view, starts the two-image fade sequence and
     * restarts the countdown.
     */
    private void showReadyLayout() {
        Analytics.onEvent(R.string.umeng_connect_show_ready_layout, WhiteBoardConnectingFragment.this);
        connectLayout.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        readyLayout.setVisibility(View.VISIBLE);
        fadeInLeft();
        // Resetting before posting makes every showing start a fresh 10-second run, even if an
        // earlier countdown reached zero.
        remainingSeconds = countdownSeconds;
        handler.post(countdownRunnable);
    }

    /**
     * Fades the left image from 10% to full opacity over 500 ms and starts the right image's fade
     * when it ends, so the whole sequence takes about one second.
     */
    private void fadeInLeft() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                readyLeftImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeInRight();
            }
        });
        readyLeftImage.startAnimation(alphaAnimation);
    }

    private void fadeInRight() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                readyRightImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        readyRightImage.startAnimation(alphaAnimation);
    }

    /**
     * Builds the player on first use, set to loop at 30% volume; later calls restart the existing
     * player until releaseRingtone clears it.
     */
    private void playRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
        } else {
            ringtonePlayer = MediaPlayer.create(getActivity(), R.raw.ringtones);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true tells MediaPlayer the error has been handled, so no
                    // completion callback follows; the reset player stays assigned to the field.
                    ringtonePlayer.reset();
                    return true;
                }
            });
            ringtonePlayer.start();
            ringtonePlayer.setVolume(0.3f, 0.3f);
        }
    }

    /**
     * Slides the visible card one parent width to the left over 200 ms, then hides all cards,
     * advances the index and slides the next card in. The listener is replaced on every call.
     */
    private void startSlideAnimation() {
        slideOutAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                teacherLayouts.get(currentIndex).setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                hideTeacherLayouts();
                // The index wraps past the last card: from card index 1 it goes to 2, which equals
                // the size, and returns to 0.
                currentIndex++;
                if (currentIndex == teacherLayouts.size()) {
                    currentIndex = 0;
                }
                slideInLayout(teacherLayouts.get(currentIndex));
            }
        });

        teacherLayouts.get(currentIndex).startAnimation(slideOutAnimation);
    }

    private void hideTeacherLayouts() {
        for (LinearLayout layout : teacherLayouts) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field after release makes the next playRingtone build a new player instead of
     * starting a released one.
     */
    public void releaseRingtone() {
        if (this.ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    @Override
    public String getAnalyticsName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Removing the pending countdown stops it from calling proceedToWorking, and the flag blocks
     * every other route into it.
     */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Views are found through the activity, since the inflated fragment layout is part of its
     * hierarchy by this point. This must run before bindTeacher, startSlideAnimation or
     * showReadyLayout, which rely on the views, card list and animations set here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelled = false;
        connectLayout = (LinearLayout) super.getActivity().findViewById(R.id.wb_connecting_connect_layout);
        tutorNameLayout = (LinearLayout) super.getActivity().findViewById(R.id.ll_tutor_name);
        tutorNameText = (TextView) super.getActivity().findViewById(R.id.tv_tutor_name);
        levelLayout = (LinearLayout) super.getActivity().findViewById(R.id.ll_level);
        bookingCourseLayout = (RelativeLayout) super.getActivity().findViewById(R.id.wb_connecting_booking_course_layout);
        teacherLayout1 = (LinearLayout) super.getActivity().findViewById(R.id.wb_connecting_connect_teacher_layout1);

        // Booking-course sessions replace the first teacher card with the booking layout; every
        // other board type shows the card.
        if (boardType == WhiteBoardSocketModel.WhiteBoardType.BookingCourse) {
            teacherLayout1.setVisibility(View.GONE);
            bookingCourseLayout.setVisibility(View.VISIBLE);
        } else {
            teacherLayout1.setVisibility(View.VISIBLE);
            bookingCourseLayout.setVisibility(View.GONE);
        }

        avatar1 = (CircleImageView) super.getActivity().findViewById(R.id.wb_connecting_default_avatar1);
        nameText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_name1);
        genderImage1 = (ImageView) super.getActivity().findViewById(R.id.wb_connecting_teacher_gender1);
        subjectText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_subject1);
        levelText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_level1);
        priceText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_price1);
        redPaperButton1 = (Button) super.getActivity().findViewById(R.id.wb_connecting_teacher_red_paper1);
        starText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_star1);
        descText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_des1);
        commentTagText1 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_comment_tag1);

        teacherLayout2 = (LinearLayout) super.getActivity().findViewById(R.id.wb_connecting_connect_teacher_layout2);
        avatar2 = (CircleImageView) super.getActivity().findViewById(R.id.wb_connecting_default_avatar2);
        nameText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_name2);
        genderImage2 = (ImageView) super.getActivity().findViewById(R.id.wb_connecting_teacher_gender2);
        subjectText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_subject2);
        levelText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_level2);
        priceText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_price2);
        redPaperButton2 = (Button) super.getActivity().findViewById(R.id.wb_connecting_teacher_red_paper2);
        starText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_star2);
        descText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_des2);
        commentTagText2 = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_comment_tag2);

        tipText = (TextView) super.getActivity().findViewById(R.id.wb_connecting_teacher_tip);

        packageRemindText = (TextView) super.getActivity().findViewById(R.id.wb_connecting_package_remind);

        readyLayout = (LinearLayout) super.getActivity().findViewById(R.id.wb_connecting_teacher_ready_layout);
        readyLeftImage = (ImageView) super.getActivity().findViewById(R.id.fragment_wb_connecting_ready_left_anim);
        readyRightImage = (ImageView) super.getActivity().findViewById(R.id.fragment_wb_connecting_ready_right_anim);
        readyButton = (Button) super.getActivity().findViewById(R.id.wb_connecting_teacher_ready_submit);
        // A tap proceeds at once without waiting for the countdown, but only when the activity was
        // passed to the constructor.
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whiteBoardActivity != null) {
                    Analytics.onEvent(R.string.umeng_connect_ready_click_btn, WhiteBoardConnectingFragment.this);
                    proceedToWorking();
                }
            }
        });

        ((ImageButton) super.getActivity().findViewById(R.id.wb_back_imagebtn)).setOnClickListener(new View.OnClickListener() {
            // The back image button and the back title both leave through exitWithRemind, so the
            // package reminder is handed over either way.
            @Override
            public void onClick(View view) {
                exitWithRemind();
            }
        });
        ((TextView) super.getActivity().findViewById(R.id.wb_back_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithRemind();
            }
        });

        // Replaces any connect info that arrived earlier, so the first card and the reminder are
        // bound from the activity's current data.
        connectInfo = ((WhiteBoardBaseActivity) getActivity()).getConnectInfo();

        bindTeacher1(connectInfo);
        bindPackageRemind(connectInfo);

        if (whiteBoardActivity != null) {
            whiteBoardActivity.setListener(this);
        }

        teacherLayouts = new ArrayList<>();
        teacherLayouts.add(teacherLayout1);
        teacherLayouts.add(teacherLayout2);

        // Moves from x offset 0 to minus one parent width with y fixed; slideInAnimation mirrors
        // it, entering from plus one parent width.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOutAnimation.setDuration(200);
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideInAnimation.setDuration(200);

        // Index 0 matches teacherLayout1, the card that was just bound and made visible above.
        currentIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wb_connecting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it cannot fire proceedToWorking after the fragment is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Skins are refreshed only when the skin manager is ready and the host activity implements
        // OnSkinChangedListener.
        if (getActivity() instanceof OnSkinChangedListener) {
            if (SkinManager.getInstance().isReady() && getActivity() instanceof OnSkinChangedListener) {
                SkinManager.getInstance().refreshViewSkins((OnSkinChangedListener) getActivity());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
