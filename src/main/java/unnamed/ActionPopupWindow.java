/*
 * A popup of tappable rows built in code from a list of items. setItems copies the list and
 * rebuilds one TextView per item, with an optional left icon. Each row's click dismisses the popup
 * and then reports the row's position and item to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small drop-down menu of icon + text items (e.g. the message centre's "全部已读 / 全部删除").
 * A tap on an item closes the menu and tells the listener.
 */
public class ActionPopupWindow extends PopupWindow {

    /** One menu entry. */
    public static class Item {
        private int icon;
        private String text;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Item item);
    }

    private final Context context;
    private final LinearLayout list;
    /**
     * Filled only by setItems; editing the list returned by getItems does not rebuild the rows.
     */
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ActionPopupWindow(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a background drawable set, lets a touch outside
        // the menu or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItems(List<Item> newItems) {
        items.clear();
        // A null list leaves the menu empty.
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Old rows are dropped so repeated setItems calls do not stack rows.
        list.removeAllViews();
        int pad = dp(12);
        for (int i = 0; i < items.size(); i++) {
            // Captured per row so each click reports its own index and item.
            final int position = i;
            final Item item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getText());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.DKGRAY);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 12dp on each side, doubled on the right to leave room after the text.
            row.setPadding(pad, pad, pad * 2, pad);
            // Icon 0 means no drawable and no icon padding.
            if (item.getIcon() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setCompoundDrawablePadding(dp(8));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener sees the menu already
                    // closed.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
            list.addView(row);
        }
    }

    public List<Item> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        // Converts dp to whole pixels by truncation; at density 2, dp(12) gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
