/*
 * Handles two broadcast actions, each by writing a local message into DatabaseHelper and showing a
 * matching notification. ACTION_USER_CALLBACK posts a fixed reminder as type 3 and then restarts
 * TaskScheduler. ACTION_UPDATE_FINISH posts an update notice as type 4, built from values that
 * DownLoadService leaves in the "download_sp" preferences.
 */
package com.obtezo.zuoyeshenqi.afanti.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.DatabaseHelper;
import unnamed.Log2;
import unnamed.NotificationHelper;
import unnamed.TaskScheduler;

/**
 * Handle timed task broadcasts.
 */
public class TimedTaskReceiver extends BroadcastReceiver {
    public static final String ACTION_USER_CALLBACK = "action_user_callback";
    public static final String ACTION_UPDATE_FINISH = "action_update_finish";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.debug("TimedTaskReceiver", "TimedTaskReceiver");
        switch (intent.getAction()) {
            case ACTION_USER_CALLBACK:
                String noticeTitle = context.getResources().getString(R.string.app_name);
                DatabaseHelper.getInstance().insertMessage(3, -1,
                        -1, "", noticeTitle, "作业太难？拍照搜题秒出答案，还有真人老师在线答疑！", 0);
                NotificationHelper.showNotification(3, -1, -1, null, context);
                // reset the scheduler
                TaskScheduler.getInstance().cancel();
                // schedule() is called only when isScheduled reports false after the cancel above,
                // so the reminder sets up a fresh schedule each time it fires, provided the cancel
                // took effect.
                if (!TaskScheduler.getInstance().isScheduled()) {
                    TaskScheduler.getInstance().schedule();
                }
                break;
            case ACTION_UPDATE_FINISH:
                SharedPreferences prefs = context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);

                String versionName = context.getResources().getString(R.string.version);
                int internalVersion = context.getResources().getInteger(R.integer.internal_version);
                // The notice shows only when the stored version is strictly newer than this
                // build's. With no stored value the -1 default never qualifies. DownLoadService
                // (forced updates) and UpdateManager.setVersion write it to "download_sp".
                if (prefs.getInt("internal_version", -1) > internalVersion) {
                    // Title and content fall back to built-in text when their keys are missing;
                    // the default title inserts app_name through String.format.
                    String title = prefs.getString("message_title",
                            String.format("%s有新版本更新哦", context.getResources().getString(R.string.app_name)));
                    String content = prefs.getString("message_content", "有了学习宝，作业没难题");

                    DatabaseHelper.getInstance().insertMessage(4, -1, -1,
                            "", title, content, 0);
                    NotificationHelper.showNotification(4, -1, -1, null, context);
                }
                break;
        }
    }
}
