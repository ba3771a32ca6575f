package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Contact;

import java.util.List;

/**
 * Rows of the contact picker: name, number and, in check mode, a check box showing the state
 * kept at the same position of the checked list (the list owns the state, not the row).
 */
public class ContactAdapter extends BaseAdapter {
    private final List<Contact> contacts;
    private final List<Boolean> checkedStates;
    private final LayoutInflater inflater;
    private boolean checkMode;

    public ContactAdapter(List<Contact> contacts, Context context, List<Boolean> checkedStates) {
        this.contacts = contacts;
        this.checkedStates = checkedStates;
        this.inflater = LayoutInflater.from(context);
    }

    /** Whether the rows show check boxes. */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
        }
        Contact contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvContactName)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.tvContactNumber)).setText(contact.getPhoneNumber());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbContactChecked);
        checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkedStates != null && position < checkedStates.size() && checkedStates.get(position));
        return convertView;
    }
}
