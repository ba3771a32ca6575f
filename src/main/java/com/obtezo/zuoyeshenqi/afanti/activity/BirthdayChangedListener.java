/*
 * Copies each date the picker reports into the fields of ChangeBirthdayActivity: the raw year,
 * month and day, a Date for that day, and its text form from SubmitBirthdayListener.format.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.widget.DatePicker;

import java.util.Calendar;

/** Keeps the picked date on the screen: picker fields, selectedBirthday and its text value. */
class BirthdayChangedListener implements DatePicker.OnDateChangedListener {
    private final ChangeBirthdayActivity activity;

    BirthdayChangedListener(ChangeBirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.pickerYear = year;
        // Month is 0-based in both DatePicker and Calendar, so it is passed on unchanged.
        activity.pickerMonth = monthOfYear;
        activity.pickerDay = dayOfMonth;
        Calendar cal = Calendar.getInstance();
        // clear drops the current time of day, so the Date is local midnight of the picked day.
        cal.clear();
        cal.set(year, monthOfYear, dayOfMonth);
        activity.selectedBirthday = cal.getTime();
        activity.birthdayValue = SubmitBirthdayListener.format(activity.selectedBirthday);
    }
}
