/*
 * Fetches recommended teachers with a GET carrying platform and install id, parses the reply into
 * Teacher objects plus one display string each, and shows the strings in a simple list whose taps
 * open TeacherInfoActivity by user id. The teachers list and the adapter's rows must stay
 * index-aligned, because a tap's position indexes teachers directly. The empty view doubles as
 * status text, telling a network failure apart from a reply with no teachers.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.TeachersPageData;

/**
 * Teachers recommended for discovery (MessageRouter target 41): the list of
 * {@code /white_board/teachers/discovery_list/}; a tap opens the teacher's profile.
 */
public class TeachersDiscoveryActivity extends BackActionBarActivity {
    /**
     * Parallel to the adapter's rows: entry i is the teacher shown at row i.
     */
    private final List<Teacher> teachers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_teachers_discovery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("发现老师");
        ListView list = (ListView) findViewById(R.id.lvTeachersDiscovery);
        emptyView = (TextView) findViewById(R.id.tvTeachersDiscoveryEmpty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, including while the first request
        // runs; load and show change its text to say why.
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeachersDiscoveryActivity.this, TeacherInfoActivity.class);
                // Relies on teachers and the adapter having been filled together in show.
                intent.putExtra("user_id", teachers.get(position).getUserId());
                startActivity(intent);
            }
        });
        load();
    }

    private void load() {
        showProgressDialog("");
        HttpManager.getInstance().addRequest(new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_WHITE_BOARD_TEACHERS_DISCOVERY_LIST)
                .setMethod(Request.Method.GET)
                .addParam("platform", "a")
                .addParam("install_id", UserInfo.getInstance().getInstallId())
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        show(response);
                    }
                })
                .setErrorListener(new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        dismissProgress();
                        // On failure the earlier rows stay as they are; only the empty text
                        // changes, and it is visible only if no rows were loaded.
                        emptyView.setText(R.string.network_unavailable);
                    }
                })
                .build());
    }

    /** Reply: [{"status":0}, [teacher, ...]] or [{"status":0}, {"teachers": [...]}]. */
    private void show(String response) {
        // Both lists are cleared before parsing, so each reply replaces the rows instead of
        // appending to them.
        teachers.clear();
        adapter.clear();
        try {
            if (ResponseParser.getStatus(response) == 0) {
                Object data = new JSONTokener(ResponseParser.parseData(response)).nextValue();
                // Data may be a bare array or an object holding a teachers array; a missing key
                // gives null and the loop runs zero times, while any other shape throws and is
                // caught below.
                JSONArray array = data instanceof JSONArray ? (JSONArray) data
                        : ((JSONObject) data).optJSONArray("teachers");
                TeachersPageData parser = new TeachersPageData();
                for (int i = 0; array != null && i < array.length(); i++) {
                    Teacher teacher = parser.parseTeacher(array.getJSONObject(i));
                    // Entries that parseTeacher rejects are skipped in both lists together,
                    // keeping them aligned; the row text is the name, two spaces, then grade and
                    // subject run together.
                    if (teacher != null) {
                        teachers.add(teacher);
                        adapter.add(teacher.getName() + "  " + teacher.getGrade() + teacher.getSubject());
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure drops the partial results, so the two lists never show half of a
            // reply.
            teachers.clear();
            adapter.clear();
        }
        adapter.notifyDataSetChanged();
        // Set after every reply, even one with a non-zero status; it only shows when no rows
        // remain.
        emptyView.setText("暂无推荐的老师");
    }
}
