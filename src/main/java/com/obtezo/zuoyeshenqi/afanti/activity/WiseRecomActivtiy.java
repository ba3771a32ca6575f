/*
 * Shows a waiting screen while it asks the server for another teacher for the given grade and
 * subject. onCreate reads the extras, builds the views, starts a looping icon animation, binds
 * cancel and sends the request. A successful response opens WhiteBoardActivity with the parsed
 * connect info. Any other response switches to a no-teacher state, which also stops the icon loop.
 * The cancelled flag, set by the button or the back key, makes a late response be ignored.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.ResponseParser;
import unnamed.ResponseListener;
import unnamed.ApiClient;
import unnamed.AppLog;
import unnamed.ToastUtil;

public class WiseRecomActivtiy extends BackActionBarActivity {
    /**
     * The tip text comes from the "tip" extra and is shown followed by a fixed second line.
     */
    private String tipText;
    private String subject;
    private String grade;
    /**
     * Set before finishing so a response arriving afterwards does not launch the whiteboard.
     */
    private boolean cancelled;
    private int status;
    private final String logTag = "WiseRecomActivtiy";

    private TextView tipView;
    private Button cancelButton;
    private RelativeLayout iconLayout;
    private ImageView noTeacherIcon;
    private ImageView teacherIcon1;
    private ImageView teacherIcon2;
    private ImageView teacherIcon3;
    private List<ImageView> teacherIcons;
    private ImageView connectAnimView;
    /**
     * Index into teacherIcons of the icon now animating, always from 0 to 2 for the three icons.
     */
    private volatile int currentIconIndex;
    private AnimationDrawable connectAnimation;
    private TranslateAnimation slideOutAnim;
    private TranslateAnimation slideInAnim;

    private void initViews() {
        this.tipView = (TextView) findViewById(R.id.wise_recom_tip);
        this.tipView.setText(this.tipText + ",\n正在连线其他优质老师");
        this.cancelButton = (Button) findViewById(R.id.wise_recom_cancel);
        this.connectAnimView = (ImageView) findViewById(R.id.teacher_conenct_anim);
        // The view's background must be an AnimationDrawable, or this cast throws.
        this.connectAnimation = (AnimationDrawable) this.connectAnimView.getBackground();
        this.connectAnimation.start();
        this.iconLayout = (RelativeLayout) findViewById(R.id.teacher_icon_layout);
        this.noTeacherIcon = (ImageView) findViewById(R.id.recom_no_teacher);
        this.teacherIcon1 = (ImageView) findViewById(R.id.teacher_icon1);
        this.teacherIcon2 = (ImageView) findViewById(R.id.teacher_icon2);
        this.teacherIcon3 = (ImageView) findViewById(R.id.teacher_icon3);
        this.teacherIcons = new ArrayList<ImageView>();
        this.teacherIcons.add(teacherIcon1);
        this.teacherIcons.add(teacherIcon2);
        this.teacherIcons.add(teacherIcon3);

        // The slide-out moves an icon left by 80% of the parent width, and the slide-in brings it
        // back from 80% to the right. Each takes 350 ms.
        this.slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -0.8f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        this.slideOutAnim.setDuration(350);
        this.slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.8f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        this.slideInAnim.setDuration(350);
        this.currentIconIndex = 0;

        startIconAnimation();
    }

    /**
     * The shared slideInAnim gets a new listener on each call, replacing the old one. When the
     * slide-in ends, all icons are hidden and the thread pauses 300 ms. startIconAnimation then
     * slides the same index out, closing the loop.
     */
    private void animateIconIn(final ImageView icon) {
        this.slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                icon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAllIcons();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startIconAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        icon.startAnimation(this.slideInAnim);

    }


    /**
     * The body is a JSON array whose first element carries the status code. Code 0 with valid
     * connect info launches the whiteboard and finishes. Invalid info is only logged, leaving the
     * screen as it was. Parse exceptions are also only logged.
     */
    private void handleResponse(String response) {
        if (this.cancelled) return;
        if (response == null) {
            ToastUtil.show("网络错误，请稍后再试！");
            WiseRecomActivtiy.this.finish();
        } else {
            try {
                String arrayStr = new JSONArray(response).getString(0);
                ResponseParser.store(arrayStr);
                int errorCode = ResponseParser.parseCode(arrayStr);
                if (errorCode == 0) {
                    WhiteBoardConnectInfo info = new WhiteBoardConnectInfo();
                    // The connect info is parsed from the whole response, not just the first
                    // element.
                    info.parse(response);
                    if (info.isValid()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("connectInfo", info);
                        Intent intent = new Intent(WiseRecomActivtiy.this,
                                WhiteBoardActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        WiseRecomActivtiy.this.finish();
                    } else {
                        AppLog.verbose(logTag, "返回数据格式出错");
                    }
                } else if (errorCode == 206) {
                    this.iconLayout.setVisibility(View.GONE);
                    this.noTeacherIcon.setVisibility(View.VISIBLE);
                    this.tipView.setText("当前没有适合你的老师,\n等会儿再试吧");
                    this.cancelButton.setText("知道了");
                } else {
                    this.iconLayout.setVisibility(View.GONE);
                    this.noTeacherIcon.setVisibility(View.VISIBLE);
                    this.tipView.setText("当前没有适合你的老师,\n等会儿再试吧");
                    this.cancelButton.setText("知道了");
                }
            } catch (Exception e1) {
                AppLog.verbose(logTag, "error, " + e1);
            }
        }
    }


    /**
     * Cancelling returns RESULT_OK to the caller, the same result the back key returns.
     */
    private void bindCancel() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelled = true;
                WiseRecomActivtiy.this.setResult(WiseRecomActivtiy.RESULT_OK);
                WiseRecomActivtiy.this.finish();
            }
        });
    }


    private void startIconAnimation() {
        // the icons cycle only while the page is still looking for a teacher
        if (isFinishing() || iconLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        this.slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                teacherIcons.get(currentIconIndex).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAllIcons();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The index wraps to the start: with three icons, index 2 becomes 3, which equals
                // the size, so it resets to 0.
                currentIconIndex = currentIconIndex + 1;
                if (currentIconIndex == teacherIcons.size()) {
                    currentIconIndex = 0;
                }
                animateIconIn(teacherIcons.get(currentIconIndex));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.teacherIcons.get(this.currentIconIndex).startAnimation(this.slideOutAnim);

    }

    private void hideAllIcons() {
        for (ImageView icon : this.teacherIcons) {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * A network error shows a toast and finishes. A success goes through handleResponse, which
     * drops the result if the user already cancelled.
     */
    private void requestTeacher() {
        ApiClient.getInstance().request(this.grade, this.subject,
                -1, new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.show("网络错误，请稍后再试！");
                        WiseRecomActivtiy.this.finish();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleResponse(response);
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wise_recom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.status = getIntent().getIntExtra("status", 0);
        this.tipText = getIntent().getStringExtra("tip");
        this.subject = getIntent().getStringExtra("subject");
        this.grade = getIntent().getStringExtra("grade");
        initViews();
        bindCancel();
        requestTeacher();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels in the same way as the cancel button. The method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.cancelled = true;
            this.setResult(WiseRecomActivtiy.RESULT_OK);
            this.finish();
        }
        return false;
    }
}
