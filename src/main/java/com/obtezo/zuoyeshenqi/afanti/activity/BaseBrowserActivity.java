/*
 * Runs a WebView browser screen that loads a URL taken from intent extras, after adding install
 * and user ids to its query. Its public methods drive audio playback and recording, sharing,
 * pay-result callbacks and the right action bar item. Every instance goes into one static stack:
 * onCreate pushes it and onDestroy removes it, so callers can find the root page or finish the
 * pages above a position. Share fields come from extras or from JSON and are packed into a
 * ShareData by buildShareInfo before showShareDialog uses them. A pay result with status 1 starts
 * a one-second timer that queries the order status and reports to the named page callback.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OrderRefreshEvent;
import unnamed.ReloadEvent;
import unnamed.ShareResultEvent;
import unnamed.CacheHelper;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.ResponseListener;
import unnamed.ApiClient;
import unnamed.PayResult;
import unnamed.ShareData;
import unnamed.ShareDialog;
import unnamed.AppLog;
import unnamed.ToastUtil;
import unnamed.WebFileChooserConfig;
import unnamed.FileChooser;
import unnamed.FloatBallView;
import unnamed.FloatBallConfig;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ActivityExtraKeys;
import unnamed.Analytics;
import android.support.annotation.NonNull;

public class BaseBrowserActivity extends ChargeBaseActivity implements FileChooser.ChooserCallback, FileChooser.ChooserResultListener {
    /**
     * A minimal UTF-8 page whose body is a network-error message.
     */
    private static final String NETWORK_ERROR_HTML = "<html><head><meta http-equiv=\"content-type\" " +
            "content=\"text/html;charset=utf-8\" /></head><body>网络异常，请重新尝试</body></html>";

    /**
     * Shared by every instance in the process. The first constructor creates it, onCreate pushes
     * each activity and onDestroy removes it, so index 0 is the oldest page still on it.
     */
    public static Stack<BaseBrowserActivity> activityStack;
    /**
     * With RESULT_OK, this request code makes onActivityResult clear the cache for targetUrl and
     * reload the page.
     */
    public static final int REQUEST_RELOAD = 26;
    /**
     * Request code for the new browser page that the right action item opens for rightActionUrl.
     */
    public static int REQUEST_BROWSER = 100;
    private static String TAG = "BaseBrowserActivity";

    MediaPlayer player;
    MediaRecorder recorder;
    /**
     * True when playback was started with source 1. onPause then pauses the player and onResume
     * does not restart it; for any other source, playback keeps running through onPause.
     */
    boolean audioPausedByUser;

    protected String sharedTitle;

    protected String sharedContent;

    protected String sharedUrl;

    /**
     * When true, the right action item opens the share dialog instead of following rightActionUrl.
     */
    protected boolean shareAble;

    protected long messageId;

    protected int activityId;

    protected long postId;

    protected String shareImage;
    protected String shareOriginImage;

    /**
     * Stays -1 when the SHARE_FROM extra is absent.
     */
    protected int shareFrom;

    /**
     * Starts empty. readIntentExtras replaces it, with null if the extras lack TARGET_URL, and
     * onCreate appends the id query parameters before loading it.
     */
    protected String targetUrl;

    protected WebView webView;
    protected ProgressBar progressBar;
    protected ImageButton netErrorButton;

    /**
     * Set to this instance in onCreate. It is removed from the stack in onDestroy and serves as
     * the context for JSON-driven share dialogs.
     */
    protected BaseBrowserActivity currentActivity;

    public FrameLayout helpLayout;

    private ShareDialog shareDialog;
    private ShareData shareInfo;

    /**
     * When true, every onResume loads targetUrl again, including the first resume right after
     * onCreate has already loaded it.
     */
    private boolean reloadOnResume = false;
    private Bundle savedExtras;

    /**
     * Opened in a new browser page when the right item is tapped and sharing is off.
     */
    protected String rightActionUrl;
    /**
     * Name of a page function. When it is non-empty, pay results go to it instead of the
     * superclass handler.
     */
    public String jsCallback;
    /**
     * Also acts as a liveness flag: onDestroy cancels and nulls it, and a late order-status
     * response then returns without touching the page.
     */
    private CountDownTimer retryTimer;

    FloatBallView floatBall;

    /**
     * Creates the shared stack only on the first construction, so later instances join the same
     * stack.
     */
    public BaseBrowserActivity() {
        if (activityStack == null) {
            activityStack = new Stack<BaseBrowserActivity>();
        }
        audioPausedByUser = false;
        targetUrl = "";
    }

    /**
     * Takes effect from the next onResume.
     */
    public void setReloadOnResume(boolean reloadOnResume) {
        this.reloadOnResume = reloadOnResume;
    }

    /**
     * Only the icon is set here; the tap is handled in onActionBarRightItemClick.
     */
    public void setRightResIdAndUrl(int drawableId, String url) {
        rightActionUrl = url;
        setActionBarRightResId(drawableId);
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onEmptyCallbackOne(String arg1) {
    }

    public void onEmptyCallbackTwo(String arg1, String arg2) {
    }

    /**
     * Empty here; subclasses supply the pay handling.
     */
    public void onPayResult(int resultCode, int status, int type, int isHide, String ruleId, int amount, String followedTitle) {
    }

    public void onPayResultExtended(int resultCode, int status, int type, int isHide, String ruleId, int amount, String followedTitle, String additionalData) {
    }

    /**
     * Default for pages that cannot pay: both variants only show a toast.
     */
    public void showPayNotSupported(int status, int type, int isHide, String ruleId, String followedTitle, String additionalData) {
        ToastUtil.showToast("此页面暂不支持支付哦");
    }

    public void showPayNotSupportedAlt(int status, int type, String ruleId, String additionalData) {
        ToastUtil.showToast("此页面暂不支持支付哦");
    }

    public void setRightTextAndUrl(String text, String url) {
        rightActionUrl = url;
        setActionBarRightText(text);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    public FrameLayout getHelpContainer() {
        return helpLayout;
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Replaces any current playback. createPlayer returns null for a bad data source, and then
     * nothing plays. prepare() is synchronous, so a remote URL blocks this thread until enough
     * data is buffered. On failure the player is released and nulled.
     */
    public void playAudio(String url, int source) {
        stopPlayer();
        audioPausedByUser = (source == 1);
        player = createPlayer(url);
        if (player != null) {
            try {
                player.prepare();
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                player.release();
                player = null;
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Releases and nulls the player so that later null checks see no playback.
     */
    void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Does nothing when no recorder exists, so onDestroy can call it unconditionally.
     */
    public void stopRecording() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet; the recorder is released all the same.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public String startRecording(JSONObject jsonObject) {
        String fileUrl = null;
        String fileName;
        if (recorder == null) {
            fileName = jsonObject.optString("location_name", "");
            String recordingName = fileName;
            if (TextUtils.isEmpty(fileName)) {
                recordingName = System.currentTimeMillis() + "";
            }
            File audioDir = new File(Environment.getExternalStorageDirectory(), "AfantiAudio");
            // The name is checked by canonical path before anything is created. A name such as
            // "../x" resolves outside AfantiAudio and is rejected.
            if (!isInsideDirectory(audioDir, new File(audioDir, recordingName))) {
                return null;
            }
            audioDir.mkdirs();
            recorder = new MediaRecorder();
            // MediaRecorder needs the source and format set before the output file and encoder,
            // and all of them before prepare; the calls follow that order.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setOutputFile(Environment.getExternalStorageDirectory() + File.separator + "AfantiAudio" + File.separator + recordingName);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                recorder.prepare();
                recorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return null;
            }
            // Built from the same path as the output file, so the returned URL points at the
            // recording.
            fileUrl = "file://" + Environment.getExternalStorageDirectory() + File.separator + "AfantiAudio" + File.separator + recordingName;
        }
        return fileUrl;
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps a sibling such as
     * AfantiAudioX from counting as inside. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Result code 99 with an empty intent. The back key, the action bar back and title, and the
     * float ball all exit through here.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        setResult(99, intent);
        finishActivity(this);
    }

    @Override
    protected void onActionBarBackClick() {
        finishWithResult();
    }

    @Override
    protected void onActionBarRightItemClick() {
        // Sharing takes priority over rightActionUrl.
        if (shareAble){
            showShareDialog();
        }else if (!TextUtils.isEmpty(rightActionUrl)){
            // getClass() starts the runtime class, so a subclass opens another instance of itself.
            startActivityForResult(new Intent(this, getClass()).putExtra("TARGET_URL", rightActionUrl), REQUEST_BROWSER);
        }
    }

    /**
     * True only when targetUrl has top_bar_hidden=1 in its query. For example,
     * "...?top_bar_hidden=1&a=2" hides the bar; a null targetUrl gives false.
     */
    private boolean isTopBarHidden() {
        return !(targetUrl == null) && TextUtils.equals(Uri.parse(targetUrl).getQueryParameter("top_bar_hidden"), "1");
    }

    @Override
    protected void onActionBarTitleClick() {
        finishWithResult();
    }

    FileChooser fileChooser;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 goes only to the file chooser; every other code also reaches the share dialog if
        // one exists.
        if (requestCode == 3) {
            fileChooser.handleActivityResult(requestCode, resultCode, data);
        } else {
            if (shareDialog != null) {
                shareDialog.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == REQUEST_RELOAD && resultCode == RESULT_OK) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    CacheHelper.clear(targetUrl);
                    webView.reload();
                }
            } else {
                // A returning page whose result code equals REQUEST_BROWSER and that carries
                // TARGET_URL makes this page navigate there.
                if (resultCode == REQUEST_BROWSER && data.getStringExtra("TARGET_URL") != null) {
                    targetUrl = data.getStringExtra("TARGET_URL");
                    AppLog.debug("Link", "BaseBrowserActivity " + targetUrl);
                    ObtezoUtils.loadWebUrl(webView, targetUrl);
                }
            }
        }
    }

    @Override
    public void onBridgeReady() {

    }

    @Override
    public void onBridgeClosed() {

    }

    @Override
    public BaseBrowserActivity getBrowserActivity() {
        return this;
    }

    /**
     * Order matters here. readIntentExtras must run before isTopBarHidden because it sets
     * targetUrl. The views are looked up before onExtraInit, so overrides can use them. The URL
     * loads after onExtraInit, so an override can still change targetUrl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        shouldInputMethodUp();
        pushToStack();

        String showTitle = getIntent().getStringExtra("BROWSER_TITLE");
        readIntentExtras();

        // Hidden top bar: full screen, no action bar, and a float ball as the way out.
        if (isTopBarHidden()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar();
            initFloatBall();
        } else {
            setActionBarAsBack(showTitle);
        }

        // Hardware acceleration is requested on SDK 14 and above.
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        progressBar = (ProgressBar) findViewById(R.id.pbHelp);
        netErrorButton = (ImageButton) findViewById(R.id.imbNetError);
        webView = (WebView) findViewById(R.id.wvHelp);
        helpLayout = (FrameLayout) findViewById(R.id.fl_help);
        // The file chooser is handed the progress bar, error button and web view.
        WebFileChooserConfig config = new WebFileChooserConfig();
        config.addView(progressBar);
        config.addView(netErrorButton);
        config.addView(webView);
        fileChooser = new FileChooser(this);
        fileChooser.init(config, "image/*");
        onExtraInit();
        if (!TextUtils.isEmpty(targetUrl)) {// append install id, and user id when logged in
            // For example, "h/p" becomes "h/p?install_id=<id>" and "h/p?a=1" becomes
            // "h/p?a=1&install_id=<id>". A logged-in user then also gets "&id=<user id>", which
            // can use "&" because a query now exists.
            if (targetUrl.indexOf("?") == -1) {
                targetUrl += "?install_id=" + UserInfo.getInstance().getInstallId();
            } else {
                targetUrl += "&install_id=" + UserInfo.getInstance().getInstallId();
            }
            if (LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                targetUrl += "&id=" + UserInfo.getInstance().getUserId();
            }
            ObtezoUtils.loadWebUrl(webView, targetUrl);
        }
        // The share icon appears only when sharing is on and showShareIcon is still true.
        if (shareAble && showShareIcon){
            setActionBarRightResId(R.drawable.selector_share_detail);
        }
        // Runs unconditionally, so shareInfo is non-null once onCreate finishes.
        buildShareInfo();
        requestStoragePermission();
    }


    public String unusedText;
    /**
     * applyShareJson sets this to show_icon == 1.
     */
    protected boolean showShareIcon = true;

    /**
     * Subclass hook that runs after the views and file chooser exist and before the URL loads.
     */
    public void onExtraInit() {
    }

    /**
     * Runs only when extras exist. Missing share strings become "", shareFrom becomes -1 and the
     * numeric ids become 0, but TARGET_URL can become null.
     */
    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetUrl = extras.getString("TARGET_URL");
            sharedTitle = extras.getString("SHARE_TITLE") == null ? "" : extras.getString("SHARE_TITLE");
            sharedContent = extras.getString("SHARE_CONTENT") == null ? "" : extras.getString("SHARE_CONTENT");
            sharedUrl = extras.getString("SHARE_TARGET_URL") == null ? "" : extras.getString("SHARE_TARGET_URL");
            shareImage = extras.getString("SHARE_IMAGE") == null ? "" : extras.getString("SHARE_IMAGE");
            shareOriginImage = extras.getString("SHARE_ORIGIN_IMAGE") == null ? "" : extras.getString("SHARE_ORIGIN_IMAGE");
            shareAble = extras.getBoolean("SHARE_ABLE", false);
            shareFrom = extras.getInt("SHARE_FROM", -1);
            messageId = extras.getLong("MESSAGE_ID");
            activityId = extras.getInt("ACTIVITY_ID");
            postId = extras.getLong("POST_ID");
            // Tracked under the key followed by the tag. For example, tag 5 logs the key with "5"
            // appended.
            int tag = extras.getInt(ActivityExtraKeys.ADVERTISEMENT_REFERENCE, -1);
            if (tag != -1) {
                AppLog.debug("AnalyticsConstant", "ADVERTISEMENT_REFERENCE = " + tag);
                Analytics.trackEvent(ActivityExtraKeys.ADVERTISEMENT_REFERENCE + tag, this);
            }
        }
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void showPageNotFound() {
        // Shows the retry button and replaces the page body through a javascript: URL.
        netErrorButton.setVisibility(View.VISIBLE);
        webView.loadUrl("javascript:document.body.innerHTML=\"" + "找不到网页！" + "\"");
    }

    /**
     * Downloads a bitmap off the UI thread and sets it as the right action bar image on the UI
     * thread. Any failure yields null and leaves the icon unchanged.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(String... params) {
            Bitmap bitmap = null;
            try {
                // load image
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                // Waits 5 seconds to connect and 10 seconds to read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setRightBitmap(bitmap);
        }

        protected void setRightBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                BaseBrowserActivity.this.setActionBarRightBitmap(bitmap);
            }
        }
    }

    /**
     * rightActionUrl takes effect at once; the icon arrives once the download finishes.
     */
    public void setRightIconFromUrl(String url, String actionUrl) {
        rightActionUrl = actionUrl;
        ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.execute(url);
    }

    /**
     * Returns a player with its source set, or null. The caller must still prepare and start it.
     */
    public MediaPlayer createPlayer(String url) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IllegalArgumentException e) {
            mediaPlayer = null;
        } catch (IllegalStateException e) {
            mediaPlayer = null;
        } catch (IOException e) {
            mediaPlayer = null;
        }
        return mediaPlayer;
    }

    @Override
    protected void onDestroy() {
        // The instance leaves the stack first. Cancelling and nulling the timer makes any pending
        // order-status response return early.
        removeFromStack(currentActivity);
        stopRecording();
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
        // The web view is destroyed only after super.onDestroy has run.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Subscribe
    public void onEvent(OrderRefreshEvent event) {

    }

    @Subscribe
    @Override
    public void onEvent(ReloadEvent event) {
        // Clears the cache for targetUrl before reloading, so the reload fetches fresh content.
        super.onEvent(event);
        CacheHelper.clear(targetUrl);
        webView.reload();
    }

    @Subscribe
    public void onEvent(ShareResultEvent event) {
        if (shareDialog != null) {
            shareDialog.onShareResult(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A back press with web history, or one the chooser claims, goes to the chooser's key
        // handler. Any other back press finishes with result 99 and is consumed; other keys go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && (webView.canGoBack() || fileChooser.handleBack())) {
            result = fileChooser.handleKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishWithResult();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioPausedByUser) {
            pausePlayer();
        }
        try {
            // WebView.onPause is invoked by reflection; lookup and invocation failures are only
            // logged.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (floatBall != null) {
            floatBall.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (webView != null) {
            // Calls the page function AftJsCallback.onRestart when the activity returns from being
            // stopped.
            webView.loadUrl("javascript:AftJsCallback.onRestart()");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // an interrupted request delivers no results
                if (grantResults.length == 0) {
                    break;
                }
                switch (grantResults[0]) {
                    case PackageManager.PERMISSION_GRANTED:
                        break;
                    case PackageManager.PERMISSION_DENIED:
                        // If a rationale should be shown, the permission is requested again;
                        // otherwise a long toast says downloads cannot work.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE);
                        } else {
                            Toast.makeText(this, "保存文件权限被禁用，无法使用下载功能！", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
            }
        }
    }

    /**
     * Ties requestStoragePermission to the handler above.
     */
    private static final int REQUEST_WRITE_STORAGE = 13;

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            ObtezoUtils.loadWebUrl(webView, targetUrl);
        }
        // Resumes audio that stopped, unless it was started with source 1.
        if (player != null && !player.isPlaying() && !audioPausedByUser) {
            player.start();
        }
        try {
            // Mirrors the reflective onPause call.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (floatBall != null) {
            floatBall.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // The bar shows on every update and hides at 100 or above.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
        if (newProgress >= 100) {

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The page title goes to the action bar unless the top bar is hidden.
        progressBar.setVisibility(View.GONE);
        if (!isTopBarHidden()) {
            setActionBarAsBack(view.getTitle());
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!isTopBarHidden()) {
            setActionBarAsBack(title);
        }
    }

    public void pushToStack() {
        // Called once from onCreate.
        activityStack.push(this);
    }

    public void notifyShareSuccess(int platform) {
        webView.loadUrl("javascript:doShareSuccess(" + platform + ")");
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public Activity popFromStack() {
        // Stack.pop throws EmptyStackException on an empty stack.
        return activityStack.pop();
    }

    public int getStackSize() {
        return activityStack.size();
    }

    public BaseBrowserActivity getRootActivity() {
        // Returns the oldest page on the stack; an empty stack throws.
        return activityStack.get(0);
    }

    public void removeFromStack(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllButRoot() {
        // Pops and finishes size-1 pages from the top. For example, size 4 finishes the top 3.
        // Their own onDestroy removal then finds nothing left to remove.
        int stackSize = getStackSize();
        for (int i = 0; i < stackSize - 1; i++) {
            popFromStack().finish();
        }
    }

    public BaseBrowserActivity getActivityAt(int index) {
        // Returns null when index is at or past the stack size.
        if (index < getStackSize()) {
            return activityStack.get(index);
        }
        return null;
    }

    public void finishAbove(int index) {
        // Pops size-index pages. For example, size 5 and index 2 finish 3 pages and leave indices
        // 0 and 1. An index at or past the size finishes none.
        int stackSize = getStackSize();
        int finishStackCount = stackSize - index;
        for (int i = 0; i < finishStackCount; i++) {
            Activity activityReadyToFinish = popFromStack();
            activityReadyToFinish.finish();
        }
    }

    /**
     * Takes a snapshot of the current share fields with content type 4, and marks it shareable
     * whatever shareAble holds. It must run again after the fields change, as applyShareJson does.
     */
    public void buildShareInfo() {
        shareInfo = new ShareData.ShareDataBuilder(sharedUrl, sharedTitle, sharedContent, shareOriginImage).setShareAble(true).setMessageId(messageId).setActivityId(activityId).setImageUrl(shareImage).setContentType(4).setShareSource(shareFrom).build();
    }

    public void showShareDialog() {
        // Without share data, a script is injected to fetch it from the page. Otherwise a new
        // dialog is built each time and kept, so activity results and share events reach it.
        if (shareInfo == null) {
            injectShareInfoScript();
        } else {
            shareDialog = new ShareDialog(this, shareInfo, new ShareDialog.ShareListener() {
                @Override
                public void onPlatformSelected(int platform) {

                }

                @Override
                public void onShareSuccess(int platform) {

                }

                @Override
                public void onShareFailed() {

                }

                @Override
                public void onShareCancel() {

                }
            });
            shareDialog.setTitle(sharedTitle);
            shareDialog.show();
        }
    }

    @Override
    public void onJsCallbackResult(PayResult result) {
        // With a callback name set, status 1 starts order polling and any other status reports
        // 'success' to the page at once.
        if (!TextUtils.isEmpty(jsCallback)) {
            if (result.getStatus() == 1) {
                pollOrderStatus(result);
            } else {
                webView.loadUrl("javascript:" + jsCallback + "('success')");
            }
        } else {
            super.onJsCallbackResult(result);
        }
    }

    /**
     * A single-tick, one-second timer. When it finishes, it queries the order. Code 0 with body
     * status 0 passes the whole raw response to jsCallback; any other body status restarts the
     * timer, so the query repeats a second later. The finally block dismisses the progress dialog
     * on every code 0 response.
     */
    private void pollOrderStatus(final PayResult payResult) {
        showProgressDialog("正在查询订单状态...");
        retryTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ApiClient.getInstance().queryOrderStatus(payResult.getOrderId(), new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        dismissProgress();
                        ToastUtil.showToast("请检查网络");
                    }

                    @Override
                    public void onSuccess(String data) {
                        // A null timer means onDestroy has run.
                        if (retryTimer == null) {
                            return;
                        }
                        final ResponseResult result = ResponseParser.parseResult(data);
                        if (result == null) {
                            dismissProgress();
                            ToastUtil.showToast("请检查网络!");
                            return;
                        }
                        switch (result.getCode()) {
                            case 0:
                                try {
                                    String body = ResponseParser.parseBody(data);
                                    JSONObject jsonObject = new JSONObject(body);
                                    // A body without "status" ends polling without calling the
                                    // page.
                                    if (jsonObject != null && jsonObject.has("status")) {
                                        if (jsonObject.optInt("status") == 0) {
                                            webView.loadUrl("javascript:" + jsCallback + "(" + data + ")");
                                        } else {
                                            retryTimer.start();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    dismissProgress();
                                }
                                break;
                            default:
                                dismissProgress();
                                break;
                        }
                    }
                });

            }
        };
        retryTimer.start();
    }

    /**
     * Shares straight to one target chosen by share_type 1 to 4; other values build a dialog but
     * share nothing. Missing keys read as "" or 0, and invalid JSON is only logged.
     */
    public void shareFromJson(String arg) {
        try {
            if (!TextUtils.isEmpty(arg)) {
                JSONObject jsonObject = new JSONObject(arg);
                String title = jsonObject.optString("share_title");
                String content = jsonObject.optString("share_content");
                String url = jsonObject.optString("share_target_url");
                String image = jsonObject.optString("share_origin_image");
                String image_url = jsonObject.optString("share_image");
                int shareType = jsonObject.optInt("share_type");
                ShareData shareData = new ShareData.ShareDataBuilder(url, title, content, image).setImageUrl(image_url).setContentType(shareType).build();
                shareDialog = new ShareDialog(currentActivity, shareData, new ShareDialog.ShareListener() {
                    @Override
                    public void onPlatformSelected(int platform) {

                    }

                    @Override
                    public void onShareSuccess(int platform) {
                    }

                    @Override
                    public void onShareFailed() {
                        ToastUtil.showInfoToast("分享失败");
                    }

                    @Override
                    public void onShareCancel() {
                        ToastUtil.showInfoToast("已取消");
                    }
                });
                if (shareDialog != null) {
                    switch (shareType) {
                        case 1:
                            shareDialog.shareToWeChat();
                            break;
                        case 2:
                            shareDialog.shareToMoments();
                            break;
                        case 3:
                            shareDialog.shareToWeibo();
                            break;
                        case 4:
                            shareDialog.shareToQq();
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initFloatBall() {
        // A tap on the ball finishes with result 99. The ball is placed vertically centred on the
        // left.
        FloatBallConfig config = new FloatBallConfig(65, 34, Color.parseColor("#D2ffffff"));
        config.setClickListener(new FloatBallConfig.ClickListener() {
            @Override
            public void onClick() {
                BaseBrowserActivity.this.finishWithResult();
            }
        });
        FloatBallView.IconConfig iconConfig = new FloatBallView.IconConfig(R.drawable.floatball_selected, R.drawable.floatball_normal, 1.0f, 0.3f);
        floatBall = new FloatBallView.Builder(this)
                .setConfig(config)
                .setIconConfig(iconConfig)
                .build();
        floatBall.setLayoutGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Turns sharing on before parsing. shared_title, shared_url and shared_content are required: a
     * missing one throws, is caught, and returns false with shareAble already true. An empty arg
     * returns true and changes nothing. show_dialog 1 opens the dialog at once.
     */
    public boolean applyShareJson(String arg) {
        boolean result = true;
        try {
            if (!TextUtils.isEmpty(arg)) {
                shareAble = true;
                JSONObject jsonObject = new JSONObject(arg);
                sharedTitle = jsonObject.getString("shared_title");
                sharedUrl = jsonObject.getString("shared_url");
                sharedContent = jsonObject.getString("shared_content");
                shareImage = jsonObject.optString("share_img","");
                int showDialog = jsonObject.optInt("show_dialog",0);
                showShareIcon = jsonObject.optInt("show_icon",0) == 1;
                buildShareInfo();
                if (showDialog == 1){
                    showShareDialog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Appends a script tag loading getShareInfo.js from the API host and calls getShareInfo() once
     * it has loaded.
     */
    private void injectShareInfoScript() {
        String urlStr = ObtezoUtils.sApiHost + "/search/static/js/getShareInfo.js";
        String insertScriptStr = "var newscript = document.createElement(\"script\");";
        insertScriptStr += "newscript.src=\"" + urlStr + "\";";
        insertScriptStr += "newscript.onload=function(){" +
                "getShareInfo();" +
                "};";
        insertScriptStr += "document.body.appendChild(newscript);";
        webView.loadUrl("javascript:" + insertScriptStr);
    }

    /**
     * Asks for storage write permission whenever it is not yet granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            return;
        }
    }
}
