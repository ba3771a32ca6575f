package com.obtezo.zuoyeshenqi.afanti.payment;

import java.util.Locale;

/**
 * Money helpers: amounts travel in fen (1/100 yuan) and are shown in yuan.
 */
public class PayUtils {

    /** Fen to a yuan text with two decimals, e.g. 1250 -> "12.50". */
    public static String formatAmount(int fen) {
        return String.format(Locale.US, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }
}
