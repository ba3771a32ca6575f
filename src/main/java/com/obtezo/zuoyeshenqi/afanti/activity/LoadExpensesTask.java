/*
 * Fetches one page of wallet records and merges it into MyWalletActivity. onPreExecute raises
 * activity.isLoading and onPostExecute lowers it, so the activity can avoid starting overlapping
 * loads. The signed request runs on the worker thread. The main thread then parses the reply,
 * replaces the list on a reload or appends to it for a later page, and updates the prepaid panel,
 * the tutor entry and the adapter.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.network.BalanceFetchTask;
import com.obtezo.zuoyeshenqi.afanti.utils.Expense;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * Loads one page of the wallet records (/pay_interface/records/) for MyWalletActivity. The
 * parameter is the marker: 0 reloads from the newest entry, otherwise the id of the last entry
 * shown, after which the page continues.
 */
class LoadExpensesTask extends AsyncTask<Integer, Void, String> {
    private static final String TAG = "LoadExpensesTask";
    private final MyWalletActivity activity;
    /**
     * This is set in the background and read in onPostExecute to choose between replacing and
     * appending.
     */
    private int marker;

    LoadExpensesTask(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.isLoading = true;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // A missing or null parameter counts as 0, which means a full reload.
        marker = params.length > 0 && params[0] != null ? params[0] : 0;
        return BalanceFetchTask.getSignedIn(ObtezoUtils.API_PAY_RECORDS, "marker", marker);
    }

    /**
     * Reply: [status, {"records": [entry, ...], "is_tutor": 0|1}] or [status, [entry, ...]].
     */
    @Override
    protected void onPostExecute(String response) {
        activity.isLoading = false;
        // isLoading is cleared before this check, so it never stays true for a finishing screen.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.refreshHelper != null) {
            activity.refreshHelper.onRefreshComplete();
        }
        if (TextUtils.isEmpty(response) || ResponseParser.getErrorCode(response) != 0) {
            ToastUtil.show("获取记录失败，请稍后再试");
            // The empty state appears only when nothing is listed, so a failed next-page load
            // keeps the rows already shown.
            if (activity.expenses == null || activity.expenses.isEmpty()) {
                activity.setEmptyState(true);
            }
            return;
        }
        List<Expense> page = new ArrayList<>();
        try {
            // Element 1 holds the data. Example: [0, {"records":[a,b],"is_tutor":1}] gives two
            // entries and isTutor true. [0, [a]] is read as the array itself. Any other value has
            // its string form parsed as an array.
            Object data = new JSONArray(response).get(1);
            JSONArray records;
            if (data instanceof JSONObject) {
                JSONObject object = (JSONObject) data;
                records = object.optJSONArray("records");
                activity.isTutor = object.optInt("is_tutor") == 1;
            } else if (data instanceof JSONArray) {
                records = (JSONArray) data;
            } else {
                records = new JSONArray(String.valueOf(data));
            }
            // A missing "records" key gives null here, so the page stays empty.
            for (int i = 0; records != null && i < records.length(); i++) {
                page.add(new Expense(records.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Entries parsed before the failure stay in page and are still merged below.
            AppLog.w(TAG, "bad records reply: " + e);
        }
        // Example: marker 0 clears the list and then adds the page. Marker 57 keeps the current
        // rows and adds the page after them.
        if (marker == 0) {
            activity.expenses.clear();
            activity.listMode = MyWalletActivity.REFRESH_MODE;
        } else {
            activity.listMode = MyWalletActivity.LOAD_MORE_MODE;
        }
        activity.expenses.addAll(page);
        boolean empty = activity.expenses.isEmpty();
        // No record at all: the panel invites to the first charge.
        activity.setPrepaidMode(empty);
        // When the reply was a bare array, isTutor keeps its earlier value.
        if (empty && activity.isTutor) {
            activity.setupTutorEntry();
        }
        activity.refreshAdapter();
    }
}
