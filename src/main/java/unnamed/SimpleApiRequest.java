/*
 * Sends a POST whose form fields come from the body's toParams and turns the reply into T with
 * Gson. The reply bytes are decoded with the charset named in the response headers. The parsed
 * value, or a ParseError, then goes back through Volley to the listener or the error listener.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley request that posts a {@link BaseApiRequest} as form parameters and parses the JSON
 * answer into T with Gson.
 */
public class SimpleApiRequest<T> extends Request<T> {
    private final BaseApiRequest body;
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;

    public SimpleApiRequest(String url, BaseApiRequest body, Class<T> responseClass,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.responseClass = responseClass;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return body.toParams();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is used when the headers name no charset.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String json = new String(response.data, Charset.forName(charset));
            T result = new Gson().fromJson(json, responseClass);
            // Gson gives null for an empty reply, so an empty body counts as a parse failure, not
            // a success with null.
            if (result == null) {
                return Response.error(new ParseError(new IllegalStateException("empty answer")));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener a successful answer is simply dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
