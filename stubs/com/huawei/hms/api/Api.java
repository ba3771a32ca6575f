/*
 * Stand-in for the HMS 2.x SDK's Api (com.huawei.hms.api): names an HMS service a client can use
 * (e.g. HuaweiPush.PUSH_API).
 */
package com.huawei.hms.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
