package com.obtezo.zuoyeshenqi.afanti.config;

/** Sizes measured at run time and shared between views. */
public class DisplayConfig {
    /** Height in pixels of the accept-status icon of a reply row (0 until one was laid out). */
    public static int statusImageHeight;
}
