package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments shown as tabs of the main screen. The layout from getLayoutId() is
 * inflated once into rootView, then initViews, initData and initContent run. The tab host hides
 * a tab that is left and shows it again, which calls refreshOnShow().
 */
public abstract class TabHostBaseFragment extends BaseFragment {
    protected View rootView;

    /** The layout of the tab. */
    protected abstract int getLayoutId();

    /** Finds the views of the inflated layout. */
    protected void initViews(View view) {
    }

    /** Sets up the data the tab shows. */
    protected void initData(View view) {
    }

    /** Starts loading the content once views and data are set up. */
    protected void initContent() {
    }

    /** Called when the tab comes to the front again. */
    protected void refreshOnShow() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews(rootView);
            initData(rootView);
            initContent();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshOnShow();
        }
    }

    /** Shows the screen's progress dialog with the message. */
    public void showLoading(String message) {
        showProgress(message);
    }

    public void hideLoading() {
        dismissProgress();
    }

    /**
     * A key press while this tab is in front.
     *
     * @return true when the tab consumed it
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** The user tapped the tab that is already in front: by default, back to the top and reload. */
    public void onClickTabToRefresh() {
        scrollToTopAndRefresh();
    }

    /** Scrolls the tab's list to the top and reloads it. */
    public void scrollToTopAndRefresh() {
    }
}
