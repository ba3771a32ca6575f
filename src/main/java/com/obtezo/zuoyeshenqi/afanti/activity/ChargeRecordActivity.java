package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * Charge list screen: a pull-to-refresh list plus a footer button that opens ChargeActivity. It
 * reuses the wallet layout rather than a layout of its own.
 */
public class ChargeRecordActivity extends BackActionBarActivity {
    private Button footerButton;
    private PullToRefreshListView chargeListView;

    private void findViews() {
        footerButton = (Button) findViewById(R.id.btnMyWalletFooter);
        chargeListView = (PullToRefreshListView) findViewById(R.id.lvChargeList);
    }

    private void bindListeners() {
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to 2 before ChargeActivity opens. ChargeSuccessfulActivity puts it back to 0
                // in onDestroy, so the value is held only while that flow is open.
                ObtezoUtils.sStartupCount = 2;
                startActivity(new Intent(ChargeRecordActivity.this, ChargeActivity.class));
            }
        });

        setupPullToRefresh();
    }

    private void setupPullToRefresh() {
        // BOTH turns on pulling from the top and from the bottom of the list.
        chargeListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both pull directions are accepted; nothing is loaded yet, so the pull ends at once
        chargeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindListeners, which uses the fields filled here.
        findViews();
        bindListeners();
    }
}
