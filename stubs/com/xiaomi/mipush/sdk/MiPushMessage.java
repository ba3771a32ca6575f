/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushMessage (com.xiaomi.mipush.sdk): one push message.
 * It travels in Intents (extra "key_message"), hence Serializable.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String content;
    private final boolean notified;

    /** notified: shown as a notification (true) or passed straight to the app (false). */
    public MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }
}
