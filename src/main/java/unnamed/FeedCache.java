/*
 * Wraps the feed map that the DatabaseHelper singleton returns when the cache is built, and
 * exposes lookup and removal by integer id.
 */
package unnamed;

import java.util.Map;

public class FeedCache {
    private Map<Integer, Message2> entries = createEntries();

    private Map<Integer, Message2> createEntries() {
        return DatabaseHelper.getInstance().getFeedMap();
    }

    public Message2 getEntry(int id) {
        return entries.get(id);
    }

    public Message2 removeEntry(int id) {
        return entries.remove(id);
    }
}
