package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.io.File;

/**
 * Downloads a new app version in the background with the system DownloadManager. The update's
 * version, texts and URL are kept in the preferences "download_sp" (message_title,
 * message_content, version, internal_version, update_time, apk_url), where
 * UpdateDownloadReceiver reads them for its "new version" notification once the download is
 * complete (it listens for DOWNLOAD_COMPLETE).
 */
public class UpdateManager {
    /** The APK of this version is already downloaded. */
    public static final int STATUS_DOWNLOADED = 1;
    /** The download was handed to (or is already running in) the DownloadManager. */
    public static final int STATUS_DOWNLOADING = 2;
    /** The download could not be started. */
    public static final int STATUS_FAILED = 0;

    private static final String PREFS = "download_sp";
    private static final String KEY_DOWNLOAD_ID = "download_id";
    private static UpdateManager instance;

    private final Context context;
    private String version;
    private int internalVersion;
    private String downloadUrl;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null || instance.context != LeshangxueApplication.getGlobalContext().getApplicationContext()) {
            instance = new UpdateManager(LeshangxueApplication.getGlobalContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The version name and internal number of the update. */
    public void setVersion(String version, int internalVersion) {
        this.version = version;
        this.internalVersion = internalVersion;
        prefs().edit().putString("version", version).putInt("internal_version", internalVersion).apply();
    }

    /** The texts of the update notice and the server's release time. */
    public void setMessage(String time, String title, String message) {
        prefs().edit().putString("update_time", time).putString("message_title", title)
                .putString("message_content", message).apply();
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
        prefs().edit().putString("apk_url", url).apply();
    }

    /** The file the APK of the current version is saved to. */
    public File getApkFile() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "afanti_" + (version != null ? version : "update") + "_" + internalVersion + ".apk");
    }

    /**
     * Starts downloading url. networkTypes is a DownloadManager.Request.NETWORK_* mask
     * (1 mobile, 2 Wi-Fi, 3 both). Returns STATUS_DOWNLOADED when the APK is already there,
     * STATUS_DOWNLOADING when the DownloadManager has it, STATUS_FAILED otherwise.
     */
    public int startDownload(int networkTypes, String url) {
        if (TextUtils.isEmpty(url)) {
            url = downloadUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return STATUS_FAILED;
        }
        File apk = getApkFile();
        if (apk.exists() && apk.length() > 0 && !isRunning()) {
            return STATUS_DOWNLOADED;
        }
        if (isRunning()) {
            return STATUS_DOWNLOADING;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return STATUS_FAILED;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setAllowedNetworkTypes(networkTypes)
                    .setDestinationUri(Uri.fromFile(apk))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            long id = dm.enqueue(request);
            prefs().edit().putLong(KEY_DOWNLOAD_ID, id).apply();
            return STATUS_DOWNLOADING;
        } catch (RuntimeException e) {
            Log2.verbose("UpdateManager", "download not started: " + e);
            return STATUS_FAILED;
        }
    }

    /** Whether the last enqueued download is still pending or running. */
    private boolean isRunning() {
        long id = prefs().getLong(KEY_DOWNLOAD_ID, -1);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id < 0 || dm == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = dm.query(new DownloadManager.Query().setFilterById(id));
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED;
            }
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
}
