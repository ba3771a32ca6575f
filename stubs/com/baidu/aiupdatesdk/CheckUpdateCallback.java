/*
 * Stand-in for the Baidu app store update SDK's CheckUpdateCallback (com.baidu.aiupdatesdk):
 * receives the result of an update check.
 */
package com.baidu.aiupdatesdk;

public interface CheckUpdateCallback {
    /** updateInfo is null when no update is offered. */
    void onCheckUpdateCallback(UpdateInfo updateInfo);
}
