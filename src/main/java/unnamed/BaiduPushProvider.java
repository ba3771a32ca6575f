/*
 * Starts Baidu push with the API key from ObtezoUtils.PushConfig and reports itself as provider
 * PROVIDER_BAIDU.
 */
package unnamed;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

public class BaiduPushProvider implements PushProvider {
    @Override
    public int getProviderId() {
        return PROVIDER_BAIDU;
    }

    @Override
    public void start(Context context) {
        PushManager.startWork(context, 0, ObtezoUtils.PushConfig.sPushApiKey);
    }
}
