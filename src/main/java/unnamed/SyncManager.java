package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the messages the device has missed (e.g. pushes that never arrived) from
 * {@code /image_search/get_message/}. The request carries install_id, the session token and last_message_id (the
 * newest message id pulled so far); the reply is {@code [{"status":0}, [envelope, ...]]}, each
 * envelope shaped like a push message. Every envelope goes through
 * AppMessageManager.receiveMessage, which stores and dispatches it without a notification.
 */
public class SyncManager {
    private static final String TAG = "SyncManager";
    private static final String PREFS = "message_sync";
    private static final String KEY_LAST_ID = "last_message_id";

    /** Screens that follow syncs. */
    public interface Listener {
        void onSyncStarted();

        void onSyncFinished();
    }

    /** One-off callback for the result of a sync started with startSync. */
    public interface SyncCallback {
        void onSyncSucceeded();

        void onSyncFailed();
    }

    private static class Holder {
        static final SyncManager INSTANCE = new SyncManager();
    }

    private final List<SyncCallback> callbacks = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private HttpRequest pending;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void addCallback(SyncCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts a sync whose result goes to the callbacks added before. */
    public void startSync() {
        sync();
    }

    /** Cancels a running sync and forgets the callbacks. */
    public synchronized void stopSync() {
        if (pending != null) {
            HttpManager.getInstance().cancel(pending);
            pending = null;
            for (Listener l : new ArrayList<>(listeners)) {
                l.onSyncFinished();
            }
        }
        callbacks.clear();
    }

    /** Pulls new messages now, unless a pull is already running. */
    public synchronized void sync() {
        if (pending != null) {
            return;
        }
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSyncStarted();
        }
        final Context context = LeshangxueApplication.getGlobalContext();
        pending = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_IMAGE_SEARCH_GET_MESSAGE)
                .setMethod(Request.Method.GET)
                .setNeedLogin()
                .addParam("install_id", UserInfo.getInstance().getInstallId())
                .addParam("last_message_id", prefs(context).getLong(KEY_LAST_ID, 0))
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean ok = ResponseParser.getStatus(response) == 0;
                        if (ok) {
                            store(context, response);
                        }
                        finish(ok);
                    }
                })
                .setErrorListener(new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        Log2.verbose(TAG, "sync failed: " + error);
                        finish(false);
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(pending);
    }

    /** Hands every pulled envelope to AppMessageManager and remembers the newest id. */
    private void store(Context context, String response) {
        try {
            JSONArray list = messageList(response);
            if (list == null) {
                return;
            }
            long lastId = prefs(context).getLong(KEY_LAST_ID, 0);
            AppMessageManager manager = AppMessageManager.getInstance();
            for (int i = 0; i < list.length(); i++) {
                JSONObject envelope = list.optJSONObject(i);
                if (envelope == null) {
                    continue;
                }
                manager.receiveMessage(context, envelope.toString(), false, -1);
                lastId = Math.max(lastId, envelope.optLong("message_id"));
            }
            // Pulled messages are shown in the message centre, not as notifications.
            manager.reset();
            prefs(context).edit().putLong(KEY_LAST_ID, lastId).apply();
        } catch (Exception e) {
            Log2.verbose(TAG, "bad sync reply: " + e);
        }
    }

    private static JSONArray messageList(String response) throws Exception {
        String data = ResponseParser.parseData(response);
        if (data == null) {
            return null;
        }
        Object value = new JSONTokener(data).nextValue();
        if (value instanceof JSONObject) {
            value = ((JSONObject) value).optJSONArray("messages");
        }
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    private void finish(boolean ok) {
        List<SyncCallback> toCall;
        List<Listener> toTell;
        synchronized (this) {
            pending = null;
            toCall = new ArrayList<>(callbacks);
            toTell = new ArrayList<>(listeners);
        }
        for (SyncCallback c : toCall) {
            if (ok) {
                c.onSyncSucceeded();
            } else {
                c.onSyncFailed();
            }
        }
        for (Listener l : toTell) {
            l.onSyncFinished();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
