package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database clean-up after a sign-in: rows stored while no account was signed in (user id 0 or
 * below) can never be shown again, so they are deleted.
 */
public class DataCleaner {
    /** Tables of the local store whose rows belong to one user (column user_id). */
    private static final String[] USER_TABLES = {
            "notification", "post", "question", "search_history", "collection", "homework", "feed"};

    public static void clean(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        for (String table : USER_TABLES) {
            try {
                db.delete(table, "user_id <= ?", new String[]{"0"});
            } catch (Exception e) {
                Log2.verbose("DataCleaner", "clean " + table + ", error: " + e.toString());
            }
        }
    }
}
