/*
 * Shows a pull-to-refresh list of users fetched from the server, lets the user tick some of them,
 * and returns the ticked ones to the caller. requestUsers starts a fetch whose callback stores the
 * raw reply in responseBody and posts MSG_LOAD_COMPLETE to the handler. The handler runs
 * onLoadFinished on the main thread and only then clears the loading flag. parseUsers fills users
 * and keeps checked parallel to it, seeding each flag from the SELECTED_USERS extra. The right
 * action bar item packs the ticked users into the USERS result extra, or asks for confirmation
 * when none is ticked.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FooterHelper;
import unnamed.ResponseListener;
import unnamed.PostManager;
import unnamed.UserAdapter;
import unnamed.AppLog;
import unnamed.ResponseParser;

/**
 * 获取粉丝，好友列表
 */
public class SeekHelpActivity extends BackActionBarActivity{
    private static final String TAG = "SeekHelpActivity";

    /**
     * Page types travel in Message.arg1 from the network callback to the handler, so both sides
     * must agree on these values.
     */
    private static final int PAGE_REFRESH = 1;
    private static final int PAGE_LOAD_MORE = 2;
    private static final int MSG_LOAD_COMPLETE = 23;

    public enum Mode {
        LIKE,
        FUNS
    }

    /**
     * Written by the network callback and read by parseUsers on the next handler pass; it is null
     * after an error.
     */
    private String responseBody;
    private ArrayList<User> users;
    private PullToRefreshListView listView;
    private UserAdapter adapter;
    private Mode mode;
    private TextView emptyView;
    private User currentUser;

    /**
     * Set in requestUsers and cleared only after the handler has processed the reply, so pulls
     * made while a request is in flight are ignored.
     */
    private boolean loading = false;
    private FooterHelper footerHelper;

    /**
     * Tick state per row, read by index against users in onActionBarRightItemClick, so it must
     * keep the same length and order as users.
     */
    private ArrayList<Boolean> checked;

    private ArrayList<User> selectedUsers;

    /**
     * Read from the POST_ID extra (0 when absent) and passed unchanged to every fetch.
     */
    private long postId;

    /**
     * 获取粉丝/好友列表
     * type = 2 时记录最后一个用户ID
     *
     * @param type 1 请求刷新页 2请求下一页
     */
    private void requestUsers(final int type) {
        loading = true;

        // FUNS selects request type 2; any other value, including an unset mode, selects 1.
        int requestType = (mode == Mode.FUNS ? 2 : 1);
        // Paging key: a load-more whose last user has ID 57 sends last_id 57, while a refresh or
        // an empty list sends 0.
        int last_id = ((type == PAGE_LOAD_MORE && users != null && users.size() > 0) ?
                users.get(users.size() - 1).getUserId() : 0);
        // Falls back to the logged-in user's ID when no currentUser is set.
        int userId = (currentUser != null ? currentUser.getUserId() : UserInfo.getInstance().getUserId());
        // Both outcomes post the same message; only responseBody differs, and parseUsers tells
        // them apart.
        PostManager.getInstance().fetchUsers(requestType, userId, last_id, postId, new ResponseListener<String>() {
            @Override
            public void onError(VolleyError e) {
                // Clearing the body makes a failed refresh count as no data in parseUsers.
                responseBody = null;
                Message msg = new Message();
                msg.what = SeekHelpActivity.MSG_LOAD_COMPLETE;
                msg.arg1 = type;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                responseBody = response;
                Message msg = new Message();
                msg.what = SeekHelpActivity.MSG_LOAD_COMPLETE;
                msg.arg1 = type;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 加载结果解析，初始化用户列表
     *
     * @param myList 用户列表
     * @param type   1 请求刷新页 2请求下一页
     */
    private void parseUsers(ArrayList<User> myList, int type) {
        // A failed refresh returns early and leaves the current lists and the adapter contents
        // untouched.
        if (responseBody == null && type == PAGE_REFRESH) {
            onEmptyRefresh();
            return;
        }
        // Only a reply code of 0 changes the lists.
        int code = ResponseParser.parseCode(responseBody);
        if (code == 0) {
            // A refresh clears both lists together, so appending below keeps them aligned from
            // index 0.
            if (type == PAGE_REFRESH) {
                myList.clear();
                checked.clear();
            }
            try {
                // The reply is a JSON array whose element at index 1 is a string that holds the
                // array of user objects.
                JSONArray result = new JSONArray(responseBody);
                String userListStr = result.getString(1);
                JSONArray userListArray = new JSONArray(userListStr);
                int length = userListArray.length();
                // The footer is reset only when the page brought at least one user.
                if (length > 0) {
                    footerHelper.reset();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject userObj = new JSONObject(userListArray.getString(i));
                    User user = new User();
                    user.initFromFriendsListJson(userObj);
                    myList.add(user);
                    // Appended right after the user, so checked.get(i) always belongs to
                    // users.get(i).
                    checked.add(isSelected(user));
                }
            } catch (Exception e) {
                AppLog.verbose(TAG, "getUsersFromResult, error: " + e.toString());
            }
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setText(LeshangxueApplication.getGlobalContext().getResources().getString(R.string.seek_help_empty));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 之前已经选中的帮助的用户也要设为选中
     */
    private boolean isSelected(User user) {
        // Uses ArrayList.contains and therefore User.equals; with no SELECTED_USERS extra, nothing
        // starts ticked.
        return selectedUsers == null ? false : selectedUsers.contains(user);
    }

    private void initViews() {
        setRefreshListener();
        initFooterHelper();
    }

    /**
     * Hides the empty text, parses the reply into users, shows the empty text again if the list is
     * still empty, then updates the adapter and stops the pull animation.
     */
    private void onLoadFinished(int type) {
        setEmptyVisible(false);
        if (users == null) {
            users = new ArrayList<User>();
        }
        // The progress dialog opened in onCreate belongs to the first refresh, so only a refresh
        // dismisses it.
        if (type == PAGE_REFRESH) {
            dismissProgress();
        }
        parseUsers(users, type);
        if (users == null || users.size() == 0) {
            setEmptyVisible(true);
        }
        refreshAdapter();
        listView.onRefreshComplete();
    }

    private void setRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loading) {
                    requestUsers(PAGE_REFRESH);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loading) {
                    // With no users there is no last ID to page from, so a pull-up falls back to a
                    // full refresh.
                    if (users == null || users.size() <= 0) {
                        requestUsers(SeekHelpActivity.PAGE_REFRESH);
                    } else {
                        requestUsers(SeekHelpActivity.PAGE_LOAD_MORE);
                    }
                }
            }
        });
    }

    private void initFooterHelper(){
        footerHelper = new FooterHelper(listView);
    }
    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        AppLog.debug(TAG, "settingAdapter: *** " + mode);
        // The adapter is built once, around the users and checked list objects; later loads change
        // those same lists in place and only notify, so swapping in new list objects would detach
        // them from the adapter.
        if (adapter == null) {
            adapter = new UserAdapter(users, this, checked);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void onEmptyRefresh() {
    }

    /**
     * 帮助确认框
     */
    public void showHelpConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_seek_help)
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes with RESULT_OK but no intent, so the caller gets no USERS
                        // extra.
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 主线程任务处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SeekHelpActivity.MSG_LOAD_COMPLETE:
                    int type = msg.arg1;
                    onLoadFinished(type);
                    // Cleared after onLoadFinished, so a pull made during parsing is still
                    // ignored.
                    loading = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId(){
        return R.layout.activity_seek_help;
    }

    /********************* LISTENERS ********************/
    @Override
    protected void onActionBarRightItemClick() {
        // Walks checked by index and collects the matching users in list order.
        final ArrayList<User> myList = new ArrayList<User>();
        boolean nochecked = true;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                myList.add(users.get(i));
                nochecked = false;
            }
        }
        // With nothing ticked, the user must confirm in a dialog before leaving with an empty
        // result.
        if (nochecked) {
            showHelpConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("USERS", myList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setActionBarAsBack("求助好友");
        setActionBarRightText("确定");

        // Created before the first request, because parseUsers and the adapter both need it.
        checked = new ArrayList<Boolean>();
        emptyView = (TextView) findViewById(R.id.tvSeekHelpEmpty);
        listView = (PullToRefreshListView) findViewById(R.id.lvSeekFriendHelp);
        // BOTH enables pull-down (refresh) and pull-up (load more).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        showProgressDialog("加载中...");
        // Null when the caller passed no selection; isSelected handles that.
        selectedUsers = getIntent().getParcelableArrayListExtra("SELECTED_USERS");
        postId = getIntent().getLongExtra("POST_ID", 0);
        initViews();
        requestUsers(PAGE_REFRESH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back finishes without setResult, so the caller sees the default canceled result; handled
        // stays false even then.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }
}
