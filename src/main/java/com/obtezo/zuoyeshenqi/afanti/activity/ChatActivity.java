/*
 * Shows the messages between the current user and one other user about one post, and sends new
 * ones. onCreate reads the USER and POST extras and closes at once if either is missing, because
 * every request is keyed by the post id and that user's id. loadMessages fetches the whole
 * dialogue and refills the messages list, which ChatAdapter reads directly. send posts a message
 * and, on success, reloads the dialogue and sets sent, which finish turns into the screen's
 * result.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

import unnamed.Discussion;
import unnamed.ListRowAdapter;
import unnamed.PostManager;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * The conversation between a post's asker and one replier about that post. Extras USER (the
 * other user) and POST. The result is RESULT_OK when a message was sent, so the discussion board
 * reloads.
 */
public class ChatActivity extends BackActionBarActivity {
    private User user;
    private Post post;
    /**
     * ChatAdapter is built on this same list, so it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<Discussion> messages = new ArrayList<Discussion>();
    private ChatAdapter adapter;
    private ListView listView;
    private TextView emptyText;
    private EditText inputEdit;
    private Button sendButton;
    /**
     * Set after any successful send; finish reports it as RESULT_OK, otherwise RESULT_CANCELED.
     */
    private boolean sent;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("USER");
        post = getIntent().getParcelableExtra("POST");
        // loadMessages and send both dereference post and user, so the screen closes before any
        // view is set up; finish then reports RESULT_CANCELED because nothing was sent.
        if (user == null || post == null) {
            ToastUtil.showShort("会话不存在");
            finish();
            return;
        }
        setActionBarAsBack(TextUtils.isEmpty(user.getUserName()) ? "对话" : "与" + user.getUserName() + "的对话");
        listView = (ListView) findViewById(R.id.chatListView);
        emptyText = (TextView) findViewById(R.id.chatEmptyText);
        inputEdit = (EditText) findViewById(R.id.chatEditText);
        sendButton = (Button) findViewById(R.id.chatSendButton);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        PostManager.getInstance().getDialogue(post.getPostId(), user.getUserId(), new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // A reply that arrives while the screen is finishing is dropped, so no views are
                // updated after that point.
                if (isFinishing()) {
                    return;
                }
                // A non-zero status keeps the current list and passes the server's message to
                // showEmpty, which shows it only when the list is empty.
                if (ResponseParser.getStatus(response) != 0) {
                    showEmpty(ResponseParser.getMessage(response));
                    return;
                }
                messages.clear();
                messages.addAll(QuestionDiscusBoardActivity.parseDiscussions(ResponseParser.getData(response)));
                adapter.notifyDataSetChanged();
                // Scrolls to the last row; Math.max keeps the position valid for an empty list,
                // e.g. 0 messages gives max(0, -1) = 0.
                listView.setSelection(Math.max(0, messages.size() - 1));
                showEmpty(null);
            }

            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    showEmpty("网络异常，请检查后重试");
                }
            }
        });
    }

    private void showEmpty(String message) {
        // Visibility depends only on the list, so text passed in appears only when nothing is
        // listed; a null or empty message falls back to the default text.
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        emptyText.setText(TextUtils.isEmpty(message) ? "还没有对话" : message);
    }

    private void send() {
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort("请输入内容");
            return;
        }
        // When checkLogin returns false nothing is sent and the typed text stays in the box.
        if (!ObtezoUtils.checkLogin(this)) {
            return;
        }
        // Disabled until the reply or the error arrives, and both paths enable it again, so one
        // tap sends one message.
        sendButton.setEnabled(false);
        PostManager.getInstance().submitDialogueComment(post.getPostId(), user.getUserId(), content, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                sendButton.setEnabled(true);
                if (ResponseParser.getStatus(response) == 0) {
                    inputEdit.setText("");
                    // The whole dialogue is reloaded to show the new message instead of appending
                    // it locally.
                    sent = true;
                    loadMessages();
                } else {
                    String msg = ResponseParser.getMessage(response);
                    ToastUtil.showShort(TextUtils.isEmpty(msg) ? "发送失败" : msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendButton.setEnabled(true);
                ToastUtil.showShort("网络异常，请检查后重试");
            }
        });
    }

    @Override
    public void finish() {
        // Any path that ends in finish(), including the early exit in onCreate, sets the result
        // first.
        setResult(sent ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    private class ChatAdapter extends ListRowAdapter<Discussion> {
        ChatAdapter() {
            super(messages, ChatActivity.this, R.layout.item_chat_message);
        }

        @Override
        protected void bind(View row, Discussion message, int position) {
            // A message is the current user's when its author id equals UserInfo's id. Those rows
            // align right and the others align left, and a message with no user counts as the
            // other side's, with a blank name.
            boolean mine = message.getUser() != null && message.getUser().getUserId() == UserInfo.getInstance().getUserId();
            ((LinearLayout) row).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) row.findViewById(R.id.chatMessageName)).setText(message.getUser() == null ? "" : message.getUser().getUserName());
            ((TextView) row.findViewById(R.id.chatMessageText)).setText(message.getTextContent());
            ((TextView) row.findViewById(R.id.chatMessageTime)).setText(message.getTimeText());
        }
    }
}
