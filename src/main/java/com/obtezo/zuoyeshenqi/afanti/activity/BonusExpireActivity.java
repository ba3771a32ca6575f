/*
 * Lists the user's expired red packets, using the same expiry-time paging as BonusActivity but
 * with no header or footer. initListeners wires the gestures and starts the first load. loadData
 * asks ApiClient with a first argument of 1. handleResponse replaces or appends the items and then
 * moves expireTime to the last item's expire_time. Running out of pages raises a toast instead of
 * showing a footer.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.pojo.GetRedPackets;

import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.ApiClient;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.ExpiredRedPacketAdapter;

public class BonusExpireActivity extends BackActionBarActivity implements View.OnClickListener {
    // 刷新控件
    private PullToRefreshListView refreshListView;
    // 列表
    private ListView listView;
    // 没有网络的提示控件
    private ImageButton noNetButton;
    // 没有数据的提示布局
    private LinearLayout noDataLayout;
    // Adapter
    private ExpiredRedPacketAdapter adapter;
    // 数据过期时间，即分页参数
    private int expireTime = 0;

    /**
     * Ends the refresh animation and the progress dialog first, so every outcome, failure
     * included, clears the loading state.
     */
    private void handleResponse(String strResult) {
        // 停止刷新
        refreshListView.onRefreshComplete();
        // 关闭进度框
        dismissProgress();
        // 检查返回结果
        if (strResult != null) {
            // 隐藏无网络提示（如果原网络不好）
            noNetButton.setVisibility(View.GONE);
            // A null parse result gets the network toast, and a non-zero code gets the server's
            // message. A success with empty data changes nothing on screen.
            ResponseResult responseResult = ResponseParser.parseResult(strResult);
            if (responseResult == null) {
                ToastUtil.showToast("请检查网络!");
            } else if (responseResult.getCode() == 0) {
                // 成功
                String originData = ResponseParser.parseData(strResult);
                if (!TextUtils.isEmpty(originData)) {
                    GetRedPackets redPackets = JsonParser.fromJson(originData, GetRedPackets.class);
                    if (redPackets == null) {
                        ToastUtil.showToast("获取数据错误!");
                    } else if (redPackets.items != null && redPackets.items.size() > 0) {
                        // 设置或更新数据
                        if (expireTime == 0) {
                            // A cursor of 0 marks a first load or a pull-down, so the existing
                            // items are replaced.
                            if (adapter == null) {
                                adapter = new ExpiredRedPacketAdapter(BonusExpireActivity.this, redPackets.items);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.setItems(redPackets.items);
                            }
                        } else {
                            // A non-zero cursor marks a pull-up, so the items are appended. The
                            // adapter is still created here if none exists yet.
                            if (adapter == null) {
                                adapter = new ExpiredRedPacketAdapter(this, redPackets.items);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.addItems(redPackets.items);
                            }
                        }
                        // 更新参数
                        expireTime = redPackets.items.get(redPackets.items.size() - 1).expire_time;
                    } else {
                        // Without items, a load after earlier pages only toasts. On the first page
                        // the no-data layout is shown while refreshListView stays visible, unlike
                        // in BonusActivity.
                        if (expireTime != 0) {
                            // 已经没有更多数据
                            ToastUtil.showToast(getString(R.string.bonus_nomore_data));
                        } else {
                            // 加载第一页就已经没有数据
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                ToastUtil.showToast(responseResult.getMessage());
            }
        } else {
            // 失败
            noNetButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.act_bonus_expire_plv);
        // 设置支持上下拉
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置内部的列表
        listView = refreshListView.getRefreshableView();
        // 没有网络提示按钮
        noNetButton = (ImageButton) findViewById(R.id.teachers_main_nonet);
        // 没有数据的提示布局
        noDataLayout = (LinearLayout) findViewById(R.id.act_bonus_expire_ll_nodata);
    }

    private void initListeners() {
        noNetButton.setOnClickListener(this);

        // Pull-down clears the cursor so the reply replaces the list. Pull-up sends the last
        // expire_time seen, for example 1500, to fetch the next page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                expireTime = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                loadData();
            }
        });
        // 请求数据
        showProgressDialog(getResources().getString(R.string.mytraing_loading));
        // The first load goes out with expireTime at 0, so it takes the replace path.
        loadData();
    }

    public void loadData() {
        // A Volley error reaches handleResponse as null, which reveals the retry button.
        ApiClient.getInstance().getRedPackets(1, expireTime, new ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                handleResponse(null);
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bonus_expire;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teachers_main_nonet:
                // Retry reuses the current cursor, so a failed pull-up asks for the same page
                // again.
                showProgressDialog(getResources().getString(R.string.mytraing_loading));
                // 重新加载数据
                loadData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarAsBack(getString(R.string.bonus_overdue));

        // initViews has to come before initListeners, because the listeners and the first load
        // both use the views.
        initViews();

        initListeners();
    }
}
