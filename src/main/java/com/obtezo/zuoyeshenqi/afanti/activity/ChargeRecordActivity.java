/*
 * Lists the signed-in account's charge records in a two-way pull-to-refresh list that is fetched
 * page by page using a marker id. onCreate finds the views, wires the footer button and the
 * refresh listener, then starts the first load. Each load makes the request on a background
 * thread. Back on the UI thread it either replaces or extends the shared charges list, then
 * notifies the adapter.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.adapter.WalletAdapter;
import com.obtezo.zuoyeshenqi.afanti.network.BalanceFetchTask;
import com.obtezo.zuoyeshenqi.afanti.utils.Expense;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * Charge list screen: a pull-to-refresh list of the account's charges (/pay_interface/recharge_records/,
 * newest first; pull down reloads, pull up loads the page after the last row) plus a footer button
 * that opens ChargeActivity. It reuses the wallet layout rather than a layout of its own.
 */
public class ChargeRecordActivity extends BackActionBarActivity {
    private Button footerButton;
    private PullToRefreshListView chargeListView;
    /**
     * The adapter is given this same list instance, so it is changed in place and never
     * reassigned. The adapter only redraws after notifyDataSetChanged.
     */
    private final List<Expense> charges = new ArrayList<>();
    private WalletAdapter adapter;

    private void findViews() {
        footerButton = (Button) findViewById(R.id.btnMyWalletFooter);
        chargeListView = (PullToRefreshListView) findViewById(R.id.lvChargeList);
    }

    private void bindListeners() {
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static counter to 2 before opening ChargeActivity.
                // ChargeSuccessfulActivity sets it back to 0 in its onDestroy.
                ObtezoUtils.sStartupCount = 2;
                startActivity(new Intent(ChargeRecordActivity.this, ChargeActivity.class));
            }
        });

        setupPullToRefresh();
    }

    private void setupPullToRefresh() {
        // BOTH turns on pulling in both directions, so both callbacks below can fire.
        chargeListView.setMode(PullToRefreshBase.Mode.BOTH);
        chargeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCharges(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The marker is the id of the last row loaded. For example, with rows whose ids
                // run from 50 down to 41, the marker is 41. An empty list sends 0, which
                // onPostExecute handles as a full reload.
                loadCharges(charges.isEmpty() ? 0 : charges.get(charges.size() - 1).getId());
            }
        });
        // The adapter is created before the first loadCharges(0), because onPostExecute calls
        // adapter.notifyDataSetChanged.
        adapter = new WalletAdapter(this);
        adapter.setExpenses(charges);
        chargeListView.setAdapter(adapter);
        loadCharges(0);
    }

    /** Loads the charges after the one with id marker (0: from the newest) and ends the pull. */
    private void loadCharges(final int marker) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return BalanceFetchTask.getSignedIn(ObtezoUtils.API_PAY_RECHARGE_RECORDS, "marker", marker);
            }

            @Override
            protected void onPostExecute(String response) {
                // The pull indicator is stopped before any checks, so it also ends when the
                // request fails.
                chargeListView.onRefreshComplete();
                // On a nonzero error code it shows a toast and returns, leaving the list
                // untouched.
                if (ResponseParser.getErrorCode(response) != 0) {
                    ToastUtil.show("获取记录失败，请稍后再试");
                    return;
                }
                // The list is cleared only after a successful response, so a failed reload keeps
                // the rows already shown.
                if (marker == 0) {
                    charges.clear();
                }
                try {
                    // Expects the response to be a JSON array whose element at index 1 is an
                    // object holding the "records" array.
                    JSONArray records = new JSONArray(response).getJSONObject(1).getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        charges.add(new Expense(records.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    ToastUtil.show("获取记录失败，请稍后再试");
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found before the listeners are bound, because bindListeners uses footerButton
        // and chargeListView.
        findViews();
        bindListeners();
    }
}
