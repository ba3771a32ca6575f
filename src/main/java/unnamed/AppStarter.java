package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.service.ObtezoService;

/**
 * Starts the app's background service (read receipts, analytics flush) once the main screen
 * is up.
 */
public class AppStarter {
    public static void start() {
        if (!ObtezoService.isRunning()) {
            Context context = LeshangxueApplication.getGlobalContext();
            context.startService(new Intent(context, ObtezoService.class));
        }
    }
}
