/*
 * performRequest derives a per-request client from the shared one using the Volley request's
 * timeout. It copies the headers, maps the Volley method and body onto an OkHttp request and
 * executes it synchronously on the calling thread. It then rebuilds the status line, entity and
 * headers as Apache objects. The entity's content is the live OkHttp body stream, wrapped for
 * image downloads so that progress is reported while Volley reads it.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley transport over OkHttp: each Volley request becomes one OkHttp call, and the OkHttp reply
 * is handed back in the Apache form Volley's BasicNetwork reads.
 */
public class OkHttpStack implements HttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient.Builder builder) {
        this.client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool and dispatcher. The one Volley
        // timeout is applied separately to connect, read and write, so a 2500 ms timeout allows up
        // to 2500 ms in each phase.
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .readTimeout(timeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, java.util.concurrent.TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        // These are added after the request's own headers, and header() replaces by name, so an
        // additional header overrides a request header with the same name.
        for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        setMethod(builder, request);

        // execute() blocks until the reply headers arrive.
        Response response = call.newCall(builder.build()).execute();
        BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(
                protocol(response.protocol()), response.code(), response.message()));
        result.setEntity(entity(response, request));
        // Each header pair is copied in order, so headers that repeat a name stay separate
        // entries.
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            result.addHeader(new BasicHeader(headers.name(i), headers.value(i)));
        }
        return result;
    }

    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // With a non-null legacy post body the request becomes a POST; otherwise nothing is
            // set and the OkHttp builder's default GET is used.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            // DELETE, POST, PUT and PATCH always carry a body through body(), which may be empty.
            case Request.Method.DELETE:
                builder.delete(body(request));
                break;
            case Request.Method.POST:
                builder.post(body(request));
                break;
            case Request.Method.PUT:
                builder.put(body(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            // OPTIONS and TRACE are sent without a body.
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(body(request));
                break;
            default:
                // A method code outside Volley's constants fails the request with an unchecked
                // exception.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /** The request body; an empty one when the request has none (OkHttp needs one for POST). */
    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] content = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), content == null ? new byte[0] : content);
    }

    /**
     * Without a response body the entity has no content. Content-Encoding is copied either way and
     * is null when the header is absent.
     */
    private static HttpEntity entity(Response response, Request<?> request) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = response.body();
        if (body != null) {
            InputStream in = body.byteStream();
            // Only ImageRequests that have a progress listener get the counting wrapper.
            // contentLength may be -1 when the server sends no length, and that value is then
            // passed on as the total.
            if (request instanceof ImageRequest && ((ImageRequest) request).getProgressListener() != null) {
                in = new ProgressInputStream(in, body.contentLength(), ((ImageRequest) request).getProgressListener());
            }
            entity.setContent(in);
            entity.setContentLength(body.contentLength());
            MediaType type = body.contentType();
            if (type != null) {
                entity.setContentType(type.toString());
            }
        }
        entity.setContentEncoding(response.header("Content-Encoding"));
        return entity;
    }

    /** Reports the bytes read so far to a download's progress listener. */
    private static class ProgressInputStream extends FilterInputStream {
        private final long total;
        private final NetworkRequestHelper.ProgressCallback listener;
        private long read;

        ProgressInputStream(InputStream in, long total, NetworkRequestHelper.ProgressCallback listener) {
            super(in);
            this.total = total;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                // A single-byte read counts one byte; end of stream (-1) reports nothing.
                listener.onProgress(total, ++read);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            // FilterInputStream.read(byte[]) goes through this overload, so each byte is counted
            // once. Example: with a total of 1000, reads of 400 and then 600 report (1000, 400)
            // and then (1000, 1000); a return of 0 or -1 reports nothing.
            int n = super.read(buffer, offset, count);
            if (n > 0) {
                read += n;
                listener.onProgress(total, read);
            }
            return n;
        }
    }

    private static ProtocolVersion protocol(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
            // Any other protocol, such as HTTP/1.1, is reported as version 1.1.
            default:
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }
}
