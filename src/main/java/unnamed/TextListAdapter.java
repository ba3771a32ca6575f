/*
 * Shows each string of the list as one row of the platform's simple_list_item_1 layout, with bind
 * putting the string into that layout's text1 view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** One line of text per row. */
public class TextListAdapter extends ListRowAdapter<String> {
    public TextListAdapter(List<String> texts, Context context) {
        super(texts, context, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void bind(View row, String text, int position) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
    }
}
