/*
 * Fills one ranking row per LotteryRecord through ListRowAdapter's bind hook. The place shown
 * comes from the row's position, not from the record.
 */
package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.lottery.LotteryRecord;

import java.util.List;

import unnamed.ListRowAdapter;

/**
 * Rows of the share lottery ranking: place, user, prize and time.
 */
public class LotteryRecordAdapter extends ListRowAdapter<LotteryRecord> {
    public LotteryRecordAdapter(List<LotteryRecord> records, Context context) {
        super(records, context, R.layout.item_lottery_record);
    }

    /**
     * Position 0 shows place 1, so places follow the order of the given list.
     */
    @Override
    protected void bind(View row, LotteryRecord record, int position) {
        ((TextView) row.findViewById(R.id.tvLotteryRank)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.tvLotteryUserName)).setText(record.getUserName());
        ((TextView) row.findViewById(R.id.tvLotteryPrize)).setText(record.getPrize());
        ((TextView) row.findViewById(R.id.tvLotteryTime)).setText(record.getTime());
    }
}
