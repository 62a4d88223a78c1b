package com.mellaza.player.iml;

import com.mellaza.player.videocache.HttpProxyCacheServer;

/**
 * Holds the one local proxy server that every player opens its device stream through.
 */
public class HttpProxyIml {

    private static final HttpProxyIml ourInstance = new HttpProxyIml();

    private HttpProxyCacheServer httpProxyCacheServer;

    private HttpProxyIml() {
    }

    public static HttpProxyIml getInstance() {
        return ourInstance;
    }

    public synchronized HttpProxyCacheServer getHttpProxyCacheServer() {
        if (httpProxyCacheServer == null) {
            httpProxyCacheServer = new HttpProxyCacheServer();
        }
        return httpProxyCacheServer;
    }
}
