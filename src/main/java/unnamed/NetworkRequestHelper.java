package unnamed;

/**
 * Callbacks of the streaming calls in {@link ApiClient} (question upload with progress).
 */
public class NetworkRequestHelper {

    /** Progress of one transfer direction, in bytes. */
    public interface ProgressCallback {
        void onProgress(long total, long transferred);
    }

    /** The first byte of the reply body (the server puts a status character there). */
    public interface FirstByteCallback {
        void onFirstByte(int firstByteChar);
    }
}
