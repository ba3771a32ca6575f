/*
 * Shows a web page named in the launching intent inside a WebView and, when the intent allows it,
 * lets the user share that page. onCreate reads the URL and share fields from the extras, wires
 * the views, enables JavaScript, registers a JsBridge for page scripts, loads the URL and then
 * calls initShare. initShare prepares the share message, either right away or by starting
 * LoadShareImageTask. The ShareDialogListener callbacks dismiss the dialog and pass the message to
 * the share helper for the chosen platform. The back key steps through web history before leaving
 * the activity.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.dialog.ShareDialogFragment;
import com.obtezo.zuoyeshenqi.afanti.dialog.ShareDialogListener;
import unnamed.AppInitializer;
import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.ShareMessage;
import com.obtezo.zuoyeshenqi.afanti.utils.ShareSource;
import com.obtezo.zuoyeshenqi.afanti.utils.UmengShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class BrowserActivity extends BaseActivity implements ShareDialogListener {
	ProgressBar progressBar;
	
	WebView webView;
	
	ImageButton netErrorButton;
	
	ImageView shareButton;
	
	/**
	 * Starts empty, but onCreate overwrites it with null when the extras lack TARGET_URL, which is
	 * why the load call is null-checked.
	 */
	String targetUrl = "";
	String shareTitle;
	String shareContent;
	String shareTargetUrl;
	private String shareImageUrl;
	/**
	 * Assigned in initShare's no-image branch; the share callbacks pass whatever value it holds at
	 * that moment.
	 */
	ShareMessage shareMessage;

	
	/**
	 * Stays false when there are no extras or no SHARE_ABLE flag, and then initShare builds no
	 * message.
	 */
	private boolean shareEnabled;
	private UmengShareHelper shareHelper;
	
	/**
	 * Must run after the share fields are read and shareButton is looked up, because it reads
	 * both; onCreate therefore calls it last.
	 */
	private void initShare() {
		// The helper is created even when sharing is disabled, so onActivityResult has a helper to
		// forward to once onCreate has run.
		shareHelper = new UmengShareHelper(this, ShareSource.LATEST_ACTIVITY_SHARE);
	 
	 AppLog.d("BrowserActivity SHARE", "分享:" + shareContent + ", " + shareImageUrl +", " + shareTargetUrl +", " +shareTitle + "," + shareEnabled);
	 if (shareEnabled ) {
		 // Without a share image the app icon is used; otherwise the image is loaded in the background
		 if(TextUtils.isEmpty(shareImageUrl)){
			 UMImage mUMImgBitmap = new UMImage(this , R.drawable.question_user_icon);
			 shareMessage = new ShareMessage(shareTitle, mUMImgBitmap, shareContent, shareTargetUrl);
			 shareButton.setVisibility(View.VISIBLE);
		 }else{
			 LoadShareImageTask shareImageTask = new LoadShareImageTask(this);
			 shareImageTask.execute(shareImageUrl);
		 }
		 
		}
	}
	
	/**
	 * Passes the share title to ShareDialogFragment; the platform the user picks comes back
	 * through the listener methods below, which this activity implements.
	 */
	final void showShareDialog(){
		 String text = shareTitle;
		 Bundle bundle = new Bundle();
		 bundle.putBoolean("FROM_QUESTION_DISCUS", true);
		 bundle.putString("TITLE", text);
		 ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance(bundle);
		 dialogFragment.show(getSupportFragmentManager(), "share_in_question_discus_board");
	}
	
	private void initAppState() {
		AppInitializer.init(this);
	}
	
	/**
	 * Each share callback follows the same order: close the dialog first, then share the current
	 * message to one platform.
	 */
	@Override
	public void shareToQQ(android.support.v4.app.DialogFragment dialog){
		dialog.dismiss();
		shareHelper.share(SHARE_MEDIA.QQ, shareMessage);
	}
	@Override
	public void shareToQZone(android.support.v4.app.DialogFragment dialog){
		dialog.dismiss();
		shareHelper.share(SHARE_MEDIA.QZONE, shareMessage);
	}
	@Override
	public void shareToWeixin(android.support.v4.app.DialogFragment dialog){
		dialog.dismiss();
		shareHelper.share(SHARE_MEDIA.WEIXIN, shareMessage);
	}
	@Override
	public void shareToWeixinCircle(android.support.v4.app.DialogFragment dialog){
		dialog.dismiss();
		shareHelper.share(SHARE_MEDIA.WEIXIN_CIRCLE, shareMessage);
	}
	
	/**
	 * Hands every activity result to the share helper so it can finish flows that return here; the
	 * null check skips forwarding if initShare never ran.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		if(shareHelper != null){
			shareHelper.onActivityResult(requestCode, resultCode, arg2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setTitleText("活动");
		
		//get url from intent and set initial
		Bundle extras = getIntent().getExtras();
		// Without extras, targetUrl stays empty, the share strings stay null and sharing stays
		// disabled.
		if (extras != null) {
			targetUrl = extras.getString("TARGET_URL");
			// Missing share strings become "" rather than null, so the log line and ShareMessage
			// receive empty text instead of null.
			shareTitle = (extras.getString("SHARE_TITLE") == null) ? "" : extras.getString("SHARE_TITLE");
			shareContent = (extras.getString("SHARE_CONTENT") == null) ? "" : extras.getString("SHARE_CONTENT");
			shareTargetUrl = (extras.getString("SHARE_TARGET_URL") == null) ? "" : extras.getString("SHARE_TARGET_URL");
			shareImageUrl = (extras.getString("SHARE_IMAGE") == null) ? "" : extras.getString("SHARE_IMAGE");
			shareEnabled = extras.getBoolean("SHARE_ABLE", false);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.pbHelp);
		netErrorButton = (ImageButton) findViewById(R.id.imbNetError);
		webView = (WebView) findViewById(R.id.wvHelp);
		shareButton = (ImageView) findViewById(R.id.ivShareInBroswerActivity);
		shareButton.setOnClickListener(new ShareButtonClickListener(this));
		netErrorButton.setOnClickListener(new NetErrorClickListener(this));
		
		initAppState();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ShareWebViewClient(this));
		webView.setWebChromeClient(new ShareWebChromeClient(this));
		// The page can call JsBridge methods from script under the name "test"; this only works
		// because JavaScript was enabled on the line before.
		webView.addJavascriptInterface(new JsBridge(this),"test");
		// Bundle.getString returns null for a missing key, so a launch without TARGET_URL loads
		// nothing.
		if (targetUrl!=null){
			webView.loadUrl(targetUrl);
		}
		initShare();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to the previous page while the WebView has history; only when there is none
		// does the default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
