package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;

/**
 * Posts the app's system notifications. The text of a notification is the newest notice of its
 * type that was stored just before with DatabaseHelper.addNotification/addPostNotification/
 * addMessage; the notice's target id (a MessageRouter target) picks the screen a tap opens,
 * which gets IS_FROM_NOTIFICATION, NOTIFICATION_ID and, for a post, POST_ID.
 * Vibration and sound follow the settings SETTING_VIBRATE / SETTING_SOUND.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "messages";
    /** Notification ids of post notices start here (MessageActivity tells them apart by it). */
    private static final int POST_ID_BASE = 100;

    private NotificationHelper() {
    }

    /** A notice without a post (system message, follower, reminder, ...). */
    public static void showNotification(int type, Bitmap photo, Context context) {
        showNotification(type, -1, -1, photo, context);
    }

    /** A notice about a post (postId > 0) from targetUserId, or a plain notice (postId <= 0). */
    public static void showNotification(int type, long postId, long targetUserId, Bitmap photo, Context context) {
        Notice notice = loadNotice(type, postId);
        Bundle extras = new Bundle();
        if (postId > 0) {
            extras.putLong("POST_ID", postId);
            extras.putLong("TARGET_USER_ID", targetUserId);
        }
        int id = postId > 0 ? POST_ID_BASE + (int) (postId % 100000) : type;
        int target = notice.target == 0 && postId > 0 ? MessageRouter.TARGET_DISCUSS_BOARD : notice.target;
        post(context, id, notice.title, notice.content, target, extras, photo);
    }

    /** A notice of a type with extras for the screen it opens (e.g. QUESTION_IMAGE). */
    public static void show(int type, Bundle extras, Bitmap photo, Context context) {
        Notice notice = loadNotice(type, -1);
        post(context, type, notice.title, notice.content, notice.target, extras != null ? extras : new Bundle(), photo);
    }

    private static void post(Context context, int id, String title, String content, int target, Bundle extras, Bitmap photo) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        int defaults = 0; // the settings as SettingsActivity keeps them
        if (ConfigManager2.getInstance().getBoolean("SETTING_VIBRATE", true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (ConfigManager2.getInstance().getBoolean("SETTING_SOUND", true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        // From SDK 26 the channel's sound and vibration count, fixed once it exists: one channel per choice
        String channelId = CHANNEL_ID + defaults;
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
            if ((defaults & Notification.DEFAULT_SOUND) == 0) {
                channel.setSound(null, null);
            }
            nm.createNotificationChannel(channel);
        }
        Class<?> screen = target != 0 ? MessageRouter.getTargetActivity(target) : MainActivity.class;
        Intent intent = new Intent(context, screen)
                .putExtras(extras)
                .putExtra("IS_FROM_NOTIFICATION", true)
                .putExtra("NOTIFICATION_ID", id)
                .putExtra("TARGET_TAB", MessageRouter.getTargetTabName(target))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pi)
                .setDefaults(defaults)
                .setAutoCancel(true);
        if (photo != null) {
            builder.setLargeIcon(photo);
        }
        nm.notify(id, builder.build());
    }

    /** Text and target of a stored notice. */
    private static class Notice {
        String title;
        String content = "";
        int target;
    }

    /** The newest stored notice of the type (and post), or the app name when there is none. */
    private static Notice loadNotice(int type, long postId) {
        Notice notice = new Notice();
        notice.title = com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication.getGlobalContext().getString(R.string.app_name);
        Cursor c = null;
        try {
            String where = postId > 0 ? "type=? AND post_id=?" : "type=?";
            String[] args = postId > 0 ? new String[]{String.valueOf(type), String.valueOf(postId)}
                    : new String[]{String.valueOf(type)};
            c = DatabaseHelper.getInstance().getDatabase().query("notification",
                    new String[]{"title", "content", "notification_type"}, where, args, null, null, "id DESC", "1");
            if (c.moveToFirst()) {
                if (c.getString(0) != null) {
                    notice.title = c.getString(0);
                }
                notice.content = c.getString(1) != null ? c.getString(1) : "";
                notice.target = c.getInt(2);
            }
        } catch (RuntimeException e) {
            Log2.verbose("NotificationHelper", "no stored notice: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return notice;
    }
}
