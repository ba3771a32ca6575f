/*
 * Stand-in for the app's native code library (a JNI wrapper whose .so is not part of this
 * source): it decodes the key of a protected math video (DD) and signs upload requests
 * (getA/getB/getC). The algorithms and secrets live only in that native library, so nothing can
 * be decoded or signed here: DD refuses with an exception, and the signers give an empty
 * signature, which the server rejects.
 */
package com.obtezo.zuoyeshenqi.afanti.utils;

public class Code {

    public Code() {
    }

    /**
     * Would turn the key text the server sends for a math video into the Base64 text of the video
     * key. Always throws: the native decoder is not available.
     */
    public String DD(String encodedKey) {
        throw new IllegalStateException("native video key decoder not available");
    }

    /** Signature over the timestamp, install id, channel and app version; empty (no native signer). */
    public String getA(long timestamp, String installId, String channel, String version) {
        return "";
    }

    /** Signature as getA plus one parameter; empty (no native signer). */
    public String getB(long timestamp, String installId, String channel, String version, String param) {
        return "";
    }

    /** Signature as getA plus two parameters; empty (no native signer). */
    public String getC(long timestamp, String installId, String channel, String version,
                       String param1, String param2) {
        return "";
    }
}
