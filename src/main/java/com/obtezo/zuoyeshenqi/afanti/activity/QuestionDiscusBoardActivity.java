/*
 * Takes the post id from POST or POST_ID and starts two requests. loadPost fetches the question
 * again for the header, and loadDiscussions pages replies into the list, using the last reply's id
 * as the cursor. The list carries the question as a header view and a loading footer. The loading
 * and hasMore flags control paging, and replyTarget holds the user the next reply is addressed to.
 * A row's comment button sets replyTarget and a successful send clears it. finish hands the
 * possibly updated post back to the caller.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.Discussion;
import unnamed.DiscussionAudioSetter;
import unnamed.DiscussionItemBinder;
import unnamed.DiscussionItemHolder;
import unnamed.PostManager;
import unnamed.QuestionInfoBinder;
import unnamed.QuestionInfoHolder;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * The discussion board of one post: the question on top, the replies below (accept a reply, play
 * a voice reply, open a chat with a replier) and a bar to add a reply.
 * <p>
 * Extras: POST (a Post) or POST_ID (long); IS_FROM_NOTIFICATION (boolean) makes Back go to the
 * main screen when this is the task's root. USER (a User) names the user a notification came from.
 */
public class QuestionDiscusBoardActivity extends BackActionBarActivity {
    private static final String TAG = "QuestionDiscusBoard";

    private Post post;
    /**
     * A value of 0 means no id was given; onCreate finishes the screen for any value that is not
     * positive.
     */
    private long postId;
    private boolean fromNotification;
    private User notifyingUser;

    private final ArrayList<Discussion> discussions = new ArrayList<Discussion>();
    private DiscussionAdapter adapter;
    private QuestionInfoHolder questionHolder;
    private ListView listView;
    private TextView emptyText;
    private EditText replyEdit;
    private Button sendButton;
    private View footerView;
    /**
     * Stays true while a page request is outstanding and blocks any overlapping load, including a
     * refresh.
     */
    private boolean loading;
    /**
     * Turns false once a page comes back empty. Only a refresh ignores it.
     */
    private boolean hasMore = true;
    /**
     * A null value means the reply goes to the post itself and is sent with atUserId 0.
     */
    private User replyTarget;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_discus_board;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("问题详情");
        Intent intent = getIntent();
        post = intent.getParcelableExtra("POST");
        // POST takes priority over POST_ID, and with neither extra the id is 0.
        postId = post != null ? post.getPostId() : intent.getLongExtra("POST_ID", 0L);
        fromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
        notifyingUser = intent.getParcelableExtra("USER");

        listView = (ListView) findViewById(R.id.discussionListView);
        emptyText = (TextView) findViewById(R.id.discussionEmptyText);
        replyEdit = (EditText) findViewById(R.id.replyEditText);
        sendButton = (Button) findViewById(R.id.replySendButton);

        // The header and footer are added as non-selectable, so taps on them do not act as item
        // clicks.
        View header = LayoutInflater.from(this).inflate(R.layout.item_question_info, listView, false);
        questionHolder = new QuestionInfoHolder(header);
        listView.addHeaderView(header, null, false);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_load_more_footer, listView, false);
        listView.addFooterView(footerView, null, false);
        adapter = new DiscussionAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the end of a non-empty list the next page is asked for.
                if (!discussions.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // totalItemCount counts the header and footer. For example, with 10 replies
                    // the total is 12, and the sum reaches 11 once the last reply row is on
                    // screen. onScroll fires often, and the guards in loadDiscussions stop repeat
                    // requests.
                    loadDiscussions(false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply();
            }
        });

        // Opened by id, the question is bound once loadPost has it: the binder hides its text, tag
        // and reward for a null post and shows them no more.
        if (post != null) {
            bindQuestion();
        }
        // Both requests run independently, and each one updates its own part of the screen when it
        // answers.
        if (postId > 0) {
            loadPost();
            loadDiscussions(true);
        } else {
            ToastUtil.showShort("问题不存在");
            finish();
        }
    }

    private void bindQuestion() {
        QuestionInfoBinder.bindQuestionItem(questionHolder, null, post, this, adapter);
        QuestionInfoBinder.bindClickHandlers(questionHolder, null, post, this);
    }

    /**
     * Fetches the post again, so a post opened by id (or a stale copy) shows its current state.
     */
    private void loadPost() {
        PostManager.getInstance().getPost(postId, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // A reply that arrives after the screen starts finishing, or that has a nonzero
                // status, is dropped without a message.
                if (isFinishing() || ResponseParser.getStatus(response) != 0) {
                    return;
                }
                String data = ResponseParser.getData(response);
                try {
                    // The post is replaced and then rebound. notifyDataSetChanged follows because
                    // every reply row is bound with the post as well.
                    post = new Post(new JSONObject(data));
                    bindQuestion();
                    adapter.notifyDataSetChanged();
                } catch (JSONException | NullPointerException e) {
                    AppLog.warn(TAG, "bad post: " + e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The toast appears only when no question is on screen yet. A screen opened with a
                // POST extra keeps its copy silently.
                if (post == null) {
                    ToastUtil.showShort("网络异常，请检查后重试");
                }
            }
        });
    }

    /**
     * Loads the first page (refresh) or the page after the last reply shown.
     */
    private void loadDiscussions(final boolean refresh) {
        if (loading || (!refresh && !hasMore)) {
            return;
        }
        loading = true;
        footerView.setVisibility(View.VISIBLE);
        // A refresh, or an empty list, sends 0 as the cursor. Otherwise the id of the last reply
        // shown is sent, so pages follow on from it.
        long lastId = refresh || discussions.isEmpty() ? 0 : discussions.get(discussions.size() - 1).getDiscussionId();
        PostManager.getInstance().getPostComments(postId, lastId, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // loading is cleared before the isFinishing check, so the flag is always reset
                // even for a dropped reply.
                loading = false;
                if (isFinishing()) {
                    return;
                }
                footerView.setVisibility(View.GONE);
                if (ResponseParser.getStatus(response) != 0) {
                    // On a nonzero status the rows already shown stay, and the server message
                    // appears only when the list is empty.
                    showEmpty(ResponseParser.getMessage(response));
                    return;
                }
                ArrayList<Discussion> page = parseDiscussions(ResponseParser.getData(response));
                if (refresh) {
                    // Rows are cleared only when the new page arrives, so the old rows stay
                    // visible during a refresh.
                    discussions.clear();
                }
                discussions.addAll(page);
                // Any non-empty page keeps paging on, so the end of the list is found only by one
                // request that returns nothing.
                hasMore = !page.isEmpty();
                adapter.notifyDataSetChanged();
                showEmpty(null);
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                if (!isFinishing()) {
                    footerView.setVisibility(View.GONE);
                    showEmpty("网络异常，请检查后重试");
                }
            }
        });
    }

    /**
     * The text shows only when there are no replies. A null or empty message falls back to the
     * invite to answer first.
     */
    private void showEmpty(String message) {
        if (discussions.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(TextUtils.isEmpty(message) ? "还没有人回答，快来抢沙发" : message);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Empty data gives an empty list. Each element may be a JSON object or a string holding one. A
     * bad element stops the loop and returns the replies parsed before it.
     */
    static ArrayList<Discussion> parseDiscussions(String data) {
        ArrayList<Discussion> list = new ArrayList<Discussion>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    item = new JSONObject(array.getString(i));
                }
                list.add(new Discussion(item));
            }
        } catch (JSONException e) {
            AppLog.warn(TAG, "bad comments: " + e);
        }
        return list;
    }

    private void submitReply() {
        final String content = replyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort("请输入回复内容");
            return;
        }
        // The login check runs only after the content check passes, so an empty reply never leads
        // to sign-in.
        if (!ObtezoUtils.checkLogin(this)) {
            return;
        }
        // The button stays disabled until a callback answers, which blocks a second submit of the
        // same text.
        sendButton.setEnabled(false);
        showProgressDialog("正在提交...");
        int atUserId = replyTarget != null ? replyTarget.getUserId() : 0;
        PostManager.getInstance().submitComment(postId, content, atUserId, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                sendButton.setEnabled(true);
                if (ResponseParser.getStatus(response) == 0) {
                    replyEdit.setText("");
                    replyTarget = null;
                    replyEdit.setHint("写下你的回答");
                    if (post != null) {
                        // The count is raised locally so the post returned from finish reflects
                        // the new reply without fetching it again.
                        post.setReplysCount(post.getReplysCount() + 1);
                    }
                    // Reloads from the first page so the new reply appears.
                    loadDiscussions(true);
                } else {
                    String msg = ResponseParser.getMessage(response);
                    ToastUtil.showShort(TextUtils.isEmpty(msg) ? "提交失败" : msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                sendButton.setEnabled(true);
                ToastUtil.showShort("网络异常，请检查后重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chat that ends with RESULT_OK reloads the replies from the first page.
        if (requestCode == DiscussionItemBinder.REQUEST_CODE_CHAT && resultCode == RESULT_OK) {
            loadDiscussions(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification with nothing below it: go to the main screen instead of
        // leaving the app.
        if (fromNotification && isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // super still runs, so this screen closes after the main screen is started.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Calls DiscussionAudioSetter's static release as the board goes away, because voice
        // replies in the rows play through it.
        DiscussionAudioSetter.release();
        super.onDestroy();
    }

    /**
     * The result for the screen that opened this one: the post (with its reply count and solve
     * status) under "POST".
     */
    @Override
    public void finish() {
        // With no post, as when a screen opened by id never loaded it, no result is set.
        if (post != null) {
            setResult(RESULT_OK, new Intent().putExtra("POST", post));
        }
        super.finish();
    }

    private class DiscussionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return discussions.size();
        }

        @Override
        public Discussion getItem(int position) {
            return discussions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever a refresh reorders the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscussionItemHolder holder;
            // New rows keep their holder in the view tag, and recycled rows read it back instead
            // of looking up their views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(QuestionDiscusBoardActivity.this).inflate(R.layout.item_discussion, parent, false);
                holder = new DiscussionItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DiscussionItemHolder) convertView.getTag();
            }
            final Discussion discussion = getItem(position);
            // Each row is bound with the current post, which loadPost may replace later.
            DiscussionItemBinder.bindDiscussionItem(post, discussion, holder, position, QuestionDiscusBoardActivity.this);
            // The button is made visible and its listener replaced on every bind, so a recycled
            // row answers for its current reply.
            holder.commentButton.setVisibility(View.VISIBLE);
            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reply to this reply: the next reply is sent "@" its author.
                    replyTarget = discussion.getUser();
                    replyEdit.setHint("回复 " + replyTarget.getUserName());
                    replyEdit.requestFocus();
                }
            });
            return convertView;
        }
    }
}
