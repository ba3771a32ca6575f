/*
 * Turns a WhiteboardPackageRecords list into rows for RechargeCardsActivity's list, and lets a row
 * activate its package. The adapter keeps the records object it is handed; setRecords swaps it and
 * redraws. A click on a row's activate button posts that package's id to the server; on success
 * the activity is put in mode 0 and loadPackageRecords is called, so the list is reloaded from the
 * first page.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.pojo.WhiteboardPackageRecords;
import com.obtezo.zuoyeshenqi.afanti.utils.Indent;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * Rows of the tutoring packages: name, minutes left, expiry, and an "activate" button for a
 * package that is bought but not active yet.
 */
public class RechargeAdapter extends BaseAdapter {
    private final RechargeCardsActivity activity;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private WhiteboardPackageRecords records;

    public RechargeAdapter(RechargeCardsActivity activity, WhiteboardPackageRecords records) {
        this.activity = activity;
        this.records = records;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows even when the same object is passed in
     * again after pages were appended to it.
     */
    public void setRecords(WhiteboardPackageRecords records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.records.size();
    }

    @Override
    public WhiteboardPackageRecords.Record getItem(int position) {
        // Assumes records is non-null; the list only asks for positions below getCount, which is 0
        // when records is null.
        return records.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The package id doubles as the row id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the list's layout params.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_recharge_card, parent, false);
        }
        // Final so the click listener below can capture this row's record.
        final WhiteboardPackageRecords.Record record = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvRechargeCardName)).setText(record.name);
        ((TextView) convertView.findViewById(R.id.tvRechargeCardRemain)).setText(
                "剩余 " + record.remainMinutes + "/" + record.totalMinutes + " 分钟");
        ((TextView) convertView.findViewById(R.id.tvRechargeCardExpire)).setText(
                record.expireTime > 0 ? "有效期至 " + Indent.formatTime(record.expireTime) : "未激活");
        Button activate = (Button) convertView.findViewById(R.id.btnRechargeCardActivate);
        // Only state 0 shows the button; every other state hides it, which also resets a recycled
        // row that showed it before.
        activate.setVisibility(record.state == 0 ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so a recycled row activates the record it now shows,
        // not the one it was first inflated for.
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate(record);
            }
        });
        return convertView;
    }

    /** Activates a bought package on the server, then reloads the list. */
    private void activate(WhiteboardPackageRecords.Record record) {
        // Both the success and the error callback dismiss this dialog.
        activity.showProgressDialog("正在激活...");
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_PAY_ACTIVE_WHITE_BOARD_PACKAGE)
                .setMethod(Request.Method.POST)
                .setNeedLogin()
                .disableCache()
                .addParam("package_id", record.id)
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        activity.dismissProgress();
                        ResponseResult result = ResponseParser.parseResult(response);
                        // A null result (a reply that is no readable JSON) or a nonzero code
                        // counts as failure; the server's message is shown only when a result
                        // exists.
                        if (result != null && result.getCode() == 0) {
                            ToastUtil.showToast("激活成功");
                            // Mode 0 is set before reloading so the reply replaces the list
                            // instead of being appended to it.
                            RechargeCardsActivity.setMode(activity, 0);
                            activity.loadPackageRecords();
                        } else {
                            ToastUtil.showToast(result == null ? "激活失败" : result.getMessage());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        activity.dismissProgress();
                        ToastUtil.showToast("请检查网络!");
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }
}
