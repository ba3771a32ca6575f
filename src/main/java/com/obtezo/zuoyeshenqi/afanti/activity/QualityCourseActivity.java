/*
 * Shows the current quality-course list as a pull-to-refresh list that pages by the id of the last
 * loaded course. A retry button replaces the content when a request fails or returns nothing.
 * Pulling down clears lastId and reloads, while pulling up sets lastId from the adapter's last
 * item and appends. Every page passes through insertDayHeaders, which puts a header entry before
 * each new lesson_day_time and records the day in dayTimes, so a later page does not repeat the
 * header of the day it continues. The list is loaded on every onResume, and scheduleRefresh can
 * arrange one delayed refresh.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.pojo.QualityCourse;
import com.obtezo.zuoyeshenqi.afanti.pojo.QualityCourseListResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResponseListener;
import unnamed.ApiClient;
import unnamed.JsonParser;
import unnamed.Log2;
import unnamed.ToastUtil;
import unnamed.CourseAdapter;

/**
 * 精品课
 */
public class QualityCourseActivity extends BackActionBarActivity {
    private static final String TAG = "QualityCourseActivity";

    public List<QualityCourse> courses;
    public QualityCourseListResult listResult;
    private CourseAdapter adapter;
    /**
     * Null or empty makes the next response replace the list, while a course id makes it append.
     */
    private String lastId;//分页用
    private LinearLayout contentLayout;//包含正常页面的布局
    private ImageButton noNetworkButton;//无网络时刷新
    private PullToRefreshListView listView;
    private ListView innerListView;
    /**
     * Holds the days already given a header, in order; only the last entry is read, to continue a
     * day across pages.
     */
    private List<String> dayTimes;//另存每一个列表的开始作为提示
    private Handler handler = new Handler();
    /**
     * Shared by scheduleRefresh, so a pending run can be removed before a new one is posted.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    };

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.quality_course_layout);
        listView = (PullToRefreshListView) findViewById(R.id.coursesLstView);
        // BOTH enables pulling down to reload and pulling up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        innerListView = listView.getRefreshableView();

        noNetworkButton = (ImageButton) findViewById(R.id.no_network);
        noNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCourses();
            }
        });
    }

    private void initListeners() {
        dayTimes = new ArrayList<>();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Clearing lastId makes the response handler rebuild dayTimes and replace courses
                // instead of appending.
                lastId = "";
                loadCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (adapter != null && adapter.getCount() > 0) {
                    // In a list built by insertDayHeaders, the final entry is a course, since each
                    // header is added right before a course. With an empty adapter, lastId keeps
                    // its previous value.
                    lastId = adapter.getCourse(adapter.getCount() - 1).id;
                }
                loadCourses();
            }
        });
    }

    private void loadCourses() {
        // The first argument is 1 here and 2 in QualityCourseHistoryActivity, and lastId selects
        // the page.
        ApiClient.getInstance().fetchCourses(1, lastId, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The refresh indicator is stopped first, so it ends on every outcome, including
                // parse errors.
                listView.onRefreshComplete();
                // An empty body is treated like a network failure, and the retry button replaces
                // the content.
                if (TextUtils.isEmpty(response)) {
                    noNetworkButton.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    noNetworkButton.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt and getString throw JSONException if a key is missing, and that
                        // exception is only logged below.
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("msg");
                        String dataJson = jsonObject.getString("data");
                        if (status == 0) {
                            listResult = JsonParser.fromJson(dataJson, QualityCourseListResult.class);
                            if (listResult.lesson_order_list != null && listResult.lesson_order_list.size() > 0) {
                                List<QualityCourse> newCourses;
                                // Example: a fresh load with days A, A, B yields header A, course,
                                // course, header B, course, and dayTimes becomes [A, B]. A next
                                // page that starts with B then gets no new B header.
                                if (TextUtils.isEmpty(lastId)) {
                                    dayTimes.clear();
                                    newCourses = insertDayHeaders(listResult.lesson_order_list, dayTimes);
                                    courses = newCourses;
                                } else {
                                    newCourses = insertDayHeaders(listResult.lesson_order_list, dayTimes);
                                    courses.addAll(newCourses);
                                }
                                // A new adapter is built on the first load. Later, setData is
                                // given courses, which after a fresh load is a new list object
                                // rather than the one the adapter held.
                                if (adapter == null || innerListView.getAdapter() == null) {
                                    adapter = new CourseAdapter(QualityCourseActivity.this, courses);
                                    innerListView.setAdapter(adapter);
                                } else {
                                    adapter.setData(courses);
                                }
                            } else {
                                // An empty page leaves the current list untouched.
                                ToastUtil.showToast("没有更多记录");
                            }
                        } else {
                            ToastUtil.showToast(msg);
                        }
                    } catch (JSONException e) {
                        Log2.verbose(TAG, e.getMessage(), e);
                    } catch (Exception e) {
                        Log2.verbose(TAG, e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                noNetworkButton.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_quality_course;
    }

    /**
     * 去历史精品课
     */
    public void onClickHistory(View view) {
        startActivity(new Intent(this, QualityCourseHistoryActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("精品课");
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on each resume with the current lastId, so the first load happens here rather
        // than in onCreate.
        loadCourses();
    }

    //===================================================================================================
    // Helpers
    //---------------------------------------------------------------------------------------------------

    public List<QualityCourse> insertDayHeaders(List<QualityCourse> courses, List<String> times) {
        // A null or empty input is returned as is, and times is left unchanged.
        if (courses != null && courses.size() != 0) {
            String lastHeader = "";
            // Starting from the last recorded day lets a page that continues the previous page's
            // day skip a duplicate header.
            if (times.size() > 0) {
                lastHeader = times.get(times.size() - 1);
            }

            List<QualityCourse> courseWithHeaders = new ArrayList<>();
            for (QualityCourse course : courses) {
                // Days are compared ignoring case.
                if (lastHeader.equalsIgnoreCase(course.lesson_day_time)) {
                    course.type = 2;
                    courseWithHeaders.add(course);
                } else {
                    lastHeader = course.lesson_day_time;
                    times.add(lastHeader);
                    QualityCourse header = new QualityCourse(lastHeader);
                    courseWithHeaders.add(header);
                    course.type = 2;
                    courseWithHeaders.add(course);
                }
            }
            return courseWithHeaders;
        }
        return courses;
    }

    //设置延时时间刷新一次,注意需要清理之前缓存的runnable
    public void scheduleRefresh(int seconds) {
        // Removing first keeps at most one delayed refresh pending. For example,
        // scheduleRefresh(5) replaces any earlier request with one run 5000 ms from now.
        handler.removeCallbacks(delayedRefresh);
        handler.postDelayed(delayedRefresh, seconds * 1000);
    }
}
