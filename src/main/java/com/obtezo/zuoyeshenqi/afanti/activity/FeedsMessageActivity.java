/*
 * Shows the feeds message list by placing a MessageFragment.FeedsFragment into the shared
 * container layout under a back action bar. On creation it also calls DatabaseHelper.updateStatus
 * with 9, and on destruction it clears some stored messages.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.DatabaseHelper;
import unnamed.MessageFragment;
import unnamed.MessageUtil;

public class FeedsMessageActivity extends BackActionBarActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getResources().getString(R.string.message_feeds_title));
        shouldInputMethodUp();

        MessageFragment.FeedsFragment fragment = new MessageFragment.FeedsFragment();
        // commitAllowingStateLoss lets the replace go through even if the activity state is
        // already saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.realContent, fragment).commitAllowingStateLoss();

        DatabaseHelper.getInstance().updateStatus(9);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the other-message entries passed as 13 and 14 once the feeds list was shown.
        MessageUtil.getInstance().removeMessages(MessageUtil.getInstance().getOtherMessages(), 13);
        MessageUtil.getInstance().removeMessages(MessageUtil.getInstance().getOtherMessages(), 14);
    }
}
