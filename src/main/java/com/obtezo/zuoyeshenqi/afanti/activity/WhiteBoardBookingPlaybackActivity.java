/*
 * Shows the timestamp playback fragment in the whiteboard container, replacing whatever is there
 * and adding the change to the back stack.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.support.v4.app.FragmentTransaction;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.TimestampPlaybackFragment;

public class WhiteBoardBookingPlaybackActivity extends WhiteBoardPlaybackActivity {

    @Override
    protected void showPlaybackFragment() {
        playbackFragment = new TimestampPlaybackFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.wb_layout, playbackFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // Unlike commit, this does not throw when the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }
}
