/*
 * Hosts a QuestionSquareFragment, with its list type taken from the CURRENT_TYPE extra (default
 * 100). Type 102 gets its own title and a right-hand action-bar icon, and type 103 gets another
 * title. onCreate registers a receiver for the ANSWER_GOT broadcast and onDestroy unregisters it.
 * The activity forwards both those broadcasts and activity results to the fragment. The pending
 * imagePath is kept across recreation through the saved-instance bundle, and outside classes set
 * it through the static accessors.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.QuestionSquareFragment;

import unnamed.DirectSubmitListener;
import unnamed.QuestionSubmitter;
import unnamed.ConfigManager2;
import unnamed.DialogBuilder;

public class QuestionSquareActivity extends BackActionBarActivity{
    private static final String TAG = "QuestionSquareActivity";
    /**
     * Broadcast action this activity listens for; the receiver passes matching intents to the
     * fragment.
     */
    private static final String ANSWER_GOT_ACTION = "com.obtezo.zuoyeshenqi.afanti.ANSWER_GOT";
    private Context context;
    private FrameLayout contentFrame;
    private QuestionSquareFragment squareFragment;
    /**
     * Set from outside through setImagePath and kept in the instance-state bundle under
     * "IMAGE_PATH".
     */
    private String imagePath; // 图片路径
    private AnswerGotReceiver answerReceiver;
    /**
     * Same default as the intent lookup in onCreate, so a missing extra gives type 100.
     */
    private int currentType = 100;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_square_layout;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only with a non-null saved bundle, so the lookup needs no null check.
        imagePath = savedInstanceState.getString("IMAGE_PATH");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the fragment, including results of requests the activity
        // itself started.
        if (squareFragment != null)
            squareFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActionBarRightItemClick() {
        super.onActionBarRightItemClick();
        // Only type 102 sets a right-hand icon in onCreate, so the click does something only for
        // that type.
        if (currentType == 102) {
            boolean showDialog = showDirectSubmitDialog();
            // The submit page opens right away only when the first-time dialog was not shown.
            if (!showDialog) {
                openSubmitPage();
            }
        }
    }

    private void registerAnswerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANSWER_GOT_ACTION);
        answerReceiver = new AnswerGotReceiver();
        registerReceiver(answerReceiver, filter);
    }

    class AnswerGotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null check on the fragment, and an action check that matches the single action in
            // the filter.
            if (squareFragment != null && intent.getAction().equals(ANSWER_GOT_ACTION))
                squareFragment.onAnswerGot(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        Intent intent = getIntent();
        currentType = intent.getIntExtra("CURRENT_TYPE", 100);
        if (currentType == 102) {
            setActionBarAsBack("开小差");
            setActionBarRightResId(R.drawable.hint);
        }
        else if (currentType == 103) {
            setActionBarAsBack("已解答的题目");
        }
        // The fragment is built with the same type and placed in content_frame; replace keeps only
        // one fragment there.
        squareFragment = QuestionSquareFragment.newInstance(currentType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame,squareFragment);
        fragmentTransaction.commit();
        // Registered after squareFragment is assigned, so onReceive never sees a null fragment
        // once registration is live.
        registerAnswerReceiver();
    }

    /* 查看是否显示首次直接提交小差的对话框, 返回是否显示对话框 */
    private boolean showDirectSubmitDialog() {
        // Defaults to true, so the dialog keeps appearing until something stores false under this
        // key.
        boolean show = ConfigManager2.getInstance().getBoolean("SHOW_DIRECT_SUBMIT_POST_DIALOG", true);
        if (show) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setImageResource(R.drawable.i_know);
            // -1 as an ARGB int is opaque white.
            builder.setBackgroundColor(-1);
            builder.setMessage((CharSequence) "");
            builder.setPositiveButton("知道了", new DirectSubmitListener(this));
            Dialog dialog = builder.create();
            dialog.show();
        }
        return show;
    }

    private void openSubmitPage() {
        QuestionSubmitter submitter = new QuestionSubmitter(this);
        submitter.start(this, false, 8);
    }

    /**
     * Static setter for outside classes such as listeners; returns the path it stored.
     */
    public static String setImagePath(QuestionSquareActivity activity, String path) {
        activity.imagePath = path;
        return path;
    }

    public static void triggerSubmit(QuestionSquareActivity activity) {
        activity.openSubmitPage();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("IMAGE_PATH", imagePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(answerReceiver);
    }
}
