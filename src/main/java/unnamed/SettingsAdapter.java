package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * Rows of the settings screen: the switches first (vibrate, sound, 1-to-1 auto recommend; one per
 * initial value), then "clear cache" and "about". SettingsActivity relies on that order
 * (rows 3 and 4 are clear cache and about).
 */
public class SettingsAdapter extends BaseAdapter {
    private static final String[] SWITCH_TITLES = {"新消息震动", "新消息声音", "一对一自动推荐老师", "一对一来电铃声"};
    private static final String[] ACTION_TITLES = {"清除缓存", "关于我们"};

    private final LayoutInflater inflater;
    private final CompoundButton.OnCheckedChangeListener[] listeners;
    private final boolean[] checked;

    /**
     * @param listeners the switch listeners, in row order
     * @param values    the switch states; only as many switch rows are shown as there are values
     */
    public SettingsAdapter(Context context, CompoundButton.OnCheckedChangeListener[] listeners, boolean[] values) {
        this.inflater = LayoutInflater.from(context);
        this.listeners = listeners;
        this.checked = values.clone();
    }

    private int switchCount() {
        return Math.min(checked.length, listeners.length);
    }

    @Override
    public int getCount() {
        return switchCount() + ACTION_TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return position < switchCount() ? SWITCH_TITLES[position] : ACTION_TITLES[position - switchCount()];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < switchCount() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // switch rows react through their switch, not as list items
        return position >= switchCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean isSwitch = position < switchCount();
        if (convertView == null) {
            convertView = inflater.inflate(isSwitch ? R.layout.item_settings_switch : R.layout.item_settings_action,
                    parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_settings_title)).setText((String) getItem(position));
        if (isSwitch) {
            CompoundButton button = (CompoundButton) convertView.findViewById(R.id.cb_settings_switch);
            button.setOnCheckedChangeListener(null);
            button.setChecked(checked[position]);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked[position] = isChecked;
                    listeners[position].onCheckedChanged(buttonView, isChecked);
                }
            });
        }
        return convertView;
    }
}
