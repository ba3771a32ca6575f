/*
 * Builds each row from the options array by position, reusing convertView when one is given. The
 * choice is held as the chosen option's text, and setSelected and setIcons both redraw through
 * notifyDataSetChanged.
 */
package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * Single-choice list of text options (grades, genders); the selected option shows a tick. The
 * first rows may carry an icon (setIcons).
 */
public class OptionListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] options;
    private String selected;
    /**
     * This stays 0 until setIcons is called, so by default no row shows an icon.
     */
    private int iconCount;
    private int[] icons;

    public OptionListAdapter(Context context, String[] options, String selected) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        this.selected = selected;
    }

    /** Shows icons[i] before the first count options. */
    public void setIcons(int count, int[] icons) {
        // The clamp keeps icons[position] in range, e.g. a count of 5 with 3 icons gives 3.
        this.iconCount = Math.min(count, icons.length);
        this.icons = icons;
        notifyDataSetChanged();
    }

    /** Marks the option with this text as chosen. */
    public void setSelected(String option) {
        this.selected = option;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_option_list, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_option_icon);
        // A recycled row hides its icon again when its position has none.
        if (position < iconCount) {
            icon.setImageResource(icons[position]);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_option_text)).setText(options[position]);
        // Rows are matched by text equality, so a null selected ticks no row and duplicate texts
        // would all be ticked. INVISIBLE rather than GONE keeps the tick's space, so every row
        // keeps the same width.
        convertView.findViewById(R.id.iv_option_checked)
                .setVisibility(options[position].equals(selected) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
