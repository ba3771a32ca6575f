/*
 * Stand-in for the Baidu app store update SDK's UpdateInfo (com.baidu.aiupdatesdk): describes an
 * update the store offers. The stand-in store never offers one, so no instance is ever made.
 */
package com.baidu.aiupdatesdk;

public class UpdateInfo {
    private UpdateInfo() {
    }
}
