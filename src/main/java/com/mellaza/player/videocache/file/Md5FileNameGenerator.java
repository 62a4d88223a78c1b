/*
 * Builds a cache file name for a URL from its MD5 hash, and keeps a short extension taken from
 * after the URL's last slash so the cached file keeps its type.
 */
package com.mellaza.player.videocache.file;

import android.text.TextUtils;

import com.mellaza.player.videocache.ProxyCacheUtils;

public class Md5FileNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;
    
    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String fileName = ProxyCacheUtils.computeMD5(url);
        // A URL ending in "." gives an empty extension, so no trailing dot is added.
        return !TextUtils.isEmpty(extension) ? fileName + "." + extension : fileName;
    }
    
    private String getExtension(String url) {
        // 46 and 47 are the char codes of '.' and '/'.
        int dotIndex = url.lastIndexOf(46);
        int slashIndex = url.lastIndexOf(47);
        String extension = "";
        // only a dot after the last slash, followed by at most MAX_EXTENSION_LENGTH chars
        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + MAX_EXTENSION_LENGTH + 2 > url.length()) {
            // For "v/a.mp4" (length 7, dot at 3) 3+6=9>7, so "mp4" is kept; for "v/a.mpeg4"
            // (length 9) 9>9 fails and the extension is empty.
            extension = url.substring(dotIndex + 1, url.length());
        }
        return extension;
    }
}
