/*
 * Stores notebook notes as JSON strings in a per-user SharedPreferences file and reads them back
 * as Collection objects. save serialises a note with toJson and writes it under its local creation
 * time, so saving the same note again replaces its entry. getAll parses every entry with fromJson,
 * drops deleted notes and sorts the rest, and getNotUploaded filters that result further. The
 * public methods synchronize on the one shared instance. The file is chosen again on each call
 * from the current user id, so signing in as another user switches files.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.basicclass.UploadableImage;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * The signed-in user's notes of the wrong-question notebook, kept on the phone (one preferences
 * file per user, one JSON entry per note keyed by its local creation time). Deleted notes are
 * kept with their delete status and left out of getAll.
 */
public class CollectionStore {
    private static final CollectionStore INSTANCE = new CollectionStore();

    public static CollectionStore getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than cached, so the file follows whichever user is signed in
     * at that moment; the application's global context must already exist.
     */
    private SharedPreferences prefs() {
        return LeshangxueApplication.getGlobalContext().getSharedPreferences(
                "notebook_" + UserInfo.getInstance().getUserId(), Context.MODE_PRIVATE);
    }

    public synchronized void save(Collection collection) {
        // apply writes to disk in the background, but the in-memory preferences hold the new value
        // at once, so an immediate getAll already sees it.
        prefs().edit().putString(String.valueOf(collection.getLocalCreateTime()), toJson(collection).toString()).apply();
    }

    /**
     * The notes not deleted, newest first.
     */
    public synchronized ArrayList<Collection> getAll() {
        ArrayList<Collection> list = new ArrayList<Collection>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            try {
                // An entry that is not valid JSON, or that lacks the groups array, throws here; it
                // is logged and skipped rather than failing the whole list.
                Collection collection = fromJson(new JSONObject(String.valueOf(entry.getValue())));
                if (collection.getDeleteStatus() != 1) {
                    list.add(collection);
                }
            } catch (JSONException e) {
                AppLog.warn("CollectionStore", "bad note " + entry.getKey() + ": " + e);
            }
        }
        Collections.sort(list, new Comparator<Collection>() {
            @Override
            public int compare(Collection a, Collection b) {
                // Arguments are swapped so larger, newer times come first: a note made at 200
                // sorts before one made at 100.
                return Long.compare(b.getLocalCreateTime(), a.getLocalCreateTime());
            }
        });
        return list;
    }

    /**
     * The notes whose last upload did not finish (status other than uploaded).
     */
    public synchronized ArrayList<Collection> getNotUploaded() {
        ArrayList<Collection> list = new ArrayList<Collection>();
        // Built on getAll, so deleted notes are already excluded even when their upload did not
        // finish.
        for (Collection collection : getAll()) {
            if (collection.getStatus() != Collection.STATUS_UPLOADED) {
                list.add(collection);
            }
        }
        return list;
    }

    private static JSONObject toJson(Collection c) {
        JSONObject json = new JSONObject();
        try {
            json.put("collection_id", c.getCollectionId());
            json.put("local_create_time", c.getLocalCreateTime());
            json.put("grade", c.getGrade());
            json.put("subject", c.getSubject());
            json.put("status", c.getStatus());
            json.put("delete_status", c.getDeleteStatus());
            json.put("local_version", c.getLocalVersion());
            json.put("server_create_time", c.getServerCreateTime());
            json.put("server_update_time", c.getServerUpdateTime());
            JSONArray groups = new JSONArray();
            // Always writes exactly three groups (indexes 0 to 2), including empty ones, matching
            // the three that fromJson reads back.
            for (int g = 0; g < 3; g++) {
                JSONObject group = new JSONObject();
                group.put("description", c.getDescription(g));
                JSONArray images = new JSONArray();
                for (UploadableImage image : c.getImages(g)) {
                    images.put(new JSONObject()
                            .put("path", image.getClientImageName())
                            .put("url", image.getUrl())
                            .put("thumb", image.getThumbnailUrl()));
                }
                group.put("images", images);
                groups.put(group);
            }
            json.put("groups", groups);
        } catch (JSONException e) {
            // A failed put leaves a partly filled object, and that partial object is still
            // returned and saved.
            AppLog.warn("CollectionStore", "cannot store note: " + e);
        }
        return json;
    }

    private static Collection fromJson(JSONObject json) throws JSONException {
        Collection c = new Collection();
        // The owner is not part of the stored JSON; each loaded note is attached to the user
        // signed in now.
        c.setUser(UserInfo.getInstance());
        c.setCollectionId(json.optLong("collection_id"));
        c.setLocalCreateTime(json.optLong("local_create_time"));
        // Missing grade and subject come back as null, while a missing description below comes
        // back as an empty string.
        c.setGrade(json.optString("grade", null));
        c.setSubject(json.optString("subject", null));
        c.setStatus(json.optInt("status"));
        c.setDeleteStatus(json.optInt("delete_status"));
        c.setLocalVersion(json.optInt("local_version"));
        c.setServerCreateTime(json.optLong("server_create_time"));
        c.setServerUpdateTime(json.optLong("server_update_time"));
        JSONArray groups = json.getJSONArray("groups");
        // Stops at three groups or at the stored count, whichever is smaller; groups beyond the
        // stored count keep whatever a new Collection starts with.
        for (int g = 0; g < 3 && g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            c.setDescription(g, group.optString("description", ""));
            JSONArray images = group.getJSONArray("images");
            ArrayList<UploadableImage> list = new ArrayList<UploadableImage>();
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                list.add(new UploadableImage(image.optString("path", null), image.optString("url", null),
                        image.optString("thumb", null)));
            }
            c.setImages(g, list);
        }
        return c;
    }
}
