package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Device facts the teacher screens need: IMEI, screen width and whether live tutoring can run.
 */
public class DeviceUtils {

    /** The IMEI, or "" when it cannot be read (no permission, no phone). */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return TextUtils.isEmpty(imei) ? "" : imei;
        } catch (SecurityException e) {
            return "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Width of the default display in pixels. */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Live whiteboard tutoring needs Android 4.1 (voice engine) and a CPU the voice engine ships
     * for.
     */
    public static boolean isSupportedModel() {
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        String[] abis = Build.VERSION.SDK_INT >= 21
                ? Build.SUPPORTED_ABIS
                : new String[] {Build.CPU_ABI, Build.CPU_ABI2};
        if (abis == null || abis.length == 0) {
            return true;
        }
        for (String abi : abis) {
            if (abi != null && (abi.startsWith("arm") || abi.startsWith("x86"))) {
                return true;
            }
        }
        return false;
    }
}
