/*
 * Loads the user's task list once on creation and renders each task with name, description,
 * finished/total progress, reward points and a button whose label and enabled state follow its
 * status. Collecting a reward posts the task id; on success the same UserTask object is marked
 * rewarded and the list is redrawn without a reload. Both requests need login and report failures
 * with the server's message or a fixed network text, and both dismiss the progress dialog on every
 * path.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;
import unnamed.UserTask;

/**
 * The user's tasks (novice and daily): progress of each and the button that collects the reward
 * of a finished one. Opened from the mall page (MallJsBridge.goToUserTask) and by message target
 * TARGET_USER_TASK. List from {@link ObtezoUtils#API_GET_TASK_LIST}, reward from
 * {@link ObtezoUtils#API_GET_TASK_REWARD}.
 */
public class UserTaskActivity extends BackActionBarActivity {
    /** Task status: still running. */
    public static final int STATUS_RUNNING = 0;
    /** Task status: finished, reward not yet collected. */
    public static final int STATUS_FINISHED = 1;
    /** Task status: reward collected. */
    public static final int STATUS_REWARDED = 2;

    /**
     * The adapter's backing list: replaced as a whole on each successful load and changed in place
     * when a reward is collected.
     */
    private final List<UserTask> tasks = new ArrayList<>();
    private TaskAdapter adapter;
    /**
     * Doubles as status text: error messages are written here and show only while the list is
     * empty.
     */
    private TextView emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("我的任务");
        ListView listView = (ListView) findViewById(R.id.lv_user_task);
        emptyView = (TextView) findViewById(R.id.tv_user_task_empty);
        adapter = new TaskAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        loadTasks();
    }

    private void loadTasks() {
        showProgressDialog("加载中...");
        HttpManager.getInstance().addRequest(new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_TASK_LIST)
                .setNeedLogin()
                .disableCache()
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        // A non-zero status keeps the previous tasks and only updates the empty
                        // text.
                        if (ResponseParser.getStatus(response) != 0) {
                            emptyView.setText(errorText(response));
                            return;
                        }
                        // Clear then add, so a reload replaces the list; an empty result from
                        // parseTasks leaves the empty view showing.
                        tasks.clear();
                        tasks.addAll(parseTasks(ResponseParser.getData(response)));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dismissProgress();
                        emptyView.setText("网络错误，请稍后再试");
                    }
                }).build());
    }

    /** Asks for the reward of a finished task; on success the task shows as collected. */
    private void collectReward(final UserTask task) {
        showProgressDialog("领取中...");
        HttpManager.getInstance().addRequest(new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_TASK_REWARD)
                .setPost()
                .setNeedLogin()
                .addParam("task_id", task.getTaskId())
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        if (ResponseParser.getStatus(response) != 0) {
                            ToastUtil.show(errorText(response));
                            return;
                        }
                        // The task is the same object the adapter's list holds, so changing its
                        // status here is enough for the redraw to show it as collected with the
                        // button disabled.
                        task.setStatus(STATUS_REWARDED);
                        adapter.notifyDataSetChanged();
                        ToastUtil.show("领取成功，获得" + task.getReward() + "积分");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dismissProgress();
                        ToastUtil.show("网络错误，请稍后再试");
                    }
                }).build());
    }

    private static String errorText(String response) {
        String msg = ResponseParser.getMessage(response);
        // A null or empty server message falls back to a generic failure text.
        return msg == null || msg.length() == 0 ? "加载失败" : msg;
    }

    /**
     * The tasks of the reply's data part: either a plain array of tasks or an object whose array
     * values (e.g. novice and daily tasks) are read in order.
     */
    static List<UserTask> parseTasks(String data) {
        List<UserTask> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        try {
            // Trimmed so leading whitespace cannot defeat the bracket checks; text starting with
            // anything else gives no tasks.
            String text = data.trim();
            if (text.startsWith("[")) {
                addTasks(new JSONArray(text), result);
            } else if (text.startsWith("{")) {
                JSONObject obj = new JSONObject(text);
                // Each key whose value is an array adds its tasks in the order keys() yields them,
                // and other values are skipped; e.g. a novice array of two and a daily array of
                // one give three tasks, grouped by key.
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    JSONArray array = obj.optJSONArray(keys.next());
                    if (array != null) {
                        addTasks(array, result);
                    }
                }
            }
        } catch (Exception e) {
            // unreadable data: no tasks
        }
        // Returned after the catch, so a parse error part-way still keeps the tasks added before
        // it.
        return result;
    }

    private static void addTasks(JSONArray array, List<UserTask> result) {
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped and do not advance the count.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                // The second argument is the running count across all arrays, 0-based: after two
                // novice tasks, the first daily task gets 2.
                result.add(new UserTask(obj, result.size()));
            }
        }
    }

    private class TaskAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        TaskAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public UserTask getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tasks.get(position).getTaskId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text, the button state and the listener are set again
            // for each position and nothing from an earlier task carries over.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_user_task, parent, false);
            }
            final UserTask task = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_task_name)).setText(task.getTaskName());
            ((TextView) convertView.findViewById(R.id.tv_task_description)).setText(task.getTaskDescription());
            ((TextView) convertView.findViewById(R.id.tv_task_progress))
                    .setText(task.getFinishedNum() + "/" + task.getSumNum());
            ((TextView) convertView.findViewById(R.id.tv_task_reward)).setText("+" + task.getReward());
            Button button = (Button) convertView.findViewById(R.id.btn_task_reward);
            // Any status other than 1 or 2, STATUS_RUNNING included, falls to the default and
            // shows as unfinished.
            switch (task.getStatus()) {
                case STATUS_FINISHED:
                    button.setText("领取");
                    button.setEnabled(true);
                    break;
                case STATUS_REWARDED:
                    button.setText("已领取");
                    button.setEnabled(false);
                    break;
                default:
                    button.setText("未完成");
                    button.setEnabled(false);
                    break;
            }
            // Every row gets a listener, but a disabled button does not fire clicks, so only
            // finished tasks reach collectReward.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectReward(task);
                }
            });
            return convertView;
        }
    }
}
