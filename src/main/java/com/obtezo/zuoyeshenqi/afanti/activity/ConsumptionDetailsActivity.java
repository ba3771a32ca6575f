/*
 * Shows the bill of one tutoring session and lets the user pay it from the wallet. readExtras
 * fixes the record id and the teacher id once in onCreate. onResume then reloads the bill each
 * time the screen comes back, so it is current again after a top-up. loadBill and pay both go
 * through send, which adds the same path, login flag, parameters and progress dialog, and passes
 * the reply to showBill or onPayReply. A successful payment reloads the bill; a low balance opens
 * ChargeActivity.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.network.BalanceFetchTask;
import com.obtezo.zuoyeshenqi.afanti.payment.PayUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;

import org.json.JSONObject;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * Bill of one tutoring session: teacher, length, cost and whether it is paid, with a button that
 * pays an open bill from the wallet (/pay_interface/consume_records/ with tutor_record_id: GET reads
 * the bill, POST pays it). Opened with int extras TEACHER_ID and TUTOR_ID, or with the session's
 * WhiteBoardConnectInfo as CONNECT_INFO.
 */
public class ConsumptionDetailsActivity extends BackActionBarActivity {
    /** Server status of a payment the wallet balance does not cover. */
    private static final int STATUS_BALANCE_LOW = 2;

    /**
     * Stays -1 when no extra supplies it, and is still sent as teacher_id.
     */
    private int teacherId = -1;
    /**
     * -1 means no record was given: onCreate closes the screen and onResume skips loading.
     */
    private int tutorRecordId = -1;
    private TextView teacherText;
    private TextView durationText;
    private TextView costText;
    private TextView balanceText;
    private TextView statusText;
    private Button payButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_consumption_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("消费明细");
        readExtras();
        teacherText = (TextView) findViewById(R.id.tvConsumptionTeacher);
        durationText = (TextView) findViewById(R.id.tvConsumptionDuration);
        costText = (TextView) findViewById(R.id.tvConsumptionCost);
        balanceText = (TextView) findViewById(R.id.tvConsumptionBalance);
        statusText = (TextView) findViewById(R.id.tvConsumptionStatus);
        payButton = (Button) findViewById(R.id.btnConsumptionPay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Without a record there is nothing to show; onResume checks the same value, so no request
        // is made.
        if (tutorRecordId == -1) {
            ToastUtil.show("没有找到这次辅导的记录");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tutorRecordId != -1) {
            loadBill();
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        // CONNECT_INFO takes precedence: when it is present the int extras are ignored, and a
        // missing teacher or tutorRecord leaves that id at -1.
        WhiteBoardConnectInfo connectInfo = intent.getParcelableExtra("CONNECT_INFO");
        if (connectInfo != null) {
            if (connectInfo.teacher != null) {
                teacherId = connectInfo.teacher.id;
            }
            if (connectInfo.tutorRecord != null) {
                tutorRecordId = connectInfo.tutorRecord.id;
            }
        } else {
            teacherId = intent.getIntExtra("TEACHER_ID", -1);
            tutorRecordId = intent.getIntExtra("TUTOR_ID", -1);
        }
    }

    private void loadBill() {
        // Uses the same path and parameters as pay; only the method differs, GET here and POST in
        // pay.
        send(new HttpRequest.Builder().setMethod(Request.Method.GET).disableCache(), "加载中...", this::showBill);
    }

    /** Asks the bill's path about this record behind the progress text; the reply goes to onReply. */
    private void send(HttpRequest.Builder builder, String progress, final Response.Listener<String> onReply) {
        // The dialog is dismissed on both success and error, before the reply is handled.
        showProgressDialog(progress);
        HttpManager.getInstance().addRequest(builder
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_PAY_CONSUME_RECORDS)
                .setNeedLogin()
                .addParam("tutor_record_id", tutorRecordId)
                .addParam("teacher_id", teacherId)
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        onReply.onResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dismissProgress();
                        ToastUtil.show("网络异常，请稍后再试");
                    }
                })
                .build());
    }

    /**
     * Reply [status, {teacher_name, duration (seconds), cost (fen), remain_balance (fen),
     * is_paid}].
     */
    private void showBill(String response) {
        // Any non-zero error code stops here with the server message or the fallback, and the
        // fields keep their earlier values.
        if (ResponseParser.getErrorCode(response) != 0) {
            ToastUtil.show(messageOr(response, "获取消费明细失败"));
            return;
        }
        JSONObject bill;
        try {
            bill = new JSONObject(ResponseParser.getData(response));
        } catch (Exception e) {
            ToastUtil.show("获取消费明细失败");
            return;
        }
        teacherText.setText(bill.optString("teacher_name"));
        int seconds = bill.optInt("duration");
        // Splits seconds into minutes and zero-padded seconds, e.g. 125 gives 2分05秒; a missing
        // duration reads as 0 and gives 0分00秒.
        durationText.setText(String.format("%d分%02d秒", seconds / 60, seconds % 60));
        // The reply's integers go to PayUtils.formatAmount unchanged; a missing cost or
        // remain_balance reads as 0.
        costText.setText(PayUtils.formatAmount(bill.optInt("cost")) + "元");
        balanceText.setText(PayUtils.formatAmount(bill.optInt("remain_balance")) + "元");
        // Only is_paid == 1 counts as paid; a missing key reads as 0, which shows the bill as
        // unpaid and keeps the pay button visible.
        boolean paid = bill.optInt("is_paid") == 1;
        statusText.setText(paid ? "已支付" : "待支付");
        payButton.setVisibility(paid ? View.GONE : View.VISIBLE);
    }

    private void pay() {
        // Same path and parameters as loadBill, but sent as POST.
        send(new HttpRequest.Builder().setPost(), "支付中...", this::onPayReply);
    }

    private void onPayReply(String response) {
        int status = ResponseParser.getErrorCode(response);
        if (status == 0) {
            ToastUtil.show("支付成功");
            // Starts a BalanceFetchTask and reloads the bill so the status and the button match
            // the payment.
            new BalanceFetchTask().execute();
            loadBill();
        } else if (status == STATUS_BALANCE_LOW) {
            ToastUtil.show("余额不足，请先充值");
            ObtezoUtils.sStartupCount = 2;
            startActivity(new Intent(this, ChargeActivity.class));
        } else {
            ToastUtil.show(messageOr(response, "支付失败，请稍后再试"));
        }
    }

    /**
     * Prefers the server's message; a null or empty one gives the fallback text.
     */
    private static String messageOr(String response, String fallback) {
        String message = ResponseParser.getMessage(response);
        return TextUtils.isEmpty(message) ? fallback : message;
    }
}
