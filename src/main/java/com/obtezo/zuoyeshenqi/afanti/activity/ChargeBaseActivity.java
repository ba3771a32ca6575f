package com.obtezo.zuoyeshenqi.afanti.activity;

import org.greenrobot.eventbus.Subscribe;

import unnamed.ChargeOrder;
import unnamed.FirstRunEvent;
import unnamed.OrderRefreshEvent;
import unnamed.PayResult;
import unnamed.PaymentManager;
import unnamed.ReloadEvent;

/**
 * Base of the screens that can start a payment (charge screens, web pages, the main tabs). It
 * hands an order to PaymentManager and gets the result back in onPayResult, or, for an order
 * that came from a web page, in onJsCallbackResult.
 */
public abstract class ChargeBaseActivity extends BackActionBarActivity {

    /** Pays an order of this screen; the result arrives in onPayResult. */
    public void startCharge(ChargeOrder order) {
        PaymentManager.getInstance().pay(this, order, new PaymentManager.Callback() {
            @Override
            public void onResult(PayResult r) {
                onPayResult(r);
            }
        });
    }

    /**
     * Pays an order that a web page asked for. Only a paid result goes back to the page; a
     * cancelled or failed one is shown like any other result.
     */
    public void onJsCallbackResult(ChargeOrder order) {
        PaymentManager.getInstance().pay(this, order, new PaymentManager.Callback() {
            @Override
            public void onResult(PayResult r) {
                if (r.isPaid()) {
                    onJsCallbackResult(r);
                } else {
                    onPayResult(r);
                }
            }
        });
    }

    /** The result of a web page's order; a screen with a page reports it to the page. */
    public void onJsCallbackResult(PayResult result) {
        onPayResult(result);
    }

    /** Shows the result of a payment. */
    public void onPayResult(PayResult result) {
        PaymentManager.showResult(this, result);
    }

    /** Web pages reload after a login or a payment; screens with a page override this. */
    @Subscribe
    public void onEvent(ReloadEvent event) {
    }

    /** An order changed on the server; screens that show orders override this. */
    @Subscribe
    public void onEvent(OrderRefreshEvent event) {
    }

    /** The first-run setup finished; the main screen overrides this. */
    @Subscribe
    public void onEvent(FirstRunEvent event) {
    }
}
