/*
 * Stand-in for the HMS 2.x SDK's Status (com.huawei.hms.support.api.client): the outcome code of
 * an HMS call.
 */
package com.huawei.hms.support.api.client;

public class Status {
    /** 0 = success. */
    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Status{code=" + statusCode + ", message=" + message + "}";
    }
}
