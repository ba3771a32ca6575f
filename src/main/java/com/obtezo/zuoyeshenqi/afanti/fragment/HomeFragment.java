/*
 * Runs the home tab: a header of shortcut buttons, a server-configured ad entry with an optional
 * flip animation, a "latest activity" banner, and a feed list with pull-to-refresh and load-more.
 * onCreate reads the stored ad JSON, the homework-entry state and the animation flag from
 * ConfigManager2 and registers on EventBus. initViews then wires the views and calls setupAdEntry
 * and initRecyclerView, which links FeedLoader, FeedAdapter and SeparateRefreshBehavior. Feed
 * results come back through FeedListener, which either removes the load-more footer or ends the
 * pull refresh through refreshAfterDelay. The loadingMore and hasMoreData flags are shared by the
 * scroll listener and FeedListener so that only one load-more is queued at a time.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChineseCompositionMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EnglishCompositionMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EnglishDictionaryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.HomeworkSearchMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageHostActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionHistoryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionSquareActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewPostsOfACertainUserActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.entity.ADDataEntity;
import com.obtezo.zuoyeshenqi.afanti.entity.ADEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.inflater.FeedInflater;
import com.obtezo.zuoyeshenqi.afanti.skin.SkinImageView;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.SeparateRefreshBehavior;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.widget.SmileView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import unnamed.Analytics;
import unnamed.ActivityExtraKeys;
import unnamed.ConfigManager2;
import unnamed.DatabaseHelper;
import unnamed.DbCopyHelper;
import org.greenrobot.eventbus.EventBus;
import unnamed.FeedAdapter;
import unnamed.FeedLoader;
import unnamed.Flip3dAnimation;
import com.google.gson.Gson;
import unnamed.LatestActivityInfo;
import unnamed.MessageRouter;
import unnamed.MessageUtil;
import unnamed.NetworkUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtil;

public class HomeFragment extends TabHostBaseFragment {
    private static final String TAG = "HomeFragment";
    /* Ad operation entry. */
    private LinearLayout adLayout;
    private SkinImageView adImage;
    private TextView adText;
    private View headerLayout;
    /* Latest activity */
    private LinearLayout latestActivityLayout;
    private TextView latestActivityTitle;
    /**
     * Last bootstrap result taken from MainActivity; it is kept between calls, so the banner click
     * handler reads whatever value was stored most recently.
     */
    private LatestActivityInfo latestActivity;

    /* Entry info. */
    private ADEntity adEntity;
    /**
     * Filled by setupAdEntry from the first stored ad entry; while imageUrl is null, loadAdImage
     * does nothing and the layout keeps its own image.
     */
    String imageUrl;
    String adTitle;
    /* 3D animation */
    Flip3dAnimation adAnimator;
    /**
     * Read from "SP_ADINFO_ANIMATE" in onCreate and written back as false once the user opens the
     * ad page, so the flip stops for good after the first open.
     */
    private boolean animateAd;
    /**
     * Each pass lasts 3000 ms, and a repeat count of 2 plays the animation three times, about 9000
     * ms in total.
     */
    private int animDuration = 3000;
    private int animRepeatCount = 2;
    /**
     * Set true before the image request and not reset in this class, so later calls to loadAdImage
     * on this instance return early.
     */
    private volatile boolean loadingAd = false;
    /* Original jumping data. */
    String targetUrl = ObtezoUtils.sWhiteboardHost + "/web/activity/170426tutoring_subscribe/?source=app-0yuanshiting-B_sy0708";
    private ADDataEntity adData;
    /* Message notification on top. */
    private TextView homeMessageRedPoint;
    /* Feed info. */
    private RecyclerView recyclerView;
    /* Simple feed adapter */
    private FeedAdapter feedAdapter;

    /**
     * Owns the feed item list that feedAdapter renders and that the scroll listener and hideFooter
     * modify directly.
     */
    private FeedLoader feedLoader;
    /**
     * True from the moment a load-more is queued until hideFooter runs, so repeated scroll events
     * cannot queue another one.
     */
    private boolean loadingMore = false;
    /**
     * Updated by FeedListener.setHasMoreData; while false, reaching the bottom shows a toast
     * instead of loading.
     */
    private boolean hasMoreData = true;
    private AppBarLayout appBarLayout;
    private SeparateRefreshBehavior refreshBehavior;
    private View loadingHeader;
    private TextView navigationMsgNum;
    private View navigationLayout;
    /**
     * Time when the user started the last pull refresh; refreshAfterDelay uses it to keep the
     * refresh indicator visible for at least one second.
     */
    private long lastRefreshTime;
    /*Homework entry*/
    private ImageButton homeworkButton;
    /**
     * Read from "HOMEWORK_ENTER"; only the value 1 makes the homework buttons visible in
     * initViews.
     */
    private int homeworkEnterState;

    /**
     * Public hook called at the end of initViews with the fragment's root view; it has no body
     * here.
     */
    public void onHeaderBound(View headerView) {
        //do nothing so far
    }

    /**
     * Keeps the refresh indicator up for at least 1000 ms after lastRefreshTime, then rebuilds the
     * list and stops the refresh. For example, a refresh started 300 ms ago waits 700 ms, and one
     * started 1500 ms ago runs at once.
     */
    private void refreshAfterDelay(final RefreshCallback callback) {
        // Both are created in initViews and initRecyclerView; before that there is nothing to
        // refresh.
        if (recyclerView == null || feedAdapter == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long offset = now - lastRefreshTime;
        long time = offset > 1000 ? 0 : 1000 - offset;
        // A Handler built with no arguments binds to the calling thread's Looper, so the caller
        // must be on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the pool drops cached view holders, so every row is laid out again from
                // fresh holders after the refresh.
                recyclerView.getRecycledViewPool().clear();
                feedAdapter.refresh();
                refreshBehavior.stopRefresh();
                if (callback != null) {
                    // The callback runs after the adapter refresh and stopRefresh calls above.
                    callback.onDone();
                }
            }
        }, time);
    }

    /**
     * Builds a full-screen dialog from dialog_homework_enter that can be closed only with its own
     * button, because touches outside are ignored.
     */
    private void showHomeworkDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomFullScreenDialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        View dview = getActivity().getLayoutInflater().inflate(R.layout.dialog_homework_enter, null);
        View imb = dview.findViewById(R.id.imb_got_it);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dview);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The top of the visible display frame is the status bar height. With a 1920-pixel screen
        // and a top of 72, the dialog height is 1848.
        Rect statusBarHeight = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarHeight);
        lp.height = dm.heightPixels - statusBarHeight.top;
        lp.width = dm.widthPixels;
        dialog.show();
    }

    /* Prepare ad entry info. */
    private void setupAdEntry() {
        // Only the first entry of the stored ad data is used, and its fields replace the defaults.
        // With no stored JSON, targetUrl keeps its default and adTitle and imageUrl stay null, so
        // the layout's own text and image stay in place.
        if (adEntity != null) {
            adData = (ADDataEntity) adEntity.getData().get(0);
            if (adData != null) {
                targetUrl = adData.getWebUrl();
                adTitle = adData.getTitle();
                imageUrl = adData.getImageUrl();
            }
        }
        if (!TextUtils.isEmpty(adTitle)) {
            adText.setText(adTitle);
        }
        // Starts the flip only when an image URL exists and animation is enabled.
        loadAdImage();
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no ad data, the default page opens with no login check and no share extras.
                if (adData == null) {//general delivery
                    Intent i = new Intent(getActivity(), BrowserNewActivity.class);
                    i.putExtra("TARGET_URL", targetUrl);
                    getActivity().startActivity(i);
                } else {
                    // When the ad needs login (flag 1) and the user is not logged in, this click
                    // only starts the login flow and does not open the page.
                    if (adData.getNeedLogin() == 1 && LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                        ObtezoUtils.checkLogin(getActivity());//login and register.
                    } else {
                        Intent i = new Intent(getActivity(), BrowserNewActivity.class);
                        i.putExtra("TARGET_URL", targetUrl);
                        if (adData != null) {
                            i.putExtra("SHARE_TITLE", adData.getShareTitle());
                            i.putExtra("SHARE_CONTENT", adData.getShareContent());
                            i.putExtra("SHARE_TARGET_URL", adData.getShareUrl());
                            i.putExtra("SHARE_IMAGE", adData.getShareImage());
                            i.putExtra("SHARE_ORIGIN_IMAGE", adData.getShareOriginImage());
                            i.putExtra("SHARE_ABLE", adData.isCanShare());
                        }
                        //action: stop ad icon animation.
                        if (animateAd) {
                            animateAd = false;
                            ConfigManager2.getInstance().putBoolean("SP_ADINFO_ANIMATE", false).apply();
                            adImage.clearAnimation();
                            adImage.setImageResource(R.drawable.skin_normal_selector_homepage_operation);
                        }
                        getActivity().startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Downloads the ad bitmap asynchronously. When it arrives, a Flip3dAnimation between the
     * current image and the bitmap is built and started on adImage. It skips when there is no URL,
     * animation is off, or a request was already made.
     */
    private void loadAdImage() {
        if (imageUrl == null || !animateAd || loadingAd) {
            return;
        }
        loadingAd = true;
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The download can finish after the fragment is detached, and
                // Fragment.getResources throws when it is not attached, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // The new animator is kept in adAnimator so onResume can restart it after onPause
                // clears it.
                BitmapDrawable bd = new BitmapDrawable(getResources(), loadedImage);
                adAnimator = new Flip3dAnimation(adImage, bd);
                adAnimator.setDuration(animDuration);
                adAnimator.setRepeatCount(animRepeatCount);
                adAnimator.setInterpolator(new LinearInterpolator());
                adImage.startAnimation(adAnimator);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing CameraActivity in the task and clears the
     * activities above it instead of stacking a new one. The "SOURCE" extra tags where the camera
     * was opened from.
     */
    private void openCamera() {
        Intent cameraActivity = new Intent(getActivity(), CameraActivity.class);
        cameraActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cameraActivity.putExtra("SOURCE", "home_activity");
        startActivity(cameraActivity);
    }

    /* Activity info handling */
    private void refreshLatestActivity() {
        // Re-reads the bootstrap result each time; it is called from onResume, refreshOnShow and
        // the EventBus event. The banner is hidden when there is no result or it is unavailable;
        // otherwise its show flag decides visibility.
        FragmentActivity activity = getActivity();
        // The layout is null until initViews runs, so early calls do nothing.
        if (latestActivityLayout == null)
            return;

        // Outside MainActivity the previously stored value is kept.
        if (activity != null && activity instanceof MainActivity) {
            latestActivity = ((MainActivity) activity).getBootstrapResult();
        }

        if (latestActivity == null || !latestActivity.isAvailable()) {//<--No activity info.
            latestActivityLayout.setVisibility(View.INVISIBLE);
            return;
        }
        //Show activity info.
        latestActivityLayout.setVisibility(latestActivity != null && latestActivity.getShowFlag() == 1 ? View.VISIBLE : View.INVISIBLE);
        latestActivityTitle.setText(latestActivity.getTitle());
        // The listener is replaced on every call, and it reads the latestActivity field at click
        // time.
        latestActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                //1:跳转到指定URL，2：跳转到帖子详情，3：跳转到官方号帖子列表，4：跳转到优质评论帖子列表
                Analytics.trackEvent("activity_clicked_" + latestActivity.getActivityId(), activity);
                switch (latestActivity.getJumpType()) {
                    case 1://1：跳转到指定URL
                        // The web page and its share settings go into a Bundle that MessageRouter
                        // opens with code 27. Integer flags equal to 1 become booleans here.
                        Bundle bundle = new Bundle();
                        bundle.putString("TARGET_URL", latestActivity.getTargetUrl());
                        bundle.putString("SHARE_TITLE", latestActivity.getShareTitle());
                        bundle.putString("SHARE_CONTENT", latestActivity.getShareContent());
                        bundle.putString("SHARE_TARGET_URL", latestActivity.getShareUrl());
                        bundle.putString("SHARE_IMAGE", latestActivity.getShareImage());
                        bundle.putBoolean("SHARE_ABLE", latestActivity.getShareable() == 1);
                        bundle.putInt("ACTIVITY_ID", latestActivity.getActivityId());
                        bundle.putBoolean("NEED_LOGIN", latestActivity.getNeedLogin() == 1);
                        bundle.putString("SHARE_ORIGIN_IMAGE", latestActivity.getShareOriginImage());
                        bundle.putInt("SHARE_FROM", 2);
                        bundle.putInt(ActivityExtraKeys.KEY_TYPE, 2);
                        MessageRouter.startTargetActivity(getActivity(), 27, bundle);
                        break;
                    case 2://跳转到帖子详情
                        // Share extras are added only when the activity is marked shareable (1).
                        Intent intent = new Intent(new Intent(activity, QuestionDiscusBoardActivity.class).putExtra("POST_ID", latestActivity.getPostId()));
                        if (latestActivity.getShareable() == 1) {
                            intent.putExtra("ACTIVITY_ID", latestActivity.getActivityId());
                            intent.putExtra("SHARE_ABLE", true);
                            intent.putExtra("SHARED_URL_FROM_LATEST_ACTIVITY", latestActivity.getShareUrl());
                            intent.putExtra("SHARE_FROM", 2);
                        }
                        startActivity(intent);
                        break;
                    case 3://跳转到官方号帖子列表
                        startActivity(new Intent(activity, ViewPostsOfACertainUserActivity.class).putExtra("OFFICIAL_POST", true));
                        break;
                    case 4://跳转到优质评论帖子列表
                        startActivity(new Intent(activity, QuestionSquareActivity.class).putExtra("CURRENT_TYPE", 102));
                        break;
                }
            }
        });
    }

    /**
     * Creates the loader and adapter, adds the loading header that holds the SmileView, and
     * attaches SeparateRefreshBehavior to the app bar. A pull records lastRefreshTime and asks
     * feedLoader to refresh, and its result comes back through FeedListener.
     */
    private void initRecyclerView() {
        feedLoader = new FeedLoader(new FeedListener());
        feedAdapter = new FeedAdapter(getActivity(), feedLoader);
        loadingHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_loading_header, recyclerView, false);

        feedAdapter.addHeaderView(loadingHeader);
        feedAdapter.setShowLoadingHeader(true);
        // rootView comes from the base fragment and must already be inflated, so this runs from
        // initViews.
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        CoordinatorLayout.LayoutParams layoutParams= (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        refreshBehavior = new SeparateRefreshBehavior();
        refreshBehavior.setSmileView((SmileView) loadingHeader.findViewById(R.id.smile_view));
        refreshBehavior.setRefreshListener(new SeparateRefreshBehavior.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastRefreshTime = System.currentTimeMillis();
                feedLoader.refresh();
            }
        });
        layoutParams.setBehavior(refreshBehavior);

        // Requests a layout pass so the app bar is laid out again with the new behavior set on its
        // params.
        appBarLayout.requestLayout();

        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The floating navigation bar appears once position 0 has scrolled out of view and
                // hides again when it returns.
                if (layoutManager.findFirstVisibleItemPosition() >= 1) {
                    navigationLayout.setVisibility(View.VISIBLE);
                } else {
                    navigationLayout.setVisibility(View.GONE);
                }
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // Fires when the last adapter position is on screen and the list has children. For
                // example, with 21 items and last visible position 20, a load-more is considered.
                if (lastVisibleItemPosition == totalItemCount - 1 && visibleItemCount > 0) {
                    //Load more.
                    if (!hasMoreData) {
                        //Toast "没有更多了"
                        if (feedLoader.getCachedItems() != null && feedLoader.getCachedItems().size() > 0) {
                            //Do not show the toast when the cache items' size is 0
                            ToastUtil.showToast("没有更多了");
                        }
                    } else if (!loadingMore) {
                        // The footer marker is appended to the loader's own list so a loading row
                        // shows at the bottom. loadMore runs 200 ms later, while loadingMore is
                        // set right away so later scroll events in that gap do not queue again.
                        feedLoader.getItems().add(FeedInflater.InflaterViewType.FooterTemplate);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                feedLoader.loadMore();
                            }
                        }, 200);
                        loadingMore = true;
                    }
                }
            }
        });
    }

    /**
     * Ends a load-more: it clears loadingMore, removes the footer marker only if it is the last
     * item, and redraws. A second call therefore removes nothing more.
     */
    private void hideFooter() {
        loadingMore = false;
        if (feedAdapter != null) {
            List itemList = feedLoader.getItems();
            if (itemList != null && itemList.size() > 0) {
                if (itemList.get(itemList.size() - 1) == FeedInflater.InflaterViewType.FooterTemplate) {
                    itemList.remove(itemList.size() - 1);
                }
            }
            feedAdapter.refresh();
        }
    }

    @Override
    protected void initViews(final View view) {
        // Views must be found before setupAdEntry and initRecyclerView run, since both use the
        // fields set here.
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_homepage);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        navigationLayout = view.findViewById(R.id.feed_home_navigation);
        // The ids do not follow the variable numbering: iv_third opens the camera, iv_first the
        // question history and iv_second the messages.
        ImageButton navigationImg1 = (ImageButton) navigationLayout.findViewById(R.id.iv_third);
        ImageButton navigationImg2 = (ImageButton) navigationLayout.findViewById(R.id.iv_second);
        ImageButton navigationImg3 = (ImageButton) navigationLayout.findViewById(R.id.iv_first);
        ImageButton navigationImg4 = (ImageButton) navigationLayout.findViewById(R.id.iv_homework);
        navigationMsgNum = (TextView) navigationLayout.findViewById(R.id.tv_navigation_msg_num);
        //Top message notification.
        headerLayout = view.findViewById(R.id.header_layout);
        ImageButton newQuestion = (ImageButton) headerLayout.findViewById(R.id.imbActivityMainNewQuestion);
        latestActivityLayout = (LinearLayout) headerLayout.findViewById(R.id.llLatestActivityAll);
        latestActivityTitle = (TextView) headerLayout.findViewById(R.id.tvLatestActivityTitle);
        ImageButton questionHistory = (ImageButton) headerLayout.findViewById(R.id.imbQuestionHistory);
        ImageButton homeMessage = (ImageButton) headerLayout.findViewById(R.id.imbHomeMessage);
        homeMessageRedPoint = (TextView) headerLayout.findViewById(R.id.tvHomeMessageRedPoint);
        homeworkButton = (ImageButton) headerLayout.findViewById(R.id.imb_homework);
        //添加变量部分.
        adLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_home_variable);
        adImage = (SkinImageView) headerLayout.findViewById(R.id.iv_home_variable);
        adText = (TextView) headerLayout.findViewById(R.id.tv_home_variable);

        newQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        questionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuestionHistoryActivity.class);
                startActivity(intent);
            }
        });

        homeMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageHostActivity.class);
                startActivity(intent);
            }
        });

        //导航栏.
        navigationImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        navigationImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuestionHistoryActivity.class);
                startActivity(intent);
            }
        });
        navigationImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageHostActivity.class);
                startActivity(intent);
            }
        });

        navigationImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HomeworkSearchMainActivity.class));
            }
        });

        View chineseComposition = headerLayout.findViewById(R.id.ll_chinese_composition);
        chineseComposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ChineseCompositionMainActivity.class));
            }
        });

        View englishComposition = headerLayout.findViewById(R.id.ll_english_composition);
        englishComposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), EnglishCompositionMainActivity.class));
            }
        });

        View composition = headerLayout.findViewById(R.id.ll_composition);
        composition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the English dictionary screen opens, dictionary.db is copied into the
                // app's database folder if it is not already there. The copy runs in the click
                // handler, before the activity starts.
                boolean c = getContext().getDatabasePath("dictionary.db").exists();
                if (!c) {
                    DbCopyHelper.copyDatabase("dictionary.db");
                }
                getActivity().startActivity(new Intent(getActivity(), EnglishDictionaryActivity.class));
            }
        });

        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HomeworkSearchMainActivity.class));
            }
        });

        // Needs adLayout, adImage and adText, which are found above.
        setupAdEntry();

        initRecyclerView();

        ((BackActionBarActivity) getActivity()).setStatusBarHoldView(view.findViewById(R.id.statusbar_home));
        ((BackActionBarActivity) getActivity()).setStatusBarHoldView(view.findViewById(R.id.statusbar_home_camera));

        onHeaderBound(view);

        // The homework buttons are shown only for state 1. The intro dialog shows the first time
        // only, because "homework_indicator" defaults to true and is then stored as false.
        if(homeworkEnterState == 1) {
            homeworkButton.setVisibility(View.VISIBLE);
            navigationImg4.setVisibility(View.VISIBLE);
            boolean show = ConfigManager2.getInstance().getBoolean("homework_indicator", true);
            if(show) {
                showHomeworkDialog();
                ConfigManager2.getInstance().putBoolean("homework_indicator", false).apply();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this fragment; it must contain every id looked up in initViews.
        return R.layout.activity_home_new_layout;
    }

    @Override
    protected void refreshOnShow() {
        // Only the latest-activity banner is refreshed here; the feed is not reloaded.
        refreshLatestActivity();
    }

    public void updateMessageBadges() {
        // Reads the unread count from the current user's message database and shows the same count
        // on the header badge and the navigation badge.
        int count = DatabaseHelper.getInstance(LeshangxueApplication.getGlobalContext(), getResources().getString(R.string.db_name), UserInfo.getInstance().userID).getUnreadCount();
        MessageUtil.bindBadge(count, homeMessageRedPoint);
        MessageUtil.bindBadge(count, navigationMsgNum);
    }

    @Override
    public void scrollToTopAndRefresh() {
        // Returns when the views are not built yet or a refresh is already running, so repeated
        // taps do not stack animations.
        if (recyclerView == null || feedAdapter == null || feedLoader == null || refreshBehavior == null || refreshBehavior.isRefreshing()) {
            return;
        }
        // The refreshing flag is set before the animation so calls made during its 200 ms return
        // early. The offset then animates from 0 to 200, and startRefresh fires when it ends.
        refreshBehavior.setRefreshing(true);
        recyclerView.scrollToPosition(0);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 200).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                refreshBehavior.setOffset((int) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshBehavior.startRefresh();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored settings are read here, before initViews needs them. The ad JSON is parsed only
        // when non-empty, so adEntity stays null without one.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        /* Load ad info. */
        String adString = ConfigManager2.getInstance().getString("SP_ADINFO_HOME_FEED", "");
        homeworkEnterState = ConfigManager2.getInstance().getInt("HOMEWORK_ENTER", 0);
        animateAd = ConfigManager2.getInstance().getBoolean("SP_ADINFO_ANIMATE", false);
        if (!TextUtils.isEmpty(adString)) {
            Gson jg = new Gson();
            adEntity = jg.fromJson(adString, ADEntity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus keeps no reference to the fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(LatestActivityInfo info) {
        refreshLatestActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the flip while the fragment is not visible; onResume may start it again.
        adImage.clearAnimation();
    }

    @Override
    public void onResume() {
        // On every resume, the banner and the message badges are refreshed and MainActivity is
        // asked to show any pending dialog with code 1.
        super.onResume();
        refreshLatestActivity();
        updateMessageBadges();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPendingDialog(1);
        }

        // With no animator yet, this tries a load (which returns early if a request was already
        // made). Otherwise the existing animator restarts only if animation is still enabled and
        // it had started before.
        if (adAnimator == null) {
            loadAdImage();
        } else if (animateAd && adAnimator != null && adAnimator.hasStarted()) {
            adImage.startAnimation(adAnimator);
        }
    }

    /**
     * Receives the loader's results. While the loader's state is STATE_LOADING, a result is
     * handled as a finished load-more and the footer is removed; otherwise the pull refresh is
     * ended through refreshAfterDelay.
     */
    class FeedListener implements FeedInflater.Callback {
        @Override
        public void onRefresh() {
            if (feedLoader != null && feedLoader.state == FeedInflater.STATE_LOADING) {
                hideFooter();
            } else {
                refreshAfterDelay(new RefreshCallback() {
                    @Override
                    public void onDone() {
                        recyclerView.getRecycledViewPool().clear();
                        feedAdapter.refresh();
                        refreshBehavior.stopRefresh();
                    }
                });
            }
        }

        @Override
        public void setHasMoreData(boolean hasMoreData) {
            // Stored on the fragment for the scroll listener's next bottom check.
            HomeFragment.this.hasMoreData = hasMoreData;
        }

        @Override
        public void onLoadError() {
            // A network toast appears only when no network is available; the footer or refresh is
            // then ended the same way as in onRefresh.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.showToast("请检查网络");
            }
            if (feedLoader != null && feedLoader.state == FeedInflater.STATE_LOADING) {
                hideFooter();
            } else {
                refreshAfterDelay(new RefreshCallback() {
                    @Override
                    public void onDone() {
                        refreshBehavior.stopRefresh();
                    }
                });
            }
        }
    }

    /**
     * Extra work run by refreshAfterDelay after its own adapter refresh and stopRefresh calls.
     */
    interface RefreshCallback {
        void onDone();
    }
}
