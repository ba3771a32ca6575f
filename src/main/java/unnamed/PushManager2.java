/*
 * Picks one push provider per device at class load and starts it when the network is available and
 * push is not disabled for the ROM.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.common.RomDetector;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushManager2 {
    private static boolean initialized;
    private static PushProvider provider;
    private static boolean pushDisabled;
    public static boolean pushEnabled = true;

    static {
        pushDisabled = RomDetector.isPushDisabled();

        // MIUI gets Xiaomi push and EMUI on API 14 or newer gets Huawei push. EMUI below 14 has no
        // break and falls into default, which uses Baidu push and sets pushEnabled to false.
        switch (RomDetector.currentRom) {
            case MIUI:
                provider = new XiaomiPushProvider();
                break;
            case EMUI:
                if (Build.VERSION.SDK_INT >= 14) {
                    provider = HuaweiPushProvider.getInstance();
                    break;
                }
            default:
                provider = new BaiduPushProvider();
                pushEnabled = false;
        }

        Log2.warn("AppPushManger", "provider " + provider.getProviderId());

        // Every device not using the Xiaomi provider is unregistered from MiPush.
        if (provider.getProviderId() != PushProvider.PROVIDER_XIAOMI) {
            MiPushClient.unregisterPush(LeshangxueApplication.getGlobalContext());
        }

        if (provider.getProviderId() != PushProvider.PROVIDER_BAIDU) {

        }
        initialized = false;
    }

    public static PushProvider getProvider() {
        return provider;
    }

    public static void init(Context context) {
        // Offline calls do nothing and can be repeated. The first online call sets initialized
        // even if startPushInternal skipped the start because push is disabled.
        if (!initialized && NetworkUtils.isNetworkAvailable()) {
            startPushInternal(context);
            initialized = true;
        }
    }

    public static void setInitialized(boolean initialized) {
        PushManager2.initialized = initialized;
    }

    /**
     * Writes -2 as the stored uid, the value DeviceRegistrar compares with the current user id
     * before uploading.
     */
    public static void resetUid() {
        LeshangxueApplication.getGlobalContext().getSharedPreferences(
                LeshangxueApplication.getGlobalContext().getResources().getString(R.string.sp_push), 0)
                .edit().putInt("uid", -2).apply();
    }

    /**
     * Skips the initialized guard, so each call starts the provider again when the network and ROM
     * checks allow it.
     */
    public static void startPush(Context context) {
        startPushInternal(context);
    }

    private static void startPushInternal(Context context) {
        if (NetworkUtils.isNetworkAvailable() && !pushDisabled) {
            provider.start(context);
            initialized = true;
        }
    }
}
