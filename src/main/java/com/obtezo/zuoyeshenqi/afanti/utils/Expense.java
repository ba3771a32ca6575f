package com.obtezo.zuoyeshenqi.afanti.utils;

import com.obtezo.zuoyeshenqi.afanti.payment.PayUtils;

import org.json.JSONObject;

/**
 * One entry of the wallet record list (/pay_interface/records/): a charge (income) or a
 * payment (expense). Amounts are in fen.
 */
public class Expense {
    /** Money added to the wallet. */
    public static final int TYPE_INCOME = 1;
    /** Money spent from the wallet. */
    public static final int TYPE_EXPENSE = 2;

    private final int id;
    private final int type;
    private final int amount;
    private final String title;
    private final String time;

    public Expense(JSONObject json) {
        id = json.optInt("id");
        type = json.optInt("type", TYPE_EXPENSE);
        amount = json.optInt("amount");
        title = json.optString("title");
        time = json.optString("time");
    }

    /** Server id; the list pages with the id of its last entry. */
    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isIncome() {
        return type == TYPE_INCOME;
    }

    /** Amount in fen. */
    public int getAmount() {
        return amount;
    }

    /** Amount in yuan with its sign, e.g. "+12.50" or "-3.00". */
    public String getSignedAmount() {
        return (isIncome() ? "+" : "-") + PayUtils.formatAmount(Math.abs(amount));
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
