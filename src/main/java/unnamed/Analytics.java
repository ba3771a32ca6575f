package unnamed;

import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics. Events and page visits are queued in memory and sent in one batch to the
 * server's statistic endpoint by {@link #flush()} (the service calls it every few minutes and the
 * main screen when it closes). A failed upload keeps the batch for the next flush. The "context"
 * argument is the calling screen (activity, fragment) or null; a BookingRequest names the page.
 */
public class Analytics {
    private static final int MAX_QUEUE = 500;
    private static JSONArray queue = new JSONArray();
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static double latitude;
    private static double longitude;

    /** Queues one event; page may be null. */
    public static synchronized void record(String event, BookingRequest page) {
        if (event == null || queue.length() >= MAX_QUEUE) {
            return;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("event", event);
            item.put("time", System.currentTimeMillis());
            if (page != null) {
                item.put("page", page.getAnalyticsName());
            }
            if (latitude != 0 || longitude != 0) {
                item.put("latitude", latitude);
                item.put("longitude", longitude);
            }
            queue.put(item);
        } catch (JSONException e) {
            // only string and number values are put, so this cannot happen
        }
    }

    private static BookingRequest page(Object context) {
        return context instanceof BookingRequest ? (BookingRequest) context : null;
    }

    public static void onEvent(String event, Object context) {
        record(event, page(context));
    }

    /** Event named by a string resource. */
    public static void onEvent(int eventRes, Object context) {
        record(LeshangxueApplication.getGlobalContext().getString(eventRes), page(context));
    }

    public static void recordEvent(int eventRes, Object context) {
        onEvent(eventRes, context);
    }

    public static void logEvent(String event, Object context) {
        onEvent(event, context);
    }

    public static void track(String event, Object context) {
        onEvent(event, context);
    }

    public static void trackEvent(String event, Object context) {
        onEvent(event, context);
    }

    /** An error or odd state worth counting, e.g. an unsupported device. */
    public static void report(String message, Object context) {
        onEvent("error: " + message, context);
    }

    public static void log(String message, Object context) {
        onEvent(message, context);
    }

    public static void onResume(Object context) {
        pageStart(page(context), context);
    }

    public static void onPause(Object context) {
        pageEnd(page(context), context);
    }

    public static void onPageResume(BookingRequest page) {
        pageStart(page, page);
    }

    public static void onPagePause(BookingRequest page) {
        pageEnd(page, page);
    }

    private static String pageName(BookingRequest page, Object owner) {
        return page != null ? page.getAnalyticsName() : owner.getClass().getSimpleName();
    }

    private static synchronized void pageStart(BookingRequest page, Object owner) {
        pageStarts.put(pageName(page, owner), SystemClock.elapsedRealtime());
    }

    /** Records the visit with its length in seconds. */
    private static synchronized void pageEnd(BookingRequest page, Object owner) {
        String name = pageName(page, owner);
        Long start = pageStarts.remove(name);
        if (start != null) {
            record("page_" + name + "_" + (SystemClock.elapsedRealtime() - start) / 1000, page);
        }
    }

    /** The last known position, added to the following events. */
    public static synchronized void setLocation(BDLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /** Sends the queued events; nothing happens when the queue is empty. */
    public static synchronized void flush() {
        if (queue.length() == 0 || ObtezoUtils.sApiHost == null) {
            return;
        }
        final JSONArray batch = queue;
        queue = new JSONArray();
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_STATISTIC)
                .setPost()
                .addParam("events", batch.toString())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (ResponseParser.getStatus(response) != 0) {
                            requeue(batch);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requeue(batch);
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private static synchronized void requeue(JSONArray batch) {
        for (int i = 0; i < batch.length() && queue.length() < MAX_QUEUE; i++) {
            queue.put(batch.opt(i));
        }
    }
}
