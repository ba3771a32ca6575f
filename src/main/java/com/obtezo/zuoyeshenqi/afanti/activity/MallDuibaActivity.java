/*
 * Shows mall web pages in a WebView and turns special URLs into app actions: opening a new stacked
 * screen, going back to the previous or root screen with or without a refresh, dialling, storing
 * share data, and starting login. Each instance pushes itself onto a static stack in onCreate and
 * removes itself in finishActivity or onDestroy, so index 0 is the root. A child screen is started
 * for result with code 100 and can hand back a TARGET_URL with result code 100, which the parent
 * then loads. Page scripts can also call the duiba_app bridge, whose calls are posted to the
 * WebView's thread and forwarded to callback. A LoginEvent reloads the current page through the
 * server login redirect.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.Stack;

import unnamed.Log2;
import org.greenrobot.eventbus.Subscribe;
import unnamed.LoginEvent;
import unnamed.CookieSyncHelper;

public class MallDuibaActivity extends BackActionBarActivity {
  public static final String VERSION = "1.0.8";
  protected WebView webView;
  protected String targetUrl;
  public DuibaCallback callback;
  /**
   * Set on the root screen by a dbbackrootrefresh link. The next onResume then reloads the
   * intent's TARGET_URL. onActivityResult and onEvent clear it after loading a URL themselves.
   */
  protected Boolean reloadPending = false;
  protected Boolean backFlag = false;
  protected String shareTitle;
  protected String shareSubtitle;
  protected String shareImageUrl;
  protected String shareLink;
  protected String unusedTextA;
  protected String unusedTextB;
  protected Long unusedLong;
  /**
   * Used both as the request code for child screens and as the result code in setResult.
   * onActivityResult acts only when the result code equals this value.
   */
  private int requestCode = 100;
  /**
   * Shared by all instances and created lazily by the first onCreate. finishAllButRoot and the
   * back-to-root branches depend on the top of this stack being the newest screen.
   */
  private static Stack<MallDuibaActivity> activityStack;
  /**
   * A static flag consumed by the next onResume whose targetUrl contains homePath.
   */
  public static boolean refreshOnResume = false;
  public static String homePath = "/chome/index";

  /**
   * 兑吧网页触发的事件回调
   */
  public interface DuibaCallback {
    void onLoginRequired(WebView view, String url);

    void onShareRequested(WebView view, String title, String subtitle,
        String imageUrl, String link);

    void onCopyCode(WebView view, String code);

    void onLocalRefresh(WebView view, String data);
  }

  class DuibaBridge {
    DuibaBridge() {
    }

    @JavascriptInterface
    public void login() {
      if (callback != null) {
        webView.post(new Runnable() {
          public void run() {
            callback.onLoginRequired(MallDuibaActivity.this.webView,
                MallDuibaActivity.this.webView.getUrl());
          }
        });
      }
    }

    @JavascriptInterface
    public void copyCode(final String code) {
      if (callback != null) {
        webView.post(new Runnable() {
          public void run() {
            callback.onCopyCode(MallDuibaActivity.this.webView, code);
          }
        });
      }
    }

    @JavascriptInterface
    public void localRefresh(final String data) {
      if (callback != null) {
        webView.post(new Runnable() {
          public void run() {
            callback.onLocalRefresh(MallDuibaActivity.this.webView, data);
          }
        });
      }
    }
  }

  /**
   * Must run after webView is assigned. It also exposes the bridge to page scripts under the name
   * duiba_app.
   */
  public void configureWebView() {
    WebSettings settings = webView.getSettings();
    // 可调试的安装包才开启 WebView 远程调试
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) &&
        (0x2 & getApplicationInfo().flags) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    try {
      settings.setJavaScriptEnabled(true);
    } catch (Throwable e) {
    }
    settings.setLoadsImagesAutomatically(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSaveFormData(true);
    settings.setSavePassword(true);
    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    settings.setSupportZoom(true);
    settings.setTextSize(WebSettings.TextSize.NORMAL);
    CookieManager.getInstance().setAcceptCookie(true);
    if (Build.VERSION.SDK_INT > 8) {
      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }
    settings.setSupportMultipleWindows(true);
    this.webView.setLongClickable(true);
    this.webView.setScrollbarFadingEnabled(true);
    this.webView.setScrollBarStyle(0);
    this.webView.setDrawingCacheEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    this.webView.addJavascriptInterface(new DuibaBridge(), "duiba_app");
  }

  /**
   * Removes the screen from the stack before finishing it, so size checks made right afterwards no
   * longer count it. A null argument is ignored.
   */
  public void finishActivity(Activity activity) {
    if (activity != null) {
      activityStack.remove(activity);
      activity.finish();
    }
  }

  protected void setShareData(String title, String subtitle, String imageUrl,
      String link) {
    shareTitle = title;
    shareSubtitle = subtitle;
    shareLink = link;
    shareImageUrl = imageUrl;
  }

  /**
   * Returns true for the exact targetUrl, for tel: links and for every http(s) URL, which are then
   * loaded or acted on here. Other schemes return false and are left to the WebView. The contains
   * checks are ordered from longest marker to shortest, because a URL containing dbbackrootrefresh
   * also contains dbbackroot and dbback, so the earlier branch must win.
   */
  protected boolean handleUrl(WebView view, String url) {
    boolean handled = false;
    Uri uri = Uri.parse(url);
    if (targetUrl.equals(url)) {
      Log2.debug("Link", "url: " + url);
      ObtezoUtils.loadWebUrl(view, url);
      handled = true;
    } else if (url.startsWith("tel:")) {
      startActivity(new Intent(Intent.ACTION_DIAL, uri));
      handled = true;
    } else if (url.startsWith("http://") || url.startsWith("https://")) {
      // content must split on '|' into exactly four parts, in the order title, subtitle, image and
      // link, for example "a|b|c|d". Any other count is dropped, but the URL is still consumed.
      if ("/client/dbshare".equals(uri.getPath())) {
        String content = uri.getQueryParameter("content");
        if ((callback != null) && (content != null)) {
          String[] parts = content.split("\\|");
          if (parts.length == 4) {
            setShareData(parts[0], parts[1], parts[2], parts[3]);
          }
        }
        handled = true;
      } else if ("/client/dblogin".equals(uri.getPath())) {
        if (this.callback != null) {
          webView.post(new Runnable() {
            public void run() {
              MallDuibaActivity.this.callback.onLoginRequired(MallDuibaActivity.this.webView,
                  MallDuibaActivity.this.webView.getUrl());
            }
          });
        }
        handled = true;
      } else {
        // Opens a new instance of the runtime class, so subclasses reopen themselves, with the
        // marker rewritten to "none" in the URL passed along.
        if (url.contains("dbnewopen")) {
          Intent newPage = new Intent();
          newPage.setClass(this, getClass());
          newPage.putExtra("TARGET_URL", url.replace("dbnewopen", "none"));
          startActivityForResult(newPage, this.requestCode);
        } else if (url.contains("dbbackrefresh")) {
          // The rewritten URL goes back to the parent with result code requestCode, which the
          // parent's onActivityResult loads.
          String backUrl = url.replace("dbbackrefresh", "none");
          Intent result = new Intent();
          result.putExtra("TARGET_URL", backUrl);
          setResult(requestCode, result);
          finishActivity(this);
        } else if (url.contains("dbbackrootrefresh")) {
          url.replace("dbbackrootrefresh", "none");
          // With only this screen open, it just closes. Otherwise the root is flagged to reload on
          // resume and every screen above it is finished.
          if (activityStack.size() == 1) {
            finishActivity(this);
          } else {
            activityStack.get(0).reloadPending = true;
            finishAllButRoot();
          }
        } else if (url.contains("dbbackroot")) {
          url.replace("dbbackroot", "none");
          if (activityStack.size() == 1) {
            finishActivity(this);
          } else {
            finishAllButRoot();
          }
        } else if (url.contains("dbback")) {
          url.replace("dbback", "none");
          finishActivity(this);
        } else {
          // APK links are handed to ACTION_VIEW and return at once without loading in the WebView.
          if (url.endsWith(".apk") || url.contains(".apk?")) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
          }
          Log2.debug("Link", "url: " + url);
          ObtezoUtils.loadWebUrl(view, url);
        }
        handled = true;
      }
    }
    return handled;
  }

  public void finishAllButRoot() {
    // The size is read once, and the loop pops size − 1 screens from the top. For example, a stack
    // of 3 pops twice and leaves only index 0.
    int i = activityStack.size();
    for (int j = 0; ; j++) {
      if (j >= i - 1) {
        return;
      }
      activityStack.pop().finish();
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_mall;
  }

  @Override
  public void onActionBarBackClick() {
    closeWithResult();
  }

  @Override
  public void onActionBarTitleClick() {
    closeWithResult();
  }

  @Override
  protected void onActivityResult(int request, int resultCode, Intent data) {
    // Results such as the 99 sent by closeWithResult are ignored. For result code 100, data is
    // read without a null check.
    if (resultCode != requestCode) {
      return;
    }
    if (data.getStringExtra("TARGET_URL") != null) {
      targetUrl = data.getStringExtra("TARGET_URL");
      ObtezoUtils.loadWebUrl(webView, targetUrl);
      reloadPending = false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActionBarAsBack("学币商城");
    targetUrl = getIntent().getStringExtra("TARGET_URL");
    // A missing TARGET_URL throws before the screen is pushed onto the stack.
    if (targetUrl == null) {
      throw new RuntimeException("url can't be blank");
    }
    if (activityStack == null) {
      activityStack = new Stack<>();
    }
    activityStack.push(this);
    webView = (WebView) findViewById(R.id.wvMall);
    configureWebView();
    webView.getSettings().getUserAgentString().replace("#", "*");
    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        onTitleReceived(view, title);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
      }
    });
    ObtezoUtils.loadWebUrl(webView, targetUrl);
    // Assigned only after the first load starts, so bridge and login-link calls that arrive
    // earlier find callback null and are skipped.
    callback = new DuibaCallback() {
      public void onCopyCode(WebView view, String code) {
      }

      public void onLocalRefresh(WebView view, String data) {
      }

      public void onLoginRequired(WebView view, String url) {
        // Starts registration with requestCode, so its result is acted on only if RegisterActivity
        // returns result code 100.
        startActivityForResult(new Intent(MallDuibaActivity.this, RegisterActivity.class),
            requestCode);
      }

      public void onShareRequested(WebView view, String title, String subtitle, String imageUrl, String link) {
      }
    };
  }

  @Override
  @Subscribe
  public void onEvent(LoginEvent boundSuccessEvent) {
    super.onEvent(boundSuccessEvent);
    // Uri.encode percent-encodes the current target, so its own query and '#' characters survive
    // as a single dbredirect value.
    String urlWithParameters =
        ObtezoUtils.sApiHost + "/mall/duiba/login/?dbredirect=" + Uri.encode(targetUrl);
    ObtezoUtils.loadWebUrl(webView, urlWithParameters);
    reloadPending = false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key closes the whole screen instead of walking back through the WebView history.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      closeWithResult();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  protected void onTitleReceived(WebView view, String title) {
    setActionBarAsBack(title);
  }

  @Override
  protected void onDestroy() {
    if (activityStack != null) {
      // Stack.remove returns false for an absent element, so a screen already removed by
      // finishActivity is unaffected.
      activityStack.remove(this);
    }
    super.onDestroy();
  }

  protected void closeWithResult() {
    // Result code 99 differs from requestCode (100), so the parent's onActivityResult returns
    // without loading anything.
    setResult(99, new Intent());
    finishActivity(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // At most one of three resume actions runs: a pending reload, a cookie sync and reload of a
    // home page, or a notification to the page through onDBNewOpenBack.
    if (reloadPending) {
      targetUrl = getIntent().getStringExtra("TARGET_URL");
      ObtezoUtils.loadWebUrl(webView, targetUrl);
      reloadPending = false;
      return;
    }
    if ((refreshOnResume) && (targetUrl.indexOf(homePath) > 0)) {
      CookieSyncHelper.sync(targetUrl);
      webView.reload();
      refreshOnResume = false;
      return;
    }
    // evaluateJavascript exists only from KitKat on. Older versions, and any exception thrown
    // here, fall back to a javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}",
            new ValueCallback() {
              public void ignoreResult(String value) {
              }

              @Override
              public void onReceiveValue(Object value) {
                ignoreResult((String) value);
              }
            });
        return;
      }
      catch (Exception e) {
        webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
        return;
      }
    }
    webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
  }
}
