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
  protected Boolean reloadPending = false;
  protected Boolean backFlag = false;
  protected String shareTitle;
  protected String shareSubtitle;
  protected String shareImageUrl;
  protected String shareLink;
  protected String unusedTextA;
  protected String unusedTextB;
  protected Long unusedLong;
  private int requestCode = 100;
  private static Stack<MallDuibaActivity> activityStack;
  public static boolean refreshOnResume = false;
  public static String homePath = "/chome/index";

  /**
   * 兑吧网页触发的事件回调
   */
  public interface DuibaCallback {
    void onLoginRequired(WebView paramWebView, String paramString);

    void onShareRequested(WebView paramWebView, String paramString1, String paramString2,
        String paramString3, String paramString4);

    void onCopyCode(WebView paramWebView, String paramString);

    void onLocalRefresh(WebView paramWebView, String paramString);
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
    public void localRefresh(final String paramString) {
      if (callback != null) {
        webView.post(new Runnable() {
          public void run() {
            callback.onLocalRefresh(MallDuibaActivity.this.webView, paramString);
          }
        });
      }
    }
  }

  public void configureWebView() {
    WebSettings localWebSettings = webView.getSettings();
    // 可调试的安装包才开启 WebView 远程调试
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) &&
        (0x2 & getApplicationInfo().flags) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    try {
      localWebSettings.setJavaScriptEnabled(true);
    } catch (Throwable localThrowable) {
    }
    localWebSettings.setLoadsImagesAutomatically(true);
    localWebSettings.setUseWideViewPort(true);
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setSaveFormData(true);
    localWebSettings.setSavePassword(true);
    localWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    localWebSettings.setSupportZoom(true);
    localWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
    CookieManager.getInstance().setAcceptCookie(true);
    if (Build.VERSION.SDK_INT > 8) {
      localWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }
    localWebSettings.setSupportMultipleWindows(true);
    this.webView.setLongClickable(true);
    this.webView.setScrollbarFadingEnabled(true);
    this.webView.setScrollBarStyle(0);
    this.webView.setDrawingCacheEnabled(true);
    localWebSettings.setAppCacheEnabled(true);
    localWebSettings.setDatabaseEnabled(true);
    localWebSettings.setDomStorageEnabled(true);
    this.webView.addJavascriptInterface(new DuibaBridge(), "duiba_app");
  }

  public void finishActivity(Activity paramActivity) {
    if (paramActivity != null) {
      activityStack.remove(paramActivity);
      paramActivity.finish();
    }
  }

  protected void setShareData(String paramString1, String paramString2, String paramString3,
      String paramString4) {
    shareTitle = paramString1;
    shareSubtitle = paramString2;
    shareLink = paramString4;
    shareImageUrl = paramString3;
  }

  protected boolean handleUrl(WebView paramWebView, String paramString) {
    boolean bool = false;
    Uri localUri = Uri.parse(paramString);
    if (targetUrl.equals(paramString)) {
      Log2.debug("Link", "url: " + paramString);
      ObtezoUtils.loadWebUrl(paramWebView, paramString);
      bool = true;
    } else if (paramString.startsWith("tel:")) {
      startActivity(new Intent("android.intent.action.DIAL", localUri));
      bool = true;
    } else if (paramString.startsWith("http://") || paramString.startsWith("https://")) {
      if ("/client/dbshare".equals(localUri.getPath())) {
        String str = localUri.getQueryParameter("content");
        if ((callback != null) && (str != null)) {
          String[] arrayOfString = str.split("\\|");
          if (arrayOfString.length == 4) {
            setShareData(arrayOfString[0], arrayOfString[1], arrayOfString[2], arrayOfString[3]);
          }
        }
        bool = true;
      } else if ("/client/dblogin".equals(localUri.getPath())) {
        if (this.callback != null) {
          webView.post(new Runnable() {
            public void run() {
              MallDuibaActivity.this.callback.onLoginRequired(MallDuibaActivity.this.webView,
                  MallDuibaActivity.this.webView.getUrl());
            }
          });
        }
        bool = true;
      } else {
        if (paramString.contains("dbnewopen")) {
          Intent localIntent2 = new Intent();
          localIntent2.setClass(this, getClass());
          localIntent2.putExtra("TARGET_URL", paramString.replace("dbnewopen", "none"));
          startActivityForResult(localIntent2, this.requestCode);
        } else if (paramString.contains("dbbackrefresh")) {
          String str2 = paramString.replace("dbbackrefresh", "none");
          Intent localIntent1 = new Intent();
          localIntent1.putExtra("TARGET_URL", str2);
          setResult(requestCode, localIntent1);
          finishActivity(this);
        } else if (paramString.contains("dbbackrootrefresh")) {
          paramString.replace("dbbackrootrefresh", "none");
          if (activityStack.size() == 1) {
            finishActivity(this);
          } else {
            activityStack.get(0).reloadPending = true;
            finishAllButRoot();
          }
        } else if (paramString.contains("dbbackroot")) {
          paramString.replace("dbbackroot", "none");
          if (activityStack.size() == 1) {
            finishActivity(this);
          } else {
            finishAllButRoot();
          }
        } else if (paramString.contains("dbback")) {
          paramString.replace("dbback", "none");
          finishActivity(this);
        } else {
          if (paramString.endsWith(".apk") || paramString.contains(".apk?")) {
            startActivity(new Intent("android.intent.action.VIEW", localUri));
            return true;
          }
          Log2.debug("Link", "url: " + paramString);
          ObtezoUtils.loadWebUrl(paramWebView, paramString);
        }
        bool = true;
      }
    }
    return bool;
  }

  public void finishAllButRoot() {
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
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
    if (paramInt2 != requestCode) {
      return;
    }
    if (paramIntent.getStringExtra("TARGET_URL") != null) {
      targetUrl = paramIntent.getStringExtra("TARGET_URL");
      ObtezoUtils.loadWebUrl(webView, targetUrl);
      reloadPending = false;
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setActionBarAsBack("学币商城");
    targetUrl = getIntent().getStringExtra("TARGET_URL");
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
      public void onReceivedTitle(WebView paramAnonymousWebView, String paramAnonymousString) {
        onTitleReceived(paramAnonymousWebView, paramAnonymousString);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString) {
        return handleUrl(paramAnonymousWebView, paramAnonymousString);
      }
    });
    ObtezoUtils.loadWebUrl(webView, targetUrl);
    callback = new DuibaCallback() {
      public void onCopyCode(WebView paramAnonymousWebView, String paramAnonymousString) {
      }

      public void onLocalRefresh(WebView paramAnonymousWebView, String paramAnonymousString) {
      }

      public void onLoginRequired(WebView paramAnonymousWebView, String paramAnonymousString) {
        startActivityForResult(new Intent(MallDuibaActivity.this, RegisterActivity.class),
            requestCode);
      }

      public void onShareRequested(WebView paramAnonymousWebView, String paramAnonymousString1, String paramAnonymousString2, String paramAnonymousString3, String paramAnonymousString4) {
      }
    };
  }

  @Override
  @Subscribe
  public void onEvent(LoginEvent boundSuccessEvent) {
    super.onEvent(boundSuccessEvent);
    String urlWithParameters =
        ObtezoUtils.sApiHost + "/mall/duiba/login/?dbredirect=" + Uri.encode(targetUrl);
    ObtezoUtils.loadWebUrl(webView, urlWithParameters);
    reloadPending = false;
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
    if (paramInt == 4) {
      closeWithResult();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  protected void onTitleReceived(WebView paramWebView, String paramString) {
    setActionBarAsBack(paramString);
  }

  @Override
  protected void onDestroy() {
    if (activityStack != null) {
      activityStack.remove(this);
    }
    super.onDestroy();
  }

  protected void closeWithResult() {
    setResult(99, new Intent());
    finishActivity(this);
  }

  @Override
  public void onResume() {
    super.onResume();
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
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}",
            new ValueCallback() {
              public void ignoreResult(String paramAnonymousString) {
              }

              @Override
              public void onReceiveValue(Object paramAnonymousObject) {
                ignoreResult((String) paramAnonymousObject);
              }
            });
        return;
      }
      catch (Exception localException) {
        webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
        return;
      }
    }
    webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
  }
}
