package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The study clock: one study session at a time, started, paused, resumed and finished by the
 * user. Today's finished sessions add up to today's total; a finished session is sent to the
 * server (/tools/submit_study/), which answers with the share of pupils who studied less today.
 * The state is kept in preferences, so a running session survives the app being closed. All
 * durations are in seconds; all calls and callbacks are on the main thread.
 */
public class StudyClockManager {

    /** Follows the session: start, pause, resume and finish. */
    public interface StateListener {
        void onStarted();

        void onPaused();

        void onResumed();

        void onFinished();
    }

    /** Told the server's answer to a finished session. */
    public interface ResultListener {
        /** percentile: the share (0..100) of pupils beaten today, -1 when the server gave none. */
        void onResult(int percentile);

        /** errorCode: the server's status, or -1 when the request failed. */
        void onResultError(int errorCode);
    }

    /** Receives a page of the study history. */
    public interface HistoryListener {
        /** data: days, newest first; type: as passed to loadHistory; max: the longest day in seconds. */
        void onDataLoaded(List<StudyDayRecord> data, int type, int max);

        void onError(int errorCode);
    }

    private static final String PREFS_NAME = "study_clock";
    private static final String KEY_DAY = "day";
    private static final String KEY_DAY_TOTAL = "day_total";
    private static final String KEY_STARTED = "started";
    private static final String KEY_SEGMENT_START = "segment_start";
    private static final String KEY_SESSION_ELAPSED = "session_elapsed";

    private static StudyClockManager instance;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TextView> chronometers = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<ResultListener> resultListeners = new ArrayList<>();

    /** Seconds of the finished sessions of the day in {@link #day}. */
    private long dayTotal;
    private String day;
    private boolean started;
    /** Wall-clock ms when the running part of the session began; 0 while paused or idle. */
    private long segmentStart;
    /** Seconds of the session before its running part. */
    private long sessionElapsed;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateChronometers();
            if (isRunning()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private StudyClockManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        day = prefs.getString(KEY_DAY, today());
        dayTotal = prefs.getLong(KEY_DAY_TOTAL, 0);
        started = prefs.getBoolean(KEY_STARTED, false);
        segmentStart = prefs.getLong(KEY_SEGMENT_START, 0);
        sessionElapsed = prefs.getLong(KEY_SESSION_ELAPSED, 0);
        if (isRunning()) {
            handler.post(ticker);
        }
    }

    public static synchronized StudyClockManager getInstance(Context context) {
        if (instance == null) {
            instance = new StudyClockManager(context);
        }
        return instance;
    }

    private static String today() {
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }

    private boolean isRunning() {
        return started && segmentStart > 0;
    }

    /** Seconds of the current session so far. */
    private long sessionSeconds() {
        long running = isRunning() ? Math.max(0, System.currentTimeMillis() - segmentStart) / 1000 : 0;
        return sessionElapsed + running;
    }

    /** Total of the finished sessions today (0 once the stored day is over). */
    private long finishedToday() {
        return today().equals(day) ? dayTotal : 0;
    }

    private void save() {
        prefs.edit()
                .putString(KEY_DAY, day)
                .putLong(KEY_DAY_TOTAL, dayTotal)
                .putBoolean(KEY_STARTED, started)
                .putLong(KEY_SEGMENT_START, segmentStart)
                .putLong(KEY_SESSION_ELAPSED, sessionElapsed)
                .apply();
    }

    /** Starts a session; does nothing while one is open. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        sessionElapsed = 0;
        segmentStart = System.currentTimeMillis();
        save();
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        for (StateListener l : new ArrayList<>(stateListeners)) {
            l.onStarted();
        }
    }

    /** Stops counting; the session stays open. */
    public void pause() {
        if (!isRunning()) {
            return;
        }
        sessionElapsed = sessionSeconds();
        segmentStart = 0;
        save();
        handler.removeCallbacks(ticker);
        updateChronometers();
        for (StateListener l : new ArrayList<>(stateListeners)) {
            l.onPaused();
        }
    }

    /** Counts again after a pause. */
    public void resume() {
        if (!started || isRunning()) {
            return;
        }
        segmentStart = System.currentTimeMillis();
        save();
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        for (StateListener l : new ArrayList<>(stateListeners)) {
            l.onResumed();
        }
    }

    /** Closes the session, adds it to today's total and sends it to the server. */
    public void finish() {
        if (!started) {
            return;
        }
        long seconds = sessionSeconds();
        dayTotal = finishedToday() + seconds;
        day = today();
        started = false;
        segmentStart = 0;
        sessionElapsed = 0;
        save();
        handler.removeCallbacks(ticker);
        updateChronometers();
        for (StateListener l : new ArrayList<>(stateListeners)) {
            l.onFinished();
        }
        submit(seconds);
    }

    private void submit(long seconds) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_TOOLS_SUBMIT_STUDY)
                .setPost()
                .setNeedLogin()
                .addParam("date", day)
                .addParam("duration", seconds)
                .addParam("total", dayTotal);
        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                int status = ResponseParser.getStatus(response);
                if (status != 0) {
                    notifyResultError(status);
                    return;
                }
                int percentile = -1;
                try {
                    String data = ResponseParser.parseData(response);
                    if (data != null) {
                        percentile = new JSONObject(data).optInt("percentile", -1);
                    }
                } catch (Exception e) {
                    AppLog.warn("StudyClockManager", "bad submit reply: " + e);
                }
                for (ResultListener l : new ArrayList<>(resultListeners)) {
                    l.onResult(percentile);
                }
            }

            @Override
            public void onError(VolleyError error) {
                notifyResultError(-1);
            }
        };
        builder.setListener(listener).setErrorListener(listener);
        HttpManager.getInstance().addRequest(builder.build());
    }

    private void notifyResultError(int errorCode) {
        for (ResultListener l : new ArrayList<>(resultListeners)) {
            l.onResultError(errorCode);
        }
    }

    /** True while a session is open (running or paused). */
    public boolean hasStarted() {
        return started;
    }

    /** True when the open session is paused, i.e. its time so far is settled and not counting. */
    public boolean hasResult() {
        return started && !isRunning();
    }

    /** Seconds studied today, the open session included. */
    public long getTodayTotal() {
        return finishedToday() + sessionSeconds();
    }

    /** Seconds as HH:mm:ss. */
    public String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The view shows today's total and is updated every second while the clock runs. */
    public void bindChronometer(TextView view) {
        if (view != null && !chronometers.contains(view)) {
            chronometers.add(view);
            view.setText(formatDuration(getTodayTotal()));
        }
    }

    public void unbindChronometer(TextView view) {
        chronometers.remove(view);
    }

    private void updateChronometers() {
        String text = formatDuration(getTodayTotal());
        for (TextView view : chronometers) {
            view.setText(text);
        }
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void addResultListener(ResultListener listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    public void removeResultListener(ResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Loads count days of history from date (yyyyMMdd) backwards, that day included
     * (/tools/study_history/). type is handed back to the listener unchanged.
     */
    public void loadHistory(String date, int count, final HistoryListener listener, final int type) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_TOOLS_STUDY_HISTORY)
                .setMethod(Request.Method.GET)
                .setNeedLogin()
                .disableCache()
                .addParam("date", date)
                .addParam("count", count);
        ResponseListener<String> callback = new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                int status = ResponseParser.getStatus(response);
                if (status != 0) {
                    listener.onError(status);
                    return;
                }
                List<StudyDayRecord> days = new ArrayList<>();
                int max = 0;
                try {
                    String data = ResponseParser.parseData(response);
                    JSONObject json = new JSONObject(data);
                    JSONArray list = json.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        StudyDayRecord record = StudyDayRecord.fromJson(list.getJSONObject(i));
                        days.add(record);
                        max = Math.max(max, record.getDuration());
                    }
                    max = Math.max(max, json.optInt("max", 0));
                } catch (Exception e) {
                    listener.onError(-1);
                    return;
                }
                listener.onDataLoaded(days, type, max);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(-1);
            }
        };
        builder.setListener(callback).setErrorListener(callback);
        HttpManager.getInstance().addRequest(builder.build());
    }
}
