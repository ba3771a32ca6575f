/*
 * Stand-in for the HMS 2.x SDK's ResultCallback (com.huawei.hms.support.api.client): receives
 * the result of an HMS call.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
