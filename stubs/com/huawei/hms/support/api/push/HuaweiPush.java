/*
 * Stand-in for the HMS 2.x SDK's HuaweiPush (com.huawei.hms.support.api.push): the push service
 * of HMS. Without HMS (see HuaweiApiClient) a token request always fails, and no token is sent to
 * PushReceiver.onToken.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public final class HuaweiPush {
    /** Added to a HuaweiApiClient to use push. */
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    public static final PushApi HuaweiPushApi = new PushApi();

    private HuaweiPush() {
    }

    /** The push calls. */
    public static final class PushApi {
        /** Status code of a call made without an HMS connection. */
        private static final int CLIENT_NOT_CONNECTED = 1;

        private PushApi() {
        }

        /** Asks for this device's push token; fails unless the client is connected, which it never is here. */
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(
                    new Status(CLIENT_NOT_CONNECTED, "HMS is not available"), null));
        }
    }
}
