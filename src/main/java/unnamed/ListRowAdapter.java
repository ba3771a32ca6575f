package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** The items of a list (none while it is null), one row each inflated from one layout; subclasses fill a row. */
public abstract class ListRowAdapter<T> extends BaseAdapter {
    private final List<T> items;
    private final LayoutInflater inflater;
    private final int layoutId;

    protected ListRowAdapter(List<T> items, Context context, int layoutId) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    /** Shows item, at position in the list, in row. */
    protected abstract void bind(View row, T item, int position);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        bind(convertView, getItem(position), position);
        return convertView;
    }
}
