package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * Calls the customer-service line: opens the dialer with the number filled in, so the user
 * still confirms the call.
 */
public class PhoneHelper {

    private PhoneHelper() {
    }

    /** Opens the dialer with R.string.customer_service_phone; toasts when no dialer exists. */
    public static void dial(Activity activity) {
        String number = activity.getString(R.string.customer_service_phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(activity.getString(R.string.no_dialer));
        }
    }
}
