/*
 * Closes the packages screen when its close button is tapped, by finishing the activity it was
 * built with; the tapped view is ignored.
 */
package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;

/** Close button of the packages screen. */
public class CloseRechargeListener implements View.OnClickListener {
    private final RechargeCardsActivity activity;

    public CloseRechargeListener(RechargeCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
