/*
 * Stand-in for NanoHTTPD's Response (here under com.nanohttpd.protocols.http.response, as the app
 * names it): the answer NanoHTTPD.serve returns, written to the client as an HTTP/1.1 message.
 */
package com.nanohttpd.protocols.http.response;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Response {
    private final int status;
    private final String reason;
    private final String mimeType;
    private final byte[] body;

    private Response(int status, String reason, String mimeType, byte[] body) {
        this.status = status;
        this.reason = reason;
        this.mimeType = mimeType;
        this.body = body;
    }

    /**
     * "200 OK" with the bytes as an application/octet-stream body; for null data (nothing to
     * serve) "500 Internal Server Error" with an empty body.
     */
    public static Response newFixedLengthResponse(byte[] data) {
        if (data == null) {
            return new Response(500, "Internal Server Error", "text/plain", new byte[0]);
        }
        return new Response(200, "OK", "application/octet-stream", data);
    }

    /** Writes the status line, headers and body; the connection is closed afterwards. */
    public void send(OutputStream out) throws IOException {
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + mimeType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n"
                + "\r\n";
        out.write(head.getBytes(Charset.forName("US-ASCII")));
        out.write(body);
        out.flush();
    }
}
