/*
 * Shows past quality courses in a pull-to-refresh list that pages by the id of the last loaded
 * course. When a request fails or returns nothing, the list is hidden behind a retry button. The
 * first load starts once, at the end of initListeners during onCreate, after the refresh listener
 * and dayTimes are ready. Pulling down clears lastId and replaces the list, pulling up appends the
 * next page, and insertDayHeaders puts a header before each new non-empty lesson_day_time. A
 * result for REQUEST_CODE with RESULT_OK makes the adapter refresh.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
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
public class QualityCourseHistoryActivity extends BackActionBarActivity {
    private static final String TAG = "QualityCourseHistoryActivity";
    /**
     * Only this request code is handled in onActivityResult, and other codes are ignored.
     */
    public final static int REQUEST_CODE = 1001;

    public List<QualityCourse> courses;
    public QualityCourseListResult listResult;
    private CourseAdapter adapter;
    /**
     * Null or empty makes the next response replace the list, while a course id makes it append.
     */
    private String lastId;//分页用
    private ImageButton noNetworkButton;//无网络时刷新
    private PullToRefreshListView listView;
    private ListView innerListView;
    /**
     * Holds the headers already emitted, in order; the last one lets the next page continue the
     * same day without repeating its header.
     */
    private List<String> dayTimes;//另存每一个列表的开始作为提示

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.coursesLstView);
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
        // dayTimes must exist before loadCourses runs at the end of this method, since the
        // response handler clears and fills it.
        dayTimes = new ArrayList<>();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                lastId = "";
                loadCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (adapter != null && adapter.getCount() > 0) {
                    // Each header is added right before a course, so the final entry is a course
                    // whose id marks where the next page starts.
                    lastId = adapter.getCourse(adapter.getCount() - 1).id;
                }
                loadCourses();
            }
        });
        // This is the only automatic load, and unlike the current-course screen, nothing reloads
        // on resume.
        loadCourses();
    }


    private void loadCourses() {
        // The argument 2 is passed here, where QualityCourseActivity passes 1, and lastId selects
        // the page.
        ApiClient.getInstance().fetchCourses(2, lastId, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                listView.onRefreshComplete();
                // An empty body is handled like a request error: it hides the whole list and shows
                // the retry button.
                if (TextUtils.isEmpty(response)) {
                    noNetworkButton.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noNetworkButton.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("msg");
                        // A missing status, msg or data key throws JSONException, which is only
                        // logged, and the refresh indicator has already been stopped.
                        String dataJson = jsonObject.getString("data");
                        if (status == 0) {
                            listResult = JsonParser.fromJson(dataJson, QualityCourseListResult.class);
                            if (listResult.lesson_order_list != null && listResult.lesson_order_list.size() > 0) {
                                List<QualityCourse> newCourses;
                                // A first load or a pull down starts dayTimes over, while a page
                                // load keeps it so headers continue across pages.
                                if (TextUtils.isEmpty(lastId)) {
                                    dayTimes.clear();
                                    newCourses = insertDayHeaders(listResult.lesson_order_list, dayTimes);
                                    courses = newCourses;
                                } else {
                                    newCourses = insertDayHeaders(listResult.lesson_order_list, dayTimes);
                                    courses.addAll(newCourses);
                                }
                                // setData is needed after a fresh load because courses is then a
                                // new list object; on an append it already holds the new items.
                                if (adapter == null || innerListView.getAdapter() == null) {
                                    adapter = new CourseAdapter(QualityCourseHistoryActivity.this, courses);
                                    innerListView.setAdapter(adapter);
                                } else {
                                    adapter.setData(courses);
                                }
                            } else {
                                // This toast shows when lesson_order_list is empty or missing, for
                                // example after the last page, and the current list stays as it
                                // is.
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
                listView.setVisibility(View.GONE);
            }
        });
    }

    public List<QualityCourse> insertDayHeaders(List<QualityCourse> courses, List<String> times) {
        if (courses != null && courses.size() != 0) {
            String lastHeader = "";
            if (times.size() > 0) {
                lastHeader = times.get(times.size() - 1);
            }

            List<QualityCourse> courseWithHeaders = new ArrayList<>();
            for (QualityCourse course : courses) {
                // The match ignores case. A course with no day time does not match a non-empty
                // lastHeader and is added without a header.
                if (lastHeader.equalsIgnoreCase(course.lesson_day_time)) {
                    course.type = 2;
                    courseWithHeaders.add(course);
                } else {
                    // Example: days A, empty, A yield header A followed by three courses, since
                    // the empty one leaves lastHeader at A, and times gets just [A].
                    if (!TextUtils.isEmpty(course.lesson_day_time)) {
                        lastHeader = course.lesson_day_time;
                        times.add(lastHeader);
                        QualityCourse header = new QualityCourse(lastHeader);
                        courseWithHeaders.add(header);
                    }
                    course.type = 2;
                    courseWithHeaders.add(course);
                }
            }

            return courseWithHeaders;
        }
        return courses;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_quality_course_history;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Without an adapter no page has loaded successfully yet, so the result is
                // dropped.
                if (adapter != null) {
                    if (resultCode == RESULT_OK) {
                        adapter.refresh();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("已上过的课");
        initViews();
        initListeners();
    }
}
