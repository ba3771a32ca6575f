/*
 * Shows the user's daily study totals as a paged list of bars, with a summary of the selected day
 * above it. Pull gestures and reaching the last row ask StudyClockManager for PAGE_SIZE days
 * starting at a date, tagging each request LOAD_NEW or LOAD_MORE. The manager answers through
 * onDataLoaded or onError. Loaded records accumulate in historyList, which the inner
 * HistoryAdapter reads directly along with selectedIndex and maxCount. Each bar's width is scaled
 * against the largest total reported so far and grows in with an animation the first time its
 * record is drawn.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.PullToRefreshViewHelper;
import unnamed.SkinAwareAdapter;
import unnamed.StudyClockManager;
import unnamed.StudyDayRecord;
import unnamed.ToastUtil;

public class StudyClockHistoryActivity extends BackActionBarActivity implements StudyClockManager.HistoryListener {
    /**
     * Number of days requested per load.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Tags passed to loadHistory and returned as the type argument of onDataLoaded.
     */
    private static final int LOAD_NEW = 1;
    private static final int LOAD_MORE = 2;

    private TextView timeView;
    private TextView dateView;
    private PullToRefreshListView listView;
    private HistoryAdapter historyAdapter;
    private List<StudyDayRecord> historyList = new ArrayList<>();
    /**
     * Used in this class only to record whether more pages exist.
     */
    private PullToRefreshViewHelper<StudyDayRecord> loadHelper;

    /**
     * Largest max reported by any load. Bar widths are scaled against it, and it never shrinks.
     */
    private int maxCount = 0;
    /**
     * Index into historyList of the highlighted row.
     */
    private int selectedIndex = 0;

    private Handler handler = new Handler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_study_clock_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("历史记录");
        initViews();
    }

    private void initViews(){
        timeView = (TextView) findViewById(R.id.tv_time);
        dateView = (TextView) findViewById(R.id.tv_date);
        listView = (PullToRefreshListView) findViewById(R.id.history_list_view);
        loadHelper = new PullToRefreshViewHelper<StudyDayRecord>(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A request starts at the date of the last loaded record, or at today's date
                // formatted yyyyMMdd when nothing is loaded yet.
                Calendar calendar = Calendar.getInstance();
                String date;
                if (historyList != null && !historyList.isEmpty()){
                    date = historyList.get(historyList.size() - 1).getDate();
                }else{
                    date = DateFormat.format("yyyyMMdd", calendar).toString();
                }
                StudyClockManager.getInstance(StudyClockHistoryActivity.this).loadHistory(date, PAGE_SIZE, StudyClockHistoryActivity.this, LOAD_NEW);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Calendar calendar = Calendar.getInstance();
                String date;
                if (historyList != null && !historyList.isEmpty()){
                    date = historyList.get(historyList.size() - 1).getDate();
                }else{
                    date = DateFormat.format("yyyyMMdd", calendar).toString();
                }
                StudyClockManager.getInstance(StudyClockHistoryActivity.this).loadHistory(date, PAGE_SIZE, StudyClockHistoryActivity.this, LOAD_MORE);
            }
        });
        // Both pull directions stay enabled until the first page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadHelper.setHasMore(true);
        historyAdapter = new HistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row starts a pull-up load.
                listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one above list indexes, so a click at position 1 selects
                // index 0.
                selectedIndex = position - 1;
                // Redraws the rows so the highlighted bar follows the selection.
                historyAdapter.notifyDataSetChanged();
                StudyDayRecord day = historyList.get(selectedIndex);
                showDaySummary(day);
            }
        });
        listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void showDaySummary(StudyDayRecord day){
        if (day != null && timeView != null && dateView != null) {
            timeView.setText(StudyClockManager.getInstance(this).formatDuration(day.getDuration()));
            // Today's record gets a today label; any other day is labelled by its month and day.
            if (TextUtils.equals(DateFormat.format("yyyyMMdd", Calendar.getInstance()).toString(), day.getDate())) {
                dateView.setText("今日学习总时长");
            } else {
                dateView.setText(day.getMonth() + "月" + day.getDay() + "日学习总时长");
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        ToastUtil.show("网络异常,请重试");
        // Ends the refresh indicator so the list can be pulled again.
        listView.onRefreshComplete();
    }

    @Override
    public void onDataLoaded(List<StudyDayRecord> data, int type, int max) {
        listView.onRefreshComplete();
        if (data != null && !data.isEmpty()) {
            // The scale only grows; a later page with a smaller max leaves it unchanged.
            if (maxCount < max) {
                maxCount = max;
            }
                if (type == LOAD_NEW) {
                    historyList.addAll(data);
                    // After a new page only pull-up loading stays enabled, and the summary shows
                    // the first record.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    StudyDayRecord today = historyList.get(0);
                    showDaySummary(today);
                } else if (type == LOAD_MORE) {
                    // The first record of a load-more page is dropped before appending. A page
                    // holding just one record therefore adds nothing and switches loading off for
                    // good.
                    if (data.size() > 1) {
                        data.remove(0);
                        historyList.addAll(data);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        loadHelper.setHasMore(false);
                    }
                }
            historyAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Reads historyList, selectedIndex and maxCount straight from the activity, so it must be
     * notified after any of them change.
     */
    class HistoryAdapter extends SkinAwareAdapter {
        private BackActionBarActivity activity;

        public HistoryAdapter(BackActionBarActivity activity){
            super(activity);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_history, null);
                holder = new HistoryViewHolder();
                holder.dateText = (TextView)convertView.findViewById(R.id.history_tv_date);
                holder.timeText = (TextView)convertView.findViewById(R.id.history_tv_time);
                holder.barView = convertView.findViewById(R.id.v_bar);
                convertView.setTag(holder);
            }else{
                holder = (HistoryViewHolder)convertView.getTag();
            }
            StudyDayRecord day = historyList.get(position);
            holder.dateText.setText(day.getMonth() + "/" + day.getDay());
            holder.timeText.setText(StudyClockManager.getInstance(activity).formatDuration(day.getDuration()));
            if (selectedIndex == position){
                holder.barView.setAlpha(1);
            }else{
                holder.barView.setAlpha(0.6f);
            }
            // An unspecified spec measures each view at its natural size, so the text widths are
            // known before the row's first layout.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = widthSpec;
            holder.timeText.measure(widthSpec, heightSpec);
            holder.dateText.measure(widthSpec, heightSpec);
            holder.barView.measure(widthSpec, heightSpec);
            int barMaxWidth = ObtezoUtils.getScreenWidth()
                    - ObtezoUtils.dpToPx(20) * 2
                    - ObtezoUtils.dpToPx(16) * 2
                    - holder.timeText.getMeasuredWidth() - holder.dateText.getMeasuredWidth(); //长度最大值等于屏幕宽度减去各种边距减去文字的宽度
            // Example: with barMaxWidth 600, a total of 1800 and maxCount 3600, the bar is 300
            // pixels wide. Very short totals are raised to 1 dp so the bar stays visible.
            int width = (int) (barMaxWidth * ((float) day.getDuration() / maxCount));
            if (width < ObtezoUtils.dpToPx(1)){
                width = ObtezoUtils.dpToPx(1);
            }
            // needsAnimation lives on the record, so each day's bar grows from 0 only once; later
            // redraws, including recycled rows, set the width directly.
            if (day.needsAnimation){
                ObjectAnimator animator = ObjectAnimator.ofInt(new BarWrapper(holder.barView), "width", 0, width);
                animator.setDuration(1000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
                day.needsAnimation = false;
            }else{
                holder.barView.getLayoutParams().width = width;
                holder.barView.requestLayout();
            }
            return convertView;
        }

        /**
         * ObjectAnimator drives the width property through getWidth and setWidth. View has no
         * width setter, so this wrapper maps both onto the view's layout params.
         */
        class BarWrapper{
            private View view;

            public BarWrapper(View view){
                this.view = view;
            }

            public int getWidth(){
                return view.getLayoutParams().width;
            }

            public void setWidth(int width){
                view.getLayoutParams().width = width;
                view.requestLayout();
            }

        }

        /**
         * Cached child views so recycled rows skip findViewById.
         */
        class HistoryViewHolder{
            TextView dateText;
            TextView timeText;
            View barView;
        }
    }

}
