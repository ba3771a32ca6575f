/*
 * Shows the result of a finished payment from an Indent passed in the intent, choosing title,
 * image, amount and validity text by charge type. onCreate reads the extras, builds the views, and
 * hides the main button when data sync is disabled. It then requests the user's balance to update
 * UserInfo, and if the order carries a target url it opens that url in a browser screen after two
 * seconds. The main button leads to MainActivity with whiteboard extra data attached. onDestroy
 * resets the startup counter shared with ChargeRecordActivity.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.payment.PayUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.Indent;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.ApiClient;
import unnamed.DataSyncManager;
import unnamed.Log2;
import unnamed.MessageRouter;
import unnamed.ResponseListener;
import unnamed.ResponseParser;

public class ChargeSuccessfulActivity extends BackActionBarActivity {
    private static final String TAG = "ChargeSuccessfulActivity";

    private TextView titleText;
    private ImageView successImage;
    private TextView orderNumText;
    private TextView timeText;
    private TextView wayText;
    private Button showListButton;
    private TextView amountText;
    private TextView validityText;
    private TextView validityTipText;

    /**
     * Read from the "INDENT" extra; it drives the view setup, the button text and the delayed url
     * jump.
     */
    private Indent indent;

    private int chargeType;
    /**
     * Passed on to MainActivity by goToMain, which uses a default object when this is null.
     */
    private WhiteBoardExtraData extraData;

    /**
     * Created with the activity, so it posts the delayed browser jump onto the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Gates the delayed jump in onCreate: it is true only when an indent exists and its targetUrl
     * is not null or empty.
     */
    private boolean hasTargetUrl() {
        return indent != null && !TextUtils.isEmpty(indent.targetUrl);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // Both values are parcelables, stored under "wbExtraData" and "INDENT".
        extraData = extras.getParcelable("wbExtraData");
        indent = extras.getParcelable("INDENT");
    }

    private void loadUserBalance() {
        // Both outcomes go through refreshCashBalance. An error passes null, which that method
        // ignores, so UserInfo keeps its current values.
        ApiClient.getInstance().requestUserBalance(new ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                refreshCashBalance(null);
            }

            @Override
            public void onResponse(String response) {
                refreshCashBalance(response);
            }
        });
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.recharge_card_title);
        successImage = (ImageView) findViewById(R.id.charge_success_img);
        orderNumText = (TextView) findViewById(R.id.tvOrderNum);
        timeText = (TextView) findViewById(R.id.tvTime);
        wayText = (TextView) findViewById(R.id.tvWay);
        showListButton = (Button) findViewById(R.id.btShowChargeList);
        amountText = (TextView) findViewById(R.id.tvAmount);
        validityTipText = (TextView) findViewById(R.id.tvCardValidityPeriodTip);
        validityText = (TextView) findViewById(R.id.tvCardValidityPeriod);

        //Set UI by charge type
        if (indent != null) {
            chargeType = indent.getChargeType();
            // Type 1 and any unlisted type get the same amount layout. Type 2 shows the VIP image,
            // and type 3 shows the card image and may open the recharge dialog.
            switch (chargeType) {
                case 1:
                    titleText.setText("充值成功");
                    successImage.setVisibility(View.GONE);
                    amountText.setVisibility(View.VISIBLE);
                    // The formatted amount is shown with a leading "+" and the 元 suffix.
                    amountText.setText("+" + PayUtils.formatAmount(indent.getAmount()) + "元");
                    validityTipText.setVisibility(View.GONE);
                    validityText.setText(getResources().getString(R.string.charge_validity_text));
                    break;
                case 2:
                    titleText.setText(indent.getTitle());
                    successImage.setBackgroundResource(R.drawable.charge_success_vip);
                    validityTipText.setVisibility(View.VISIBLE);
                    String validity = indent.getValidity();
                    // The validity text replaces the default only when splitting on ":" gives
                    // exactly two parts. For example, "a:b" shows "b", while "a:b:c" leaves the
                    // text as it was.
                    if (!TextUtils.isEmpty(validity) && validity.indexOf(":") != -1) {
                        String[] dates = validity.split(":");
                        if (dates.length == 2)
                            validityText.setText(dates[1]);
                    }
                    break;
                case 3:
                    titleText.setText(indent.getTitle());
                    successImage.setBackgroundResource(R.drawable.charge_success);
                    validityTipText.setVisibility(View.VISIBLE);

                    validity = indent.getValidity();
                    if (!TextUtils.isEmpty(validity) && validity.indexOf(":") != -1) {
                        String[] dates = validity.split(":");
                        if (dates.length == 2)
                            validityText.setText(dates[1]);
                    }

                    int state = indent.getCardState();
                    // A card state of 1 opens the dialog offering RechargeCardsActivity while the
                    // screen is still being built in onCreate.
                    if (state == 1)
                        showRechargeDialog();
                    break;
                default:
                    titleText.setText("充值成功");
                    successImage.setVisibility(View.GONE);
                    amountText.setVisibility(View.VISIBLE);
                    amountText.setText("+" + PayUtils.formatAmount(indent.getAmount()) + "元");
                    validityTipText.setVisibility(View.GONE);
                    validityText.setText(getResources().getString(R.string.charge_validity_text));
                    break;
            }
            // The order number, formatted time and pay way are filled in for every charge type.
            orderNumText.setText(String.valueOf(indent.getOrderNumber()));
            timeText.setText(Indent.formatTime(indent.getTime()));
            wayText.setText(indent.getPayWay());
        }

        // Falls back to "去答疑" when the indent's button text is null or empty.
        showListButton.setText(TextUtils.isEmpty(indent.getButtonText())? "去答疑": indent.getButtonText());
        showListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the whiteboard pipeline and every other one go to the main screen
                if ("wb".equalsIgnoreCase(indent.getPipeline())) {
                    goToMain();
                } else {
                    goToMain();
                }
            }
        });
    }

    private void goToMain() {
        Bundle data = new Bundle();
        // MainActivity always receives a WhiteBoardExtraData. When none came in, a default is
        // built from (-1, -1, 1, "").
        if (extraData != null) {
            data.putParcelable("wbExtraData", extraData);
        } else {
            data.putParcelable("wbExtraData", new WhiteBoardExtraData(-1, -1, 1, ""));
        }
        Intent intent = new Intent();
        // The target tab name is resolved by MessageRouter from the argument 30.
        intent.setClass(this, MainActivity.class).putExtra("TARGET_TAB", MessageRouter.getTargetTabName(30));
        intent.putExtras(data);
        startActivity(intent);
    }

    private void showRechargeDialog() {
        AlertDialogBuilder alyBuilder = new AlertDialogBuilder(this);
        alyBuilder.setMessage((CharSequence) getResources().getString(R.string.charge_success_dialog_tip));
        alyBuilder.setPositiveButton(getResources().getString(R.string.charge_success_dialog_submit), new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog is dismissed before RechargeCardsActivity starts. The negative button
                // only dismisses it.
                dialog.dismiss();
                Intent intent = new Intent(ChargeSuccessfulActivity.this, RechargeCardsActivity.class);
                startActivity(intent);
            }
        });
        alyBuilder.setNegativeButton(getResources().getString(R.string.charge_success_dialog_cancel), new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });

        Dialog alyDialog = alyBuilder.create();
        alyDialog.show();
    }

    /**
     * Reads element 0 as the status and, when that status is 0, element 1 as the user object. The
     * cash balance is written only when the formatted value differs from the stored one, while the
     * VIP flag, deadline and remaining days are always overwritten. A null or empty response
     * changes nothing. Exceptions are logged at verbose level and swallowed, so an update can be
     * partial: if "member_deadline" is missing, the balance and VIP flag are already set.
     */
    public void refreshCashBalance(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONArray array = new JSONArray(response);
                int result = ResponseParser.parseStatus(array.getString(0));
                if (result == 0) {
                    JSONObject user = array.getJSONObject(1);
                    String balance = PayUtils.formatAmount(user.getInt("remain_balance"));
                    if (balance != null && !TextUtils.equals(balance, UserInfo.getInstance().getCashBalance())) {
                        UserInfo.getInstance().setCashBalance(balance);
                    }
                    UserInfo.getInstance().setIsVip(user.getInt("member_user"));
                    UserInfo.getInstance().setVipValidity(user.getString("member_deadline"));
                    UserInfo.getInstance().setVipDate(user.getInt("member_remain_days"));
                }
            }
        } catch (Exception e) {
            Log2.verbose("ChargeSuccessfulActivity", "refreshCashBalance, error " + e);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_charge_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarAsBack("充值成功");

        readExtras();
        initViews();

        // INVISIBLE hides the button but keeps its space in the layout.
        if (!DataSyncManager.getInstance().isEnabled()) {
            // Hide the button when data sync is disabled
            showListButton.setVisibility(View.INVISIBLE);
        }

        loadUserBalance();

        // Jump to the target url
        if (hasTargetUrl()) {
            // The progress dialog stays up until the runnable fires 2000 ms later. It then
            // dismisses the dialog and opens BrowserNewActivity with the url under "TARGET_URL".
            showProgressDialog("正在跳转充值活动页面...");

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Intent intent = new Intent(ChargeSuccessfulActivity.this, BrowserNewActivity.class);
                    intent.putExtra("TARGET_URL", indent.targetUrl);
                    startActivity(intent);
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets back to 0 the counter that ChargeRecordActivity sets to 2 before opening
        // ChargeActivity.
        ObtezoUtils.sStartupCount = 0;
    }
}
