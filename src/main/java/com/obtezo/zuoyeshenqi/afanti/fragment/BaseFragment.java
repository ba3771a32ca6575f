/*
 * A base fragment that reports page pause and resume to Analytics under the subclass's simple
 * class name, and passes progress-dialog requests to the host activity. The progress helpers cast
 * the host to BackActionBarActivity and log any exception, such as a different host type, instead
 * of throwing it.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;

import unnamed.Analytics;
import unnamed.BookingRequest;
import unnamed.Log2;

public class BaseFragment extends Fragment implements BookingRequest {

    /**
     * Does nothing when detached; errors are logged under getAnalyticsName().
     */
    public void dismissProgress() {
        try {
            BackActionBarActivity activity = (BackActionBarActivity) getActivity();
            if (activity != null) {
                activity.dismissProgress();
            }
        } catch (Exception e) {
            Log2.error(getAnalyticsName(), "dismissProgress, error " + e);
        }
    }

    public void showProgress(String msg) {
        try {
            BackActionBarActivity activity = (BackActionBarActivity) getActivity();
            if (activity != null) {
                activity.showProgressDialog(msg);
            }
        } catch (Exception e) {
            Log2.error(getAnalyticsName(), "showProgressDialog, error " + e);
        }
    }

    @Override
    public String getAnalyticsName() {
        // Uses the runtime class, so each subclass reports under its own name.
        return getClass().getSimpleName();
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Uses the host activity's inflater, so the fragment must be attached when this is called.
        return getActivity().getLayoutInflater();
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPagePause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageResume(this);
    }
}
