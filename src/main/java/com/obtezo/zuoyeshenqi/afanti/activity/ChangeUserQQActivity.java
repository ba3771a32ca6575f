/*
 * Edits the user's QQ number. onCreate finds the views, then initViews clears the input and shows
 * the stored QQ as its hint, and bindListeners wires the watcher, submit and clear listeners.
 * submitQQ checks the trimmed input and, when it is valid, shows a locking progress dialog and
 * starts SubmitQQThread, with QQHandler bound to this activity. saveQQ stores the validated
 * number, notifies the application that user info changed, sets RESULT_OK and finishes.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import unnamed.ToastUtil;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class ChangeUserQQActivity extends BaseActivity {
	EditText qqInput;
	
	private ImageView clearButton;
	
	private Button submitButton;

	private ProgressDialog progressDialog;
	String pendingQQ;
	String qqNumber;

	Handler handler = new QQHandler(this);

	/**
	 * Disables the button and the input while the dialog is visible, so one submission runs at a
	 * time.
	 */
	private void showProgress(boolean b, String m) {
		if (b) {
			progressDialog.setMessage(m);
			progressDialog.show();
			submitButton.setEnabled(false);
			qqInput.setEnabled(false);
		} else {
			progressDialog.dismiss();
			submitButton.setEnabled(true);
			qqInput.setEnabled(true);
		}
	}

	void setBusy(boolean b) {
		showProgress(b, "");
	}

	/**
	 * Relies on qqInput having been found in onCreate first; calling it earlier would dereference
	 * null.
	 */
	private void initViews() {
		qqInput.setText("");
		qqInput.setHint(UserInfo.getInstance().getQQ());

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void bindListeners() {
		updateSubmitState();
		qqInput.addTextChangedListener(new QQTextWatcher(this));
		submitButton.setOnClickListener(new QQSubmitClickListener(this));
		clearButton.setOnClickListener(new QQClearClickListener(this));
	}

	// A QQ number is 5 to 11 digits
	private boolean validateQQ() {
		// Storing the trimmed text in qqNumber is a side effect that saveQQ depends on, so
		// validation must run before saving. For example, " 12345 " passes, while "1234" and
		// "123456789012" fail.
		qqNumber = qqInput.getText().toString().trim();
		if (TextUtils.isEmpty(qqNumber)){
			return false;
		}else if (qqNumber.matches("\\d{5,11}")){
			return true;
		} else{
			return false;
		}
	}

	/**
	 * Tests only for non-empty raw text; the digit-count rule is enforced later by validateQQ.
	 */
	final void updateSubmitState() {
		if (qqInput.getText() == null
				|| qqInput.getText().toString().equals("")) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	/**
	 * Besides writing UserInfo, this notifies the application so other parts of the app can react
	 * to the new QQ.
	 */
	final void saveQQ() {
		UserInfo.getInstance().setQQ(qqNumber);
		LeshangxueApplication.getInstance().onUserInfoChanged();
		setResult(Activity.RESULT_OK);
		finish();
	}

	protected void submitQQ() {
		// Invalid input only shows a toast; the dialog and the thread start only for a valid
		// number.
		if (!validateQQ()) {
			ToastUtil.show("输入的QQ号不正确");
		} else {
			showProgress(true, "修改中...");
			SubmitQQThread submitQQThread = new SubmitQQThread(this);
			submitQQThread.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_qq);
		// Views are found here, before initViews and bindListeners, because both use these fields.
		qqInput = (EditText) findViewById(R.id.etChangeUserQQ);
		clearButton = (ImageView) findViewById(R.id.ivChangeUserQQClear);
		submitButton = (Button) findViewById(R.id.btnChangeUserQQ);
		setTitleText("修改QQ号");
		initViews();
		bindListeners();

	}
}
