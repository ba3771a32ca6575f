package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Contact;

import java.util.List;

import unnamed.ListRowAdapter;

/**
 * Rows of the contact picker: name, number and, in check mode, a check box showing the state
 * kept at the same position of the checked list (the list owns the state, not the row).
 */
public class ContactAdapter extends ListRowAdapter<Contact> {
    private final List<Boolean> checkedStates;
    private boolean checkMode;

    public ContactAdapter(List<Contact> contacts, Context context, List<Boolean> checkedStates) {
        super(contacts, context, R.layout.item_contact);
        this.checkedStates = checkedStates;
    }

    /** Whether the rows show check boxes. */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    protected void bind(View row, Contact contact, int position) {
        ((TextView) row.findViewById(R.id.tvContactName)).setText(contact.getName());
        ((TextView) row.findViewById(R.id.tvContactNumber)).setText(contact.getPhoneNumber());
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.cbContactChecked);
        checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkedStates != null && position < checkedStates.size() && checkedStates.get(position));
    }
}
