/*
 * Supplies the image loader with network streams fetched through one shared OkHttp client. An
 * empty URI or any request failure yields a null stream rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Using OkHttp as lower layer of Image Downloader
 *
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

    private static OkHttpClient client = new OkHttpClient();

    private final String tag = getClass().getSimpleName();

    public OkHttpImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
        InputStream stream = null;
        Log2.debug(tag, " use OkHttp " + uri);

        if (!TextUtils.isEmpty(uri)) {
            Request request = new Request.Builder().url(uri).build();
            try {
                // The call runs synchronously on the calling thread, and the returned stream reads
                // the response body directly.
                stream = client.newCall(request).execute().body().byteStream();
            } catch (Exception e) {
                Log2.verbose(tag, "Okhttp error: " + e);
            }
        }

        return stream;
    }
}
