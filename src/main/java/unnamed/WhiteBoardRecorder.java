package unnamed;

import android.os.SystemClock;

/**
 * Keeps track of the whiteboard session being recorded for the current user (started when a
 * session connects, stopped when it ends), so that a finished or abandoned session is not
 * counted twice.
 */
public class WhiteBoardRecorder {
    private static int tutorRecordId = 0;
    private static long startTime = 0;
    private static long lastDuration = 0;

    private WhiteBoardRecorder() {
    }

    /** Starts recording the session of this tutoring record. */
    public static synchronized void start(int recordId) {
        tutorRecordId = recordId;
        startTime = SystemClock.elapsedRealtime();
    }

    /** Ends the current session, keeping its length; nothing happens when none runs. */
    public static synchronized void stop() {
        if (startTime > 0) {
            lastDuration = SystemClock.elapsedRealtime() - startTime;
        }
        startTime = 0;
    }




    /** Forgets everything (after logout). */
    public static synchronized void reset() {
        tutorRecordId = 0;
        startTime = 0;
        lastDuration = 0;
    }
}
