/*
 * Backs a single-choice grid of text items. setItems replaces the list and refreshes the grid.
 * getView builds or reuses a padded, centred TextView for each item and paints it white on blue
 * when its text equals the current selection, or dark on light grey otherwise. A tap stores that
 * item as the selection, redraws every cell so only the new one is highlighted, then tells the
 * listener if one is set. The selection is a String compared by value, so it may be null and may
 * name an item that is not in the list.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice grid of text items (grades or subjects). The item equal to the selection given
 * to the constructor starts selected; a tap selects an item and tells the listener.
 */
public class FilterGridAdapter extends BaseAdapter {

    /** Told the text of the item the user picked. */
    public interface OnItemSelectedListener {
        void onItemSelected(String itemString);
    }

    private final Context context;
    private final List<String> items = new ArrayList<>();
    /**
     * Text of the selected item, compared with each item through TextUtils.equals; null after
     * clearSelection, so no cell matches and none is highlighted.
     */
    private String selected;
    private OnItemSelectedListener listener;

    public FilterGridAdapter(Context context, String selected) {
        this.context = context;
        this.selected = selected;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list don't
     * reach the grid until setItems is called again; null empties the grid.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** No item is selected afterwards. */
    public void clearSelection() {
        selected = null;
        notifyDataSetChanged();
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell can be cast to TextView because this adapter creates no other kind of
        // view.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = DisplayUtils.dpToPx(context, 8);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
        }
        final String item = items.get(position);
        boolean isSelected = TextUtils.equals(item, selected);
        textView.setText(item);
        textView.setSelected(isSelected);
        textView.setTextColor(isSelected ? 0xFFFFFFFF : 0xFF2C3544);
        textView.setBackgroundColor(isSelected ? 0xFF0099DD : 0xFFF2F3F5);
        // The click listener is set again on every bind and captures this position's item, so a
        // recycled cell always reports the text it now shows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = item;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
        return textView;
    }
}
