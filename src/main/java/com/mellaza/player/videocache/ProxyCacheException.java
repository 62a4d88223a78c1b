package com.mellaza.player.videocache;

/**
 * Indicates any error in work of the proxy or of its source.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
