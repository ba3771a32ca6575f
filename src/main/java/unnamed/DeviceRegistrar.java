/*
 * Uploads the device's push id to the server when the id or the user has changed since the last
 * accepted upload. The last accepted id is kept in the push SharedPreferences file.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class DeviceRegistrar {
    /**
     * Resolved once at class load from the application's global context, so that context must
     * exist before this class is first used.
     */
    private static final SharedPreferences prefs = LeshangxueApplication.getGlobalContext()
            .getSharedPreferences(LeshangxueApplication.getGlobalContext().getResources()
                    .getString(R.string.sp_push), 0);
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    public static void uploadPushInfo(final String pushDeviceId, String pushProvider) {
        final String localPushId = prefs.getString(KEY_DEVICE_ID, null);
        // Uploads when the stored "uid" (default -2, also written by PushManager2.resetUid)
        // differs from the current user or the stored device id differs from the new one;
        // otherwise nothing is sent.
        if (UserInfo.getInstance().getUserId2() != prefs.getInt("uid", -2)
                || !TextUtils.equals(localPushId, pushDeviceId)) {
            final UpdatePushInfoRequest request = new UpdatePushInfoRequest(pushDeviceId, pushProvider);
            SimpleApiRequest<PushInfoResponse> apiRequest =
                    new SimpleApiRequest<>(request.getUrl(), request,
                            PushInfoResponse.class, new Response.Listener<PushInfoResponse>() {
                        @Override
                        public void onResponse(PushInfoResponse response) {
                            // Only a meta code of 0 stores the id, so a rejected upload still
                            // mismatches and is sent again on the next call.
                            if (response.getMeta().getCode() == 0) {

                                prefs.edit().putString(KEY_DEVICE_ID, pushDeviceId).apply();
                            }
                        }
                    }, null);
            HttpManager.getInstance().addRequest(apiRequest);
        }
    }
}
