/*
 * Lets the user pick a sex by reusing the grade layout and OptionListAdapter, with an icon for
 * each of the two options. The current value from UserInfo is passed to the adapter, taps go to
 * SexItemClickListener, and SexHandler is bound to this activity.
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

public class ChangeUserSexualActivity extends BaseActivity {
	private Context context;

	String currentSex;
	ProgressDialog progressDialog;

	/**
	 * sexNames and sexIcons are index-aligned: index 0 pairs "女" with the female drawable and
	 * index 1 pairs "男" with the male one.
	 */
	String[] sexNames = {"女","男"};
	int[] sexIcons = {R.drawable.personality_detail_female,R.drawable.personality_detail_male};

	ListView gradeList;
	OptionListAdapter sexAdapter;

	String selectedSex;

	String pendingSex;
	String newSex = "";

	Handler handler = new SexHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_grade);
		setTitleText("修改性别");
		context = this;
		currentSex = UserInfo.getInstance().getSextual();
		// Null becomes "", so the adapter always gets a non-null current value.
		if (currentSex == null) {
			currentSex = "";
		}


		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("修改中");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		gradeList = (ListView) findViewById(R.id.lvChangeGrade);
		sexAdapter = new OptionListAdapter(context, sexNames, currentSex);
		// The count 2 matches the length of both arrays; adding an option means changing the
		// names, the icons and this count together.
		sexAdapter.setIcons(2,sexIcons);
		gradeList.setAdapter(sexAdapter);
		gradeList.setOnItemClickListener(new SexItemClickListener(this));
	}
}
