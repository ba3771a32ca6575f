/*
 * Huawei push provider built on an HMS HuaweiApiClient held by a lazy singleton. The client starts
 * connecting in the constructor. start asks for a push token; if the client is not yet connected,
 * the request is flagged and repeated from onConnected. A connection failure with error code 2
 * marks that the user must resolve it. showErrorDialog then offers the HMS resolution dialog,
 * limited once per process and across launches by a counter and timestamp in the push
 * SharedPreferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

public class HuaweiPushProvider implements PushProvider, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Three days: 3 × 24 × 3600 × 1000 = 259,200,000 ms between resolution dialogs.
     */
    private static final long DIALOG_INTERVAL_MS = 3 * 24 * 3600 * 1000L;
    private static final int MAX_DIALOG_DISPLAY_TIMES = 3;
    private static final String KEY_DIALOG_TIME = "HUAWEI_DIALOG_TIME";
    private static final String KEY_DIALOG_DISPLAY_TIMES = "HUAWEI_DIALOG_DISPLAY_TIMES";
    /**
     * Created once through double-checked locking in getInstance, always with the application's
     * global context.
     */
    private static HuaweiPushProvider instance;
    private HuaweiApiClient client;
    private boolean needsResolution;
    private boolean dialogShown;
    private boolean tokenPending = false;

    private HuaweiPushProvider(Context context) {
        initClient(context);
    }

    public static HuaweiPushProvider getInstance() {
        if (instance == null) {
            synchronized (HuaweiPushProvider.class) {
                if (instance == null) {
                    instance = new HuaweiPushProvider(LeshangxueApplication.getGlobalContext());
                }
            }
        }
        return instance;
    }

    private void initClient(Context context) {
        client = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
    }

    private void requestToken() {
        if (client != null && client.isConnected()) {
            // The token result is only logged here; nothing else in this class reads it.
            HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult result) {
                    Log2.debug("HuaweiPushProvider", "onResult " + result.getStatus() + " token " + result.getTokenRes());
                }
            });
        } else {
            Log2.debug("HuaweiPushProvider", "client is not connected");
            // onConnected picks this flag up and requests the token again once the client
            // connects.
            tokenPending = true;
        }
    }


    private boolean isDialogSuppressed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getResources()
                .getString(R.string.sp_push), 0);
        long dialogTime = sp.getLong(KEY_DIALOG_TIME, 0);
        int displayTimes = sp.getInt(KEY_DIALOG_DISPLAY_TIMES, 0);
        // Suppressed if the last dialog was under three days ago or has already been shown three
        // times. With no stored time the default 0 makes the gap huge, so the interval never
        // blocks the first dialog.
        return System.currentTimeMillis() - dialogTime < DIALOG_INTERVAL_MS
                || displayTimes >= MAX_DIALOG_DISPLAY_TIMES;
    }

    @Override
    public int getProviderId() {
        return PROVIDER_HUAWEI;
    }

    public void showErrorDialog(Activity activity) {
        // Shown at most once per process, since dialogShown is never reset. It also requires a
        // failure that set needsResolution and stored limits that allow it.
        if (!dialogShown && needsResolution && !isDialogSuppressed(activity)) {
            HuaweiApiAvailability api = HuaweiApiAvailability.getInstance();
            if (api.isUserResolvableError(2)) {
                dialogShown = true;

                // The count and timestamp are saved before the dialog opens, so the limit holds
                // even if the user dismisses it.
                SharedPreferences sp = activity.getSharedPreferences(activity.getResources()
                        .getString(R.string.sp_push), 0);
                int displayTimes = sp.getInt(KEY_DIALOG_DISPLAY_TIMES, 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(KEY_DIALOG_DISPLAY_TIMES, displayTimes + 1);
                editor.putLong(KEY_DIALOG_TIME, System.currentTimeMillis());
                editor.apply();

                api.resolveError(activity, 2, 1001);
            }
        }
    }

    @Override
    public void start(Context context) {
        requestToken();
    }

    @Override
    public void onConnected() {
        Log2.debug("HuaweiPushProvider", "client is connected");
        // A successful connection clears the resolution flag, so a later showErrorDialog call does
        // nothing.
        needsResolution = false;
        if (tokenPending)
            requestToken();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log2.verbose("HuaweiPushProvider", "connection failed, " + connectionResult.getErrorCode());
        if (connectionResult.getErrorCode() == 2) {
            needsResolution = true;
        }
    }
}
