/*
 * Stand-in for the older Baidu Frontia push SDK's FrontiaPushMessageReceiver
 * (com.baidu.frontia.api): the same receiver callbacks as the Baidu push SDK's
 * PushMessageReceiver, whose stand-in it reuses.
 */
package com.baidu.frontia.api;

import com.baidu.android.pushservice.PushMessageReceiver;

public abstract class FrontiaPushMessageReceiver extends PushMessageReceiver {
}
