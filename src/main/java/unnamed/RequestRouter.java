package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obtezo.zuoyeshenqi.afanti.service.DownLoadService;
import com.obtezo.zuoyeshenqi.afanti.service.PullMessageService;

/**
 * Carries out the command an intent to ObtezoService names in its action: pull new messages,
 * upload the read receipts, check for an update, or keep pulling messages for a while. Intents
 * without a known action (and the null intent of a restarted service) do nothing.
 */
public class RequestRouter {
    public static final String ACTION_SYNC_MESSAGES = "com.obtezo.zuoyeshenqi.afanti.action.SYNC_MESSAGES";
    public static final String ACTION_UPLOAD_READ_IDS = "com.obtezo.zuoyeshenqi.afanti.action.UPLOAD_READ_IDS";
    public static final String ACTION_CHECK_UPDATE = "com.obtezo.zuoyeshenqi.afanti.action.CHECK_UPDATE";
    /** Pull messages every two minutes until the long extra DEADLINE (epoch ms). */
    public static final String ACTION_PULL_MESSAGES = "com.obtezo.zuoyeshenqi.afanti.action.PULL_MESSAGES";

    private static RequestRouter instance;
    private final Context context;

    private RequestRouter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RequestRouter getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RequestRouter(context);
        }
        return instance;
    }

    public void route(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_SYNC_MESSAGES.equals(action)) {
            SyncManager.getInstance().sync();
        } else if (ACTION_UPLOAD_READ_IDS.equals(action)) {
            ReadReceiptManager.getInstance().uploadReadIds();
        } else if (ACTION_CHECK_UPDATE.equals(action)) {
            context.startService(new Intent(context, DownLoadService.class));
        } else if (ACTION_PULL_MESSAGES.equals(action)) {
            context.startService(new Intent(context, PullMessageService.class)
                    .putExtra("DEADLINE", intent.getLongExtra("DEADLINE", 0)));
        } else {
            Log2.debug("RequestRouter", "unknown command " + action);
        }
    }
}
