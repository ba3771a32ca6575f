package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Contact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtil;

/**
 * Invites the picked contacts by SMS: opens the messaging app with their numbers and the
 * invitation text of the picker's share type; the user sends it.
 */
class ContactInviter {
    private final ChooseContactActivity activity;
    private final List<Contact> contacts;

    ContactInviter(ChooseContactActivity activity, ArrayList<Contact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    void invite() {
        if (contacts == null || contacts.isEmpty()) {
            ToastUtil.show("请先选择联系人");
            return;
        }
        List<String> numbers = new ArrayList<>();
        for (Contact contact : contacts) {
            numbers.add(contact.getPhoneNumber());
        }
        activity.resolveShareContent();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
        intent.putExtra("sms_body", activity.shareContent);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("没有可以发送短信的应用");
        }
    }
}
