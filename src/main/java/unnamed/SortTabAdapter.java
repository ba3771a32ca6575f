/*
 * Feeds a list of sort labels into a list view, one TextView row per label, and tracks which index
 * is selected. Tapping a row goes through setSelectedIndex. That method stores the index, triggers
 * a redraw so getView recolors every row, then notifies the registered SortTabListener. Rows are
 * recycled through a SortHolder kept in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

import java.util.List;

public class SortTabAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the highlighted row. It is not range-checked, so a value outside the list leaves
     * every row in the normal color.
     */
    private int selectedIndex;
    private List<String> items;
    private SortTabListener listener;

    public SortTabAdapter(Context context, List<String> items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The redraw is requested before the listener call, so the listener already sees the new index
     * in the adapter. Row taps and outside callers both use this method, and it fires the listener
     * even when the index is unchanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSortSelected(selectedIndex);
        }
    }

    public void setListener(SortTabListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Only the upper bound is checked: an index at or past the end returns null instead of
        // throwing.
        return items != null && items.size() > i ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SortHolder holder;
        // Inflation and the TextView lookup happen only for a fresh row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new SortHolder();
            convertView = inflater.inflate(R.layout.item_teachers_sort, null);
            holder.sortText = (TextView) convertView.findViewById(R.id.item_teachers_sort_tv);
            convertView.setTag(holder);
        } else {
            holder = (SortHolder) convertView.getTag();
        }
        final String item = (String) getItem(position);
        if (item != null) {
            holder.sortText.setText(item);
            // The color is set on both branches because a recycled row keeps whatever color its
            // previous position had.
            if (position == selectedIndex) {
                holder.sortText.setTextColor(Color.parseColor("#4FBE00"));
            } else {
                holder.sortText.setTextColor(Color.parseColor("#2C3544"));
            }
            // The listener is set again on every bind so it captures this row's current position,
            // not the one the recycled view was first built for.
            holder.sortText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                }
            });
        }
        return convertView;
    }

    static class SortHolder {
        TextView sortText;  // 标签
    }
}
