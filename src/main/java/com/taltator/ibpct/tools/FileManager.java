/*
 * Builds paths in the app's private storage: the cache directory, plus media/<source>/img and
 * media/<source>/video under the files directory, each created on request if absent. copyFile
 * streams one file into another.
 */
package com.taltator.ibpct.tools;

import com.taltator.ibpct.model.Repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders of the app's files: the cache (screen snapshots) and the media folders of screenshots
 * and recordings, one pair per media source (1 local).
 */
public class FileManager {

    public static String getCacheFileDir() {
        return Repository.getInstance().getContext().getCacheDir().getAbsolutePath();
    }

    public static String getMediaImgDir(int source) {
        return mediaDir(source, "img");
    }

    public static String getMediaVideoDir(int source) {
        return mediaDir(source, "video");
    }

    private static String mediaDir(int source, String kind) {
        // For example, source 1 and "img" give <files dir>/media/1/img.
        File dir = new File(Repository.getInstance().getContext().getFilesDir(), "media" + File.separator + source + File.separator + kind);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void copyFile(File source, File target) throws IOException {
        // Both streams are closed even when a read or write throws; an existing target is
        // overwritten from the start.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            // Stops when read returns -1 at the end of the source; each pass writes only the bytes
            // actually read into the 8 KiB buffer.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
