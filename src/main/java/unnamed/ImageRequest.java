/*
 * A Volley request whose result is the body bytes, unchanged, delivered to a byte[] listener. It
 * is created only through ImageRequestBuilder because the constructor is private. Caching is
 * switched off when the request is built. The progress callback is only stored and exposed through
 * a getter, for the stack that reads the body.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A download of raw bytes (images, skin packages). The optional progress listener is called on
 * the network thread while the body arrives (see OkHttpStack).
 */
public class ImageRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    /**
     * Null when the builder was given none.
     */
    private final NetworkRequestHelper.ProgressCallback progressListener;

    private ImageRequest(ImageRequestBuilder builder) {
        // The URL is passed on as set; a builder without one gives a null URL.
        super(builder.method, builder.url, builder.errorListener);
        this.listener = builder.listener;
        this.progressListener = builder.progressListener;
        // Set after super, so it overrides Volley's default and these downloads are never put in
        // the cache.
        setShouldCache(false);
    }

    /**
     * Null means no progress is reported.
     */
    public NetworkRequestHelper.ProgressCallback getProgressListener() {
        return progressListener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The cache headers are still parsed; with caching off, the entry only describes the
        // reply.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Without a listener the bytes are dropped; errors still go to the error listener.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public static class ImageRequestBuilder {
        private String url;
        /**
         * A request is a GET unless setMethod is called.
         */
        private int method = Method.GET;
        private Response.Listener<byte[]> listener;
        private Response.ErrorListener errorListener;
        private NetworkRequestHelper.ProgressCallback progressListener;

        public ImageRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageRequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public ImageRequestBuilder setListener(Response.Listener<byte[]> listener) {
            this.listener = listener;
            return this;
        }

        public ImageRequestBuilder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public ImageRequestBuilder setProgressListener(NetworkRequestHelper.ProgressCallback progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
