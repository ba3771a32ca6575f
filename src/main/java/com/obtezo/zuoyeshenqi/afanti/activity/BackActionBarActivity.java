/*
 * Base activity that inflates each subclass layout into a shared frame under a custom action bar
 * and handles shared concerns. Skin attributes are captured per view in onCreateView, and login
 * results arrive as EventBus events. Analytics run on pause and resume, and a static
 * started-activity count detects when the app enters the foreground or background. Keyboard show
 * and hide are detected from global layout passes, a tap outside a focused EditText hides the
 * keyboard, and a delayed GIF dialog can be scheduled. Each registration made in onCreate
 * (EventBus, skin listener) is undone in onDestroy.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.SkinAttrType;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.CustomActionBarView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import unnamed.SkinManager;
import unnamed.Log2;
import unnamed.SkinAttrParser;
import unnamed.OnSkinChangedListener;
import unnamed.SkinAttr;
import unnamed.ViewSkin;
import unnamed.SoftKeyboardResizer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.Analytics;
import unnamed.BookingRequest;
import unnamed.DataSyncManager;
import unnamed.LoginFailEvent;
import unnamed.LoginEvent;
import unnamed.ConfigManager2;
import unnamed.DisplayUtils;
import unnamed.StatusBarTintManager;
import unnamed.PendingRequests;
import unnamed.TempCache;
import unnamed.ActivityPauseNotifier;

public abstract class BackActionBarActivity extends FragmentActivity implements
		OnSkinChangedListener, BookingRequest {
	/**
	 * 求关注页面延迟展示时间
	 */
	private static final long SHARE_INDEX_DELAY_MS = 2 * 60 * 1000;
	private static final int MSG_SHOW_SHARE_INDEX = 2;
	/**
	 * Static and shared by every instance; tryLoadGlobeParams triggers the load only while this is
	 * true, then clears it, so only the first onCreate in the process loads.
	 */
	static boolean globalParamsLoaded = true;
	/**
	 * 当前应用在前台的Activity数量，用以区分应用被切换到前台还是后台！
	 */
	private static long startedCount = 0;
	/**
	 * Read once when the class loads; defaults to false when the key is absent.
	 */
	private static final boolean tdEnabled = ConfigManager2.getInstance().getBoolean(
			"TD_ENABLED", false);
	private ProgressDialog progressDialog;
	private CustomActionBarView actionBar;
	/**
	 * Set false by disableAnalytics; that only skips pause/resume calls that come later, so it
	 * must be called before onResume to skip the first one.
	 */
	private boolean analyticsEnabled = true;
	/**
	 * Set at the very end of onDestroy, so dismissProgress called inside onDestroy still sees
	 * false and can dismiss.
	 */
	private boolean destroyed;
	/**
	 * Kept until replaced and invoked on every LoginEvent, not just the first.
	 */
	private LoginCallback loginCallback;
	private View rootView;
	/**
	 * Starts at 0, so the first layout pass always differs and fires a keyboard callback.
	 */
	private int lastUsableHeight;
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The literal 2 is the same message code that showShareIndex posts and
			// dismissShareIndex removes.
			if (msg.what == 2) {
				showShareAnimation();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 当前窗口可见区域的底部坐标
	 */
	private int computeUsableHeight() {
		// The visible frame's bottom shrinks when the soft keyboard covers the window.
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		return r.bottom;
	}

	/**
	 *  应用处于可见状态.
	 */
	protected void applicationDidEnterForeground() {

	}

	/**
	 *  应用不再可见时会调用这一方法，如最小化应用，或者打开另一个应用，或者用户按下电源键.
	 */
	protected void applicationDidEnterBackground() {

	}

	/**
	 * 供子类使用，检查是否登录。
	 * 
	 * @return 是否登录
	 */
	public boolean checkLogin() {
		return ObtezoUtils
				.checkLogin(BackActionBarActivity.this);
	}

	/**
	 * 供子类使用，以便登录后的回调。
	 * 
	 * @param callback 登录成功后的回调
	 * @return 是否登录
	 */
	public boolean checkLogin(LoginCallback callback) {
		// A null callback keeps any previously registered one.
		if (callback != null) {
			loginCallback = callback;
		}

		return ObtezoUtils
				.checkLogin(BackActionBarActivity.this);
	}

	public void disableAnalytics() {
		analyticsEnabled = false;
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()
				&& !isFinishing() && !isDestroyed()) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog; a dialog
			// that was not showing is kept instead.
			progressDialog = null;
		}
	}

	/**
	 * 取消展示求关注页面
	 */
	public void dismissShareIndex() {
		if (shareHandler != null) {
			shareHandler.removeMessages(2);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is still passed to super, so hiding the
		// keyboard never consumes the tap.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public int getActionBarHeight() {
		// On KitKat and later the translucent status bar sits over the content, so its height is
		// added; at density 2 this gives 96 px plus the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return DisplayUtils.dpToPx(this, 48.0F) + getStatusBarHeight();
		} else {
			return DisplayUtils.dpToPx(this, 48.0F);
		}
	}

	@Override
	public String getAnalyticsName() {
		return getClass().getSimpleName();
	}

	protected abstract int getLayoutResId();

	public int getStatusBarHeight() {
		int height = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, leaving the height at 0.
		if (resourceId > 0) {
			height = getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}

	public boolean hasStatusBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public void hideActionBar() {
		if (actionBar != null) {
			if (actionBar.getVisibility() == View.VISIBLE) {
				actionBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean isDestroyed() {
		// Overrides the platform method with this class's own flag, which is set in onDestroy.
		return destroyed;
	}

	public void navigator(Intent intent, Class<?> clazz) {
		String logMsg = "Navigator from activity \n" + getClass().getSimpleName() + " To activity" + clazz.getSimpleName();
		Log2.debug("BackActionBarActivity", logMsg);
		// A null intent skips navigation and analytics, though the log line above is still
		// written.
		if (intent != null) {
			Analytics.onEvent(getAnalyticsName() + " To "
					+ clazz.getSimpleName(), null);
			intent.setClass(this, clazz);
			startActivity(intent);
		}


	}

	protected void onActionBarBackClick() {
		finish();
	}

	protected void onActionBarRightItemClick() {
	}

	protected void onActionBarRightItemClick(View target) {
	}

	/**
	 * 点击BackAction正中的title时的操作。
	 */
	protected void onActionBarTitleClick() {
		this.finish();
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout must come first: initStatusBar uses actionBar, and setSoftKeyboardListener
		// reads the inflated root view.
		initLayout();
		tryLoadGlobeParams();
		initListen();
		initStatusBar();
		SkinManager.getInstance().addListener(this);
		setSoftKeyboardListener();
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		LayoutInflater inflater = getLayoutInflater();
		// 调用父类的 onCreateView 获取默认创建的 View。
		View view = super.onCreateView(parent, name, context, attrs);

		try {
			// Every inflated view is created again through the inflater: a dotted name is a full
			// class name, and a bare one gets the "android.widget." prefix.
			if (name.contains(".")) {
				view = inflater.createView(name, "", attrs);
			} else {
				view = inflater.createView(name, "android.widget.", attrs);
			}
			Map<SkinAttrType, SkinAttr> viewAttrs = SkinAttrParser
					.parseSkinAttrs(attrs, context);
			if (!viewAttrs.isEmpty()) {
				injectSkin(view, viewAttrs);
			}
		} catch (Exception e) {
			// Any failure, such as a bare tag whose class is not under android.widget, is only
			// logged; the view from super is returned, or the re-created view without skin data if
			// parsing failed.
			Log2.verbose("SKIN", e.toString());
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes initListen; the skin listener added in onCreate is removed a few lines down.
		EventBus.getDefault().unregister(this);
		dismissProgress();
		PendingRequests.cancelAll();
		TempCache.clear();
		SkinManager.getInstance().removeListener(this);
		destroyed = true;
	}

    @Subscribe
	public void onEvent(LoginFailEvent onLoginFailEvent) {
		// Every live instance registered with the default EventBus receives this, so a login
		// failure finishes all of them.
		finish();
	}

    @Subscribe
	public void onEvent(LoginEvent onLoginSuccessEvent) {
		if (loginCallback != null) {
			loginCallback.onLoginSuccess();
		}

	}
	public void onKeyboardHide() {
	}

	public void onKeyboardShow(int keyboardHeight) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (analyticsEnabled) {
			Analytics.onPause(this);
			if (tdEnabled) {
				TCAgent.onPause(this);
			}
		}

		// The pause notification is sent whether or not analytics are enabled.
		if (LeshangxueApplication.notifyPauseEnabled) {
			ActivityPauseNotifier.getInstance(this)
					.notifyPaused();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (analyticsEnabled) {
			Analytics.onResume(this);
			if (tdEnabled) {
				TCAgent.onResume(this);
			}
		}
	}

	/**
	 * 皮肤切换时回调的方法。
	 */
	@Override
	public void onSkinChanged() {
		SkinManager.getInstance().refreshViewSkins(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// When activity A starts B, B.onStart runs before A.onStop, so the count goes 1 to 2 to 1
		// and never reaches 0; only leaving the app drops it to 0.
		startedCount++;
		if (1 == startedCount) {
			applicationDidEnterForeground();
		}
		// Reapplies the current skin so changes made while this activity was stopped show on
		// return.
		if (SkinManager.getInstance().isReady()) {
			SkinManager.getInstance().refreshViewSkins(this);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		startedCount--;
		if (0 == startedCount) {
			applicationDidEnterBackground();
		}
	}

	public void setActionBarAsBack(String actionTitle) {
		if (actionBar != null) {
			actionBar.setVisibility(View.VISIBLE);
			actionBar.setTitle(actionTitle);
		}
	}

	public void setActionBarRightBitmap(Bitmap bitmap) {
		if (actionBar != null) {
			actionBar.setRightIconBitmap(bitmap);
		}
	}

	public void setActionBarRightResId(int drawableId) {
		if (actionBar != null) {
			actionBar.setRightIcon1(drawableId);
		}
	}

	public void setActionBarRightText(String text) {
		if (actionBar != null) {
			actionBar.setVisibility(View.VISIBLE);
			actionBar.setRightText(text);
		}
	}

	public void setStatusBarHoldView(View holdView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Assumes holdView already has layout params.
			holdView.getLayoutParams().height = getStatusBarHeight();
			holdView.requestLayout();
		}
	}

	public void shouldInputMethodUp() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SoftKeyboardResizer.attach(this);
		}

	}

	public void showActionBar() {
		if (actionBar != null) {
			actionBar.setVisibility(View.VISIBLE);
		}
	}

	public void showInformationDialog(String title, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				BackActionBarActivity.this);
		builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(
						getResources()
								.getString(R.string.dialog_positive),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

		builder.create().show();

	}

	public void showProgressDialog(String msg) {
		// One dialog is reused; the message is updated every call, but show is skipped while
		// finishing or destroyed.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(
					BackActionBarActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		if (!isFinishing() && !isDestroyed()) {
			progressDialog.show();
		}
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		showProgressDialog(msg);
		// Relies on showProgressDialog having created the dialog.
		progressDialog.setCancelable(cancelable);
	}

	/**
	 * 延迟展示求关注页面
	 */
	public void showShareIndex() {
		// 2 * 60 * 1000 = 120000 ms; each call queues another message, and dismissShareIndex
		// removes all pending ones.
		shareHandler.sendEmptyMessageDelayed(2, SHARE_INDEX_DELAY_MS);
	}

	public void updateProgressDialog(String msg) {
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		}
	}

	private void initLayout() {
		setContentView(R.layout.activity_base);
		loadActionBar();
		loadContent();
	}

	private void initListen() {
		EventBus.getDefault().register(this);
	}

	private void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.transparent);
			// Sizes the action bar's spacer view to the status bar height so the bar's content
			// sits below it.
			setStatusBarHoldView(actionBar.getHoldStatusBarView());
		}
	}

	/** 注入皮肤 */
	private void injectSkin(View view, Map<SkinAttrType, SkinAttr> viewAttrs) {
		if (!viewAttrs.isEmpty()) {
			// 查找当前Activity的皮肤View列表，没有则新建并添加到SkinManager中。
			List<ViewSkin> viewSkins = SkinManager.getInstance().getViewSkins((OnSkinChangedListener) this);
			if (viewSkins == null) {
				viewSkins = new ArrayList<>();
				SkinManager.getInstance().registerViewSkins(this,
						viewSkins);
			}
			viewSkins.add(new ViewSkin(view,
					viewAttrs));
		}
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			// Compares the window location against the event's raw X and Y with strict bounds; an
			// EditText at (20,100) sized 200x40 keeps a tap at (50,120) but hides the keyboard for
			// (50,200).
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom)) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void loadActionBar() {
		actionBar = (CustomActionBarView) findViewById(R.id.layout_actionBar);
		// Each click is routed to an overridable hook; the right item calls both overloads, so a
		// subclass may override either.
		actionBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionBarBackClick();
			}
		});
		actionBar.setTitleOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionBarTitleClick();
			}
		});
		actionBar.setRight1ItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionBarRightItemClick();
				onActionBarRightItemClick(v);
			}
		});
	}

	private void loadContent() {
		int resId = getLayoutResId();
		// A result of 0 or less inflates nothing, leaving the content frame empty.
		if (resId > 0) {
			FrameLayout container = (FrameLayout) findViewById(R.id.layout_content);
			LayoutInflater.from(this).inflate(resId, container);
		}
	}

	private void setSoftKeyboardListener() {
		// content 容器中的根布局
		rootView = ((FrameLayout) findViewById(android.R.id.content))
				.getChildAt(0);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int visibleHeight = computeUsableHeight();
						if (visibleHeight != lastUsableHeight) {
							// 获取根布局的高度
							int rootInvisibleHeight = rootView.getRootView()
									.getHeight();
							// 不可见高度超过总高度的1/4，说明可能弹出了键盘
							if (rootInvisibleHeight - visibleHeight > rootInvisibleHeight / 4) {
								int softInputHeight = rootInvisibleHeight
										- visibleHeight;
								onKeyboardShow(softInputHeight);
							} else {
								onKeyboardHide();
							}
							// Updated only on a change, so repeated layouts at the same height
							// fire no further callbacks.
							lastUsableHeight = visibleHeight;
						}
					}
				});
	}

	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other flags unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 展示求关注页面
	 */
	private void showShareAnimation() {
		// Runs from shareHandler once the delay ends; the full-screen translucent theme covers the
		// whole activity.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		View view = getLayoutInflater().inflate(
				R.layout.dialog_share_index_animation, null);
		GifImageView gifImageView = (GifImageView) view
				.findViewById(R.id.gif_share_index);
		// The cast requires the GIF view in that layout to hold a GifDrawable. The dialog
		// closes itself when the animation completes.
		GifDrawable gifDrawable = (GifDrawable) gifImageView
				.getDrawable();
		gifDrawable.addAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationCompleted(int layerIndex) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void tryLoadGlobeParams() {
		// Nothing happens unless the flag is still true.
		if (globalParamsLoaded) {
			DataSyncManager.getInstance().loadGlobalParams();
			globalParamsLoaded = false;
		}
	}

	/**
	 * Implemented by callers of checkLogin(LoginCallback) and run when a LoginEvent arrives.
	 */
	public interface LoginCallback {
		void onLoginSuccess();
	}
}
