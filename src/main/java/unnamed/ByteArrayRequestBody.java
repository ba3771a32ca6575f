/*
 * Lets OkHttp upload an in-memory byte array as a request body while reporting upload progress.
 * The bytes are streamed into the sink in fixed-size chunks. After each chunk the callback
 * receives the total size and the bytes sent so far.
 */
package unnamed;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Send bytes instead of File.
 *
 */
public class ByteArrayRequestBody extends RequestBody {

    /**
     * Largest number of bytes moved into the sink before each flush and progress report.
     */
    private static final int BUFFER_SIZE = 2048;
    private MediaType mediaType;
    private byte[] content;
    private NetworkRequestHelper.ProgressCallback progressListener;

    /**
     * Constructs a new request body.
     *
     * @param contentType MIME content type, or null if unknown.
     * @param content     bytes
     */
    public ByteArrayRequestBody(MediaType contentType, byte[] content, NetworkRequestHelper.ProgressCallback listener) {
        this.mediaType = contentType;
        this.content = content;
        this.progressListener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (content == null) {
            throw new NullPointerException("body == null");
        }

        long total = contentLength();
        long transferred = 0;
        long readCount = 0;

        Source source = null;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(content);
            source = Okio.source(input);
            // Each pass moves up to BUFFER_SIZE bytes into the sink's buffer until the stream
            // returns -1. For example, a 5000-byte body reports 2048, 4096 and then 5000 out of
            // 5000.
            while (-1 != (readCount = source.read(sink.buffer(), BUFFER_SIZE))) {
                transferred += readCount;
                // Flushing before the report means the counted bytes have already left the sink's
                // buffer.
                sink.flush();
                //notify the listener
                progressListener.onProgress(total, transferred);
            }
        } finally {
            IoUtils.closeSilently(source);
        }
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }
}
