/*
 * Hosts a NoticeFragment in the container layout, and marks the message red point as read when the
 * screen is destroyed.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.MessageFragment;
import unnamed.RedPointManager;

/**
 * Notices from the tutoring service (type 12 messages, MessageRouter target 45), listed with
 * MessageFragment.NoticeFragment.
 */
public class TeachersMessageActivity extends BackActionBarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("老师消息");
        // commitAllowingStateLoss lets the transaction go through even after the state was saved,
        // at the cost of it possibly not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.realContent, new MessageFragment.NoticeFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Done in onDestroy, so the badge clears once the screen goes away, whether or not any
        // notice was opened.
        RedPointManager.getInstance().getRedPoint(RedPointManager.MESSAGE).setRead(true);
    }
}
