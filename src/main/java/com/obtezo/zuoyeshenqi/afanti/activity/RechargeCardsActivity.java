/*
 * Lists recharge package records in a pull-to-refresh list with a buy button in the list footer.
 * onCreate sets the title, reads TARGET_URL, resets mode to 0, builds the views and starts the
 * first load. loadPackageRecords shows a progress dialog and starts a LoadRecordsThread, which
 * gets a Handler for this thread and a RecordsCallback. The listener, callback and adapter classes
 * live outside this class and work on its fields through the static accessors. openBrowser passes
 * the stored target URL to BrowserNewActivity.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.pojo.WhiteboardPackageRecords;

import unnamed.BuyButtonListener;
import unnamed.CloseRechargeListener;
import unnamed.RechargeRefreshListener;
import unnamed.RecordsCallback;
import unnamed.LoadRecordsThread;
import unnamed.RechargeAdapter;

public class RechargeCardsActivity extends BackActionBarActivity {
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private Button buyButton;
    private WhiteboardPackageRecords packageRecords;
    private RechargeAdapter adapter;
    private ImageButton closeButton;
    /**
     * Reset to 0 in onCreate; outside classes read and change it through getMode and setMode.
     */
    private int mode;
    private String targetUrl;
    private String rechargeCode;
    /**
     * Opens the package page in the in-app browser; set from the TARGET_URL extra and may be null.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge_cards_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("1对1辅导套餐");
        Intent intent = getIntent();
        targetUrl = intent.getStringExtra("TARGET_URL");
        mode = 0;
        initViews();
        initRefresh();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent, so the buy button is looked up in the footer
        // view rather than in the activity layout.
        View view = inflater.inflate(R.layout.recharge_list_footer,null);
        buyButton = (Button) view.findViewById(R.id.list_footer_btn_buy);
        buyButton.setOnClickListener(new BuyButtonListener(this));
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.recharge_list);
        // BOTH allows pulling from the top and from the bottom of the list.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshList.getRefreshableView();
        // Added before any adapter is set, which older ListView versions require for footers.
        listView.addFooterView(view);
        closeButton = (ImageButton) findViewById(R.id.header_back_btn);
        closeButton.setOnClickListener(new CloseRechargeListener(this));
    }

    private void initRefresh() {
        pullToRefreshList.setOnRefreshListener(new RechargeRefreshListener(this));
        // The first load starts right away; later loads come through the refresh listener.
        loadPackageRecords();
    }

    public void loadPackageRecords() {
        showProgressDialog("加载中...");
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // Looper thread such as the main thread.
        Handler handler = new Handler();
        RecordsCallback callback = new RecordsCallback(this);
        LoadRecordsThread loadThread =
            new LoadRecordsThread(this, handler, callback);
        loadThread.start();
    }

    private void openBrowser() {
        Bundle bundle = new Bundle();
        // Forwards the URL received at launch under the same key.
        bundle.putString("TARGET_URL", targetUrl);
        Intent resultIntent = new Intent(this, BrowserNewActivity.class);
        resultIntent.putExtras(bundle);
        startActivity(resultIntent);
    }

    /**
     * The static accessors below expose private fields to outside classes; each setter returns the
     * value it stored.
     */
    public static int setMode(RechargeCardsActivity activity, int mode) {
        activity.mode = mode;
        return mode;
    }

    public static int getMode(RechargeCardsActivity activity) {
        return activity.mode;
    }

    public static RechargeAdapter setAdapter(RechargeCardsActivity activity, RechargeAdapter adapter) {
        activity.adapter = adapter;
        return adapter;
    }

    public static RechargeAdapter getAdapter(RechargeCardsActivity activity) {
        return activity.adapter;
    }

    public static String setRechargeCode(RechargeCardsActivity activity, String code) {
        activity.rechargeCode = code;
        return code;
    }

    public static PullToRefreshListView getPullToRefreshList(RechargeCardsActivity activity) {
        return activity.pullToRefreshList;
    }

    public static ListView getListView(RechargeCardsActivity activity) {
        return activity.listView;
    }

    public static ImageButton getCloseButton(RechargeCardsActivity activity) {
        return activity.closeButton;
    }

    public static WhiteboardPackageRecords setPackageRecords(RechargeCardsActivity activity,
                                         WhiteboardPackageRecords packageRecords) {
        activity.packageRecords = packageRecords;
        return packageRecords;
    }

    public static WhiteboardPackageRecords getPackageRecords(RechargeCardsActivity activity) {
        return activity.packageRecords;
    }

    public static void launchBrowser(RechargeCardsActivity activity) {
        activity.openBrowser();
    }

    public static String getRechargeCode(RechargeCardsActivity activity) {
        return activity.rechargeCode;
    }
}
