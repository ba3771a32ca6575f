package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;

/** "Buy a package" button of the packages screen: opens the shop page in the browser. */
public class BuyButtonListener implements View.OnClickListener {
    private final RechargeCardsActivity activity;

    public BuyButtonListener(RechargeCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RechargeCardsActivity.launchBrowser(activity);
    }
}
