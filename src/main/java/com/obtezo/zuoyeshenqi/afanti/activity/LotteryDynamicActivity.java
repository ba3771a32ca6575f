/*
 * Loads the lottery top-10 ranking from LotteryService and shows it in a list. loadRankings shows
 * a loading indicator and hands a callback to the service. The handler forwards each message to
 * handleResult, which hides the indicator, checks the response text and builds a
 * LotteryRecordAdapter from it.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.adapter.LotteryRecordAdapter;
import com.obtezo.zuoyeshenqi.afanti.basicclass.lottery.LotteryRecord;
import unnamed.AppLog;
import unnamed.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享抽奖动态页面
 */
public class LotteryDynamicActivity extends BaseActivity {
    private ListView listView;
    private ArrayList<LotteryRecord> rankItems;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResult(msg);
        }
    };

    /**
     * 加载排行榜
     */
    private void loadRankings() {
        showLoading("加载中..");
        // The callback receives the activity, and results are expected to come back through the
        // handler.
        com.obtezo.zuoyeshenqi.afanti.network.LotteryService.getInstance().requestRanking(new LotteryRankCallback(this));
    }

    protected void handleUpdate(Message msg) {

    }

    /**
     * 处理初始化结果
     */
    protected void handleResult(Message msg) {
        hideLoading();
        // The message is expected to carry the raw response text; null means the request gave
        // nothing.
        String object = (String) msg.obj;
        /**
         * 获取失败
         */
        if (object == null) {
            ToastUtil.show("获取失败..");
        } else if (unnamed.ResponseParser.getErrorCode(object) != 0) {
            ToastUtil.show("获取失败..");
        } else {

            try {
                JSONArray array = new JSONArray(object);

                AppLog.log("My_Record ***** :", object);
                // Element 1 is read as text and parsed again as an array. For a response like [0,
                // [{…}, {…}]], this gives two records, each also parsed from its text form.
                String value = array.getString(1);
                JSONArray recordArray = new JSONArray(value);
                int length = recordArray.length();
                rankItems = new ArrayList<LotteryRecord>();
                for (int i = 0; i < length; i++) {
                    rankItems.add(new LotteryRecord(new JSONObject(recordArray.getString(i))));
                }
                LotteryRecordAdapter adapter = new LotteryRecordAdapter(rankItems, this);
                listView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_dynamic);
        setTitleText("TOP10排行榜");
        listView = (ListView) findViewById(R.id.lvLotteryDynamic);
        loadRankings();
    }
}
