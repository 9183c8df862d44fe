package com.talrizo.core.util;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * FileStore under the names some callers use; saveObject and saveBitmap are FileStore's own.
 */
public class FileUtil extends FileStore {

    public static <T> List<T> readJsonList(Context ctx, String fileName, Class<T> clazz) {
        return readList(ctx, fileName, clazz);
    }

    public static String readTextFile(Context ctx, String fileName) {
        return readText(ctx, fileName);
    }

    public static File getStorageDir(Context ctx) {
        return getFilesDirOrFallback(ctx);
    }
}
