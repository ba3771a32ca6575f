/*
 * Base activity for list screens with pull-to-refresh, an empty-state view and a network-error
 * view. onCreate calls initViews and then loadData, which starts a LoadThread unless login is
 * required and missing. The thread stores fetchData's result in requestUrl and posts
 * MSG_DATA_LOADED, carrying the request mode, to messageHandler. onDataReady then shows either the
 * empty or network-error view, or the list, calling onDataLoaded only when the error code is 0.
 * Subclasses override fetchData, onDataLoaded, requiresLogin and shouldShowEmpty to supply the
 * data and the rules.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.MessageHandler;
import unnamed.RefreshListener;
import unnamed.EmptyDataClickListener;
import unnamed.NetworkErrorClickListener;
import unnamed.ResponseParser;
import unnamed.FooterHelper;
import unnamed.NetworkUtils;

/**
 * 具有上拉刷新功能的显示列表的基类Activity
 */
public class RefreshableBaseActivity extends BackActionBarActivity {
    /**
     * Request modes, passed to fetchData and carried in the message's arg1 back to onDataLoaded.
     */
    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;
    public static final int MSG_DATA_LOADED = 0x701;

    public boolean loadingFlag = false;
    protected FooterHelper listHelper;
    protected ObtezoUtils.LoginStatus loginStatus;
    /**
     * Created when the activity is constructed, so it belongs to the main thread and load results
     * are handled there.
     */
    protected Handler messageHandler = new MessageHandler(this);

    /**
     * Written by LoadThread off the main thread and read later in onDataReady.
     */
    protected String requestUrl;  // fetchData的返回结果, 为空且没有adapter时显示空白页面
    protected BaseAdapter adapter;
    protected PullToRefreshListView listView;
    protected ImageButton emptyIcon;
    protected TextView emptyText;
    protected LinearLayout emptyView;
    /**
     * A value above 0 replaces whichever icon showEmptyState picked from the network state.
     */
    protected int emptyIconRes;
    protected View.OnClickListener emptyClickListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_refreshable_base_layout;
    }

    /* 返回true表示显示空白页面 */
    public boolean shouldShowEmpty() {
        return false;
    }

    /**
     *  数据正常返回后调用
     *  @param refreshMode 上拉刷新或加载更多
     */
    protected void onDataLoaded(int refreshMode) {
    }

    protected void showEmptyState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            // Only the online branch sets the text; offline, the text keeps whatever it showed
            // before.
            if (NetworkUtils.isNetworkAvailable()) {
                emptyIcon.setImageResource(R.drawable.face_icon);
                emptyText.setText("空空如也");
            } else {
                emptyIcon.setImageResource(R.drawable.network_error);
            }
            if (emptyIconRes > 0)
                emptyIcon.setImageResource(emptyIconRes);
            // Installed only when set; otherwise the click listener already on emptyView stays.
            if (emptyClickListener != null)
                emptyView.setOnClickListener(emptyClickListener);
        }
        else
            emptyView.setVisibility(View.GONE);
    }


    protected void showList(boolean show) {
        if (show)
            listView.setVisibility(View.VISIBLE);
        else
            listView.setVisibility(View.GONE);
    }

    /**
     * 初始化所有视图
     */
    protected void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.refreshable_list_view);
        emptyIcon = (ImageButton) findViewById(R.id.empty_icon);
        emptyView = (LinearLayout) findViewById(R.id.alarm_empty_view);
        emptyText = (TextView) findViewById(R.id.empty_text);
        initPullRefresh();
    }

    public void onDataReady(int refreshMode) {
        dismissProgress();
        /* 加载失败 */
        if (requestUrl == null && adapter == null) {
            showEmptyState(true);
            showList(false);
            // Each branch installs its own click listener, replacing the one showEmptyState may
            // have set.
            if (NetworkUtils.isNetworkAvailable())
                showEmptyData();
            else
                showNetworkError();
            return;
        } else {
            showEmptyState(false);
            showList(true);
            // A nonzero error code ends the refresh animation but skips onDataLoaded, so the
            // current list is left unchanged.
            if (ResponseParser.getErrorCode(requestUrl) != 0) {
                listView.onRefreshComplete();
                return;
            }
            else {
                // onDataLoaded runs before the refresh animation is stopped.
                onDataLoaded(refreshMode);
                listView.onRefreshComplete();
                return;
            }
        }
    }

    /* 是否需要登陆，默认不需要 */
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * 请求数据
     *
     * @param requestMode -- 上拉刷新或加载更多
     */
    public static void requestData(RefreshableBaseActivity activity, int requestMode) {
        // Static entry point for outside classes such as the refresh listener.
        activity.startLoadThread(requestMode);
    }


    /**
     * Runs on LoadThread, so overrides must not touch views; the default null leads to the empty
     * page when there is no adapter.
     */
    protected String fetchData(int requestMode) {
        return null;
    }

    /**
     * 显示网络错误信息
     */
    protected void showNetworkError() {
        emptyIcon.setImageResource(R.drawable.network_error);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new NetworkErrorClickListener(this));
    }

    /**
     * 显示空数据信息
     */
    protected void showEmptyData() {
        emptyIcon.setImageResource(R.drawable.face_icon);
        emptyText.setText("空空如也");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new EmptyDataClickListener(this));
    }

    /**
     * 获取新数据并刷新ListView
     */
    public void loadData() {
        // When login is needed but missing, nothing loads and ANONYMOUS_USER_S is recorded so
        // onResume can retry after a login.
        if (requiresLogin()) {
            if (ObtezoUtils.checkLogin(this)) {
                loginStatus = LeshangxueApplication.getInstance().getLoginStatus();
                showProgressDialog("加载中...");
                startLoadThread(MODE_REFRESH);
            } else {
                loginStatus = ObtezoUtils.LoginStatus.ANONYMOUS_USER_S;
            }
        } else {
            showProgressDialog("加载中...");
            startLoadThread(MODE_REFRESH);
        }
    }

    protected void initRefreshListener() {
        listView.setOnRefreshListener(new RefreshListener(this));
    }

    /**
     * 初始化下拉刷新功能
     */
    protected void initPullRefresh() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The footer helper wraps the list right after its mode is set and before the refresh
        // listener is installed.
        listHelper = new FooterHelper(listView);
        initRefreshListener();
    }

    protected void refreshView() {
        // Lets a subclass switch between the empty view and the list without loading anything.
        if (shouldShowEmpty()) {
            showEmptyState(true);
            showList(false);
        } else {
            showEmptyState(false);
            showList(true);
        }
    }

    /**
     * Each call starts its own LoadThread; the lock covers only creating and starting it.
     */
    private synchronized void startLoadThread(int requestMode) {
        LoadThread loadThread = new LoadThread(requestMode);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when an earlier load was skipped as anonymous and the application now
        // reports a successful account login.
        if (requiresLogin() && loginStatus == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
            if (LeshangxueApplication.getInstance().getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                loadData();
            }
        }
    }

    class LoadThread extends Thread {
        private int requestMode;
        public LoadThread(int requestMode) {
            this.requestMode = requestMode;
        }

        @Override
        public void run() {
            // The fetch runs on this background thread; the result goes back to the main thread
            // only through the message.
            requestUrl = fetchData(requestMode);
            Message message = new Message();
            message.what = MSG_DATA_LOADED;
            // The mode travels in arg1 so the handler can tell a refresh from a load-more.
            message.arg1 = requestMode;
            messageHandler.sendMessage(message);
        }
    }
}
