/*
 * Shows one feed item: it fetches the item's details, loads the item's page into a WebView and,
 * when commenting is allowed, pages comments into a list under that page. onCreate reads the
 * intent extras, builds the views, adapter and listeners, then starts the detail request.
 * FeedInfoListener binds the reply and loads the page; onPageFinished requests the first comment
 * page, and CommentsListener appends to three lists shared with FeedCommentAdapter while advancing
 * the latestCommentId cursor. Sharing builds a ShareDialog either from the detail fields or from
 * data the page sends back through the "obtezo" bridge after an injected script runs. Collecting
 * toggles through a POST whose success flips the collected flag and the button drawable.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BaseBrowserActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCommentEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCommentsEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedDetailEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.widget.ReplyPublishView;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ResponseListener;
import unnamed.FavoriteChangedEvent;
import unnamed.FeedCommentAdapter;
import unnamed.FileChooser;
import unnamed.FileChooser.ChooserCallback;
import unnamed.FileChooser.ChooserResultListener;
import unnamed.JavascriptBridge;
import com.google.gson.Gson;
import unnamed.AppLog;
import unnamed.NetworkUtils;
import unnamed.HttpRequest;
import unnamed.HttpManager;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.ShareData;
import unnamed.ShareDialog;
import unnamed.ShareResultEvent;
import unnamed.MessageRouter;
import unnamed.ToastUtil;
import unnamed.WebFileChooserConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.annotation.NonNull;

public class FeedItemDetailActivity extends BackActionBarActivity implements ChooserCallback, ChooserResultListener, ReplyPublishView.PublishListener, ReplyPublishView.MultipleActionListener {
    /**
     * Entry types travel in the EXTRA_SHOULD_FINISH extra into entryType; when this screen was
     * opened from the same kind of listing, the tag button or categoryAccess finishes instead of
     * opening another listing.
     */
    public final static int ENTRY_FROM_CATEGORY = 1;
    public final static int ENTRY_FROM_SERIES = 2;
    public final static int ENTRY_FROM_TAG = 3;
    /**
     * Despite its name, this key carries one of the ENTRY_FROM_* ints, not a boolean.
     */
    public static String EXTRA_SHOULD_FINISH = "should_finish";
    public static String EXTRA_FEED_ID = "feed_id";
    public static String EXTRA_CAN_COMMENT = "can_comment";
    /**
     * Comment id to jump to and highlight once the first comment page arrives; CommentsListener
     * resets it to 0 afterwards.
     */
    public static String EXTRA_STCID = "stcid";
    private static String TAG = "FeedItemDetailActivity";
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's storage permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 13;
    /**
     * Filled from the detail response; setShareData may later overwrite the title, URL, subtitle
     * and image fields with values sent by the page.
     */
    private String targetUrl;
    private String shareTitle;
    private String subtitle;
    private String shareTargetUrl;
    private String shareImageUrl;
    private String shareOriginImage;

    private FileChooser fileChooser;
    private View networkErrorView;
    private View feedDisplayArea;
    private WebView webView;
    private FrameLayout container;
    private View inputArea;
    private ReplyPublishView replyPublishView;
    private View navigationView;
    private PullToRefreshListView pullToRefreshList;
    /**
     * A positive seriesId takes priority over a positive tagId, both for the tag button label and
     * for the entry type sent to FeedCategoryActivity.
     */
    private long tagId;
    private long seriesId;
    private ListView listView;
    private long categoryId;
    private Button tagButton;
    private ImageButton shareButton;
    private ImageButton collectButton;
    private long feedId;
    /**
     * Kept so the bridge inner class can start activities with this screen as the context.
     */
    private Context activityContext = this;
    /**
     * Mirrors the server's collect state: set when getCollected() is 1 and flipped only after a
     * successful collect response.
     */
    private boolean collected = false;
    private ShareDialog shareDialog;
    /**
     * 4 from the navigation share button, 5 from the reply view, 6 from the page; read only when
     * buildShareInfo builds a new ShareData.
     */
    private int shareSource;
    private ShareData shareInfo;
    private ProgressBar progressBar;
    /**
     * The three comment lists are handed to the adapter by reference, so CommentsListener's
     * appends appear after notifyDataSetChanged; nothing here clears them.
     */
    private List<FeedCommentEntity> commentList;
    private List<FeedCommentEntity> hotCommentList;
    private List<FeedCommentEntity> latestCommentList;
    private FeedCommentAdapter commentAdapter;
    private int entryType;
    private LinearLayout backLayout;
    private boolean canComment = false;
    /**
     * Flipped on every count click, so clicks alternate between scrolling down to the comments and
     * scrolling back up.
     */
    private boolean atTop = true;
    /**
     * Starts true so the scroll listener cannot trigger a page load before the first comment
     * response sets it.
     */
    private boolean noMoreComments = true;
    /**
     * Paging cursor sent as latest_comment_id: 0 on the first request, then the id of the last
     * comment received.
     */
    private long latestCommentId = 0;
    private long currentCommentId;
    /**
     * Screen y of the touch that picked a reply target; onKeyboardShow consumes it once and resets
     * it to 0.
     */
    private int pendingScrollOffset;
    /**
     * Stays 0 until the first comment response sets it to the server total; incrementCommentsCount
     * raises it locally after that.
     */
    private int commentsCount = 0;
    private boolean keyboardShown = false;

    private void setupWebView(WebView webView) {
        fileChooser = new FileChooser(this, this, this);
        WebFileChooserConfig config = new WebFileChooserConfig();
        config.setWebView(webView);
        config.setProgressBar(progressBar);
        fileChooser.init(config, "image/*");
        // Pages reach ExpandJavascriptInterface through the name "obtezo".
        webView.addJavascriptInterface(new ExpandJavascriptInterface(this, webView), "obtezo");
    }

    /**
     * Copies the detail reply into fields; collected is true only when getCollected() is exactly
     * 1. Enabling PULL_FROM_END is what lets onPullUpToRefresh fetch more comments, since
     * initViews starts the list DISABLED. The adapter must exist already, which holds because
     * onCreate runs initAdapter before any response can arrive.
     */
    private void bindDetailEntity(FeedDetailEntity entity) {
        targetUrl = entity.getTargetUrl();
        shareTitle = entity.getShareTitle();
        subtitle = entity.getSubtitle();
        shareTargetUrl = entity.getShareTargetUrl();
        shareImageUrl = entity.getShareImageUrl();
        shareOriginImage = entity.getShareOriginImage();
        tagId = entity.getTagId();
        seriesId = entity.getSeriesId();
        categoryId = entity.getCategoryId();
        canComment = entity.isCanComment();
        collected = entity.getCollected() == 1;

        if (canComment) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }

        commentAdapter.setFeedId(feedId);
    }

    /**
     * Asks only when the permission is not already granted; the outcome comes back through
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Collect requires a logged-in account and otherwise opens RegisterActivity without changing
     * state; the share button tags its share as source 4.
     */
    private void initActionButtons() {
        hideActionBar();

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("feed_homepage_my_colletion_click", FeedItemDetailActivity.this);
                if (!ObtezoUtils.isAccountLoggedIn()) {
                    startActivity(new Intent(FeedItemDetailActivity.this, RegisterActivity.class));
                } else {
                    toggleCollect();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSource = 4;
                showShareDialog();
            }
        });
        setStatusBarHoldView(findViewById(R.id.statusbar_questionhistory));
    }

    /**
     * On first use no dialog may exist, so a script is injected into the page, and the dialog is
     * created and shown only when the page answers through setShareData. Once a dialog exists it
     * is reused as built, so its ShareData keeps the shareSource current at build time.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            requestShareInfo();
        } else {
            shareDialog.show();
        }
    }

    /**
     * Sends action 1 to collect when not collected and 0 to uncollect; collected is not changed
     * here but only in CollectListener after success. When offline it shows a check-network toast
     * and sends nothing.
     */
    private void toggleCollect() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("请检查网络");
        } else {

            HttpRequest request = new HttpRequest.PurchaseRequestBuilder()
                    .setUrl(ObtezoUtils.sApiHost + "/home_feed/collect_home_feed/")
                    .usePost()
                    .setNeedLogin()
                    .addParam("feed_id", feedId)
                    .addParam("action", collected ? 0 : 1)
                    .setListener(new CollectListener())
                    .build();
            HttpManager.getInstance().addRequest(request);
        }
    }


    /**
     * Does nothing when shareTargetUrl is empty, leaving any earlier dialog in place; otherwise it
     * replaces both shareInfo and the dialog, stamping the current shareSource and content type 7.
     */
    private void buildShareInfo() {
        if (!TextUtils.isEmpty(shareTargetUrl)) {
            ShareData.ShareDataBuilder builder = new ShareData.ShareDataBuilder(shareTargetUrl, shareTitle, subtitle, shareOriginImage);
            shareInfo = builder.setImageUrl(shareImageUrl)
                    .setFeedId(feedId)
                    .setShareSource(shareSource)
                    .setContentType(7)
                    .build();
            createShareDialog();
        }
    }

    /**
     * Only a successful share produces feedback, a success toast; show, dismiss and failure
     * callbacks do nothing.
     */
    private void createShareDialog() {
        if (shareInfo != null) {
            shareDialog = new ShareDialog(this, shareInfo, new ShareDialog.ShareListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onShareFailed(int shareSource) {

                }

                @Override
                public void onShareSuccess(int shareType) {
                    ToastUtil.showToast("分享成功");
                }
            });
        }
    }

    /**
     * Finds the views, starts the comment list DISABLED and adds the inflated page header to it.
     * Tapping the network error view retries loadFeedDetail.
     */
    private void initViews() {
        container = (FrameLayout) findViewById(R.id.frFeedItemDetailContainer);
        inputArea = findViewById(R.id.ll_input_area);
        replyPublishView = (ReplyPublishView) findViewById(R.id.rpvFeedDetail);

        feedDisplayArea = findViewById(R.id.feed_detail_display_area);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.ptrMain);
        listView = pullToRefreshList.getRefreshableView();
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        navigationView = findViewById(R.id.feed_detail_navigation);
        shareButton = (ImageButton) navigationView.findViewById(R.id.iv_first);
        collectButton = (ImageButton) navigationView.findViewById(R.id.iv_second);
        tagButton = (Button) navigationView.findViewById(R.id.bt_tag);
        backLayout = (LinearLayout) navigationView.findViewById(R.id.ll_go_back);
        networkErrorView = findViewById(R.id.standard_network_error);
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFeedDetail();
            }
        });

        View header = getLayoutInflater().inflate(R.layout.item_feed_webview, null);
        listView.addHeaderView(header);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // canComment here comes from the intent only: true puts the WebView inside the list header
        // so comments scroll below the page, false uses the standalone WebView and hides the list.
        // A later change of canComment by the detail response does not switch WebViews.
        if (canComment) {
            webView = (WebView) header.findViewById(R.id.wvDetail);
        } else {
            webView = (WebView) findViewById(R.id.wb_lonely);
            webView.setVisibility(View.VISIBLE);
            pullToRefreshList.setVisibility(View.GONE);
        }
        setupWebView(webView);
        initActionButtons();

        replyPublishView.setFeedId(feedId);
        replyPublishView.setMultipleListener(this);
        replyPublishView.setMultipleMode(true);
    }

    /**
     * The detail response can arrive after the activity is gone, so the load is skipped once the
     * activity is destroyed.
     */
    private void loadTargetUrl() {
        if (!isDestroyed()) {
            ObtezoUtils.loadWebUrl(webView, targetUrl);
        }
    }

    /**
     * Builds JavaScript that creates a script element for a remote file, calls getShareInfo() when
     * it has loaded, and appends it to the page body, then runs it in the WebView. Nothing is
     * shown from here; the bridge's setShareData builds and shows the dialog.
     */
    private void requestShareInfo() {
        String shareInfoJsSrc = "var newscript = document.createElement(\"script\");"
                + "newscript.src=\"https://static.app.example/search/static/js/getShareInfo.js\";";
        String shareInfoJsOnload = "newscript.onload=function(){getShareInfo();};";
        String shareInfoJsAppend = "document.body.appendChild(newscript);";
        String getShareInfoJs = shareInfoJsSrc + shareInfoJsOnload + shareInfoJsAppend;
        webView.loadUrl("javascript:" + getShareInfoJs);
    }

    /**
     * Only pull-up does work, fetching the next comment page; pull-down is ignored.
     */
    private void bindListeners() {
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments();
            }
        });

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from a series or tag listing, finishing returns to it; otherwise a
                // listing opens with both ids. Example: seriesId 5 and tagId 3 give
                // ENTRY_FROM_SERIES; with both 0 no entry extra is sent.
                if (entryType == ENTRY_FROM_SERIES || entryType == ENTRY_FROM_TAG) {
                    finish();
                } else {
                    Intent intent = new Intent(FeedItemDetailActivity.this, FeedCategoryActivity.class);
                    intent.putExtra("feed_tag_id", tagId);
                    intent.putExtra("feed_series_id", seriesId);
                    if (seriesId > 0) {
                        intent.putExtra(EXTRA_SHOULD_FINISH, ENTRY_FROM_SERIES);
                    } else if (tagId > 0) {
                        intent.putExtra(EXTRA_SHOULD_FINISH, ENTRY_FROM_TAG);
                    }
                    startActivity(intent);
                }
            }
        });

        // Returns true only on ACTION_DOWN while the keyboard is up, so that tap never reaches the
        // page; every other event goes to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean handled = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && keyboardShown) {
                    // A touch on the page while the keyboard is up only hides the keyboard.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    handled = true; // We have handled this event. Do not propagate.
                }
                return handled;
            }
        });
        replyPublishView.setOnPublishListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The keyboard watcher observes the first child of the content frame, and its callbacks
        // arrive as onKeyboardShow and onKeyboardHide.
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        replyPublishView.setSoftKeyboardListener(content.getChildAt(0));
    }

    /**
     * Only switches to the selected drawable when collected; when not collected the button keeps
     * whatever background the layout gave it. API 16 and up use setBackground, older versions
     * setBackgroundDrawable.
     */
    private void updateCollectState() {
        if (collected) {
            collected = true;
            if (Build.VERSION.SDK_INT >= 16) {
                collectButton.setBackground(getResources().getDrawable(R.drawable.feed_detail_collate_select));
            } else {
                collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_detail_collate_select));
            }
        }
    }


    /**
     * Sends the paging cursor, the feed id and currentCommentId; the last is non-zero only until
     * the first response clears it.
     */
    private void loadComments() {
        HttpRequest request = new HttpRequest.PurchaseRequestBuilder()
                .setUrl(ObtezoUtils.sApiHost + "/home_feed/get_home_feed_comment/")
                .usePost()
                .addParam("latest_comment_id", latestCommentId)
                .addParam("feed_id", feedId)
                .addParam("current_comment_id", currentCommentId)
                .setListener(new CommentsListener())
                .build();
        HttpManager.getInstance().addRequest(request);
    }


    /**
     * The adapter receives the same list objects that CommentsListener fills, so no list is ever
     * copied or swapped.
     */
    private void initAdapter() {
        commentAdapter = new FeedCommentAdapter(this, hotCommentList, commentList, latestCommentList);
        pullToRefreshList.setAdapter(commentAdapter);
    }

    /**
     * Offline, it hides the item and shows the error view, whose click calls this again; online,
     * it sends a GET with feed_id in the query and login required, handled by FeedInfoListener.
     */
    private void loadFeedDetail() {
        if (!NetworkUtils.isNetworkAvailable()) {
            feedDisplayArea.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            feedDisplayArea.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            HttpRequest request = new HttpRequest.PurchaseRequestBuilder()
                    .setUrl(ObtezoUtils.sApiHost + "/home_feed/get_home_feed_info/?feed_id=" + feedId)
                    .setMethod(Request.Method.GET)
                    .setNeedLogin()
                    .setListener(new FeedInfoListener())
                    .build();
            HttpManager.getInstance().addRequest(request);
        }
    }

    /**
     * A series wins over a tag; when neither id is positive the button's visibility is left
     * unchanged.
     */
    private void updateTagButton() {
        if (seriesId > 0) {
            tagButton.setText("专题");
            tagButton.setVisibility(View.VISIBLE);
        } else if (tagId > 0) {
            tagButton.setText("全集");
            tagButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While atTop is true the runnable built with true scrolls down toward the comments, otherwise
     * back up; before Jelly Bean it jumps straight to position 2 or 0. atTop flips on every click
     * whether or not the scroll reaches its goal.
     */
    @Override
    public void onCountClick() {
        if (atTop) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                listView.postOnAnimation(new ScrollToAnchorRunnable(true));
            } else {
                listView.setSelection(2);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                listView.postOnAnimation(new ScrollToAnchorRunnable(false));
            } else {
                listView.setSelection(0);
            }
        }
        atTop = !atTop;
    }

    /**
     * Records the touch's screen y so that, when the keyboard opens, onKeyboardShow can scroll the
     * touched row toward the input box.
     */
    public void setReplyTarget(long replyFromId, int replyTargetType, String articleTitle, int touchScreenY) {
        pendingScrollOffset = touchScreenY;
        replyPublishView.setReplyTarget(replyFromId, replyTargetType, articleTitle);
    }

    @Override
    public void onPageStarted(WebView view, String url) {

    }

    /**
     * Hides the progress bar, requests the first comment page when commenting is allowed and
     * installs a scroll listener for automatic paging.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        if (canComment) {
            loadComments();
        }
        pullToRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible and more comments may exist. Example:
                // totalItemCount 12, firstVisibleItem 8 and visibleItemCount 4 give 12 >= 12.
                // Setting noMoreComments to true at once stops repeated onScroll calls from
                // queueing more loads until a response sets it false again.
                if (canComment && totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount) && !noMoreComments) {
                    pullToRefreshList.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
                    noMoreComments = true;
                }
            }
        });
    }

    @Override
    public void onPublishStarted() {

    }

    @Override
    public void onPublished(FeedCommentEntity comment) {
    }

    @Override
    public void onPublishFailed() {

    }

    /**
     * Share requested from the reply view counts as source 5.
     */
    @Override
    public void onShareClick() {
        shareSource = 5;
        showShareDialog();
    }

    public void onSecondaryAction() {

    }

    @Override
    public BaseBrowserActivity getBrowserActivity() {
        return null;
    }

    /**
     * Shows the bar while loading and hides it once progress reaches 100.
     */
    @Override
    public void onProgressChanged(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Counts only after the reply view is visible, which CommentsListener does after the first
     * page, so commentsCount already holds the server total.
     */
    public void incrementCommentsCount() {
        if (replyPublishView != null && replyPublishView.getVisibility() == View.VISIBLE) {
            commentsCount += 1;
            replyPublishView.setCommentsCount(commentsCount);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feed_item_detail;
    }

    @Override
    public FrameLayout getContainer() {
        return container;
    }

    @Override
    public void showActionBar() {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onContentReady() {

    }

    /**
     * Forwards results so the share dialog can finish flows it started in other activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters: the extras come first because canComment picks the WebView in initViews; the
     * lists must exist before initAdapter; views must exist before bindListeners. A feed id of 0
     * skips the detail load and leaves the page empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldInputMethodUp();
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        entryType = getIntent().getIntExtra(EXTRA_SHOULD_FINISH, 0);
        feedId = getIntent().getLongExtra(EXTRA_FEED_ID, 0);
        currentCommentId = getIntent().getLongExtra(EXTRA_STCID, 0);
        canComment = getIntent().getBooleanExtra(EXTRA_CAN_COMMENT, false);

        hotCommentList = new ArrayList<>();
        commentList = new ArrayList<>();
        latestCommentList = new ArrayList<>();
        initViews();
        initAdapter();
        bindListeners();
        if (feedId > 0) {
            loadFeedDetail();
        }
        requestStoragePermission();
    }

    /**
     * Releases the WebView after the base teardown; a later detail response is ignored because
     * loadTargetUrl checks isDestroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * EventBus delivers share results here, and they go to the current dialog.
     */
    @Subscribe
    public void onEvent(ShareResultEvent event) {
        shareDialog.onShareResult(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is given to the file chooser while the page can go back or the chooser wants it,
        // and the chooser's return value decides; otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && (webView.canGoBack() || fileChooser.handleBack())) {
            return fileChooser.handleKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With the keyboard hidden the reply view returns to multiple mode, and page taps reach the
     * WebView again.
     */
    @Override
    public void onKeyboardHide() {
        keyboardShown = false;
        replyPublishView.setMultipleMode(true);
    }

    @Override
    public void onKeyboardShow(int keyboardHeight) {
        keyboardShown = true;
        replyPublishView.setMultipleMode(false);
        if (pendingScrollOffset != 0) {
            // Posted so the reply view's top is read after the keyboard layout pass. Example: top
            // 600 and touch y 900 give offset -300, so the list scrolls 300 px over 1000 ms.
            // Resetting to 0 makes this happen once per reply target.
            replyPublishView.post(new Runnable() {
                @Override
                public void run() {
                    int offset = replyPublishView.getTop() - pendingScrollOffset;
                    listView.smoothScrollBy(-offset, 1000);
                    pendingScrollOffset = 0;
                }
            });
        }
    }

    /**
     * WebView.onPause is called by reflection, and any reflection failure is only printed, so the
     * pause of the base class always completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Method method = this.webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        dismissShareIndex();
    }

    /**
     * A grant needs no action. On denial it asks again while the system still allows a rationale,
     * otherwise it shows a long toast saying the download feature cannot be used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST_CODE == requestCode && grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:

                    break;

                case PackageManager.PERMISSION_DENIED:
                    // 权限被拒绝：还能再次询问时重新申请，否则提示无法下载
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    } else {
                        Toast.makeText(this, "保存文件权限被禁用，无法使用下载功能！", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tells the page through its AftJsCallback.onRestart() function that the activity has come
     * back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (webView != null) {
            webView.loadUrl("javascript:AftJsCallback.onRestart()");
        }
    }

    /**
     * Mirrors onPause: resumes the WebView by reflection, printing any failure, then shows the
     * share index.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Method method = this.webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        showShareIndex();
    }

    /**
     * Methods the page calls by JavaScript run off the UI thread, so the ones that touch views or
     * finish the activity post their work with runOnUiThread.
     */
    class ExpandJavascriptInterface extends JavascriptBridge {

        public ExpandJavascriptInterface(Activity activity, WebView webView) {
            super(activity, webView);
        }

        /**
         * Opened from a category listing, finishing returns to it; otherwise the category listing
         * opens, tagged so its own feed links can finish back here.
         */
        @JavascriptInterface
        public void categoryAccess() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (entryType == FeedItemDetailActivity.ENTRY_FROM_CATEGORY) {
                        finish();
                    } else {
                        Intent intent = new Intent(activityContext, FeedCategoryActivity.class);
                        intent.putExtra("feed_category_id", categoryId);
                        intent.putExtra(EXTRA_SHOULD_FINISH, ENTRY_FROM_CATEGORY);
                        activityContext.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Needs target_activity_id and feed_id; if either is missing the JSONException is
         * swallowed and nothing opens. should_comment defaults to false. Example:
         * {"target_activity_id":3,"feed_id":42} routes to target 3 with feed 42 and commenting
         * off. A null string is ignored.
         */
        @JavascriptInterface
        public void linkAnother(String jsonString) {
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int targetActivityId = jsonObject.getInt("target_activity_id");
                    long feedId = jsonObject.getLong("feed_id");
                    boolean shouldComment = false;
                    if (jsonObject.has("should_comment")) {
                        shouldComment = jsonObject.getBoolean("should_comment");
                    }

                    Bundle bundle = new Bundle();
                    bundle.putLong(EXTRA_FEED_ID, feedId);
                    bundle.putBoolean(EXTRA_CAN_COMMENT, shouldComment);
                    MessageRouter.startTargetActivity(activityContext, targetActivityId, bundle);
                } catch (JSONException e) {
                }
            }
        }

        /**
         * Expects a JSON array whose first element is a string holding a JSON object with four
         * share keys. A missing key throws before buildShareInfo, so no dialog appears. An empty
         * string skips parsing but still builds from the current fields. shareOriginImage is never
         * updated here.
         */
        @Override
        @JavascriptInterface
        public void setShareData(final String shareDataString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONArray shareDataJson;
                    try {
                        if (!TextUtils.isEmpty(shareDataString)) {
                            shareDataJson = new JSONArray(shareDataString);
                            JSONObject jsonObject = new JSONObject(shareDataJson.getString(0));
                            shareTitle = jsonObject.getString("shared_title");
                            shareTargetUrl = jsonObject.getString("shared_url");
                            subtitle = jsonObject.getString("shared_content");
                            shareImageUrl = jsonObject.getString("share_img");
                        }
                        buildShareInfo();
                        if (shareDialog != null) {
                            shareDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Acts only when a dialog already exists. Share types 1 to 4 each call a different
         * ShareDialog method, any other type is ignored, and a parse failure is only logged.
         * Source 6 affects only ShareData built later.
         */
        @JavascriptInterface
        public void shareAccess(final String shareJson) {
            if (shareDialog != null) {
                shareSource = 6;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(shareJson);
                            switch (jsonObject.getInt("share_type")) {
                                case 1:
                                    shareDialog.shareToWeChat();
                                    break;
                                case 2:
                                    shareDialog.shareToMoments();
                                    break;
                                case 3:
                                    shareDialog.shareToQq();
                                    break;
                                case 4:
                                    shareDialog.shareToQzone();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            AppLog.verbose(TAG, "error " + e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Steps once per animation frame toward or away from the comment anchor. Going down, it
     * scrolls by half the list height per frame until child view 2 exists or the list cannot
     * scroll further down; once the anchor exists it makes one final
     * scroll to that view. Going up, it scrolls back by scrollDistance per frame until the first
     * visible position is 0. Each click builds a new instance, so scrollDistance starts again at
     * half the measured height.
     */
    class ScrollToAnchorRunnable implements Runnable {
        boolean scrollToTop = false;
        boolean anchorFound = false;
        int scrollDistance;
        int scrollDuration;

        ScrollToAnchorRunnable(boolean scrollToTop) {
            this.scrollToTop = scrollToTop;
            this.scrollDistance = listView.getMeasuredHeight() / 2;
            this.scrollDuration = 16;
        }

        /**
         * Child 2 is the anchor. smoothScrollBy(d) moves content up by d, so its top ends 10 dp
         * above the navigation bar's bottom. Example: top 1500, bottom 120, 10 dp as 30 px give d
         * 1410, and the top lands at 90. Once found, anchorFound stays true.
         */
        private boolean prepareAnchorScroll() {
            View answersSeparator = listView.getChildAt(2);
            if (answersSeparator != null) {
                this.scrollDistance = answersSeparator.getTop() - navigationView.getBottom() + ObtezoUtils.dpToPx(10);
                this.scrollDuration = 32;
                anchorFound = true;
            }
            return anchorFound;
        }

        @Override
        public void run() {
            if (scrollToTop) {
                if (prepareAnchorScroll()) {
                    listView.smoothScrollBy(scrollDistance, scrollDuration);
                } else {
                    listView.smoothScrollBy(scrollDistance, scrollDuration);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && listView.canScrollVertically(1)) {
                        listView.postOnAnimation(this);
                    }
                }
            } else if (listView.getFirstVisiblePosition() != 0) {
                listView.smoothScrollBy(-scrollDistance, scrollDuration);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.postOnAnimation(this);
                }
            }
        }
    }

    /**
     * Only a parsed reply with status 0 changes anything: it flips collected, shows a toast, posts
     * FavoriteChangedEvent for other subscribers and swaps the drawable. A non-zero status changes
     * nothing and shows nothing; a network error shows a failure toast.
     */
    private class CollectListener extends ResponseListener<String> {
        @Override
        public void onError(VolleyError error) {
            ToastUtil.showToast("收藏失败");
        }

        @Override
        public void onResponse(String s) {
            ResponseResult responseResult = ResponseParser.parseResult(s);
            if (responseResult != null && responseResult.getStatus() == 0) {
                collected = !collected;
                if (collected) {
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast("已取消收藏");
                }
                EventBus.getDefault().post(new FavoriteChangedEvent());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (collected) {
                        collectButton.setBackground(getResources().getDrawable(R.drawable.feed_detail_collate_select));
                    } else {
                        collectButton.setBackground(getResources().getDrawable(R.drawable.feed_detail_collate_white));
                    }
                } else {
                    if (collected) {
                        collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_detail_collate_select));
                    } else {
                        collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_detail_collate_white));
                    }
                }
            }
        }
    }

    /**
     * After status 0 the steps run in order: bind first because the later steps read the new
     * fields, then the tag button, the share info from shareTargetUrl, the page load from
     * targetUrl and the collect drawable. Errors are ignored, leaving the page blank.
     */
    class FeedInfoListener extends ResponseListener<String> {
        @Override
        public void onError(VolleyError error) {

        }

        @Override
        public void onResponse(String s) {
            ResponseResult result = ResponseParser.parseResult(s);
            if (result != null && result.getStatus() == 0) {
                String dataJson = ResponseParser.getData(s);
                Gson parser = new Gson();
                FeedDetailEntity entity = parser.fromJson(dataJson, FeedDetailEntity.class);
                bindDetailEntity(entity);
                updateTagButton();
                buildShareInfo();
                loadTargetUrl();
                updateCollectState();
            }
        }
    }

    class CommentsListener extends ResponseListener<String> {
        @Override
        public void onError(VolleyError error) {
            // Ends the refresh spinner on any error, but shows the check-network toast only when
            // offline.
            if (pullToRefreshList != null) {
                pullToRefreshList.onRefreshComplete();
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showShortToast("请检查网络");
                }
            }
        }

        @Override
        public void onResponse(String s) {
            ResponseResult result = ResponseParser.parseResult(s);
            if (result != null && result.getStatus() == 0) {
                String dataJson = ResponseParser.getData(s);
                Gson parser = new Gson();
                FeedCommentsEntity commentsEntity = parser.fromJson(dataJson, FeedCommentsEntity.class);
                List<FeedCommentEntity> hotComments = commentsEntity.getHotCommentsList();
                List<FeedCommentEntity> comments = commentsEntity.getCommentsList();
                List<FeedCommentEntity> latestComments = commentsEntity.getmComment();
                // The total is taken only while commentsCount is not positive, so later pages do
                // not overwrite local increments.
                if (commentsCount <= 0 && replyPublishView != null) {
                    commentsCount = commentsEntity.getTotal();
                    replyPublishView.setCommentsCount(commentsCount);
                }
                // The cursor becomes the last id of the latest list, then of the hot list, then of
                // the whole accumulated regular list; the last non-empty one wins. Example: latest
                // ends at 50, hot at 40, regular empty give cursor 40, noMoreComments true and the
                // no-more toast.
                if (latestComments != null && latestComments.size() > 0) {
                    latestCommentList.addAll(latestComments);
                    latestCommentId = latestComments.get(latestComments.size() - 1).getCommentId();
                }

                if (hotComments != null && hotComments.size() > 0) {
                    hotCommentList.addAll(hotComments);
                    latestCommentId = hotComments.get(hotComments.size() - 1).getCommentId();
                }
                if (comments != null && comments.size() > 0) {
                    commentList.addAll(comments);
                    latestCommentId = commentList.get(commentList.size() - 1).getCommentId();
                    noMoreComments = false;
                } else {
                    ToastUtil.showShortToast("没有更多了");
                    noMoreComments = true;
                }
                commentAdapter.notifyDataSetChanged();
                pullToRefreshList.onRefreshComplete();
                replyPublishView.setVisibility(View.VISIBLE);

                // Jumps to the matching entry of the latest list, moved by 2 positions: index 1
                // selects position 3. currentCommentId is then reset, so later pages neither
                // repeat the jump nor send the id again.
                if (currentCommentId != 0 && latestCommentList != null) {
                    for (int i = 0; i < latestCommentList.size(); i++) {
                        if (latestCommentList.get(i).getCommentId() == currentCommentId) {
                            listView.setSelection(i + 2);
                            commentAdapter.setHighlightCommentId(currentCommentId);
                        }
                    }
                    currentCommentId = 0L;
                }
            }
        }
    }
}
