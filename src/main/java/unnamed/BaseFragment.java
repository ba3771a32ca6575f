package unnamed;

import android.content.Context;

/**
 * Base of the charge pages: a page fragment that hands the orders it builds to its host
 * (the charge screen) through {@link ChargeListener}.
 */
public class BaseFragment extends com.obtezo.zuoyeshenqi.afanti.fragment.BaseFragment {
    /** Pays an order built by a charge page. */
    public interface ChargeListener {
        void submitOrder(ChargeOrder order);
    }

    /** The host activity when it implements ChargeListener, else null. */
    protected ChargeListener chargeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChargeListener) {
            chargeListener = (ChargeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        chargeListener = null;
    }
}
