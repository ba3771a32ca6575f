/*
 * Keeps an id for each installation and detects fresh installs and version changes. The id lives
 * in the ConfigManager2 store and in an "installation" file, with a backup copy in an external app
 * directory. A "versionserial" file, also backed up, holds "version,timestamp" with an optional
 * ",channel". The singleton's constructor runs initInstallState once: it compares the recorded
 * version with the R.string.version resource, sets status and the changed flag, and rewrites the
 * records. After that, getInstallId returns the id, rebuilding it when the stored one is not
 * numeric, and consumeChangedFlag reports a detected change once.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.File;
import java.io.IOException;

public class InstallationId {
    /**
     * Values that initInstallState can leave in status.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_UNCHANGED = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_UPDATED = 2;
    @Cached
    public static final String KEY_INSTALL_ID = "INSTALL_ID";
    public static final String KEY_VERSION_CODE = "VERSION_CODE";
    @Deprecated
    public static final String KEY_HAS_SENT_INSTALL_ID = "HAS_SENT_INSTALL_ID";
    private static InstallationId instance;
    private String installId;
    /**
     * Assigned once, by the constructor, from initInstallState.
     */
    private int status = STATUS_NONE;
    /**
     * Raised by initInstallState on a fresh install or a version change, and cleared by the first
     * consumeChangedFlag call.
     */
    private boolean changed = false;
    private String pendingInstallId = null;
    private Storage storage = new Storage();

    private InstallationId() {
        status = initInstallState();
    }

    /**
     * Double-checked lazy creation. The first call does file and preference I/O inside the
     * constructor.
     */
    public static InstallationId getInstance() {
        if (instance == null) {
            synchronized (InstallationId.class) {
                if (instance == null) {
                    instance = new InstallationId();
                }
            }
        }

        return instance;
    }

    /**
     * An id is usable only if RandomUtils.isNumeric accepts it; when it does not, callers reload
     * an id or generate a new one.
     */
    private boolean isValidId(String id) {
        return RandomUtils.isNumeric(id);
    }

    /**
     * A record is composite when splitting on commas gives at least two parts: "12,345" is
     * composite, "12" is not, and null is not.
     */
    private boolean isCompositeId(String versionId) {
        return versionId != null && versionId.split(",").length > 1;
    }

    @Cached
    private String readStoredInstallId() {
        return ConfigManager2.getInstance().getString(KEY_INSTALL_ID, "");
    }

    @Cached
    private String readStoredVersion() {
        return ConfigManager2.getInstance().getString(KEY_VERSION_CODE, "");
    }

    /**
     * Returns the first comma field of the version record, which is the version code. A missing,
     * unreadable or single-field record is first replaced by a new record for the current version,
     * so the result is then the current version.
     */
    @NonNull
    private String readInstallIdFromFiles() {
        String versionId = null;
        try {
            versionId = storage.readVersionSerial();
        } catch (IOException e) {
        }

        if (!isCompositeId(versionId)) {
            versionId = storage.createVersionRecord(ResourceUtils.getStringById(R.string
                    .version));
        } else {
            return versionId.split(",")[0];
        }

        return versionId.split(",")[0];
    }

    /**
     * Side effect: stores the recorded version in installId, which getPreviousInstallId later
     * returns. Returns true when the recorded version differs from the R.string.version resource.
     */
    private boolean isVersionChanged() {
        installId = readInstallIdFromFiles();
        return !ResourceUtils.getStringById(R.string.version).equals(installId);
    }

    /**
     * When both the installation file and the version file exist, the recorded version decides. A
     * different version writes a new record, copies the file id into the store and gives
     * STATUS_UPDATED; the same version returns STATUS_NONE early. When either file is missing, the
     * store decides. A non-numeric stored id gets a newly generated id and STATUS_NEW. A stored
     * version unlike the current one keeps the stored id, rewrites the files and also gives
     * STATUS_NEW. A match only restores the files and gives STATUS_NONE.
     */
    private int initInstallState() {
        int result;

        final String currentVersion = ResourceUtils.getStringById(R.string.version);
        result = STATUS_NEW;

        // getInstallationFile and getVersionFile return the File objects resolved in the Storage
        // constructor.
        if (storage.getInstallationFile() != null && storage.getInstallationFile().exists()
                && storage.getVersionFile() != null && storage.getVersionFile().exists()) {
            if (isVersionChanged()) {
                changed = true;
                result = STATUS_UPDATED;
                storage.createVersionRecord(currentVersion);

                try {
                    String installationId = storage.readInstallation();
                    // If reading the file fails, the store keeps its old id, and only the version
                    // key below is updated.
                    ConfigManager2.getInstance().putString(KEY_INSTALL_ID, installationId).apply();
                } catch (IOException e) {
                }
                ConfigManager2.getInstance().putString(KEY_VERSION_CODE, currentVersion).apply();
            } else {
                return STATUS_NONE;
            }
        } else {
            String storedId = readStoredInstallId();
            String storedVersion = readStoredVersion();
            if (!isValidId(storedId)) {
                changed = true;
                result = STATUS_NEW;
                // After a fresh install, getPreviousInstallId therefore returns the current
                // version string.
                installId = currentVersion;
                // saveInstallId(null) generates an id, writes it to both installation files and
                // returns it, so the store and the files hold the same value.
                ConfigManager2.getInstance().putString(KEY_INSTALL_ID, storage.saveInstallId(null))
                        .putString(KEY_VERSION_CODE, currentVersion).apply();
                storage.createVersionRecord(currentVersion);
            } else if (!currentVersion.equals(storedVersion)) {
                changed = true;
                result = STATUS_NEW;
                // Keeps the version from the store for getPreviousInstallId.
                installId = storedVersion;
                ConfigManager2.getInstance().putString(KEY_INSTALL_ID, storedId)
                        .putString(KEY_VERSION_CODE, currentVersion).apply();
                storage.saveInstallId(storedId);
                storage.createVersionRecord(currentVersion);
            } else {
                result = STATUS_NONE;
                // The store and the version agree but a file was missing, so both records are
                // rewritten from the store; installId stays null on this path.
                storage.saveInstallId(storedId);
                storage.createVersionRecord(currentVersion);
            }
        }
        return result;
    }

    /**
     * Reads the store first. If that id is not numeric, it falls back to the installation file and
     * then to a newly generated id, and writes the result back to the store with the current
     * version. When the package name matches, it also writes the id as text to a file in the app's
     * data directory.
     */
    public String getInstallId() {
        String id = ConfigManager2.getInstance().getString(KEY_INSTALL_ID, null);
        if (!isValidId(id)) {
            try {
                id = storage.readInstallation();
            } catch (IOException e) {
            }
            if (!isValidId(id)) {
                id = storage.saveInstallId(null);
            }
            ConfigManager2.getInstance()
                    .putString(KEY_INSTALL_ID, id)
                    .putString(KEY_VERSION_CODE, ResourceUtils.getStringById(R.string.version))
                    .apply();
        }

        if (TextUtils.equals(LeshangxueApplication.getGlobalContext().getPackageName(),
                "com.obtezo.zuoyeshenqi.afanti")) {
            FileIO.writeText(new File("/data/data/com.obtezo.zuoyeshenqi.afanti/proc"), id);
        }
        return id;
    }

    /**
     * Recovers the record the same way as readInstallIdFromFiles, but returns the second comma
     * field, the millisecond timestamp of the last record written. A missing or single-field
     * record is recreated first, so the result is then the current time.
     */
    @NonNull
    public String getStoredTimestamp() {
        String versionId = null;
        try {
            versionId = storage.readVersionSerial();
        } catch (IOException e) {
        }

        if (!isCompositeId(versionId)) {
            versionId = storage.createVersionRecord(ResourceUtils.getStringById(R.string.version));
        } else {
            return versionId.split(",")[1];
        }

        return versionId.split(",")[1];
    }

    /**
     * Returns the field set during initInstallState: the recorded or stored version, or the
     * current version after a fresh install. It is null on the STATUS_NONE path where the store
     * matched but a file was missing.
     */
    public String getPreviousInstallId() {
        return installId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns true at most once per detected change, because the first call clears the flag.
     */
    public boolean consumeChangedFlag() {
        if (changed) {
            changed = false;
            return true;
        }

        return false;
    }

    /**
     * Holds four files: the primary copies at FileUtils.getFilePath and the backups from
     * FileUtils.getExternalAppSubDir. Each write method here writes the primary file and then its
     * backup.
     */
    class Storage {
        static final String FILE_INSTALLATION = "installation";
        static final String FILE_VERSION_SERIAL = "versionserial";
        @Cached
        File installationFile;
        @Cached
        File installationBackupFile;
        @Cached
        File versionFile;
        @Cached
        File versionBackupFile;

        /**
         * Resolves the paths once; the File objects are kept for the life of the singleton.
         */
        private Storage() {
            installationFile = new File(FileUtils.getFilePath(LeshangxueApplication
                    .getGlobalContext(), FILE_INSTALLATION));
            installationBackupFile = FileUtils.getExternalAppSubDir(FILE_INSTALLATION);
            versionFile = new File(FileUtils.getFilePath(LeshangxueApplication.getGlobalContext
                    (), FILE_VERSION_SERIAL));
            versionBackupFile = FileUtils.getExternalAppSubDir(FILE_VERSION_SERIAL);
        }

        @Cached
        String readInstallation() throws IOException {
            return FileIO.read(installationFile);
        }

        void writeInstallation(@NonNull String id) throws IOException {
            FileIO.write(id, installationFile);
        }

        @Cached
        String readInstallationBackup() throws IOException {
            return FileIO.read(installationBackupFile);
        }

        void writeInstallationBackup(@NonNull String id) throws IOException {
            FileIO.write(id, installationBackupFile);
        }

        @Cached
        String readVersionSerial() throws IOException {
            return FileIO.read(versionFile);
        }

        void writeVersionSerial(@NonNull String serial) throws IOException {
            FileIO.write(serial, versionFile);
        }

        @Cached
        String readVersionSerialBackup() throws IOException {
            return FileIO.read(versionBackupFile);
        }

        void writeVersionSerialBackup(@NonNull String serial) throws IOException {
            FileIO.write(serial, versionBackupFile);
        }

        @Cached
        File getVersionFile() {
            return versionFile;
        }

        /**
         * Builds "version,timestamp" and adds ",channel" when ObtezoUtils.getChannel returns
         * non-null; version 12 with channel c gives "12,<millis>,c". If the channel lookup throws,
         * the error is reported and the two-field form is used. Write failures are ignored, so the
         * returned string may not be on disk.
         */
        @NonNull
        String createVersionRecord(String versionCode) {
            final String timestamp = String.valueOf(System.currentTimeMillis());
            String packer = null;
            try {
                packer = ObtezoUtils.getChannel();
            } catch (Exception e) {
                ServiceInitializer.reportError(e);
            }

            String versionId;
            if (packer != null) {
                versionId = versionCode + "," + timestamp + "," + packer;
            } else {
                versionId = versionCode + "," + timestamp;
            }

            // The primary file is written first; if that write throws, the backup is not written.
            try {
                writeVersionSerial(versionId);
                writeVersionSerialBackup(versionId);
            } catch (IOException e) {
            }
            return versionId;
        }

        @Cached
        File getInstallationFile() {
            return installationFile;
        }

        /**
         * A null argument builds a new id from the current milliseconds and
         * RandomUtils.randomThreeDigits; a non-null argument is written as it is. The id is
         * returned even if a write failed.
         */
        @NonNull
        String saveInstallId(@Cached String previousId) {
            String id = previousId == null ? System.currentTimeMillis() + RandomUtils
                    .randomThreeDigits() : previousId;
            try {
                writeInstallation(id);
                writeInstallationBackup(id);
            } catch (IOException e) {
            }

            return id;
        }
    }
}
