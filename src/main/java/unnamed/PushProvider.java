/*
 * Contract for push backends: a numeric provider id and a start hook.
 */
package unnamed;

import android.content.Context;

public interface PushProvider {
    int PROVIDER_BAIDU = 1;
    int PROVIDER_XIAOMI = 2;
    int PROVIDER_HUAWEI = 3;

    int getProviderId();

    void start(Context context);
}
