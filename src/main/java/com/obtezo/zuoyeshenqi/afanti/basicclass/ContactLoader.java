package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppLog;

/**
 * Reads the address book (needs READ_CONTACTS). Blocking: call it off the main thread.
 */
public class ContactLoader {
    private static final String TAG = "ContactLoader";

    /**
     * Every phone number with its contact's name, sorted by name, each number once. An empty
     * list when the book is empty or cannot be read (e.g. the permission is missing).
     */
    public static ArrayList<Contact> loadContacts(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                number = number.replaceAll("[\\s-]", "");
                if (number.isEmpty() || !seen.add(number)) {
                    continue;
                }
                contacts.add(new Contact(name == null ? number : name, number));
            }
        } catch (Exception e) {
            AppLog.e(TAG, "address book not readable: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
