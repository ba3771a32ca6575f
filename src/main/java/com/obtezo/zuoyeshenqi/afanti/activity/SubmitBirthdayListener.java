/*
 * Builds the birthday string from an earlier chosen date or from the picker's fields, compares it
 * with the stored birthday in the same format, and starts a network update only when the two
 * differ.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The submit button of the birthday screen: sends the picked date ("yyyy-MM-dd") as field
 * "birthday"; BirthdayHandler gets the result. An unchanged date just closes the screen.
 */
class SubmitBirthdayListener implements View.OnClickListener {
    private final ChangeBirthdayActivity activity;

    SubmitBirthdayListener(ChangeBirthdayActivity activity) {
        this.activity = activity;
    }

    /**
     * Locale.US keeps the digits Western whatever the device locale, e.g. 2005-03-09.
     */
    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    @Override
    public void onClick(View v) {
        // No date chosen yet, so the picker's fields are used; clear() first zeroes the time
        // fields, and Calendar.set takes the month zero-based, so pickerMonth must be too.
        if (activity.selectedBirthday == null) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(activity.pickerYear, activity.pickerMonth, activity.pickerDay);
            activity.selectedBirthday = cal.getTime();
            activity.birthdayValue = format(activity.selectedBirthday);
        }
        Date old = UserInfo.getInstance().getBirthday();
        // With no stored birthday the old value is empty, so any picked date counts as a change.
        activity.oldBirthday = old == null ? "" : format(old);
        activity.newBirthday = activity.birthdayValue;
        if (activity.newBirthday.equals(activity.oldBirthday)) {
            activity.finish();
            return;
        }
        activity.progressDialog.show();
        new ProfileUpdateThread("birthday", activity.newBirthday, activity.handler).start();
    }
}
