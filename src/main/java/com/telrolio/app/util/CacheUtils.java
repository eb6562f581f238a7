package com.telrolio.app.util;

import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache helpers for the advertisement images and videos.
 */
public class CacheUtils {

    /**
     * Free space, in megabytes, that must stay on the cache disk; below it nothing more is cached.
     */
    public static final long REMAIN_IN_MB = 100;

    public static long megabytesAvailable(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * Writes the whole stream to the file, replacing its content. A failed copy removes the
     * partial file so it is not taken for a cached one later.
     */
    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            if (out != null) {
                out.close();
                out = null;
            }
            file.delete();
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }
}
