/*
 * Stand-in for packer-ng's PackerNg (com.mcxiaoke.packer.helper): reads the distribution channel
 * that a channel-packaging step wrote into the installed APK. This stand-in reads it from the
 * APK's zip file comment: the trimmed comment is the channel when it is a single word of letters,
 * digits, '_', '-' or '.' (at most 64 characters), e.g. "cn_afanti_baidu". Any other comment, no
 * comment or an unreadable APK gives null, and the caller falls back to its default channel.
 */
package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class PackerNg {
    private static final String CHANNEL_PATTERN = "[A-Za-z0-9_.\\-]{1,64}";
    /** Read once per process: the APK does not change while the app runs. */
    private static String cachedChannel;
    private static boolean read;

    private PackerNg() {
    }

    /** The channel written into this app's APK, or null when there is none. */
    public static synchronized String getMarket(Context context) {
        if (!read) {
            cachedChannel = readChannel(context.getApplicationInfo().sourceDir);
            read = true;
        }
        return cachedChannel;
    }

    private static String readChannel(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        ZipFile apk = null;
        try {
            apk = new ZipFile(apkPath);
            String comment = apk.getComment();
            if (comment == null) {
                return null;
            }
            comment = comment.trim();
            return comment.matches(CHANNEL_PATTERN) ? comment : null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
