package unnamed;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * A form-posted API request (see {@link SimpleApiRequest}) whose callback may also store the
 * parsed reply: {@link ApiCallback#persistResponse} runs on the network thread, before the reply
 * is delivered to {@link ApiCallback#onResponse} on the main thread.
 */
public class ApiRequest<T> extends SimpleApiRequest<T> {
    private final ApiCallback<T> callback;

    public ApiRequest(BaseApiRequest body, String url, ApiCallback<T> callback, Class<T> responseClass) {
        super(url, body, responseClass, callback, callback);
        this.callback = callback;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed = super.parseNetworkResponse(response);
        if (parsed.isSuccess() && callback != null) {
            callback.persistResponse(parsed.result);
        }
        return parsed;
    }

    /** A short text for the user that says why a request failed. */
    public static String getErrorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "网络超时，请稍后重试";
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "网络连接失败，请检查网络";
        } else if (error instanceof ServerError) {
            return "服务器繁忙，请稍后重试";
        } else if (error instanceof ParseError) {
            return "数据解析失败";
        }
        return "请求失败，请稍后重试";
    }

    /** Receives the reply of an {@link ApiRequest}. */
    public interface ApiCallback<T> extends Response.Listener<T>, Response.ErrorListener {
        /**
         * Stores the parsed reply; called on the network thread before onResponse.
         *
         * @return the number of records stored
         */
        int persistResponse(T response);
    }
}
