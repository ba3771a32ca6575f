package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.lottery.LotteryRecord;

import java.util.List;

/**
 * Rows of the share lottery ranking: place, user, prize and time.
 */
public class LotteryRecordAdapter extends BaseAdapter {
    private final List<LotteryRecord> records;
    private final LayoutInflater inflater;

    public LotteryRecordAdapter(List<LotteryRecord> records, Context context) {
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public LotteryRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lottery_record, parent, false);
        }
        LotteryRecord record = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvLotteryRank)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tvLotteryUserName)).setText(record.getUserName());
        ((TextView) convertView.findViewById(R.id.tvLotteryPrize)).setText(record.getPrize());
        ((TextView) convertView.findViewById(R.id.tvLotteryTime)).setText(record.getTime());
        return convertView;
    }
}
