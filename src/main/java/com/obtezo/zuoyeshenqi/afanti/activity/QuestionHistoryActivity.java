package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.QuestionSquareFragment;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * "我的提问": the questions the signed-in user posted, newest first, each opening its
 * discussion board. Signed-out users are sent to sign in first.
 */
public class QuestionHistoryActivity extends BackActionBarActivity {
    /** QuestionSquareFragment type of the user's own posts. */
    private static final int TYPE_MY_POSTS = 104;
    private QuestionSquareFragment fragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_square_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("我的提问");
        if (!ObtezoUtils.checkLogin(this)) {
            finish();
            return;
        }
        fragment = QuestionSquareFragment.newInstance(TYPE_MY_POSTS);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
