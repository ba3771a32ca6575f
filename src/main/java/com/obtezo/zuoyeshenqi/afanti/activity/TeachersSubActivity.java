/*
 * Shows a paged, pull-to-refresh list of teachers and lets the user filter and sort it, start a
 * training push through TrainingDialog, or send a paid "inform" push picked from a MallDialogs
 * list. loadTeachers builds each request from filterParams and pageIndex, and renderTeachers
 * parses the reply and either replaces or appends the adapter's rows. Two timers run beside this:
 * a CountDownTimer that restarts itself every second to refresh row countdowns, and a
 * RefreshThread that, while the screen is resumed, posts MSG_REFRESH every 10 seconds so the UI
 * thread fetches teacher status and applies it to the adapter. Listeners and callbacks change
 * pageIndex, useDefaultFilter and pushCount, and the next load reads them; the static needRefresh
 * flag forces a reload at the next onResume.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.pojo.InformOnlinePrepare;
import com.obtezo.zuoyeshenqi.afanti.pojo.InformOnlinePrepareItem;
import com.obtezo.zuoyeshenqi.afanti.pojo.TeacherStatusResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.ApiClient;
import unnamed.DeviceUtils;
import unnamed.FilterCallback;
import unnamed.FilterPopup;
import unnamed.JsonParser;
import unnamed.MallDialogs;
import unnamed.TrainingDialog;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.TeacherActionListener;
import unnamed.TeacherAdapter;
import unnamed.TeacherListHelper;
import unnamed.TeachersPageData;
import unnamed.ToastUtil;
import unnamed.Analytics;

/**
 * 教师列表相关Activity
 *
 */
public class TeachersSubActivity extends ChargeBaseActivity implements View.OnClickListener {

    //判断是否需要刷新老师列表
    public static boolean needRefresh = false;

    private final String TAG = "TeachersSubActivity";

    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout; //显示没有数据
    private TextView emptyText;
    private RelativeLayout filterBarLayout;
    private ImageButton retryButton;
    private ImageButton noNetButton;
    private ImageView loadingView;

    private TextView filterText;
    private TextView sortText;
    private ImageView popIcon;
    private TeacherAdapter teacherAdapter;
    private PushCallback teacherCallback;

    private FilterPopup filterPopup;

    private Context context;
    private CountDownTimer tickTimer;//每秒刷新列表倒计时

    private List<Teacher> teachers;
    private TeacherListHelper filterParams;

    /**
     * Set in onCreate from the intent type (1 gives 1, 2 gives 2, 3 gives 12) and passed to
     * TrainingDialog.show.
     */
    private int pageType;
    /**
     * Intent extra "traing_or_att", 3 when absent; 3 means the combined page whose training type
     * comes from the filter.
     */
    private int trainingOrAttType;
    /**
     * Type actually sent to fetchTeachers; starts equal to trainingOrAttType and, on the type-3
     * page, is re-derived from the filter on every load.
     */
    private int filterType;
    /**
     * Zero-based page to request; 0 makes renderTeachers replace the rows, any other value makes
     * it append them.
     */
    private int pageIndex = 0;
    public WhiteBoardExtraData extraData = null;
    /**
     * Pushes since the last reset or clear; this count selects the TrainingDialog flag.
     */
    private int pushCount = 0; //推送量
    /**
     * While true, loads send a null filter; resetAndReload sets it false once the user confirms a
     * filter or sort, and nothing sets it back.
     */
    private boolean useDefaultFilter = true;

    //刷新计时器相关
    private static final int REFRESH_INTERVAL = 10000; //刷新频率,毫秒
    private static final int MSG_REFRESH = 1; //请求刷新
    private String label;
    /**
     * Created during construction on the main thread, so MSG_REFRESH posted from RefreshThread is
     * handled on the UI thread; it asks for status only when the adapter exists and already holds
     * rows.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    if (teacherAdapter != null) {
                        List<Teacher> teachers = teacherAdapter.getItems();
                        if (teachers != null && teachers.size() > 0) {
                            requestTeacherStatus(teachers);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Written on the UI thread in onResume and onPause and read by RefreshThread's loop; volatile
     * so the loop sees the change.
     */
    private volatile boolean isResumed = false;
    private RefreshThread refreshThread = new RefreshThread();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_teachers_sub;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needRefresh = false;
        context = TeachersSubActivity.this;
        // Values other than 1, 2 or 3 match no case, leaving the title unset and pageType at 0.
        trainingOrAttType = TeachersSubActivity.this.getIntent().getIntExtra("traing_or_att", 3);
        filterType = trainingOrAttType;
        switch (trainingOrAttType) {
            case 1:
                this.setActionBarAsBack(getString(R.string.teachers_sub_traing));
                this.pageType = 1;
                break;
            case 2:
                this.setActionBarAsBack(getString(R.string.teachers_sub_att));
                this.pageType = 2;
                break;
            case 3:
                this.setActionBarAsBack(getString(R.string.teachers_sub_title));
                this.pageType = 12;
                break;
        }

        // Order matters: extraData must be set before the adapter is built, filterParams before
        // initViews reads its label, and the views before loadTeachers touches loadingView.
        loadExtraData();
        filterParams = new TeacherListHelper(true);
        initViews();
        initListeners();
        loadTeachers(useDefaultFilter);

        // One tick per one-second cycle, and onFinish starts the timer again, so countdowns
        // refresh every second until onDestroy cancels it.
        tickTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (teacherAdapter != null && teacherAdapter.getItems().size() > 0) {
                    teacherAdapter.refreshCountdowns();
                }
            }

            @Override
            public void onFinish() {
                start();
            }
        };
        tickTimer.start();
    }

    private void loadExtraData() {
        //从intent获取白板extra data
        extraData = TeachersSubActivity.this.getIntent().getParcelableExtra("wbExtraData");
        // extraData is never null after this; the adapter and TrainingDialog get an empty instance
        // instead.
        if (extraData == null) {
            extraData = new WhiteBoardExtraData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the self-restarting timer would keep calling into the adapter after the
        // activity is gone.
        tickTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // RefreshThread notices this only after its current sleep, so it can post one more refresh
        // up to 10 seconds later.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // The static flag is cleared before reloading, so one request from another screen causes
        // exactly one reload.
        if (TeachersSubActivity.needRefresh) {
            TeachersSubActivity.needRefresh = false;
            reload();
        }
        startRefreshThread();
    }

    /**
     * A Thread can be started only once: a finished thread is replaced, a new one is started, and
     * one still sleeping (paused and resumed within 10 seconds) is left alone and keeps looping
     * because isResumed is true again.
     */
    private void startRefreshThread() {
        if (refreshThread.getState() == Thread.State.TERMINATED) {
            refreshThread = new RefreshThread();
            refreshThread.start();
        } else if (refreshThread.getState() == Thread.State.NEW) {
            refreshThread.start();
        }
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_teachers_label_tv_filter:
                // A second click on the selected label closes the popup instead of reopening it.
                if (filterText.isSelected()) {
                    filterText.setSelected(false);
                    filterPopup.dismiss();
                } else {
                    filterText.setSelected(true);
                    sortText.setSelected(false);
                    if (filterPopup == null) {
                        // One popup is built lazily and shared by filter and sort, so the
                        // constructor flags of whichever label is clicked first stay in effect.
                        filterPopup = new FilterPopup(context, filterParams, filterBarLayout, filterText, sortText, null, false, (trainingOrAttType == 3), true);
                    }
                    // The callback is swapped on each open so that dismiss clears the matching
                    // label and reload goes through resetAndReload.
                    filterPopup.setCallback(filterCallback);
                    filterPopup.show();
                }
                break;
            case R.id.act_teachers_label_tv_sort:
                if (sortText.isSelected()) {
                    sortText.setSelected(false);
                    filterPopup.dismiss();
                } else {
                    filterText.setSelected(false);
                    sortText.setSelected(true);
                    if (filterPopup == null)
                        filterPopup = new FilterPopup(context, filterParams, filterBarLayout, filterText, sortText,null,false, false, true);
                    filterPopup.setCallback(sortCallback);
                    filterPopup.showSort();
                }
                break;
            case R.id.teachers_sub_nonet:
                // Retry restarts from the first page with the current default-filter choice.
                pageIndex = 0;
                loadTeachers(useDefaultFilter);
                break;

        }
    }

    //加载老师
    public synchronized void loadTeachers(boolean needDefaultFilter) {
        // The spinner appears only while no rows are shown, so paging or pull-to-refresh does not
        // hide existing rows.
        if (teacherAdapter == null || teacherAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable ad = (AnimationDrawable) loadingView.getBackground();
            ad.start();
        }
        // On the combined page the filter's training type chooses the request type: 0 gives 3, 1
        // gives 1, 2 gives 2; any other value keeps the previous filterType.
        if (trainingOrAttType == 3) {
            switch (filterParams.getTrainingType()) {
                case 0:
                    filterType = 3;
                    break;
                case 1:
                    filterType = 1;
                    break;
                case 2:
                    filterType = 2;
                    break;
            }

        }
        String currentFilter = needDefaultFilter ? null : filterParams.getCurrentFilter();
        ApiClient.getInstance().fetchTeachers(filterType,
                currentFilter,
                filterParams.getCurrentSort(),
                filterParams.getSubject(),
                filterParams.sortOptions[filterParams.getSortIndex()],
                "home",
                null,null,pageIndex,new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // Both branches end the pull animation; otherwise the header or footer spinner
                // would stay visible.
                pullToRefreshList.onRefreshComplete();
                renderTeachers(response);
            }

            @Override
            public void onError(VolleyError error) {
                pullToRefreshList.onRefreshComplete();
                hideLoadingViews();
                noNetButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        loadingView = (ImageView) findViewById(R.id.loading_imgView);
        noNetButton = (ImageButton) findViewById(R.id.teachers_sub_nonet);
        noNetButton.setOnClickListener(this);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.teachers_sub_lv);
        // BOTH turns on pull-down and pull-up, which map to the two OnRefreshListener2 callbacks
        // below.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshList.getRefreshableView();
        popIcon = (ImageView) findViewById(R.id.act_teachers_label_iv_pop);
        emptyLayout = (RelativeLayout) findViewById(R.id.nothingResultLayout);
        emptyText = (TextView) findViewById(R.id.nothingResultTxt);
        contentLayout = (RelativeLayout) findViewById(R.id.act_teachers_sub_layout);
        filterBarLayout = (RelativeLayout) findViewById(R.id.act_teachers_label_rl_sub);
        filterText = (TextView) findViewById(R.id.act_teachers_label_tv_filter);
        sortText = (TextView) findViewById(R.id.act_teachers_label_tv_sort);
        retryButton = (ImageButton) findViewById(R.id.teachers_sub_nonet);
        filterText.setText(filterParams.getFilterLabel());
    }

    private void initListeners() {
        teacherCallback = new PushCallback();
        filterText.setOnClickListener(this);
        sortText.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                pageIndex = 0;
                loadTeachers(useDefaultFilter);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载下一页
                pageIndex++;
                loadTeachers(useDefaultFilter);
            }
        });
    }

    //推送点击监听
    class TeacherClickListener implements TeacherActionListener {
        @Override
        public void onTrain(Teacher teacher, Button pushButton) {
            // Unsupported models get a toast and never reach TrainingDialog.
            if (!DeviceUtils.isSupportedModel()){
                ToastUtil.showLong("非常抱歉，您的机型暂不支持此功能");
                return;
            }
            // From the fourth push since the last reset or clear (pushCount 3 and up), TrainingDialog
            // gets true for this flag, otherwise false.
            if (pushCount > 2) {
                TrainingDialog helper = new TrainingDialog(context, 2, pushButton,
                        teacher, extraData, filterParams.getCurrentFilter(), filterParams.getCurrentSort(), true, teacherCallback);
                helper.show(TeachersSubActivity.this, pageType, 0);
            } else {
                TrainingDialog helper = new TrainingDialog(context, 2, pushButton,
                        teacher, extraData, filterParams.getCurrentFilter(), filterParams.getCurrentSort(), false, teacherCallback);
                helper.show(TeachersSubActivity.this, pageType, 0);
            }
        }
    }

    private boolean checkSipSupport() {
        boolean isNotSupported = false;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP) || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP)) {
            String message = "This device does not support the SIP";
            Analytics.report(message, this);
            isNotSupported = true;
        }
        return isNotSupported;
    }

    /**
     * onRetry zeroes the count and reloads from page 0. onTrained stores the server's count on the
     * teacher and counts one more push. onCancel zeroes the count without reloading.
     */
    class PushCallback implements TrainingDialog.TrainingCallbackListener {
        @Override
        public void onRetry() {
            pushCount = 0;
            pageIndex = 0;
            loadTeachers(useDefaultFilter);
        }

        @Override
        public void onTrained(Teacher teacher, int sendCount) {
            // The server's count is stored on the shared Teacher object, and notifyDataSetChanged
            // redraws the row that shows it.
            teacher.setSendCount(sendCount);
            teacherAdapter.notifyDataSetChanged();
            pushCount++;
        }

        @Override
        public void onCancel() {
            pushCount = 0;
        }
    }

    //根据数据渲染内容区
    private void renderTeachers(String response) {
        // A null response is treated like a network failure: the spinner and content are hidden
        // and the retry button is shown.
        if (response != null) {
            hideLoadingViews();
            contentLayout.setVisibility(View.VISIBLE);
            TeachersPageData pageData = new TeachersPageData();
            teachers = pageData.parseTeacherList(response);
            //如果不是第一页且没有更多数据，给出提示
            if ((teachers == null || teachers.isEmpty() ) && pageIndex != 0) {
                ToastUtil.showShort(getResources().getString(R.string.teachers_no_more_data));
            }
            // The first reply creates the adapter and its two listeners, whatever the page; later
            // replies for page 0 replace the rows, and replies for higher pages are appended when
            // both lists exist.
            if (teacherAdapter == null) {
                teacherAdapter = new TeacherAdapter(context, teachers, extraData);
                teacherAdapter.setTeacherActionListener(new TeacherClickListener());
                teacherAdapter.setPushListener(new PushClickListener());
                listView.setAdapter(teacherAdapter);
            } else if (pageIndex == 0) {
                teacherAdapter.setItems(teachers);
                teacherAdapter.notifyDataSetChanged();
            }
            else if (teacherAdapter.getAllItems() != null && teachers != null) {
                teacherAdapter.appendItems(teachers);
                teacherAdapter.notifyDataSetChanged();
            }
            // The empty view depends on the total row count, so an empty later page never hides
            // rows already loaded.
            emptyLayout.setVisibility(teacherAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            hideLoadingViews();
            noNetButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Content is hidden too; renderTeachers shows it again on success, while onError leaves only
     * the retry button visible.
     */
    private void hideLoadingViews() {
        loadingView.setVisibility(View.GONE);
        noNetButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    class PushClickListener implements TeacherAdapter.PushListener{

        @Override
        public void onPush(final Button button, final int teacherId) {
            // The button stays disabled until either callback runs, so repeated taps cannot start
            // overlapping prepare requests.
            button.setEnabled(false);
            ApiClient.getInstance().fetchInformPrepare(teacherId, new ResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    handleInformResult(teacherId,response);
                    button.setEnabled(true);
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showLong("请检查网络!");
                    button.setEnabled(true);
                }
            });
        }
    }

    /**
     * An empty response is ignored silently. Code 0 shows the item picker, and picking an item
     * pushes it and reports through onPushResult. Code 5 reloads page 0 with the current filter
     * and shows the server message. Code 6 may offer a recharge page. Any other code shows the
     * server message.
     */
    private void handleInformResult(final int teacherId, String response) {
        if (!TextUtils.isEmpty(response)) {
            final ResponseResult result = ResponseParser.parse(response);
            if (result == null) {
                ToastUtil.showShort("请检查网络!");
                return;
            }
            switch (result.getCode()) {
                case 0:
                    String data = ResponseParser.extractData(response);
                    if (!TextUtils.isEmpty(data)) {
                        InformOnlinePrepare prepare = JsonParser.fromJson(data,InformOnlinePrepare.class);
                        final MallDialogs.Builder builder = new MallDialogs.Builder(this,prepare);
                        builder.setItemListener(new MallDialogs.Builder.ItemSelectListener() {
                            @Override
                            public void onItemSelected(final InformOnlinePrepareItem item) {
                                builder.dismiss();
                                showProgressDialog("正在推送中...");
                                ApiClient.getInstance().pushInform(teacherId, item.getId(), new ResponseListener<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        dismissProgress();
                                        onPushResult(response,teacherId,item);
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        dismissProgress();
                                        ToastUtil.showLong("请检查网络!");
                                    }
                                });
                            }
                        });
                        builder.show();
                    } else {
                        ToastUtil.showShort("请检查网络!");
                    }
                    break;
                case 5:
                    pageIndex = 0;
                    // Passing false sends the current filter even while useDefaultFilter is still
                    // true.
                    loadTeachers(false);
                    ToastUtil.showLong(result.getMessage());
                    break;
                case 6:
                    String data2 = ResponseParser.extractData(response);
                    if (!TextUtils.isEmpty(data2)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data2);
                            String title = jsonObject.optString("title");
                            String message = jsonObject.optString("content");
                            final String url = jsonObject.optString("recharge_url");
                            // The dialog appears only when both title and content are present; a
                            // missing recharge_url still opens the browser with an empty
                            // TARGET_URL.
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(TeachersSubActivity.this);
                                builder.setTitle(title);
                                builder.setMessage(message);
                                builder.setNegativeButton("取消", new AlertDialogBuilder.ButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton("立即开通", new AlertDialogBuilder.ButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        Intent i = new Intent(TeachersSubActivity.this, BrowserNewActivity.class);
                                        i.putExtra("TARGET_URL", url);
                                        startActivity(i);
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShort("请检查网络!");
                    }
                    break;
                default:
                    ToastUtil.showShort(result.getMessage());
                    break;
            }
        }
    }

    /**
     * Any parsed result, whatever its code, shows the server message and updates the teacher's row
     * with the chosen item's minutes.
     */
    private void onPushResult(String response, int teacherId, InformOnlinePrepareItem item) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.showShort("请检查网络!");
        } else {
            ResponseResult result = ResponseParser.parse(response);
            if (result == null) {
                ToastUtil.showShort("请检查网络!");
            } else {
                ToastUtil.showShort(result.getMessage());
                teacherAdapter.updateMinute(teacherId,item.getMinute());
            }
        }
    }

    private void reload() {
        loadTeachers(useDefaultFilter);
    }

    /**
     * Posts a refresh at once and then every 10000 ms. The loop checks isResumed only between
     * sleeps, and an interrupt is logged and the loop goes on.
     */
    class RefreshThread extends Thread {
        private RefreshThread() {
        }

        @Override
        public void run() {
            while (isResumed) {
                try {
                    uiHandler.sendEmptyMessage(MSG_REFRESH);
                    Thread.sleep(REFRESH_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failures are ignored; the next 10-second tick simply asks again for the rows then in the
     * adapter.
     */
    private void requestTeacherStatus(List<Teacher> data) {
        ApiClient.getInstance().fetchTeacherStatus(data, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                applyTeacherStatus(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * A null parse result is dropped. Code 0 with a non-empty status list updates the rows, and a
     * non-zero code shows its message, so a failing server repeats the toast every 10 seconds.
     */
    private void applyTeacherStatus(String response) {
        ResponseResult result = ResponseParser.parse(response);
        if (result != null) {
            if (result.getCode() == 0) {
                String data = ResponseParser.extractData(response);
                if (!TextUtils.isEmpty(data)) {
                    TeacherStatusResult statusResult = JsonParser.fromJson(data, TeacherStatusResult.class);
                    if (statusResult != null && statusResult.getLists() != null && statusResult.getLists().size() > 0) {
                        teacherAdapter.updateStatus(statusResult.getLists());
                    }
                }
            } else {
                ToastUtil.showShort(result.getMessage());
            }
        }
    }

    //筛选条件监听
    private FilterCallback filterCallback = new FilterCallback() {
        @Override
        public void onDismiss() {
            filterText.setSelected(false);
        }

        // Confirming a filter leaves the default filter behind and reloads from page 0.
        @Override
        public void onReload() {
            resetAndReload();
        }
    };
    //排序
    private FilterCallback sortCallback = new FilterCallback() {
        @Override
        public void onDismiss() {
            sortText.setSelected(false);
        }

        @Override
        public void onReload() {
            resetAndReload();
        }
    };

    /**
     * Called from both popups' onReload; after it runs, pulls and retries also carry the chosen
     * filter.
     */
    private void resetAndReload() {
        pageIndex = 0;
        useDefaultFilter = false;
        loadTeachers(useDefaultFilter);
    }


}
