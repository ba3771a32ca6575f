/*
 * Lets the user pick a new birthday on a DatePicker that starts at the stored birthday.
 * loadBirthday fills the picker fields from UserInfo. onCreate builds a progress dialog that
 * cannot be dismissed and attaches a date-change listener and a submit listener, both bound to
 * this activity. BirthdayHandler is bound to the activity at construction.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.DatePicker;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.Calendar;
import java.util.Date;

public class ChangeBirthdayActivity extends BaseActivity {
	private DatePicker birthdayPicker;
	private Button submitButton;
	private Date currentBirthday;
	/**
	 * The month is zero-based, as Calendar and DatePicker both use it.
	 */
	int pickerYear;
	int pickerMonth;
	int pickerDay;

	String birthdayLabel;

	String birthdayValue = "";
	Date selectedBirthday;

	String oldBirthday;
	String newBirthday;

	ProgressDialog progressDialog;
	Handler handler = new BirthdayHandler(this);

	/**
	 * When no birthday is stored, the picker opens at January 1, 2000 (month 0 is January).
	 * Otherwise the stored Date is split into year, month and day through a Calendar.
	 */
	private void loadBirthday() {
		currentBirthday = UserInfo.getInstance().getBirthday();
		if (currentBirthday == null) {
			pickerYear = 2000;
			pickerMonth = 0;
			pickerDay = 1;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentBirthday);
			pickerYear = cal.get(Calendar.YEAR);
			pickerMonth = cal.get(Calendar.MONTH);
			pickerDay = cal.get(Calendar.DAY_OF_MONTH);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_birthday);
		setTitleText("修改生日");

		// Must run before birthdayPicker.init, which reads the three picker fields.
		loadBirthday();

		progressDialog = new ProgressDialog(this);
		// Back presses and outside touches cannot close the dialog while a change is saving.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("修改中");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		birthdayPicker = (DatePicker) findViewById(R.id.dpChooseBirthday);
		birthdayPicker.init(pickerYear, pickerMonth, pickerDay, new BirthdayChangedListener(this));
		
		submitButton = (Button) findViewById(R.id.btnChangeBirthdaySubmit);
		submitButton.setOnClickListener(new SubmitBirthdayListener(this));
	}
}
