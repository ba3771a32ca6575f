package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.Expense;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the wallet record list. The shown rows are the loaded records narrowed by the expense
 * type (0 all, {@link Expense#TYPE_INCOME}, {@link Expense#TYPE_EXPENSE}) and the filter key (a
 * part of the title), in server order (sort type 0, newest first) or reversed (sort type 1).
 */
public class WalletAdapter extends BaseAdapter {
    public static final int SORT_NEWEST_FIRST = 0;
    public static final int SORT_OLDEST_FIRST = 1;

    private final LayoutInflater inflater;
    private List<Expense> expenses = new ArrayList<>();
    private final List<Expense> shown = new ArrayList<>();
    private int expenseType;
    private boolean tutor;
    private String filterKey;
    private int sortType;
    private int listMode;

    public WalletAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setExpenses(List<Expense> expenses) {
        this.expenses = expenses == null ? new ArrayList<Expense>() : expenses;
        rebuild();
    }

    public void setExpenseType(int expenseType) {
        this.expenseType = expenseType;
        rebuild();
    }

    /** Whether the user is a tutoring student (kept for the rows that name a lesson). */
    public void setTutor(boolean tutor) {
        this.tutor = tutor;
    }

    public boolean isTutor() {
        return tutor;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
        rebuild();
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        rebuild();
    }

    /** The load mode that filled the list last (refresh or load more). */
    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public int getListMode() {
        return listMode;
    }

    private void rebuild() {
        shown.clear();
        for (Expense expense : expenses) {
            if (expenseType != 0 && expense.getType() != expenseType) {
                continue;
            }
            if (!TextUtils.isEmpty(filterKey) && (expense.getTitle() == null || !expense.getTitle().contains(filterKey))) {
                continue;
            }
            shown.add(expense);
        }
        if (sortType == SORT_OLDEST_FIRST) {
            Collections.reverse(shown);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        rebuild();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Expense getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wallet_record, parent, false);
        }
        Expense expense = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvWalletRecordTitle)).setText(expense.getTitle());
        ((TextView) convertView.findViewById(R.id.tvWalletRecordTime)).setText(expense.getTime());
        TextView amount = (TextView) convertView.findViewById(R.id.tvWalletRecordAmount);
        amount.setText(expense.getSignedAmount());
        amount.setTextColor(expense.isIncome() ? 0xFF4CAF50 : 0xFFF44336);
        return convertView;
    }
}
