package com.mellaza.player.videocache;

/**
 * Source for proxy: a stream the proxy server opens, reads to its client and closes.
 */
public interface Source {

    long length() throws ProxyCacheException;

    void open(long offset) throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
