/*
 * Android service whose onBind returns null, so clients cannot bind.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppMessageService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
