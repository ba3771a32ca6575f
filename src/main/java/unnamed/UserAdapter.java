/*
 * Lists users with an avatar, a name and a check box per row. The caller's checked list holds one
 * flag per position and is changed in place, so the caller reads the choices from its own list.
 * Rows are recycled through convertView and fully rebound on every getView call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

import java.util.List;

/**
 * Check list of users (friends or fans to ask for help). The check flags are kept in the list
 * given by the caller, parallel to the users by index; a tap on a row toggles its flag.
 */
public class UserAdapter extends BaseAdapter {
    private final List<User> users;
    private final Context context;
    private final List<Boolean> checked;

    public UserAdapter(List<User> users, Context context, List<Boolean> checked) {
        this.users = users;
        this.context = context;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        // A null user list shows as an empty list.
        return users == null ? 0 : users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seek_help_user, parent, false);
        }
        User user = users.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.ivUserIcon);
        TextView name = (TextView) convertView.findViewById(R.id.tvUserName);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbUserChecked);
        AvatarLoader.load(avatar, user.getIconUrl(), user.getCertify());
        name.setText(user.getUserName());
        // Positions past the end of checked show as unchecked. For example, 5 users with 3 flags
        // leave rows 3 and 4 unchecked.
        checkBox.setChecked(position < checked.size() && checked.get(position));
        // Each bind sets a fresh listener that replaces the one from the row's earlier position,
        // so a tap always acts on this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a flag cannot be toggled. The check box is set directly, so the row
                // updates without notifyDataSetChanged.
                if (position < checked.size()) {
                    checked.set(position, !checked.get(position));
                    checkBox.setChecked(checked.get(position));
                }
            }
        });
        return convertView;
    }
}
