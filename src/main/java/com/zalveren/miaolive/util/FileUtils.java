package com.zalveren.miaolive.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Cache folders and file helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * name under the external cache folder when external storage is mounted, else under the
     * internal one. The folder is not created here.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, name);
    }

    /**
     * A new file name in dir (created when missing), e.g. IMG_20240131_235959.jpg.
     */
    public static File createTimestampedFile(File dir, String prefix, String suffix) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, prefix + time + suffix);
    }

    /**
     * Bytes of all files under file, or of file itself. 0 when it does not exist.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.5KB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + units[unit];
    }

    /**
     * Renames file to a hidden name first, so its path is free at once, then deletes it with all
     * it contains.
     */
    public static void hideAndDelete(File file) {
        if (!file.exists()) {
            return;
        }
        File hidden = new File(file.getParentFile(), "." + file.getName() + "_" + System.currentTimeMillis());
        deleteAll(file.renameTo(hidden) ? hidden : file);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Extracts the archive at zipPath into destDir. Entries whose names lead outside destDir are
     * skipped.
     */
    public static void unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        ZipInputStream zis = null;
        try {
            String base = dest.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    IoUtils.writeFile(zis, out.getPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(zis);
        }
    }
}
