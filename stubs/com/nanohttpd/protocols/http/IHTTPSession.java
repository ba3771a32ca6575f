/*
 * Stand-in for NanoHTTPD's IHTTPSession (here under com.nanohttpd.protocols.http, as the app
 * names it): one HTTP request handed to NanoHTTPD.serve.
 */
package com.nanohttpd.protocols.http;

public interface IHTTPSession {
    /** The request path, e.g. "/key". */
    String getUri();
}
