/*
 * Turns parallel arrays of tag ids and texts into plain TextView cells, and keeps the ids of
 * tapped tags in a set. A tap toggles that tag's id in the set and redraws the list so each cell's
 * colours follow the selection. getSelectedTags joins the set into one string. Calling setData
 * swaps both arrays and empties the selection.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The rating tags of the evaluation screen: tag texts with their server ids; a tap selects or
 * deselects a tag.
 */
public class TagAdapter extends BaseAdapter {
    private final Context context;
    private int[] keys;
    private String[] values;
    /**
     * LinkedHashSet keeps ids in first-selection order, so getSelectedTags lists them in tap
     * order, and an id can appear only once.
     */
    private final Set<Integer> selected = new LinkedHashSet<Integer>();

    public TagAdapter(Context context, int[] keys, String[] values) {
        this.context = context;
        setData(keys, values);
    }

    /** Replaces the tags (ids and texts, same order) and clears the selection. */
    public void setData(int[] keys, String[] values) {
        // Null arrays become empty, so getCount is 0 and getView needs no null checks.
        this.keys = keys != null ? keys : new int[0];
        this.values = values != null ? values : new String[0];
        // The old selection is dropped because its ids may not exist among the new keys.
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    /** The ids of the selected tags joined by commas ("" when none). */
    public String getSelectedTags() {
        StringBuilder builder = new StringBuilder();
        for (Integer id : selected) {
            // A comma goes only between ids: selecting 5 and then 2 gives "5,2".
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    @Override
    public int getCount() {
        // The shorter array bounds the count: 3 keys with 2 texts show 2 tags, so neither array is
        // indexed past its end.
        return Math.min(keys.length, values.length);
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The tag's server id doubles as the adapter row id.
        return keys[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are TextViews made here, so font size, gravity and padding are set only
        // when a cell is created.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
        }
        // Text, selected state, colours and click listener are set on every bind, because a
        // recycled cell may still carry another tag's state.
        final int id = keys[position];
        boolean isSelected = selected.contains(id);
        view.setText(values[position]);
        view.setSelected(isSelected);
        view.setTextColor(isSelected ? Color.WHITE : Color.DKGRAY);
        view.setBackgroundColor(isSelected ? Color.rgb(0xff, 0x8a, 0x00) : Color.rgb(0xf0, 0xf0, 0xf0));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the id was not selected, so one call tells which way
                // to toggle.
                if (!selected.remove(id)) {
                    selected.add(id);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
