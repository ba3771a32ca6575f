/*
 * Fills one pull-to-refresh list either from a paged server search or from paged local history,
 * appending each new page to the results list that the adapter shows. Search pages are keyed by
 * startId, which becomes the book id of the last shown item before each further request and -1
 * once a reply brings no items. History pages are keyed by offset, which advances by 5 and becomes
 * -1 once a query returns nothing. loadMore checks both markers before fetching anything.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.entity.HomeworkEntity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseListener;
import unnamed.DatabaseHelper;
import unnamed.Log2;
import unnamed.ToastUtil;
import unnamed.ResultAdapter;

/**
 * 搜索结果和历史公用一个Activity, 具体使用哪个view受intent中extra指定, 34表示搜索, 33表示历史
 * 搜索结果需要根据Intent传过来的信息进行网络请求
 * 历史不需要, 从本地db读取即可
 * 根据不同type都需要填充listView
 */
public class HomeworkSearchResultActivity extends BackActionBarActivity {

    public static final int TYPE_HISTORY = 33;
    public static final int TYPE_SEARCH = 34;

    private static final String TAG = "HomeworkSearchResultActivity";
    /**
     * Not final, although both other screens read it as the extra key.
     */
    public static String EXTRA_ACTIVITY_TYPE = "ACTIVITY_TYPE";

    private PullToRefreshListView listView;
    private ResultAdapter resultAdapter;
    /**
     * 正在显示的结果
     */
    private List<HomeworkEntity> results;
    /**
     * Either TYPE_HISTORY or TYPE_SEARCH; the intent default of 0 matches neither, so nothing is
     * loaded.
     */
    private int activityType;
    private ImageView loadingView;
    private LinearLayout failureLayout;
    private LinearLayout emptyLayout;
    private int searchType;
    private String barCode;
    private String subject;
    private String bookName;
    private String grade;
    private String publishName;
    /**
     * Search cursor: the intent value (0 when absent) for the first page, the last item's book id
     * for later pages, and -1 once a page comes back empty.
     */
    private long startId;
    private TextView failureMsg;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_search_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new ArrayList<>();

        Intent intent = getIntent();

        activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, 0);
        barCode = intent.getStringExtra("bar_code");
        searchType = intent.getIntExtra("search_type", 0);
        subject = intent.getStringExtra("subject");
        grade = intent.getStringExtra("grade");
        bookName = intent.getStringExtra("book_name");
        publishName = intent.getStringExtra("publish_name");
        startId = intent.getLongExtra("start_id", 0);

        listView = (PullToRefreshListView) findViewById(R.id.lv_homework);
        loadingView = (ImageView)findViewById(R.id.iv_homework_list_loading);
        failureLayout = (LinearLayout)findViewById(R.id.ll_homework_search_failure);
        failureMsg = (TextView)findViewById(R.id.tv_homework_search_failure_msg);
        emptyLayout = (LinearLayout)findViewById(R.id.layout_empty);
        resultAdapter = new ResultAdapter(this);
        listView.setAdapter(resultAdapter);

        if (activityType == TYPE_HISTORY) {
            setActionBarAsBack("历史记录");
            loadHistory();
        } else if (activityType == TYPE_SEARCH) {
            setActionBarAsBack("搜索结果");
            Log2.debug(TAG, "searchType " + searchType);
            // Other search types get neither the loading view nor a request, so the list stays
            // empty.
            if (searchType == 1 || searchType == 2) {
                showLoading();
                requestSearch();
            }
        }

        //下拉刷新把listView改为上不动,下拉,滑动到底部加载更多
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
                // The refresh indicator ends after 800 ms whether or not the request has answered;
                // the reply appends to the list on its own.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 800);
            }
        });


        failureMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For manual searches a tap on the failure text does nothing.
                if (searchType == 1) {
                    startActivity(new Intent(HomeworkSearchResultActivity.this,HomeworkManualSearchActivity.class));
                }
            }
        });
    }

    /**
     * History paging position; it stays 0 on search screens.
     */
    private int offset = 0;

    /**
     * 在ListView上拉到底部的时候做loadMore操作
     */
    private void loadMore() {
        // An empty list stops paging in both modes, so pulling never retries a first search that
        // failed or found nothing.
        if (results.size() == 0 || startId == -1 || offset == -1) {
            ToastUtil.show("没有更多了");
            return;
        }
        if (activityType == TYPE_SEARCH) {
            // The next page starts from the last shown item's book id; if that item has id 1200,
            // start_id 1200 is sent.
            startId = results.get(results.size() - 1).getBookId();
            requestSearch();
        } else if (activityType == TYPE_HISTORY) {
            loadHistory();
        }

    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(ObtezoUtils.createRotateAnimation());
    }

    private void hideLoading() {
        // Makes repeat calls harmless; the spinner is only shown for searches.
        if(loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setAnimation(null);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showFailure() {
        // Barcode searches get an HTML-formatted message, and all other types get a plain one.
        if (searchType == 1) {
            failureLayout.setVisibility(View.VISIBLE);
            failureMsg.setText(Html.fromHtml(getResources().getString(R.string.homework_search_failure_param_error)));
        } else {
            failureLayout.setVisibility(View.VISIBLE);
            failureMsg.setText(getResources().getString(R.string.homework_search_failure));
        }
    }

    private void requestSearch() {
        HttpRequest.PurchaseRequestBuilder builder = new HttpRequest.PurchaseRequestBuilder();
        builder.url(ObtezoUtils.sApiHost + "/homework/search/")
                .param("search_type", searchType)
                .param("start_id", startId);
        if (searchType == 1) {
            builder.param("bar_code", barCode);
        } else if (searchType == 2) {
            builder.param("grade", grade)
                    .param("subject", subject)
                    .param("book_name", bookName)
                    .param("publish_name", publishName);
        }
        builder.listener(new SearchResponseListener());
        // The built request is cast to Volley's raw Request type before it is queued.
        HttpManager.getInstance().addRequest((Request) builder.build());
    }


    class SearchResponseListener extends ResponseListener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network error the list keeps any earlier pages and startId is left unchanged.
            hideLoading();
            showFailure();
        }

        @Override
        public void onResponse(String s) {
            hideLoading();
            List<HomeworkEntity> perSearchResults = new ArrayList<>();
            try {
                // Both parsers read the raw body. The answer is a JSON object whose books field
                // holds a JSON array, and each element goes to HomeworkEntity as a string.
                ResponseResult baseResult = ResponseParser.parseBaseResult(s);
                String answer = ResponseParser.parseAnswer(s);
                if (baseResult != null) {
                    if (baseResult.getCode() == 0) {
                        if (!TextUtils.isEmpty(answer)) {
                            JSONObject jObject = new JSONObject(answer);
                            String answerOfResult = jObject.getString("books");
                            JSONArray data = new JSONArray(answerOfResult);
                            for (int i = 0; i < data.length(); i++) {
                                perSearchResults.add(new HomeworkEntity(data.getString(i)));
                            }
                        }
                        // The failure view appears only when nothing is shown at all; an empty
                        // later page leaves earlier results in place.
                        if (results.size() == 0 && perSearchResults.size() == 0) {
                            showFailure();
                        }
                    } else {
                        // A non-zero code shows the failure view even if results are already
                        // listed; a null base result shows nothing.
                        showFailure();
                    }
                }
            } catch (JSONException e) {
                // Items parsed before the exception stay in perSearchResults and are still
                // appended below.
                Log2.verbose("HomeworkEntity", "" + e);
            }
            if (perSearchResults.size() > 0) {
                if(listView != null && resultAdapter != null) {
                    results.addAll(perSearchResults);
                    resultAdapter.setData(results);
                    resultAdapter.notifyDataSetChanged();
                }
            }
            if (perSearchResults.size() == 0) {
                // An empty page from any cause (error code, null result or bad JSON) ends search
                // paging, so the next pull only shows the no-more toast.
                startId = -1;
            }
        }
    }

    /**
     * 从数据库中根据offset等信息加载搜索历史
     */
    public void loadHistory() {
        // Pages of 5 rows, read at offsets 0, 5, 10 and so on.
        List<HomeworkEntity> homeworkEntities = DatabaseHelper.getInstance().queryHomework(5, offset);
        if (homeworkEntities != null && homeworkEntities.size() > 0) {
            results.addAll(homeworkEntities);
            resultAdapter.setData(results);
            resultAdapter.notifyDataSetChanged();
            offset += 5;
        } else {
            // -1 ends history paging; the empty view replaces the list only when no rows were ever
            // loaded.
            offset = -1;
            if(results.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
