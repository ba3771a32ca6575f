/*
 * Requests the latest activity once per start call: the request needs login, goes to
 * ObtezoUtils.sApiHost plus the API path, and is queued on HttpManager. On a reply with status 0
 * and a data element, Gson turns the data into a LatestActivityInfo. That object is stored in
 * result, which getResult hands out, and is posted on the default EventBus. Failures are only
 * logged and leave result as it was.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Fetches the latest operation activity (/latest_activity/get_latest_activity/) when the main
 * screen starts. The result is kept for the home tab and posted on the event bus.
 */
public class ServiceHelper {
    private static final String TAG = "ServiceHelper";
    private LatestActivityInfo result;

    public void start() {
        // Without an API host no request is made, and getResult keeps returning null or an earlier
        // result.
        if (ObtezoUtils.sApiHost == null) {
            return;
        }
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_LATEST_ACTIVITY_GET)
                .setNeedLogin()
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-zero status or a missing data element leaves any earlier result in
                        // place.
                        if (ResponseParser.getStatus(response) != 0) {
                            return;
                        }
                        String data = ResponseParser.getData(response);
                        if (data == null) {
                            return;
                        }
                        try {
                            // If parsing throws, nothing is assigned, so the earlier result stays.
                            // A parse that yields null replaces result with null and posts
                            // nothing.
                            result = new Gson().fromJson(data, LatestActivityInfo.class);
                        } catch (Exception e) {
                            AppLog.warn(TAG, "bad latest activity: " + e);
                            return;
                        }
                        if (result != null) {
                            EventBus.getDefault().post(result);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; there is no retry.
                        AppLog.warn(TAG, "latest activity not loaded: " + error);
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    /** The latest activity, or null while none has arrived. */
    public LatestActivityInfo getResult() {
        return result;
    }
}
