package com.obtezo.zuoyeshenqi.afanti.network;

/**
 * Keys of the results of the blocking ServerApi calls.
 */
public final class Http {
    /** Result status, 0 = success. */
    public static final String STATUS = "status";

    private Http() {
    }
}
