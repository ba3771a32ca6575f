/*
 * Shows a pull-to-refresh list of teachers filtered by the saved grade, a subject, gender and an
 * order, topped by a row of subject tabs that pins to the screen once the list scrolls past its
 * first two rows. The first data comes from a "mix list" request (loadMixList to
 * showMixedResponse), which creates the adapter and tabs; a cached copy is shown before the
 * network copy. Later subject changes and footer paging go through loadTeachers to
 * showSearchResult and only replace teacher rows. The grade from UserInfo drives the filter,
 * button text, request parameters and tab array, and is re-applied on each resume by a one-shot
 * pre-draw listener. Static flags outlive instances and are reset in initData and onDestroy.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyTraingActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeachersBanerActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.pojo.RedPacketPojo;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ConfigManager2;
import unnamed.DeviceUtils;
import unnamed.FilterPopup;
import unnamed.GradePopupWindow;
import unnamed.GradeSubjects;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.JsonParser;
import unnamed.Log2;
import unnamed.RedPacketUtils;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.TabletUtils;
import unnamed.TeacherActionListener;
import unnamed.TeacherEvent;
import unnamed.TeacherListHelper;
import unnamed.TeachersMainAdapter;
import unnamed.TeachersPageData;
import unnamed.ToastUtil;
import unnamed.TrainingDialog;

public class TeachersMainFragment extends TabHostBaseFragment implements View.OnClickListener {

    private final String tag = "TeachersMainFragment";

    private TextView emptyView;

    /**
     * 标题
     */
    private ViewGroup titleBar;
    /**
     * 选择年级
     */
    private Button gradeButton;
    /**
     * 打开我的培训页面
     */
    private Button menusButton;

    private ImageButton noNetButton;

    /**
     * 所有老师列表
     */
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;

    /**
     * Zero-based page sent by loadTeachers; set to 0 by pull-down, tab changes and reloads, and
     * incremented by pull-up and footer taps. showSearchResult reads it to pick the "no data" or
     * "no more data" message.
     */
    private int pageIndex;

    /**
     * When set and showing, this popup is dismissed by Back, by opening the grade popup and by
     * onDestroy, and it keeps the pinned tab bar hidden while scrolling.
     */
    private FilterPopup filterPopup;
    /**
     * Holds grade, subject, gender and order index; both the request URL and the cache key read
     * it, so it must be updated before a load is issued.
     */
    private TeacherListHelper filter;

    /**
     * 培训对话框回调
     */
    private TrainingCallback trainingCallback;

    /**
     * Compared with 2 in onTrain to choose the dialog's flag; the training callbacks reset it to 0
     * on retry and cancel.
     */
    private int trainRetryCount = 0;

    /**
     *   上下文
     */
    private Context context;
    private TeachersMainAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Index of the highlighted subject tab; each tab view's id is its index, so the two agree.
     */
    private int selectedTabIndex = 0;
    private int screenWidth = 0;
    /**
     * Width in pixels of one subject tab, screenWidth divided by the tab count with at most six
     * tabs per screen.
     */
    private int tabWidth = 0;

    private String lastSubject;

    /**
     * 底部加载更多
     */
    private View footerView;
    private TextView footerText;

    private LinearLayout baseTabsLayout; //吸顶的科目栏
    private HorizontalScrollView subjectTabsScroll; //科目可滚动视图
    private LinearLayout subjectTabsLayout; // 科目可滚动容器
    /**
     * True while the pinned tab bar (baseTabsLayout) is visible; onScroll exchanges scroll offsets
     * with the adapter only when this flips.
     */
    private volatile boolean tabsPinned;

    /**
     * When true, the next onResume clears it and runs selectGradeSubject instead of the
     * grade-change check.
     */
    public static boolean pendingGradeSync;
    public static boolean suppressAutoLoad;
    /**
     * Grade last applied to the list, kept as "" rather than null; onResume reloads only when the
     * saved grade differs from it.
     */
    public static String lastGrade;
    /**
     * Static, so once set it holds for every instance in the process: checkRedPacket stops acting
     * and the pre-draw listener shows the pending dialog.
     */
    private static boolean redPacketShown = false;
    public static final String TRAING_OR_ATT_KEY = "traing_or_att";
    public static final String USER_ID_KEY = "user_id";
    public static final String CUSTOM_SERVICE_URL = "http://service.example/customservice";

    /**
     * Number of teacher slots that fit across the screen, sent as teacher_num and given to the
     * adapter as pendingCount.
     */
    private int teacherNum;

    /**
     * Passed to the adapter and to each TrainingDialog; assigned from outside this class.
     */
    public WhiteBoardExtraData extraData = null;
    /**
     * Added in every onResume and removed by itself on its first call, so it runs once per resume.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Loaded at class initialisation through the application's global context, so that context
     * must exist before this class is first used; currentSubjectTabs picks among these three
     * arrays.
     */
    public static String[] primarySubjects = LeshangxueApplication.getGlobalContext().getResources().getStringArray(R.array.main_tab_subject_array0);
    public static String[] middleSubjects = LeshangxueApplication.getGlobalContext().getResources().getStringArray(R.array.main_tab_subject_array1);
    public static String[] popupGrades = LeshangxueApplication.getGlobalContext().getResources().getStringArray(R.array.teachers_pop_grade_array2);

    public TeachersMainFragment() {
        // Built in the constructor so the listener exists before onResume registers it.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before the next frame draws, so the grade button text and filter match the
                // grade saved while another screen was shown.
                applyGrade();
                // && binds tighter than ||, so this reads: redPacketShown, or a saved grade
                // exists, no red packet is available and the host is MainActivity.
                if (redPacketShown || getSavedGrade() != null && !hasRedPacket() && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showPendingDialog(2);
                }

                // Removing the listener makes it one-shot; left registered, applyGrade would run
                // before every frame.
                if (rootView != null) {
                    ViewTreeObserver observer = rootView.getViewTreeObserver();
                    if (observer != null)
                        observer.removeOnPreDrawListener(preDrawListener);
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        };
        // The second argument, subject, is what gets stored in lastGrade; a reload happens only
        // when grade is empty or differs from it, e.g. ("A", "A") only reapplies, while ("", "B")
        // also reloads.
        this.gradeSelectedListener = new GradePopupWindow.GradeSelectListener() {
            @Override
            public void onGradeSelected(String grade, String subject) {
                if (!TextUtils.isEmpty(subject)) {
                    TeachersMainFragment.lastGrade = subject;
                    applyGrade();
                    if (TextUtils.isEmpty(grade) || subject.compareTo(grade) != 0) {
                        showLoading(getResources().getString(R.string.mytraing_loading));
                        // The subject is reset to math before loadMixList(true), which also
                        // rebuilds the tabs for the newly chosen grade.
                        filter.setSubject("数学");
                        loadMixList(true);
                    }
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open filter popup and consumes the press.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {

            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teachers_main;
    }

    @Override
    protected void initData(View view) {
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // The service page is an item of the options menu (onCreateOptionsMenu).
        setHasOptionsMenu(true);

        // These flags are static and survive earlier instances, so each new instance starts with
        // them cleared.
        TeachersMainFragment.suppressAutoLoad = false;
        TeachersMainFragment.pendingGradeSync = false;

        this.preferences = getActivity().getSharedPreferences("FIRST_PREFERENCES_2_0_0", 0);
        this.filter = new TeacherListHelper(false);
        this.filter.setAutoSync(true);
        // Default subject: math on tablets, English when TabletUtils.isEnglish, otherwise math;
        // the grade stays null until applyGrade sets it.
        if (TabletUtils.isTablet()) {
            this.filter.setGradeAndSubject(null, "数学");
        } else if (TabletUtils.isEnglish()){
            this.filter.setGradeAndSubject(null, "英语");
        }else{
            this.filter.setGradeAndSubject(null, "数学");
        }

        bindViews(view);

        // Seeding lastGrade with the current saved grade keeps the first onResume from treating it
        // as a change and reloading.
        lastGrade = TextUtils.isEmpty(getSavedGrade()) ? "" : getSavedGrade();
        this.tabsPinned = false;
    }

    @Override
    protected void initContent() {
        //计算宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        // Default tab width for six tabs; buildSubjectTabs recomputes it from the actual tab
        // count.
        this.tabWidth = this.screenWidth / 6;

        bindListeners();
        // After a 30 ms delay, shows any cached mix-list response at once, then starts a refresh
        // from the top so the network copy can replace it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCachedMix();
                pullToRefreshList.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, 30);
    }

    /**
     * Starts a refresh from the top after 10 ms; called for TeacherEvent and by
     * selectGradeSubject.
     */
    public void resetPullMode() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshList.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, 10);
    }

    @Override
    public void onClickTabToRefresh() {
        Log2.debug(tag, "onClickTabToRefresh");
        // Only starts a refresh when the list is idle (RESET), so a tab tap during a running
        // refresh does nothing.
        if (pullToRefreshList != null
                && pullToRefreshList.getState() == PullToRefreshBase.State.RESET) {
            pullToRefreshList.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    protected void openTraining() {
        // If checkLogin returns false, the training page is not opened here.
        if (ObtezoUtils.checkLogin(context)) {
            startActivity(new Intent(context, MyTraingActivity.class));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflation, popups, dialogs and intents in the rest of the class.
        this.context = activity;
    }

    private void bindViews(View view) {
        this.emptyView = (TextView) view.findViewById(R.id.teachers_main_lv_empty);
        this.titleBar = (RelativeLayout) view.findViewById(R.id.wb_list_title_bar);
        this.gradeButton = (Button) view.findViewById(R.id.btnTeachersMainGrade);
        this.menusButton = (Button) view.findViewById(R.id.btnTeachersMainMenus);
        this.pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.teachers_main_lv);
        // With only PULL_FROM_START, a pull-up gesture does not start paging; further pages come
        // from tapping the footer text.
        this.pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView = (ListView) pullToRefreshList.getRefreshableView();
        this.noNetButton = (ImageButton) view.findViewById(R.id.teachers_main_nonet);
        this.subjectTabsScroll = (HorizontalScrollView) view.findViewById(R.id.teacher_main_subject_tabs_scroll);
        this.baseTabsLayout = (LinearLayout) view.findViewById(R.id.teacher_main_subject_base_tabs_layout);
        this.subjectTabsLayout = (LinearLayout) view.findViewById(R.id.teacher_main_subject_tabs_layout);
        this.teacherNum = this.toCalculeTeacherNum();
        // Inflated without a parent; each response removes it and adds it back so the list never
        // holds it twice.
        this.footerView = LayoutInflater.from(this.context).inflate(R.layout.main_teachers_list_footer, null);
        this.footerText = (TextView) this.footerView.findViewById(R.id.teachers_list_tv_footer);
        ((BackActionBarActivity) this.getActivity()).setStatusBarHoldView(view.findViewById(R.id.statusbar_teachers_main));

    }

    private int toCalculeTeacherNum() {
        // Screen width minus 40 dp, divided by 58 dp per slot and truncated; e.g. 1080 px at
        // density 3 gives (1080 - 120) / 174 = 5.5, so 5 slots.
        int teacherNum = (int) ((DeviceUtils.getScreenWidth(this.context) - ObtezoUtils.dpToPx(40)) / ObtezoUtils.dpToPx(58));
        return teacherNum;
    }

    /**
     * 从头加载数据
     */
    private void reloadFromStart(boolean scrollToTop) {
        // Shows the filtering message and restarts from the first page, scrolling past the first
        // two rows when asked.
        showLoading(getResources().getString(R.string.mytraing_filtering));
        this.pageIndex = 0;
        loadTeachers(scrollToTop);
    }

    private void reloadScrolledToTop() {
        reloadFromStart(true);
    }

    /**
     * Rebuilds the scrollable subject tabs from the given titles, selects the first one, and makes
     * each tap reload page 0 for that subject.
     */
    private void buildSubjectTabs(String[] subjects) {
        if (subjects == null || getActivity() == null) {
            return;
        }
        // Fewer than six tabs share the full width, e.g. 4 tabs on 1080 px are 270 px each; six or
        // more are 180 px each and the rest scroll.
        if (subjects.length < 6) {
            this.tabWidth = this.screenWidth / subjects.length;
        } else {
            this.tabWidth = this.screenWidth / 6;
        }
        selectedTabIndex = 0;
        this.subjectTabsLayout.removeAllViews();
        for (int i = 0; i < subjects.length; i++) {
            final String mainTitle = subjects[i];
            TextView textView = new TextView(getActivity());
            textView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
            textView.setGravity(Gravity.CENTER);
            // The index doubles as the view id, which the click listener reads back as the tab
            // index.
            textView.setId(i);
            textView.setText(subjects[i]);
            textView.setBackgroundResource(R.drawable.tab_indicator);
            textView.setTextColor(getActivity().getResources().getColorStateList(R.color.tab_item_txt_color));
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (selectedTabIndex == i) {
                textView.setSelected(true);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls so the tapped tab sits third from the left: with 180 px tabs,
                    // tapping tab 5 scrolls to (5 - 2) * 180 = 540 px, hiding tabs 0 to 2.
                    if (v.getId() >= 2) {
                        subjectTabsScroll.scrollTo((v.getId() - 2) * tabWidth, 0);
                    }
                    selectedTabIndex = v.getId();
                    for (int j = 0; j < subjectTabsLayout.getChildCount(); j++) {
                        View childView = subjectTabsLayout.getChildAt(j);
                        if (childView != v) {
                            childView.setSelected(false);
                        } else {
                            childView.setSelected(true);
                        }
                    }
                    // The adapter is told the new index as well, so the tabs drawn inside the list
                    // agree with this row.
                    adapter.selectTab(selectedTabIndex);
                    filter.setSubject(mainTitle);
                    // A new subject always restarts at page 0 and scrolls past the first two rows
                    // once loaded.
                    pageIndex = 0;
                    loadTeachers(true);
                }
            });
            subjectTabsLayout.addView(textView, i, itemParams);
        }
    }

    private void bindListeners() {
        this.gradeButton.setOnClickListener(this);
        this.menusButton.setOnClickListener(this);
        // The same callback is handed to every TrainingDialog opened from onTrain.
        this.trainingCallback = new TrainingCallback();
        this.noNetButton.setOnClickListener(this);
        this.pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refetches the whole mix list from page 0 without rebuilding the tabs.
                pageIndex = 0;
                loadMixList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request, so showSearchResult sees the new index
                // when the answer comes back.
                pageIndex++;
                loadTeachers(false);
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While row 0 or 1 is the first visible row and no filter popup shows, the pinned
                // bar is hidden; otherwise it is shown.
                if (firstVisibleItem < 2 && (filterPopup == null || !filterPopup.isShowing())) {
                    if (tabsPinned) {
                        tabsPinned = false;
                        if (adapter != null) {
                            // On unpinning, the pinned bar's scroll offset is stored in the
                            // adapter so the in-list tabs can show the same position.
                            adapter.setScrollPosition(subjectTabsScroll.getScrollX(), subjectTabsScroll.getScrollY());
                        }
                    }
                    baseTabsLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (!tabsPinned) {
                        tabsPinned = true;
                        // On pinning, the pinned bar takes the offset kept by the adapter, so both
                        // tab rows stay in step.
                        subjectTabsScroll.scrollTo(adapter.getScrollX(), adapter.getScrollY());
                    }
                    baseTabsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        this.footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer tap fetches the next page and, since scrollToTop is true, jumps past
                // the first two rows when it arrives.
                showLoading(getResources().getString(R.string.mytraing_loading));
                pageIndex++;
                loadTeachers(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTeachersMainGrade: {
                // The button toggles: when unselected it opens the grade popup below the title bar
                // (closing any filter popup) and becomes selected; when selected it only
                // deselects. Dismissing the popup also deselects it.
                if (!this.gradeButton.isSelected()) {
                    if (this.filterPopup != null
                            && this.filterPopup.isShowing()) {
                        this.filterPopup.dismiss();
                    }
                    GradePopupWindow popup = new GradePopupWindow(context);
                    popup.setListener(gradeSelectedListener);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            gradeButton.setSelected(false);
                        }
                    });
                    // Style 0 shows the popup without an animation.
                    popup.setAnimationStyle(0);
                    popup.showAsDropDown(titleBar);
                }
                this.gradeButton.setSelected(!this.gradeButton.isSelected());
                break;
            }
            case R.id.btnTeachersMainMenus: {
                this.openTraining();
                break;
            }
            case R.id.teachers_main_nonet: {
                // Retries the mix list after a failed load; the no-net button is shown only while
                // no adapter exists.
                this.showLoading(getResources().getString(R.string.mytraing_loading));
                this.loadMixList(false);
                break;
            }

        }
    }

    @Override
    @TargetApi(11)
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Item id 1000 is the one matched in onOptionsItemSelected.
        MenuItem item = menu.add(0, 1000, 0, getString(R.string.teachers_service));
        // Below API 11 the compat helper sets the action flag; from 11 up the framework method is
        // used.
        if (Build.VERSION.SDK_INT < 11) {
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (this.filterPopup != null) {
            this.filterPopup.dismiss();
        }
        super.onDestroy();
        // Cleared so a later instance does not act on a sync request meant for this one.
        TeachersMainFragment.pendingGradeSync = false;
    }

    @Subscribe
    public void onEvent(TeacherEvent event) {
        // Any TeacherEvent posted on the default bus triggers a refresh from the top.
        this.resetPullMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1000:
                Intent intentService = new Intent(context, TeachersBanerActivity.class);
                // The service page opens in TeachersBanerActivity with the fixed service URL under
                // the "web_url" extra.
                intentService.putExtra("web_url", CUSTOM_SERVICE_URL);
                startActivity(intentService);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adapter != null) {
            // Banner scrolling stops while paused and restarts in onResume.
            this.adapter.stopBannerScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.startBannerScroll();
        }

        // A pending sync wins over the grade-change check below; only one of the two runs per
        // resume.
        if (TeachersMainFragment.pendingGradeSync) {
            TeachersMainFragment.pendingGradeSync = false;
            this.selectGradeSubject();
        } else {
            String grade = getSavedGrade();
            // Reloads only when a valid saved grade differs from lastGrade ignoring case, e.g.
            // lastGrade "" and a newly saved grade; lastGrade is updated first so the next resume
            // does not repeat the reload.
            if (!TextUtils.isEmpty(grade) && !TeachersMainFragment.lastGrade.equalsIgnoreCase(grade)) {
                showLoading(getResources().getString(R.string.mytraing_loading));
                TeachersMainFragment.lastGrade = TextUtils.isEmpty(getSavedGrade()) ? "" : getSavedGrade();
                this.filter.setSubject("数学");
                this.loadMixList(true);
            }
        }
        // rootView comes from the base class; the one-shot listener is added again on every
        // resume.
        this.rootView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    //region implementation
    private void loadTeachers(final boolean scrollToTop) {
        // The server receives the school level for grades seven to twelve rather than the exact
        // grade.
        String grade = this.normalizeGrade(getSavedGrade());
        // Gender, the order string at the filter's order index and the current page index come
        // from the fragment's state; the result is shown by showSearchResult.
        ApiClient.getInstance().requestTeachers(0, grade, this.filter.getSubject(), this.filter.getGender(),
                this.filter.orders[this.filter.getOrderIndex()], "home_refresh", null, null,
                this.pageIndex, new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideLoading();
                        ToastUtil.showShort("请检查网络!");
                    }

                    @Override
                    public void onSuccess(String response) {
                        hideLoading();
                        showSearchResult(response, scrollToTop);
                    }
                });
    }

    /**
     * Maps 七年级, 八年级 and 九年级 to 初中 and 高一, 高二 and 高三 to 高中; empty or null input and any other grade
     * are returned unchanged.
     */
    private String normalizeGrade(String grade) {
        if (TextUtils.isEmpty(grade)) {
            return grade;
        }

        if ("七年级".equalsIgnoreCase(grade) || "八年级".equalsIgnoreCase(grade) || "九年级".equalsIgnoreCase(grade)) {
            grade = "初中";
        } else if ("高一".equalsIgnoreCase(grade) || "高二".equalsIgnoreCase(grade) || "高三".equalsIgnoreCase(grade)) {
            grade = "高中";
        }
        return grade;
    }

    private void showSearchResult(String result, boolean scrollToTop) {
        // An empty response changes nothing except ending the refresh indicator below.
        if (!TextUtils.isEmpty(result)) {
            TeachersPageData pageData = new TeachersPageData();
            TeachersPageData.TeacherListResult listResult = pageData.parseTeacherListResult(result);
            // Removed first so the add further down never leaves two footers.
            this.listView.removeFooterView(this.footerView);
            if (listResult == null || listResult.teachers == null || listResult.teachers.isEmpty()) {
                // An empty first page clears the rows and shows "no data"; an empty later page
                // keeps the current rows and shows "no more data".
                if (this.pageIndex == 0) {
                    if (this.adapter != null && adapter.teachers != null) {
                        adapter.updateDataWithTab(null, new ArrayList<Teacher>(), listResult.callTeacherOnline);
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtil.showLong(getResources().getString(R.string.teachers_search_no_data));
                } else {
                    ToastUtil.showLong(getResources().getString(R.string.teachers_no_more_data));
                }
            } else if (this.adapter != null) {
                this.listView.addFooterView(this.footerView);
                // A page of at least 10 teachers is taken to mean more may follow: 10 shows the
                // footer text, 7 hides it.
                this.footerText.setVisibility(listResult.teachers.size() >= 10 ? View.VISIBLE : View.GONE);
                this.adapter.updateDataWithTab(null, listResult.teachers, listResult.callTeacherOnline);
                if (scrollToTop) {
                    // Position 2 skips the first two rows, the same rows onScroll uses to decide
                    // pinning.
                    listView.setSelection(2);
                }
            }
        }
        // Ends the refresh indicator on every path, including an empty response.
        this.pullToRefreshList.onRefreshComplete();
    }

    /**
     * Chooses tab titles by the saved grade's position in TeacherListHelper.GRADES: 0 gives
     * primarySubjects, 1 to 3 give middleSubjects, and any other position or no saved grade gives
     * popupGrades.
     */
    private String[] currentSubjectTabs() {
        String[] tabItems;

        if (TextUtils.isEmpty(this.getSavedGrade())) {
            tabItems = TeachersMainFragment.popupGrades;
        } else {
            int gradeIndex = TeacherListHelper.GRADES.indexOf(this.getSavedGrade());
            if (gradeIndex == 0) {
                tabItems = TeachersMainFragment.primarySubjects;
            } else if (gradeIndex >= 1 && gradeIndex <= 3) {
                tabItems = TeachersMainFragment.middleSubjects;
            } else {
                tabItems = TeachersMainFragment.popupGrades;
            }
        }
        return tabItems;
    }

    /**
     * Handles both cached and network mix-list responses: the first successful one creates the
     * adapter and tabs, later ones only update data, and tabs are rebuilt only when updateTabs is
     * true.
     */
    private void showMixedResponse(String result, boolean isCacheResponse, boolean updateTabs) {
        Log2.debug(this.tag, "mixedResponse " + result);
        // The no-net button is hidden as soon as any response, cached or fresh, is handled.
        this.noNetButton.setVisibility(View.GONE);
        ResponseResult baseResult = ResponseParser.parseResult(result);
        if (baseResult == null) {
            ToastUtil.showLong("请检查网络!");
        } else if (baseResult.getCode() == 0) {
            TeachersPageData pageData = new TeachersPageData();
            pageData.parseHome(ResponseParser.parseData(result));

            // show list
            this.listView.removeFooterView(this.footerView);
            this.listView.addFooterView(this.footerView);
            this.footerText.setVisibility(pageData.getAllTeachers() != null && pageData.getAllTeachers().size() >= 10 ? View.VISIBLE : View.GONE);
            // The tabs are built before the adapter exists, so the adapter receives the same
            // titles through setSortNames.
            if (this.adapter == null) {
                buildSubjectTabs(currentSubjectTabs());
                this.adapter = new TeachersMainAdapter((BackActionBarActivity) this.context, pageData.getAllTeachers(),
                        new TabClickListener(), this.filter, pageData);
                this.adapter.setTabType(pageData.getCallTeacherOnline());
                this.adapter.setSortNames(this.currentSubjectTabs());
                this.adapter.setExtraData(this.extraData);
                this.adapter.setActionListener(new TeacherActionHandler());
                this.adapter.pendingCount = this.teacherNum;
                this.listView.setAdapter(this.adapter);

            } else {
                if (updateTabs) {
                    buildSubjectTabs(currentSubjectTabs());
                    this.adapter.setSortNames(currentSubjectTabs());
                }
                this.adapter.updateDataWithTab(pageData, pageData.getAllTeachers(), pageData.getCallTeacherOnline());
            }
        } else {
            ToastUtil.showLong(String.valueOf(baseResult.getMessage()));
        }
    }

    /**
     * Acts at most once per process: requests a red packet when one is available, and otherwise,
     * if no grade is saved, marks it shown and opens the grade popup.
     */
    private void checkRedPacket() {
        if (!TeachersMainFragment.redPacketShown) {
            if (this.hasRedPacket()) {
                requestRedPacket();
            } else {
                String grade = getSavedGrade();
                if (grade == null) {
                    TeachersMainFragment.redPacketShown = true;
                    // performClick goes through onClick, so the grade popup opens just as if the
                    // user had tapped the button.
                    this.gradeButton.performClick();
                }

            }
        }
    }

    /**
     * Sets the filter's grade and selects TrainingDialog.DEFAULT_SUBJECT in that grade's subject
     * list, using index 0 when the subject is absent, then refreshes and shows a toast.
     */
    private void selectGradeSubject() {
        String grade = getSavedGrade();
        if (!TextUtils.isEmpty(grade)) {
            this.filter.setGrade(grade);
            List<String> subjects = GradeSubjects.loadSubjects(grade, true);
            int selectLatest = subjects.indexOf(TrainingDialog.DEFAULT_SUBJECT);
            if (selectLatest == -1) {
                selectLatest = 0;
            }
            this.filter.setSubjectIndex(selectLatest);
            this.resetPullMode();
            ToastUtil.showLong(grade + TrainingDialog.DEFAULT_SUBJECT + "的学科老师都在这里啦");
        }
    }

    /**
     * Fetches the mix list for the current filter with method 0 and a cache key, so loadCachedMix
     * can show the stored answer on the next start.
     */
    private void loadMixList(boolean updateTabs) {
        String url = this.buildMixListUrl();
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(url).setMethod(0);
        final boolean refresh = updateTabs;
        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                hideLoading();
                // The response is handled 300 ms later on a handler, while the loading indicator
                // is already hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            showMixedResponse(result, false, refresh);
                        } else if (adapter == null) {
                            noNetButton.setVisibility(View.VISIBLE);
                        }
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 300);
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtil.showLong("请检查网络!");
                if (adapter == null) {
                    noNetButton.setVisibility(View.VISIBLE);
                }
                // The refresh indicator ends on error too, or the list would stay in its
                // refreshing state.
                pullToRefreshList.onRefreshComplete();
            }
        });
        HttpRequest request = builder.build();
        // The key is derived from the filter at request time; loadCachedMix rebuilds it the same
        // way, so both must see the same filter values.
        request.setCacheKey(this.buildCacheKey());
        HttpManager.getInstance().addRequest(request);
    }

    private void loadCachedMix() {
        String result = HttpManager.getInstance().getCachedResponse(this.buildCacheKey());
        if (result != null) {
            // Cached data never rebuilds tabs; when the cache has no entry for the key, nothing is
            // shown until the network answer arrives.
            this.showMixedResponse(result, true, false);
        }
    }

    /**
     * Builds the mix-list query from install id, version, platform, IMEI and terminal type 2;
     * gender is added only when non-zero, grade and subject only when non-empty.
     */
    private String buildMixListUrl() {
        StringBuilder builder = new StringBuilder(
                ObtezoUtils.sWhiteboardHost + "/white_board/teachers/mix_list/");
        builder.append("?install_id=").append(UserInfo.getInstance().getInstallId())
                .append("&version=" + ObtezoUtils.getVersionName()).append("&platform=a").append("&imei=")
                .append(DeviceUtils.getImei(LeshangxueApplication.getGlobalContext()))
                .append("&terminal_type=").append(2);

        if (this.filter.getGender() != 0) {
            builder.append("&gender=").append(this.filter.getGender());
        }
        builder.append("&order=").append(this.filter.orders[this.filter.getOrderIndex()]);
        builder.append("&teacher_num=").append(this.teacherNum);
        // Uses the normalized saved grade, the same value loadTeachers sends.
        String grade = this.normalizeGrade(getSavedGrade());
        if (!TextUtils.isEmpty(grade)) {
            builder.append("&grade=").append(grade);
        }
        if (!TextUtils.isEmpty(this.filter.getSubject())) {
            builder.append("&subject=").append(this.filter.getSubject());
        }

        return builder.toString();
    }

    private String buildCacheKey() {
        // The parts are joined with no separators, e.g. gender 1, grade 高一 and subject 数学 give
        // "…/mix_list/1高一数学2".
        String cacheKey = ObtezoUtils.sApiHost + "/white_board/teachers/mix_list/" + this.filter.getGender()
                + this.filter.getGrade() + this.filter.getSubject() + 2;
        return cacheKey;
    }

    /**
     * Pushes the saved grade into the filter, grade button and filter popup, runs the red-packet
     * check, and keeps the current subject if the grade's subject list contains it, otherwise
     * selects index 0.
     */
    private void applyGrade() {
        String grade = getSavedGrade();
        this.filter.setGrade(grade);
        if (grade != null) {
            this.gradeButton.setText(grade);
        } else {
            this.gradeButton.setText("请选择年级");
        }
        this.checkRedPacket();
        if (this.filterPopup != null) {
            this.filterPopup.updateGrade(grade);
        }

        String subject = this.filter.getSubject();
        boolean onlyPrimary = true;
        List<String> subjects = GradeSubjects.loadSubjects(grade, onlyPrimary);
        int index = subjects.indexOf(subject);
        if (index == -1) {
            index = 0;
        }
        this.filter.setSubjectIndex(index);
    }

    /**
     * Returns the stored grade only when it appears in TeacherListHelper.GRADES; empty or unknown
     * grades give null, which callers treat as "no grade chosen".
     */
    private String getSavedGrade() {
        String grade = UserInfo.getInstance().getGrade();
        if (!TextUtils.isEmpty(grade) && TeacherListHelper.GRADES.indexOf(grade) >= 0) {
            return grade;
        }
        return null;
    }

    private boolean hasRedPacket() {
        // Reads the int "red_packet" from ConfigManager2, defaulting to 0, and lets RedPacketUtils
        // decide availability.
        return RedPacketUtils.isAvailable(ConfigManager2.getInstance().getInt("red_packet", 0));
    }

    private void requestRedPacket() {
        // A new token is stored before the request is queued, whatever the request's outcome.
        ConfigManager2.getInstance().put("red_packet", RedPacketUtils.createToken()).apply();

        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + "/white_board/red_packet_activity/?platform=a&version="
                        + ObtezoUtils.getVersionName() + "&install_id=" + UserInfo.getInstance().getInstallId())
                .setMethod(0).setListener(new RedPacketResponseListener()).setErrorListener(new RedPacketErrorListener()).build();
        HttpManager.getInstance().addRequest(request);
    }

    /**
     * Assigned in the constructor and handed to each new GradePopupWindow.
     */
    private GradePopupWindow.GradeSelectListener gradeSelectedListener;
    //endregion

    //region tab & listener
    class TabClickListener implements TeachersMainAdapter.SectionListener {
        @Override
        public void onSectionSelected(int index, String name) {
            showLoading(getResources().getString(R.string.mytraing_loading));
            selectedTabIndex = index;
            for (int j = 0; j < subjectTabsLayout.getChildCount(); j++) {
                View childView = subjectTabsLayout.getChildAt(j);
                if (j == index) {
                    childView.setSelected(true);
                } else {
                    childView.setSelected(false);
                }

            }
            filter.setSubject(name);
            pageIndex = 0;
            loadTeachers(false);
        }

        @Override
        public void onCallOnline(String vip) {
            ApiClient.getInstance().requestCallOnline(filter.getGrade(), filter.getSubject(), new ResponseListener<String>() {
                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showShort("请检查网络!");
                }

                @Override
                public void onSuccess(String response) {
                    if (TextUtils.isEmpty(response)) {
                        ToastUtil.showShort("请检查网络!");
                        return;
                    }
                    ResponseResult result = ResponseParser.parseResult(response);
                    if (result == null) {
                        return;
                    } else if (result.getCode() == 0) {
                        ToastUtil.showLong(result.getMessage());
                    } else if (result.getCode() != 0) {
                        ToastUtil.showLong(result.getMessage());
                    }
                }
            });
        }
    }
    //endregion

    class TrainingCallback implements TrainingDialog.TrainingCallbackListener {
        @Override
        public void onTrained(Teacher teacher, int vip) {
            teacher.setVip(vip);
            selectGradeSubject();
        }

        @Override
        public void onRetry() {
            // Resets the retry count and reloads the current page, jumping past the first two
            // rows.
            trainRetryCount = 0;
            loadTeachers(true);
        }

        @Override
        public void onCancel() {
            trainRetryCount = 0;
        }
    }

    class TeacherActionHandler implements TeacherActionListener {

        @Override
        public void onTrain(Teacher teacher, Button actionBtn) {
            if (!DeviceUtils.isSupportedModel()) {
                ToastUtil.showShort("非常抱歉，您的机型暂不支持此功能");
                return;
            }
            Log2.debug("train", "try time: " + trainRetryCount);
            if (trainRetryCount > 2) {
                new TrainingDialog(context, 1, actionBtn, teacher, extraData, filter.getGrade(),
                        filter.getSubject(), true, trainingCallback).show(TeachersMainFragment.this, 3, 0);
            } else {
                new TrainingDialog(context, 1, actionBtn, teacher, extraData, filter.getGrade(),
                        filter.getSubject(), false, trainingCallback).show(TeachersMainFragment.this, 3, 0);
            }
        }
    }

    class RedPacketResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String result) {
            ResponseResult result2 = ResponseParser.parseResult(result);
            if (result2 == null) {
                ToastUtil.showLong("请检查网络!");
            } else if (result2.getCode() == 0) {
                String data = ResponseParser.parseData(result);
                if (!TextUtils.isEmpty(data)) {
                    RedPacketPojo redPacket = JsonParser.fromJson(data, RedPacketPojo.class);
                    if (redPacket != null) {
                        redPacket.whereBy = 1;
                        redPacket.autoRequest = 0;
                    }
                    if (redPacket != null && !TextUtils.isEmpty(redPacket.id) && getActivity() == null) {
                    }

                }
            } else {
                ToastUtil.showLong(result2.getMessage());
            }
        }
    }

    class RedPacketErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log2.debug(tag, "Failure listener : " + volleyError);
            ToastUtil.showLong("网络请求错误!");
        }
    }
}
