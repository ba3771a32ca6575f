/*
 * Shows the user's mall record page in a WebView, with a progress bar, a retry button and an
 * empty-state label. onCreate binds the views, installs the WebView and Chrome clients, and then
 * loads the record URL. Progress is hidden when a page finishes, when progress reaches 99 or on a
 * load error, and the error case also shows the retry button. Script alerts are shown in a
 * MessageDialog, and the back key walks the WebView history before closing the screen.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.Log2;
import unnamed.MessageDialog;
import unnamed.CookieSyncHelper;

@Deprecated
public class MallHistoryActivity extends BackActionBarActivity {
	private String mallRecordUrl;
	private ProgressBar progressBar;
	private ImageButton errorButton;
	private WebView webView;
	private TextView emptyView;

	private static final String errorPageHtml = "<html><head>" +
			"<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\" />" +
			"</head><body>" +
			"网络异常，请重新尝试" +
			"</body></html>";

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mall;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarAsBack("我的物品");

		webView = (WebView) findViewById(R.id.wvMall);
		progressBar = (ProgressBar) findViewById(R.id.pbMall);
		errorButton = (ImageButton) findViewById(R.id.imbMallError);
		emptyView = (TextView)findViewById(R.id.tvMallEmpty);

		mallRecordUrl = ObtezoUtils.sApiHost + "/get_mall_record/";

		progressBar.setVisibility(View.VISIBLE);
		// A failed login check only shows the empty label, and the record page is still loaded
		// below.
		if(!ObtezoUtils.checkLogin(this)) {
			emptyView.setVisibility(View.VISIBLE);
		}

		// Clears the error state and replaces the page body with a loading text before reloading,
		// so the old content is hidden during the retry.
		errorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				webView.loadUrl("javascript:document.body.innerHTML=\"" + "加载中..." + "\"");
				webView.reload();
			}
		});

		try {
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Throwable e) {
		}
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log2.debug("Link", "start page: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Any certificate error cancels that load instead of proceeding.
				sslErrorHandler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Cookies are synced for each URL before it loads. Returning false lets the
				// WebView load the URL itself.
				CookieSyncHelper.sync(url);
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error swaps the progress bar for the retry button, which is the only
				// route to reload.
				errorButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				(new MessageDialog(MallHistoryActivity.this)).show(message);
				// The alert is confirmed right after the dialog is shown and true is returned, so
				// the WebView shows no dialog of its own and the script continues at once.
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Hides the bar from progress 99 on, so it can disappear before onPageFinished
				// fires.
				if (progress >= 99) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		ObtezoUtils.loadWebUrl(webView, mallRecordUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back in page history first, and only with no history left does the key reach the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
