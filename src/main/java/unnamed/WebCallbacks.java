/*
 * Builds result payloads for JavaScript callbacks in a WebView and calls those callbacks by
 * loading a javascript: URL.
 */
package unnamed;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCallbacks {
    /**
     * Returns a two-element array. The first is a status object: 0 with "success", or 1 with
     * "fail". The second holds result, which is info parsed as a JSON array, else as a JSON
     * object, else the raw string; info "[1]" becomes {"result":[1]}.
     */
    public static JSONArray buildResultArray(boolean success, String info) {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj0 = new JSONObject();
            obj0.put("status", success ? 0 : 1);
            obj0.put("msg", success ? "success" : "fail");
            array.put(obj0);

            JSONObject obj1 = new JSONObject();
            try {
                obj1.put("result", new JSONArray(info));
                array.put(obj1);
            } catch (JSONException e) {
                try {
                    obj1.put("result", new JSONObject(info));
                    array.put(obj1);
                } catch (JSONException e2) {
                    obj1.put("result", info);
                    array.put(obj1);
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return array;
    }

    /**
     * params entry 1 must be an object holding "success" and "fail" callback names; with fewer
     * than two entries nothing is called. The call has the form name(quotedArray), so the page
     * receives the result array as a JSON string. Any exception, such as a missing key, is only
     * printed.
     */
    public static void invokeJsCallback(WebView webView, JSONArray params, boolean success, String
            resultMsg) {
        final int count = params.length();
        try {
            if (count > 1) {
                JSONObject callbacks = params.getJSONObject(1);
                String callbackKey = success ? "success" : "fail";
                // the result is passed as a quoted string literal so its content cannot break out of the call
                String callback = callbacks.getString(callbackKey) + "(" + JSONObject.quote(WebCallbacks
                        .buildResultArray(success, resultMsg).toString()) + ")";
                webView.loadUrl("javascript:" + callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
