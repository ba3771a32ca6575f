package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.BaseFragment;
import unnamed.ChargeOrder;
import unnamed.PayResult;
import unnamed.ThirdPartChargeFragment;

/**
 * Account top-up screen: hosts the amount/channel page (ThirdPartChargeFragment) and pays the
 * order it builds. Callers may set the static fields before starting it.
 */
public class ChargeActivity extends ChargeBaseActivity implements BaseFragment.ChargeListener {
    /** Request code of web-page orders that are charges. */
    public static final int REQUEST_CODE_CHARGE = 164;
    /** Request code of the bank-card (WPay) screen started by the charge page. */
    public static final int REQUEST_CODE_WPAY = 165;

    /** Tab to show first (set by a web page); 0 = the default page. */
    public static int targetTab = 0;
    /** Why the screen was opened (e.g. 8 = asking a teacher); sent with statistics. */
    public static int requestType = 0;
    /** Entry that opened the screen (e.g. 20 = teachers tab red-packet tip). */
    public static int fromType = 0;

    private ThirdPartChargeFragment chargeFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_charge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("账户充值");
        if (savedInstanceState == null) {
            chargeFragment = new ThirdPartChargeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flChargeContainer, chargeFragment).commit();
        } else {
            chargeFragment = (ThirdPartChargeFragment) getSupportFragmentManager().findFragmentById(R.id.flChargeContainer);
        }
    }

    @Override
    public void submitOrder(ChargeOrder order) {
        order.setRequestCode(REQUEST_CODE_CHARGE);
        startCharge(order);
    }

    @Override
    public void onPayResult(PayResult result) {
        if (result.isPaid()) {
            setResult(Activity.RESULT_OK);
        }
        super.onPayResult(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WPAY && resultCode == RESULT_OK) {
            // the bank-card screen finished a payment: pass it on to whoever opened this screen
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        targetTab = 0;
        requestType = 0;
        fromType = 0;
    }
}
