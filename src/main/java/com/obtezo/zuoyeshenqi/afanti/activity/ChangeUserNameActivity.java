/*
 * Edits the user name. The current name is shown as the hint of an emptied input. bindListeners
 * wires a text watcher, a submit listener and a clear listener. submitName validates the trimmed
 * text, shows a locking progress dialog and starts SubmitUserNameThread, with UserNameHandler
 * bound to this activity. saveUserName writes the userName field into UserInfo, sets RESULT_OK and
 * closes the screen.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtezo.zuoyeshenqi.afanti.R;
import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class ChangeUserNameActivity extends BaseActivity {
	EditText nameInput;
	
	private ImageView clearButton;
	
	private Button submitButton;

	Context context;

	ProgressDialog progressDialog;
	String name;
	String userName;

	String pendingName = "";

	/**
	 * Bounds are inclusive and apply to the trimmed length; a 10-character name passes and an
	 * 11-character name is rejected.
	 */
	private static int minLength = 1;
	private static int maxLength = 10;

	Handler handler = new UserNameHandler(this);

	/**
	 * Disabling the button and the input while the dialog shows blocks a second submission while
	 * the thread runs.
	 */
	private void showProgress(boolean b, String m) {
		if (b) {
			progressDialog.setMessage(m);
			progressDialog.show();
			submitButton.setEnabled(false);
			nameInput.setEnabled(false);
		} else {
			progressDialog.dismiss();
			submitButton.setEnabled(true);
			nameInput.setEnabled(true);
		}
	}

	/**
	 * Toggles the busy state with an empty dialog message.
	 */
	void setBusy(boolean b) {
		showProgress(b, "");
	}

	private void initViews() {
		context = this;
		submitButton = (Button) findViewById(R.id.btnChangeUserName);
		nameInput = (EditText) findViewById(R.id.etChangeUserName);
		clearButton = (ImageView) findViewById(R.id.ivChangeUserNameClear);
		nameInput.setText("");
		// The input is emptied, so the existing name appears only as a hint, and the submit button
		// starts disabled.
		nameInput.setHint(UserInfo.getInstance().getName());

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Saves the userName field rather than the input text, so it must be set before this is
	 * called; RESULT_OK tells the caller the name changed.
	 */
	final void saveUserName() {
		UserInfo.getInstance().setUserName(userName);
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void bindListeners() {
		// Called before the watcher is added, so the button's first state matches the empty input.
		updateSubmitState();
		nameInput.addTextChangedListener(new UserNameTextWatcher(this));
		submitButton.setOnClickListener(new UserNameSubmitClickListener(this));
		clearButton.setOnClickListener(new UserNameClearClickListener(this));
	}
    
	/**
	 * Trims the input, then rejects empty text and lengths outside minLength to maxLength, showing
	 * a toast for each case; only a passing name returns true.
	 */
	private boolean validateName(){
		boolean bRet = false;
		if (nameInput.getText() != null) {
			String s = nameInput.getText().toString().trim();
			if (s.equals("")) {
				Toast.makeText(context, "输入的名字不能是空的啊", Toast.LENGTH_LONG).show();
				return bRet;
			}
			int length = s.length();
			AppLog.d("NEW_UESR_NAME", " new name's length:" + length);
			if (length < minLength) {
				Toast.makeText(context, "您输入的长度太短了~", Toast.LENGTH_LONG).show();
				return bRet;
			}
			if (length > maxLength) {
				Toast.makeText(context, "您输入的名字太长了~最多是" + maxLength + "个字",
						Toast.LENGTH_LONG).show();
				return bRet;
			}
			AppLog.d("NEW_UESR_NAME", s);
			return true;
		}else {
			Toast.makeText(context, "输入的名字不能是空的啊", Toast.LENGTH_LONG).show();
		}
		return bRet;
	}

	/**
	 * Validation gates everything: on failure no dialog shows and no thread starts.
	 */
	final void submitName() {
		if(validateName()){
			showProgress(true, "修改中...");
			SubmitUserNameThread submitNameThread = new SubmitUserNameThread(
					this);
			submitNameThread.start();
		}
	}

	/**
	 * Looks at the untrimmed text, so whitespace-only input enables the button, and validateName
	 * then rejects it.
	 */
	final void updateSubmitState() {
		if (nameInput.getText() == null
				|| nameInput.getText().toString().equals("")) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_name);
		setTitleText("修改用户名");

		initViews();
		bindListeners();
	}
}
