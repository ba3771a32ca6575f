package unnamed;

import android.content.Context;

public class XiaomiPushProvider implements PushProvider {
    @Override
    public int getProviderId() {
        return PROVIDER_XIAOMI;
    }

    @Override
    public void start(Context context) {
        // Passes the application context rather than the caller's context.
        bmg.a(context.getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }
}
