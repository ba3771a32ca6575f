/*
 * Extends Volley's network response with an InputStream field carried next to the byte body,
 * status and headers. Each constructor passes its other arguments to the matching parent
 * constructor and stores the stream as given.
 */
package unnamed;

import com.android.volley.NetworkResponse;

import java.io.InputStream;
import java.util.Map;

public class StreamNetworkResponse extends NetworkResponse {
    public final InputStream stream;

    public StreamNetworkResponse(int statusCode, byte[] data, InputStream stream, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
        this.stream = stream;
    }

    /** Creates a new response with the given body. */
    public StreamNetworkResponse(byte[] data, InputStream stream) {
        super(data);
        this.stream = stream;
    }

    public StreamNetworkResponse(byte[] data, InputStream stream,
                                 Map<String, String> headers) {
        super(data, headers);
        this.stream = stream;
    }
}
