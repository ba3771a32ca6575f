package unnamed;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Volley request for the app server with a String body. Built with {@link Builder}: parameters
 * go into the query of a GET and into the form body of a POST; every request carries the app's
 * User-Agent, and the session token when {@link BaseBuilder#setNeedLogin()} was called.
 */
public class HttpRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private String cacheKey;

    protected HttpRequest(BaseBuilder<?> builder) {
        super(builder.method, buildUrl(builder), builder.errorListener);
        this.listener = builder.listener;
        this.params = builder.params;
        this.headers = new HashMap<>(builder.headers);
        headers.put("User-Agent", UserAgentManager.getEncodedUserAgent());
        if (builder.needLogin) {
            headers.putAll(TokenManager.getHeaders());
        }
        setShouldCache(builder.cache);
        if (builder.tag != null) {
            setTag(builder.tag);
        }
    }

    /** GET and DELETE carry the parameters in the query string. */
    private static String buildUrl(BaseBuilder<?> builder) {
        if (builder.method == Method.POST || builder.method == Method.PUT || builder.params.isEmpty()) {
            return builder.url;
        }
        Uri.Builder uri = Uri.parse(builder.url).buildUpon();
        for (Map.Entry<String, String> e : builder.params.entrySet()) {
            uri.appendQueryParameter(e.getKey(), e.getValue());
        }
        return uri.build().toString();
    }

    /** Stores the reply in Volley's cache under key (read back by HttpManager.getCachedResponse). */
    public void setCacheKey(String key) {
        cacheKey = key;
        setShouldCache(true);
    }

    @Override
    public String getCacheKey() {
        return cacheKey != null ? cacheKey : super.getCacheKey();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null && cacheKey != null) {
            // An explicit cache key keeps the reply even when the server forbids caching.
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        return Response.success(body, entry);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /** The builder of an {@link HttpRequest}; every setter returns the builder itself. */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        private String url;
        private int method = Method.GET;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new HashMap<>();
        private Response.Listener<String> listener;
        private Response.ErrorListener errorListener;
        private boolean needLogin;
        private boolean cache = true;
        private Object tag;

        public B setUrl(String url) {
            this.url = url;
            return (B) this;
        }

        public B url(String url) {
            return setUrl(url);
        }

        /** One of {@link Request.Method}; GET when not set. */
        public B setMethod(int method) {
            this.method = method;
            return (B) this;
        }

        public B method(int method) {
            return setMethod(method);
        }

        public B setPost() {
            return setMethod(Method.POST);
        }

        public B usePost() {
            return setPost();
        }

        public B post() {
            return setPost();
        }

        /** Adds a parameter; null values are skipped. */
        public B addParam(String key, Object value) {
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
            return (B) this;
        }

        public B param(String key, Object value) {
            return addParam(key, value);
        }

        public B addParams(Map<String, String> values) {
            if (values != null) {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    addParam(e.getKey(), e.getValue());
                }
            }
            return (B) this;
        }

        public B addHeader(String key, String value) {
            headers.put(key, value);
            return (B) this;
        }

        /** A {@link ResponseListener} also becomes the error listener unless one is set. */
        public B setListener(Response.Listener<String> listener) {
            this.listener = listener;
            if (errorListener == null && listener instanceof Response.ErrorListener) {
                errorListener = (Response.ErrorListener) listener;
            }
            return (B) this;
        }

        public B listener(Response.Listener<String> listener) {
            return setListener(listener);
        }

        public B setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return (B) this;
        }

        public B errorListener(Response.ErrorListener errorListener) {
            return setErrorListener(errorListener);
        }

        /** Sends the signed-in user's session token with the request. */
        public B setNeedLogin() {
            needLogin = true;
            return (B) this;
        }

        /** Keeps the response out of Volley's cache. */
        public B disableCache() {
            cache = false;
            return (B) this;
        }

        public B setTag(Object tag) {
            this.tag = tag;
            return (B) this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    public static class Builder extends BaseBuilder<Builder> {
    }

    /** Same builder under the name the purchase and feed screens use. */
    public static class PurchaseRequestBuilder extends BaseBuilder<PurchaseRequestBuilder> {
    }

    public static class HttpRequestBuilder extends BaseBuilder<HttpRequestBuilder> {
    }
}
