/*
 * Builds the about screen from three parts: a list of contact lines prefixed with the app name, a
 * text link that opens AgreementActivity, and a logo that shows channel, install id and internal
 * version after ten quick taps. The tap counter and the start time of its window are fields shared
 * across logo clicks. showPortDialog saves two port strings to ConfigManager2, reloads the server
 * config and shows the resulting hosts. getApkDir makes a folder named APK under the public
 * Downloads directory and returns it.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.LightCornerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import unnamed.ConfigManager2;
import unnamed.Log2;
import unnamed.TextListAdapter;
import unnamed.ToastUtil;

public class AboutActivity extends BackActionBarActivity {
	/**
	 * Time window in milliseconds, measured from the first tap of a run; a tap arriving later than
	 * this starts the count over.
	 */
	private static final long clickWindowMs = 3000;
	private static final String TAG = "AboutActivity";
	private String serviceEmail = "service@support.example";
	private String serviceTel;
	private ImageView logoView;
	private TextView agreementView;
	private String appName;
	private int clickCount = 0;
	/**
	 * Reset to the time of each run's first tap, so this starting value only decides whether the
	 * very first tap clears a count that is already zero.
	 */
	private long lastClickTime = System.currentTimeMillis();

	private void showPortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.modify_port, null);
		final EditText etMainPort = (EditText) layout.findViewById(R.id.et_modified_port);
		final EditText etSePort = (EditText) layout.findViewById(R.id.et_modified_se_port);
		builder.setView(layout);
		builder.setTitle("Modify request port");
		builder.setPositiveButton("MODIFY", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String main = etMainPort.getText().toString().trim();
				String se = etSePort.getText().toString().trim();
				// Both ports are committed before the reload so that reloadServerConfig reads the
				// new values; the toast then reports the hosts as they are after the reload.
				ConfigManager2.getInstance().putString("MODIFIED_PORT", main).commit();
				ConfigManager2.getInstance().putString("MODIFIED_SE_PORT", se).commit();
				LeshangxueApplication.reloadServerConfig();
				ToastUtil.show("Main port: " + ObtezoUtils.sApiHost + "\n SE: " + ObtezoUtils.sSseHost);
			}
		});
		builder.create().show();
	}

	public File getApkDir() {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "APK");
		// mkdirs also returns false when the folder already exists, so this log does not by itself
		// mean failure; the File is returned in every case.
		if (!file.mkdirs()) {
			Log2.verbose(TAG, "Directory not created");
		}
		return file;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_about;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarAsBack("关于");
		appName = getString(R.string.app_name);
		serviceTel = getResources().getString(R.string.customer_service_tel);
		// 关于
		LightCornerListView lvAbout = (LightCornerListView) findViewById(R.id.lvAbout);
		List<String> dataList = new ArrayList<String>();
		dataList.add(appName + "客服QQ：4000000000");
		dataList.add(appName + "客服电话：" + serviceTel);
		dataList.add(appName + "官方QQ群：100000000");
		dataList.add(appName + "官方微信号：示例账号");
		dataList.add(appName + "新浪微博：示例账号");
		dataList.add(appName + "百度贴吧：示例账号吧");
		lvAbout.setAdapter(new TextListAdapter(dataList, this));
		lvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switch holds only a default branch, so tapping a list row has no effect.
				switch (position) {
				default:
					break;
				}
			}
		});
		// 服务协议
		agreementView = (TextView) findViewById(R.id.tv_agreement);
		agreementView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentAgreement = new Intent(AboutActivity.this, AgreementActivity.class);
				startActivity(intentAgreement);
			}
		});
		// 版本信息
		logoView = (ImageView) findViewById(R.id.ivAbout);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// 距第一次点击超过时限，重新计数
				if (now - lastClickTime > clickWindowMs) {
					clickCount = 0;
				}
				// 计数加一，第一次点击时记录时间
				if (++clickCount == 1) {
					lastClickTime = now;
				}
				// The toast fires on the tenth tap inside one window. Clearing the count makes the
				// next tap begin a fresh run.
				if (clickCount >= 10) {
					clickCount = 0;
					ToastUtil.show(ObtezoUtils.getChannel() + "\n" +
							ObtezoUtils.getInstallIdSafe() + "\n" +
							ObtezoUtils.getInternalVersion());
				}
			}
		});
	}

}
