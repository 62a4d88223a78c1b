/*
 * Runs a loopback HTTP endpoint that turns a device url into a byte stream a player can open as a
 * plain http url. getProxyUrl packs the device url into a path on the bound port. A daemon thread
 * accepts connections and hands each one to a cached thread pool, where processSocket decodes the
 * path, builds an HsSdkSource, writes a minimal 200 header and copies the source's bytes until the
 * socket closes or a call throws. Request headers are never read, so every request opens its
 * source at offset 0.
 */
package com.mellaza.player.videocache;

import com.mellaza.player.wrapper.HsSdkSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local proxy server on 127.0.0.1: the player opens the proxy url, and each request is answered
 * by an {@link HsSdkSource} built from the original url, whose frames are written to the socket
 * until the source or the client closes.
 */
public class HttpProxyCacheServer {

    private static final Logger LOG = LoggerFactory.getLogger("HttpProxyCacheServer");
    private static final String PROXY_HOST = "127.0.0.1";

    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService socketProcessor = Executors.newCachedThreadPool();

    public HttpProxyCacheServer() {
        try {
            InetAddress inetAddress = InetAddress.getByName(PROXY_HOST);
            this.serverSocket = new ServerSocket(0, 8, inetAddress);
            this.port = serverSocket.getLocalPort();
            Thread waitThread = new Thread(this::waitForRequest, "HttpProxyCacheServer");
            // Daemon, so the accept loop does not keep the process alive on its own.
            waitThread.setDaemon(true);
            waitThread.start();
        } catch (IOException e) {
            // The pool field is already created at this point, so it is shut down before the
            // constructor fails.
            socketProcessor.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
    }

    /**
     * The proxy url carries the original url encoded as its path. Cached files are not kept, so
     * allowCachedFileUri has no effect.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        return String.format("http://%s:%d/%s", PROXY_HOST, port, ProxyCacheUtils.encode(url));
    }

    private void waitForRequest() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Socket socket = serverSocket.accept();
                // Each connection needs its own pool thread because processSocket blocks for the
                // whole life of the stream.
                socketProcessor.submit(() -> processSocket(socket));
            } catch (IOException e) {
                LOG.debug("proxy accept error " + e);
                // After an accept failure this thread exits and no further connection is accepted.
                return;
            }
        }
    }

    private void processSocket(Socket socket) {
        Source source = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            // A request line "GET /a+b%2Fc HTTP/1.1" splits into three parts; substring(1) drops
            // the leading slash and decode restores "a b/c".
            String url = ProxyCacheUtils.decode(parts[1].substring(1));
            source = new HsSdkSource(url);
            // length() is called before open(0) and its value is not used; the response carries no
            // Content-Length.
            source.length();
            source.open(0);
            OutputStream out = socket.getOutputStream();
            // Without Content-Length and with Connection: close, the client reads until the socket
            // closes.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: mellaza/*\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            byte[] buffer = new byte[ProxyCacheUtils.DEFAULT_BUFFER_SIZE];
            while (!socket.isClosed()) {
                int read = source.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    out.flush();
                } else {
                    // A read of zero or less counts as "no data yet" and is polled again after 10
                    // ms, not treated as end of stream.
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            LOG.debug("proxy request ended " + e);
        } finally {
            // Runs on every exit, including an empty request line, where source is still null and
            // only the socket is closed.
            if (source != null) {
                try {
                    source.close();
                } catch (ProxyCacheException e) {
                    LOG.debug("proxy source close error " + e);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
