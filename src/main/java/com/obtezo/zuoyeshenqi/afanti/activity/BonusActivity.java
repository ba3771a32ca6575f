/*
 * Shows the user's red packets in a pull-to-refresh list that pages by expiry time. onCreate
 * builds the views, and initListeners wires the refresh gestures and clicks, then starts the first
 * loadData under a progress dialog. Every request goes through ApiClient and ends in
 * handleResponse. When expireTime is 0 it replaces the list, otherwise it appends, and then it
 * moves expireTime to the last item's expire_time. The toolbar item opens the usage-rules screen,
 * and the footer link opens the expired-packet screen.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import unnamed.RedPacketAdapter;

/**
 * 获取红包列表的activity
 */
public class BonusActivity extends BackActionBarActivity implements View.OnClickListener {
    private final String TAG = "BonusActivity";
    // 上下文
    private Context context;
    // 刷新控件
    private PullToRefreshListView refreshListView;
    // 列表
    private ListView listView;
    // 没有网络的提示控件
    private ImageButton noNetButton;
    // 没有数据的提示布局
    private LinearLayout noDataLayout;

    // Footer
    private View footerView;
    // 查看过期红包
    private TextView expireTextView;
    // 没有更多数据的提示
    private TextView noDataTextView;
    // 没有数据的提示
    private TextView noDataFooterTextView;

    // Header
    private View headerView;
    // Header 的主控件
    private RelativeLayout headerRelativeLayout;
    // 是否不使用红包的选择控件
    private ImageView selectImageView;
    // 是否不使用红包
    private TextView noUseTextView;
    // 过期布局
    private LinearLayout expireLayout;

    // Adapter
    private RedPacketAdapter adapter;
    // 数据过期时间，即分页参数
    private int expireTime = 0;

    /**
     * 处理返回结果
     */
    private void handleResponse(String strResult){
        // 停止刷新
        refreshListView.onRefreshComplete();
        // 关闭进度框
        dismissProgress();
        // 检查返回结果
        if(strResult != null){
            // 隐藏无网络提示（如果原网络不好）
            noNetButton.setVisibility(View.GONE);
            // A null parse result is treated as a network problem. A non-zero code falls to the
            // last branch, which toasts the server's message. When the code is 0 but the data part
            // is empty, nothing else on screen changes.
            ResponseResult responseResult = ResponseParser.parseResult(strResult);
            if(responseResult == null){
                ToastUtil.showToast("请检查网络!");
            }else if(responseResult.getCode() == 0){
                // 成功
                String originData = ResponseParser.parseData(strResult);
                if(!TextUtils.isEmpty(originData)){
                    GetRedPackets redPackets = JsonParser.fromJson(originData, GetRedPackets.class);
                    if(redPackets == null){
                        ToastUtil.showToast("获取数据错误!");
                    }else if(redPackets.items != null && redPackets.items.size() > 0){
                        // 设置或更新数据
                        if(expireTime == 0){
                            // expireTime 0 means a first load or a pull-down, so the items replace
                            // whatever the adapter held. The adapter is created lazily on the
                            // first non-empty page.
                            if(adapter == null){
                                adapter = new RedPacketAdapter(this, redPackets.items);
                                listView.setAdapter(adapter);
                            }else{
                                adapter.setItems(redPackets.items);
                            }
                        }else{
                            // A non-zero cursor means a pull-up, so the page is appended. After
                            // either branch the last item's expire_time becomes the cursor: a page
                            // ending at 1500 makes the next pull-up send 1500 to getRedPackets.
                            if(adapter == null){
                                adapter = new RedPacketAdapter(this, redPackets.items);
                                listView.setAdapter(adapter);
                            }else{
                                adapter.addItems(redPackets.items);
                            }
                        }
                        // 更新参数
                        expireTime = redPackets.items.get(redPackets.items.size() - 1).expire_time;
                    } else{
                        // Reached when items is null or empty. After earlier pages this marks the
                        // end, so the footer, kept INVISIBLE since initViews, is revealed.
                        if(expireTime != 0){
                            // 已经没有更多数据
                            footerView.setVisibility(View.VISIBLE);
                        }else{
                            // 加载第一页就已经没有数据
                            noDataLayout.setVisibility(View.VISIBLE);
                            // An empty first page hides the whole pull-to-refresh view, not just
                            // its inner list, and shows the no-data layout in its place.
                            refreshListView.setVisibility(View.GONE);
                        }
                    }
                }
            }else{
                ToastUtil.showToast(responseResult.getMessage());
            }
        }else{
            // 失败
            noNetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after context is set, because both inflations below use it.
     */
    private void initViews(){
        refreshListView = (PullToRefreshListView) findViewById(R.id.act_bonus_plv);
        // 设置支持上下拉
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置内部的列表
        listView = refreshListView.getRefreshableView();

        // 没有网络提示按钮
        noNetButton = (ImageButton) findViewById(R.id.teachers_main_nonet);

        // 没有数据的提示布局
        noDataLayout = (LinearLayout) findViewById(R.id.act_bonus_ll_nodata);

        // Footer
        // 过期布局
        expireLayout = (LinearLayout) findViewById(R.id.bonus_list_footer_expire_tv);
        noDataFooterTextView = (TextView) findViewById(R.id.bonus_list_footer_nodata_tv);
        footerView = LayoutInflater.from(context).inflate(R.layout.bonus_list_footer, null);
        expireTextView = (TextView) footerView.findViewById(R.id.bonus_list_footer_expire_tv);
        noDataTextView = (TextView) footerView.findViewById(R.id.bonus_list_footer_nodata_tv);

        // Header
        headerView = LayoutInflater.from(context).inflate(R.layout.bonus_list_header, null);
        headerRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.bonus_header_rl_main);
        selectImageView = (ImageView) headerView.findViewById(R.id.bonus_header_iv_select);
        noUseTextView = (TextView) headerView.findViewById(R.id.bonus_header_tv_no_use);

        // The footer is added before any adapter is set, which older ListView versions require.
        // INVISIBLE keeps its space but hides it until handleResponse finds no more pages.
        listView.addFooterView(footerView);
        footerView.setVisibility(View.INVISIBLE);
    }

    private void initListeners(){
        // OnRefreshListener2 separates the two gestures that Mode.BOTH enables. Pulling down
        // resets the cursor so the response replaces the list. Pulling up keeps the cursor so the
        // response is appended.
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

        // expireLayout was looked up with the same id as expireTextView, so clicks on either one
        // reach the same onClick case.
        expireTextView.setOnClickListener(this);
        expireLayout.setOnClickListener(this);
        noNetButton.setOnClickListener(this);

        // 请求数据
        showProgressDialog(getResources().getString(R.string.mytraing_loading));
        // The first load runs with expireTime still at 0, so its response takes the replace path.
        loadData();
    }

    public void loadData(){
        // The first argument is 0 here and 1 in BonusExpireActivity. Both callbacks end in
        // handleResponse, and a Volley error is passed as null, which shows the retry button.
        ApiClient.getInstance().getRedPackets(0, expireTime, new ResponseListener<String>() {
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
        return R.layout.activity_bonus;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bonus_list_footer_expire_tv:
                // 查看过期红包
                startActivity(new Intent(context, BonusExpireActivity.class));
                break;
            // Retry keeps the current expireTime, so after a failed pull-up it asks for the same
            // next page again rather than starting over.
            case R.id.teachers_main_nonet:
                showProgressDialog(getResources().getString(R.string.mytraing_loading));
                // 重新加载数据
                loadData();
                break;
        }
    }

    /**
     * 创建入口函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be assigned before initViews inflates the footer and header with it.
        // initListeners comes last because it needs the views and starts the first request.
        this.context = this;
        setActionBarAsBack(getString(R.string.bonus_title));
        initViews();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1000 is the value onOptionsItemSelected matches to open BonusUseInsActivity.
        MenuItem item = menu.add(0, 1000, 0, this.getString(R.string.bonus_use));
        // MenuItem.setShowAsAction exists only from API 11, so older devices go through the
        // support library's MenuItemCompat.
        if (Build.VERSION.SDK_INT < 11) {
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item 1000 is consumed here. Any other item is left to the superclass, whose answer
        // is returned.
        boolean ret = true;
        switch (item.getItemId()) {
            case 1000:{
                startActivity(new Intent(context, BonusUseInsActivity.class));
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
