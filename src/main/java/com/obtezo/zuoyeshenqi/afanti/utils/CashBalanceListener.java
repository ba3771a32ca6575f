package com.obtezo.zuoyeshenqi.afanti.utils;

/**
 * Told when the user's cash balance (UserInfo.getCashBalance) changes.
 */
public interface CashBalanceListener {
    /** @param balance the new balance in yuan, as text (e.g. "12.50") */
    void onCashBalanceChanged(String balance);
}
