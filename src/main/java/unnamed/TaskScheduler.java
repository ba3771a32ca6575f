/*
 * Keeps one scheduler bound to the application context. isScheduled, schedule and cancel each
 * build the same broadcast PendingIntent (same receiver, action and request code), so all three
 * refer to one reminder alarm. Calling schedule again replaces the pending reminder instead of
 * adding a second one.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.receiver.TimedTaskReceiver;

import java.util.Calendar;

/**
 * The daily "come back" reminder: an alarm that sends TimedTaskReceiver.ACTION_USER_CALLBACK at
 * REMIND_HOUR o'clock, at least a day after it was set; the receiver shows the reminder and
 * sets the next one.
 */
public class TaskScheduler {
    /**
     * Hour of day on the 24-hour clock.
     */
    private static final int REMIND_HOUR = 19;
    /**
     * Request code and action together identify the PendingIntent; changing either means
     * isScheduled and cancel no longer find alarms set before the change.
     */
    private static final int REQUEST_CODE = 3;
    private static TaskScheduler instance;
    private final Context context;

    private TaskScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskScheduler getInstance() {
        // A new instance is built when the application context differs from the one held, so the
        // scheduler never keeps an outdated context.
        if (instance == null || instance.context != LeshangxueApplication.getGlobalContext().getApplicationContext()) {
            instance = new TaskScheduler(LeshangxueApplication.getGlobalContext());
        }
        return instance;
    }

    private PendingIntent pendingIntent(int flags) {
        Intent intent = new Intent(context, TimedTaskReceiver.class)
                .setAction(TimedTaskReceiver.ACTION_USER_CALLBACK);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Whether a reminder is set. */
    public boolean isScheduled() {
        // FLAG_NO_CREATE returns null rather than creating an intent when none matches, so this
        // check has no side effect.
        return pendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** Sets the next reminder. */
    public void schedule() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Calendar at = Calendar.getInstance();
        // The day is advanced before the hour is fixed. Set at 08:00, the alarm fires at 19:00 the
        // next day (35 hours later); set at 21:00, it fires at 19:00 the next day (22 hours
        // later).
        at.add(Calendar.DAY_OF_YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so this alarm replaces any
        // earlier one. RTC does not wake the device; the alarm is delivered when the device is
        // next awake.
        am.set(AlarmManager.RTC, at.getTimeInMillis(), pendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Removes the reminder. */
    public void cancel() {
        PendingIntent pi = pendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(pi);
            }
            // The PendingIntent itself is also cancelled, so isScheduled reports false afterwards.
            pi.cancel();
        }
    }
}
