/*
 * Stand-in for NanoHTTPD (here under com.nanohttpd.protocols.http, as the app names it): a small
 * HTTP server on a ServerSocket. Each connection is read on its own thread up to the end of the
 * request head, handed to serve(), and answered with the returned Response; then it is closed.
 * Request bodies and keep-alive are not supported (the app only serves small GETs to its player).
 */
package com.nanohttpd.protocols.http;

import com.nanohttpd.protocols.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public abstract class NanoHTTPD {
    /** Longest request head read; the rest is ignored. */
    private static final int MAX_HEAD = 8192;
    private static final int SOCKET_TIMEOUT_MS = 5000;

    private final String hostname;
    private final int port;
    private ServerSocket serverSocket;

    /** hostname: the address to listen on (e.g. "localhost"); null listens on all addresses. */
    public NanoHTTPD(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    /** Answers one request. */
    protected abstract Response serve(IHTTPSession session);

    /** Starts listening; does nothing when already running. */
    public synchronized void start() throws IOException {
        if (isAlive()) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(hostname != null ? new InetSocketAddress(hostname, port) : new InetSocketAddress(port));
        serverSocket = socket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(client);
                            }
                        }, "NanoHTTPD request");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop(), or a failed accept: the loop condition decides
                    }
                }
            }
        }, "NanoHTTPD listener");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Stops listening; requests already being answered finish. */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }

    public synchronized boolean isAlive() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    private void handle(Socket client) {
        try {
            client.setSoTimeout(SOCKET_TIMEOUT_MS);
            final String uri = readRequestUri(client.getInputStream());
            if (uri == null) {
                return;
            }
            Response response = serve(new IHTTPSession() {
                @Override
                public String getUri() {
                    return uri;
                }
            });
            if (response == null) {
                response = Response.newFixedLengthResponse(null);
            }
            response.send(client.getOutputStream());
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** Reads the request head and returns the path of its request line, or null if there is none. */
    private static String readRequestUri(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // the last four bytes read, newest in the low byte
        int last = 0;
        while (head.size() < MAX_HEAD) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            head.write(b);
            last = (last << 8) | b;
            // stop at the blank line that ends the head: \r\n\r\n, or \n\n from lax clients
            if (last == 0x0d0a0d0a || (last & 0xffff) == 0x0a0a) {
                break;
            }
        }
        String text = new String(head.toByteArray(), Charset.forName("ISO-8859-1"));
        int lineEnd = text.indexOf('\n');
        String requestLine = (lineEnd >= 0 ? text.substring(0, lineEnd) : text).trim();
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return null;
        }
        String uri = parts[1];
        int query = uri.indexOf('?');
        return query >= 0 ? uri.substring(0, query) : uri;
    }
}
