/*
 * Fetches images over HTTP and saves them under the pictures directory, named by the MD5 of the
 * URL. downloadImage queues a GET request through HttpManager. The response bytes are written to a
 * "_dld" side file, which is then renamed to the hashed name. getLocalPath and isDownloaded derive
 * the same name from a URL, so they find the file only once that rename has happened.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;

public class ImageDownloader {
    public static void downloadImage(String url) {
        // The hash of the URL becomes the file name, the same key that getLocalPath computes.
        downloadTo(url, ObtezoUtils.md5(url));
    }

    private static void downloadTo(String url, final String localPath) {
        Log2.debug("Downloader", "downloader start path " + localPath);
        ImageRequest.ImageRequestBuilder builder = new ImageRequest.ImageRequestBuilder();
        builder.setUrl(url);
        builder.setMethod(Request.Method.GET);
        builder.setListener(new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                // Runs when the request delivers its body and hands the bytes on to be stored.
                saveDownloaded(response, localPath);
            }
        });
        HttpManager.getInstance().addRequest((Request) builder.build());
    }

    /**
     * A null or empty URL, or an empty hash, gives null; otherwise the path comes from
     * ImageNameGenerator for the pictures directory.
     */
    public static String getLocalPath(String url) {
        String key = null;
        if (!TextUtils.isEmpty(url)) {
            key = ObtezoUtils.md5(url);
        }

        if (!TextUtils.isEmpty(key)) {
            File file = ImageNameGenerator.getFile(key, Environment.DIRECTORY_PICTURES);
            return file != null ? file.getAbsolutePath() : null;
        }

        return null;
    }

    /**
     * The bytes go to a file named with a "_dld" suffix, which is then renamed to the plain key's
     * file. The sink is closed in finally, after the rename; any exception is only logged.
     */
    private static void saveDownloaded(byte[] data, String localPath) {
        File file = ImageNameGenerator.getFile(localPath + "_dld", Environment
                .DIRECTORY_PICTURES);
        if (file != null) {
            BufferedSink sink = null;
            try {
                sink = Okio.buffer(Okio.sink(file));
                sink.write(data);

                File target = ImageNameGenerator.getFile(localPath, Environment.DIRECTORY_PICTURES);
                Log2.debug("Downloader", "downloader path " + target.getAbsolutePath());

                file.renameTo(target);
            } catch (Exception e) {
                Log2.verbose("ImageDownloader", "Error: " + e);
            } finally {
                IoUtils.closeSilently(sink);
            }
        }
    }

    /**
     * True when a path can be derived and a file exists there; a null or empty URL gives false.
     */
    public static boolean isDownloaded(String url) {
        String localPath = getLocalPath(url);
        Log2.debug("Downloader", "downloader checking " + localPath);
        return localPath != null && new File(localPath).exists();
    }
}
