/*
 * Stand-in for the HMS 2.x SDK's TokenResult (com.huawei.hms.support.api.push): the answer to a
 * push-token request. The token itself arrives later through PushReceiver.onToken.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Status;

public class TokenResult {
    private final Status status;
    private final String tokenRes;

    public TokenResult(Status status, String tokenRes) {
        this.status = status;
        this.tokenRes = tokenRes;
    }

    public Status getStatus() {
        return status;
    }

    /** The request's answer text; null when the request failed. */
    public String getTokenRes() {
        return tokenRes;
    }
}
