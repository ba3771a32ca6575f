/*
 * Answers connectivity questions from the active network that the system connectivity service
 * reports, using the application's global context unless a context is passed in. The aliases, the
 * type checks and the type lookup all come down to the same active-network query.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

/**
 * State of the device's network connection.
 */
public class NetworkUtils {
    /** Values of {@link #getNetworkType(Context)}. */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    /**
     * Returns null both when the connectivity service cannot be obtained and when no network is
     * active, so callers treat null as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static NetworkInfo activeNetwork() {
        return activeNetwork(LeshangxueApplication.getGlobalContext());
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Alias of isNetworkAvailable with the same result, like the two aliases below.
     */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /**
     * Both type checks use the global context and return false when offline, because the type is
     * then TYPE_NONE.
     */
    public static boolean isWifi() {
        return getNetworkType(LeshangxueApplication.getGlobalContext()) == TYPE_WIFI;
    }

    public static boolean isMobile() {
        return getNetworkType(LeshangxueApplication.getGlobalContext()) == TYPE_MOBILE;
    }

    /** {@link #TYPE_WIFI}, {@link #TYPE_MOBILE} or {@link #TYPE_NONE} when offline. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /** Mobile and Wi-Fi state text for the web pages (see UserAgentManager). */
    public static String getNetworkInfo() {
        // Both text methods hand the call straight to UserAgentManager.
        return UserAgentManager.getNetworkInfo();
    }

    public static String getUserAgent() {
        return UserAgentManager.getUserAgent();
    }
}
