/*
 * Measures and empties the app's internal and external cache directories. Both public methods walk
 * the internal dir, and the external one only while external storage reports mounted.
 * getFolderSize sums file lengths recursively and getFormatSize turns the byte total into short
 * text. deleteChildren removes contents recursively but keeps the top dirs.
 */
package com.midaza.globefish.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小和清除缓存: 应用的 cache 目录和外部 cache 目录
 */
public class DataCleanManager {

    /**
     * Size of the internal cache dir plus the external one (when external storage is mounted),
     * as text such as "0.0B", "12.3KB" or "1.5MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * Deletes everything inside both cache dirs; the dirs themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A child directory is emptied first because File.delete fails on a non-empty
            // directory; a failed delete is ignored.
            deleteChildren(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        // A null dir, which getExternalCacheDir can return, or a missing path counts as zero
        // bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    // 1024 进制, 保留一位小数
    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB. For example, 1572864
        // bytes becomes 1536.0 and then 1.5, giving "1.5MB". Sizes beyond GB stay in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f", size) + units[unit];
    }
}
