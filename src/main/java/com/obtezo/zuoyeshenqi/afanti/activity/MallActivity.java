/*
 * Shows the mall web page on top of the shared browser base class and keeps all open mall screens
 * on one static stack, which the base class reads through the stack overrides. The start URL is
 * the TARGET_URL extra if present, otherwise the mall index. The task red-point state is sent into
 * the page as 1 or 0 through its hasTaskRedPoint script at create time, after each page load, and
 * on each matching local broadcast. Pay requests from the page become a ChargeOrder that is handed
 * to onJsCallbackResult along with the stored callback name.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.payment.PayChannel;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.Stack;

import unnamed.MallJsBridge;
import unnamed.ChargeOrder;
import unnamed.JavascriptBridge;
import unnamed.RedPointManager;
import unnamed.MallResumeTask;

public class MallActivity extends BaseBrowserActivity {
  /**
   * Also used as a substring test in requestStoragePermission, so a TARGET_URL extra that still
   * contains this URL counts as the mall home.
   */
  private String mallIndexUrl = ObtezoUtils.sApiHost + "/get_mall_index/";
  RedPointReceiver redPointReceiver;

  /**
   * Runs for either action registered below and sends the current red-point flag to the page
   * again.
   */
  class RedPointReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      initFloatBall();
    }
  }

  private void registerRedPointReceiver() {
    IntentFilter intentFilter = new IntentFilter("com.obtezo.zuoyeshenqi.afanti.utils.redpoint");
    intentFilter.addAction("MESSAGEUTIL_HAS_NEW_MESSAGE");
    redPointReceiver = new RedPointReceiver();
    // This is a local broadcast, so it only receives broadcasts sent inside the app. The same
    // instance is kept in the field so that onDestroy can unregister it.
    LocalBroadcastManager.getInstance(this).registerReceiver(redPointReceiver, intentFilter);
  }

  /**
   * Static and shared by every MallActivity. Index 0 is the earliest screen still open, and
   * getRootActivity's get(0) throws if the stack is empty.
   */
  public static Stack<MallActivity> activityStack2 = new Stack<>();

  @Override
  public BaseBrowserActivity getActivityAt(int position) {
    // Only the upper bound is checked: a position at or past the size gives null, while a negative
    // position reaches get and throws.
    return position < getStackSize() ? activityStack2.get(position) : null;
  }

  @Override
  public void pushToStack() {
    activityStack2.push(this);
  }

  @Override
  public void showPayNotSupportedAlt(int channel, int account, String extra, String callback) {
    // The account value becomes the price and extra becomes the product name, with the quantity
    // fixed at 1. jsCallback is set before the order is handed on, so it holds this call's
    // callback name by the time onJsCallbackResult runs.
    ChargeOrder chargeOrder =
        createPayRequest(PayChannel.mapIntValue2PayChannel(channel), account, extra);
    jsCallback = callback;
    if (chargeOrder != null) {
      onJsCallbackResult(chargeOrder);
    }
  }

  @Override
  public void removeFromStack(Activity activity) {
    activityStack2.remove(activity);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    progressBar.setVisibility(View.GONE);
    initFloatBall();
  }

  /**
   * @param channelCode 支付渠道
   * @param account credit的数量
   * @param extraInfo Extra
   */
  private ChargeOrder createPayRequest(PayChannel channelCode, int account, String extraInfo) {
    ChargeOrder chargeOrder = new ChargeOrder();

    // 设置渠道
    chargeOrder.setPayChannel(channelCode);

    // 设置商品价格
    chargeOrder.setPrice(account);

    // 一份商品
    chargeOrder.setQuantity(1);

    // 设置商品名称
    chargeOrder.setProductName(extraInfo);

    return chargeOrder;
  }

  @Override
  public Activity popFromStack() {
    return activityStack2.pop();
  }

  @Override
  public int getStackSize() {
    return activityStack2.size();
  }

  @Override
  public BaseBrowserActivity getRootActivity() {
    return activityStack2.get(0);
  }

  @Override
  public void onExtraInit() {
    // Both bridges wrap the same webView and are registered through fileChooser, so page scripts
    // reach them under the names obtezo and mall.
    fileChooser.addJavascriptInterface(new JavascriptBridge(this, webView), "obtezo");
    fileChooser.addJavascriptInterface(new MallJsBridge(this, webView), "mall");
  }

  @Override
  public void readIntentExtras() {
    targetUrl = mallIndexUrl;
    if (getIntent().hasExtra("TARGET_URL")) {
      targetUrl = getIntent().getStringExtra("TARGET_URL");
    }
    // This runs whichever target is chosen, so the right-hand action bar item always points at the
    // mall record page.
    setRightTextAndUrl("我的物品", ObtezoUtils.sApiHost + "/get_mall_record/");
  }


  @Override
  protected int getLayoutResId() {
    return super.getLayoutResId();
  }

  @Override
  protected void onActionBarRightItemClick() {

    // Opens RegisterActivity only when this is the only mall screen, its target contains the index
    // URL, and login has not succeeded. For example, a second stacked mall screen has a stack size
    // of 2, so it falls through to the base behaviour.
    if (requestStoragePermission() && LeshangxueApplication.getGlobalContext().getLoginStatus()
            != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
      Intent intent = new Intent(this, RegisterActivity.class);
      startActivity(intent);
    } else {
      super.onActionBarRightItemClick();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActionBarAsBack("商城");
    registerRedPointReceiver();
    initFloatBall();
    progressBar.setVisibility(View.VISIBLE);

    // Retry clears the error button, shows progress and replaces the page body with a loading text
    // before reloading, so the old error content is not shown during the reload.
    netErrorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        netErrorButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl("javascript:document.body.innerHTML=\"" + "加载中..." + "\"");
        webView.reload();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(redPointReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // run() is called directly, so the task runs on the calling thread at each resume.
    new MallResumeTask().run();
  }

  public boolean requestStoragePermission() {
    // Returns true only for a single open mall screen whose target contains the index URL. It
    // requests nothing.
    return activityStack2.size() == 1 && targetUrl.contains(mallIndexUrl);
  }

  public void initFloatBall() {
    boolean hasTaskRedPoint = RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK").isShowing();
    // The page call is skipped while webView is null. The flag is sent as 1 or 0 because it is
    // spliced into a javascript: URL.
    if (webView != null) {
      webView.loadUrl("javascript:hasTaskRedPoint(" + (hasTaskRedPoint ? 1 : 0) + ")");
    }
  }
}
