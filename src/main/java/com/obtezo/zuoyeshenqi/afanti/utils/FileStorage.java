package com.obtezo.zuoyeshenqi.afanti.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps files the user or a tester can reach: the app's external files folder,
 * or its private files folder when no external storage is mounted.
 */
public class FileStorage {

    private FileStorage() {
    }

    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
