/*
 * URL encoding helpers that the proxy uses to wrap and unwrap urls, plus an MD5 hex digest.
 */
package com.mellaza.player.videocache;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Just simple utils.
 */
public class ProxyCacheUtils {

    static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    static String encode(String url) {
        try {
            // encode and decode must use the same charset, or the proxy cannot recover the url it
            // was given.
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error encoding url", e);
        }
    }

    static String decode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }

    public static String computeMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                // For a negative byte, %02x prints the unsigned value, e.g. (byte) -1 as "ff", so
                // 16 digest bytes give 32 lowercase hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
