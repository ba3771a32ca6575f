/*
 * Registers the app with MiPush using the application context and a fixed app id and key, and
 * reports PROVIDER_XIAOMI.
 */
package unnamed;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushProvider implements PushProvider {
    @Override
    public int getProviderId() {
        return PROVIDER_XIAOMI;
    }

    @Override
    public void start(Context context) {
        MiPushClient.registerPush(context.getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }
}
