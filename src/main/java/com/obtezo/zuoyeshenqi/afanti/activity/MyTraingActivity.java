/*
 * Lists the pupil's tutoring sessions. onCreate binds RecordAdapter over the records field and
 * starts loadRecords. The reply is parsed in showRecords, which refills records in place and
 * notifies the adapter. A tap goes through openRecord, which chooses the replay, the rating page,
 * or nothing. All these steps share that one list.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ListRowAdapter;
import unnamed.ToastUtil;
import unnamed.TutorRecord;
import unnamed.TutorRecordListResponse;

/**
 * "My training": the pupil's past whiteboard tutoring sessions, newest first. A session with a
 * recording opens its replay; one not rated yet opens the rating page.
 */
public class MyTraingActivity extends BackActionBarActivity {

    private ListView listView;
    private TextView emptyText;
    /**
     * Handed to RecordAdapter's constructor and never reassigned. Clicks index it by list
     * position.
     */
    private final List<TutorRecord> records = new ArrayList<TutorRecord>();
    private RecordAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_training;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.my_training_title));
        listView = (ListView) findViewById(R.id.my_training_list);
        emptyText = (TextView) findViewById(R.id.my_training_empty);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        // emptyText shows whenever the list has no rows, including before the first reply arrives.
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRecord(records.get(position));
            }
        });
        loadRecords();
    }

    private void openRecord(TutorRecord record) {
        // Replay wins: a session with playback opens the replay even if it is unrated. A session
        // with no playback that is already rated does nothing on a tap.
        if (record.getShowPlayback() == 1) {
            Intent intent = new Intent(this, WhiteBoardPlaybackActivity.class);
            intent.putExtra("tutor_record_id", record.getTutorRecordId());
            startActivity(intent);
        } else if (record.getHasStudentComment() == 0) {
            Intent intent = new Intent(this, EvaluationTeacherActivity.class);
            intent.putExtra(EvaluationTeacherActivity.EXTRA_TUTOR_RECORD_ID, record.getTutorRecordId());
            intent.putExtra(EvaluationTeacherActivity.EXTRA_TEACHER_ID, record.getUserId());
            intent.putExtra(EvaluationTeacherActivity.EXTRA_INTENT_WHAT, EvaluationTeacherActivity.WHAT_CODE_1);
            startActivity(intent);
        }
    }

    private void loadRecords() {
        // The request carries the install id and platform "a". setNeedLogin marks it as needing a
        // login, and method 0 is the value Volley uses for GET.
        String url = ObtezoUtils.sWhiteboardHost + ObtezoUtils.API_WHITE_BOARD_GET_TUTOR_RECORDS
                + "?install_id=" + UserInfo.getInstance().getInstallId() + "&platform=a";
        HttpRequest request = new HttpRequest.Builder().setUrl(url).setMethod(0).setNeedLogin()
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showRecords(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the list keeps whatever it showed before.
                        ToastUtil.showShort("请检查网络!");
                    }
                }).build();
        HttpManager.getInstance().addRequest(request);
    }

    private void showRecords(String response) {
        TutorRecordListResponse result = new TutorRecordListResponse();
        result.parseResponse(response);
        // A non-zero status shows the server's msg and leaves the current rows untouched.
        if (result.getStatus() != 0) {
            ToastUtil.showShort(result.getMsg());
            return;
        }
        records.clear();
        // A null record list leaves records empty, so the empty view shows.
        if (result.getRecords() != null) {
            records.addAll(result.getRecords());
        }
        adapter.notifyDataSetChanged();
    }

    private class RecordAdapter extends ListRowAdapter<TutorRecord> {
        RecordAdapter() {
            super(records, MyTraingActivity.this, R.layout.item_my_training);
        }

        /**
         * Null grade or subject parts are dropped. Example: grade "三年级" with a null subject shows
         * "三年级 ". A null duration leaves the start time followed by two spaces.
         */
        @Override
        protected void bind(View row, TutorRecord record, int position) {
            ((TextView) row.findViewById(R.id.my_training_item_name)).setText(record.getUserName());
            ((TextView) row.findViewById(R.id.my_training_item_subject))
                    .setText((record.getGrade() == null ? "" : record.getGrade() + " ")
                            + (record.getSubject() == null ? "" : record.getSubject()));
            ((TextView) row.findViewById(R.id.my_training_item_time))
                    .setText(record.getStartTime() + "  " + (record.getDuration() == null ? "" : record.getDuration()));
        }
    }
}
