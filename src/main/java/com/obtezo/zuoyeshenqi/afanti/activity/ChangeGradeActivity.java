/*
 * Lists the grades from a string-array resource and lets the user pick a new one.
 * OptionListAdapter receives the current grade from UserInfo together with the list. Taps go to
 * GradeItemClickListener, and GradeHandler is bound to this activity. A progress dialog that
 * cannot be dismissed is prepared for the save.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.adapter.OptionListAdapter;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class ChangeGradeActivity extends BaseActivity {
	private Context context;

	String currentGrade;
	ProgressDialog progressDialog;

	String[] grades;

	ListView gradeList;
	OptionListAdapter gradeAdapter;

	String selectedGrade;

	String pendingGrade = "";
	String newGrade;

	Handler handler = new GradeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_grade);
		setTitleText("修改年级");
		context = this;
		currentGrade = UserInfo.getInstance().getGrade();
		// A missing grade is replaced with "", so the adapter never receives null as the current
		// value.
		if (currentGrade == null) {
			currentGrade = "";
		}
		grades = getResources().getStringArray(R.array.personality_grades_array);

		progressDialog = new ProgressDialog(this);
		// The dialog ignores back presses and outside touches, so the user cannot leave it while
		// the save runs.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("修改中");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		gradeList = (ListView) findViewById(R.id.lvChangeGrade);
		gradeAdapter = new OptionListAdapter(context, grades, currentGrade);
		gradeList.setAdapter(gradeAdapter);
		gradeList.setOnItemClickListener(new GradeItemClickListener(this));
	}
}
