/*
 * A comment-entry bar for a feed item, made of an input field, a submit button and a share/count
 * group. The host sets the feed with setFeedId, optionally a reply target with setReplyTarget, and
 * the listeners. A submit runs from the button click through submitComment to
 * CommentSubmitCallback, which re-enables the button and reports to PublishListener.
 * setSoftKeyboardListener must be called before getVisibleBottom can run, because it reads
 * keyboardAnchor; it watches the visible window height to switch the hint and to drop the reply
 * target once the keyboard hides with no text. When hideWhenEmpty is set, the bar starts gone and
 * is shown by setReplyTarget.
 */
package com.obtezo.zuoyeshenqi.afanti.feeds.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCommentEntity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.Cached;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import com.google.gson.Gson;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import android.support.annotation.RequiresApi;
import unnamed.ToastUtil;

public class ReplyPublishView extends LinearLayout {

    private Context context;
    private EditText input;
    private Button submitButton;
    private FrameLayout multipleContainer;
    private ImageButton shareButton;
    private ImageButton countButton;
    private TextView commentsCountView;
    private long feedId;
    /**
     * Together with replyCommentId, this is sent only when the user id is above 0 and the comment
     * id is not 0; both are reset to 0 after the keyboard hides over an empty input.
     */
    private int replyUserId;
    private long replyCommentId;
    private String replyUserName;
    private PublishListener publishListener;
    private MultipleActionListener multipleListener;
    /**
     * Read from index 0 of the ReplyPublishView styleable; false when no attributes are given.
     */
    private boolean hideWhenEmpty;
    /**
     * Bottom of the visible frame seen on the last handled layout pass; it starts at 0, so the
     * first pass with a real frame is always handled.
     */
    private int lastKeyboardBottom;
    /**
     * Set only by setSoftKeyboardListener; getVisibleBottom needs it to be non-null.
     */
    private View keyboardAnchor;

    public ReplyPublishView(Context context) {
        super(context);
        initView(context, null);
    }

    public ReplyPublishView(Context context, @Cached AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @RequiresApi(api = 11)
    public ReplyPublishView(Context context, @Cached AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Checks raw length, so whitespace-only text keeps the bar visible, unlike hasInput, which
     * trims.
     */
    private void hideIfEmpty() {
        if (hideWhenEmpty && input.getText().length() <= 0) {
            setVisibility(GONE);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplyPublishView);
            hideWhenEmpty = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.feed_reply_input, this, true);
        multipleContainer = (FrameLayout) findViewById(R.id.ll_reply_multiple);
        shareButton = (ImageButton) findViewById(R.id.iv_reply_share);
        countButton = (ImageButton) findViewById(R.id.iv_reply_count);
        commentsCountView = (TextView) findViewById(R.id.tv_comments_count);
        input = (EditText) findViewById(R.id.et_reply);
        submitButton = (Button) findViewById(R.id.bt_reply);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to registration, and the typed text stays in
                // the field.
                if (!ObtezoUtils.isAccountLoggedIn()) {
                    ReplyPublishView.this.context.startActivity(new Intent(context, RegisterActivity.class));
                } else if (hasInput()) {
                    // The button stays disabled until either branch of CommentSubmitCallback
                    // re-enables it. Example for the blank-line collapse: "a\n\n \nb" becomes
                    // "a\r\nb", while a single break in "a\nb" is left as it is.
                    view.setEnabled(false);
                    // collapse runs of blank lines into a single line break
                    submitComment(input.getText().toString().trim().replaceAll("(\r?\n(\\s*\r?\n)+)",
                            "\r\n"));
                } else {
                    // Reached only for text that is empty or only whitespace.
                    ToastUtil.showWarning("评论不能为空");
                }
            }
        });
        countButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multipleListener != null) {
                    multipleListener.onCountClick();
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multipleListener != null) {
                    multipleListener.onShareClick();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length above 0 enables the button, including spaces only; hasInput rejects
                // those at click time.
                if (s.length() <= 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Applied after inflation, so the bar starts hidden until setReplyTarget shows it.
        if (hideWhenEmpty) {
            setVisibility(GONE);
        }
    }

    private void submitComment(String commentContent) {
        // onPublishStarted fires before the request is built, and one of the callback's branches
        // follows it.
        if (publishListener != null) {
            publishListener.onPublishStarted();
        }
        HttpRequest.PurchaseRequestBuilder builder = new HttpRequest.PurchaseRequestBuilder().setUrl
                (ObtezoUtils.sApiHost + "/home_feed/submit_home_feed_comment/").usePost().setNeedLogin()
                .addParam("comment_content", commentContent).addParam("feed_id", feedId).setListener
                (new CommentSubmitCallback());
        // Both values are needed: for example, user 12 with comment id 0 posts a top-level
        // comment.
        if (replyUserId > 0 && replyCommentId != 0) {
            builder.addParam("reply_comment_id", replyCommentId).addParam("reply_user_id", replyUserId);
        }
        // Queued on the shared HttpManager; the response arrives in CommentSubmitCallback.
        HttpManager.getInstance().addRequest((Request) builder.build());
    }

    /**
     * Returns the bottom of the window's visible frame, which moves up when the soft keyboard
     * covers part of the window.
     */
    private int getVisibleBottom() {
        Rect rect = new Rect();
        keyboardAnchor.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    private boolean hasInput() {
        // Trims first, so input made only of whitespace counts as no input.
        return input.getText() != null && !TextUtils.isEmpty(input.getText().toString().trim());
    }

    /**
     * The target is stored on every call, but focus, the keyboard and visibility change only when
     * the input is not already focused; the reply hint is set later by the layout listener.
     */
    public void setReplyTarget(long commentId, int userId, String userName) {
        this.replyCommentId = commentId;
        this.replyUserId = userId;
        this.replyUserName = userName;
        if (!input.hasFocus()) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, 0);
            if (hideWhenEmpty) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Exactly one of the submit button and the share/count group is visible after each call.
     */
    public void setMultipleMode(boolean multipleMode) {
        if (multipleMode) {
            multipleContainer.setVisibility(VISIBLE);
            submitButton.setVisibility(GONE);
        } else {
            multipleContainer.setVisibility(GONE);
            submitButton.setVisibility(VISIBLE);
        }
    }

    /**
     * A count of 0 or less leaves the view's visibility unchanged. Example: 12345 shows "9999+",
     * and 9999 shows "9999".
     */
    public void setCommentsCount(int count) {
        if (count > 0) {
            commentsCountView.setVisibility(VISIBLE);
        }
        if (count >= 10000) {
            commentsCountView.setText("9999+");
        } else {
            commentsCountView.setText(String.valueOf(count));
        }
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setMultipleListener(MultipleActionListener multipleListener) {
        this.multipleListener = multipleListener;
    }

    public void setOnPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
    }

    /**
     * Each call adds one more layout listener to rootView's tree observer and replaces the anchor.
     */
    public void setSoftKeyboardListener(View rootView) {
        keyboardAnchor = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int visibleBottom = getVisibleBottom();
                // Layout passes that leave the visible bottom unchanged are ignored.
                if (visibleBottom != lastKeyboardBottom) {
                    final int screenHeight = keyboardAnchor.getRootView().getHeight();
                    // Example: a root height of 1920 with a visible bottom of 1100 gives 820,
                    // which is above 480, so the keyboard counts as shown.
                    int heightDifference = screenHeight - visibleBottom;
                    // the keyboard counts as shown when it covers more than a quarter of the root view
                    if (heightDifference > (screenHeight / 4)) {
                        // The reply hint needs both focus and a non-empty target name; otherwise
                        // the current hint stays.
                        if (input.hasFocus() && !TextUtils.isEmpty(replyUserName)) {
                            input.setHint("回复 " + replyUserName);
                        }
                    } else {
                        // Keyboard hidden: drop focus, restore the default hint and collapse the
                        // bar if it is empty.
                        input.clearFocus();
                        input.setHint("说点什么吧...");
                        hideIfEmpty();
                        if (TextUtils.isEmpty(input.getText())) {
                            // The target is cleared 32 ms later on the current thread's looper and
                            // only when the input is empty, so a draft that is kept still replies
                            // to the same comment.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    replyCommentId = 0;
                                    replyUserId = 0;
                                    replyUserName = null;
                                }
                            }, 32);
                        }
                    }
                    // Recorded only after handling, so a repeat of the same bottom is skipped.
                    lastKeyboardBottom = visibleBottom;
                }
            }
        });
    }

    class CommentSubmitCallback extends ResponseListener<String> {

        /**
         * Private, so instances are made only inside this view, by submitComment.
         */
        private CommentSubmitCallback() {
        }

        @Override
        public void onSuccess(String response) {
            // Re-enabled first, so every success or failure path unlocks the button.
            submitButton.setEnabled(true);
            ResponseResult responseResult = ResponseParser.parseResult(response);
            // An unparseable response and a nonzero status are both treated as failure.
            if (responseResult == null || responseResult.getStatus() != 0) {
                ToastUtil.show("评论失败");
                if (publishListener != null) {
                    publishListener.onPublishFailed();
                }
                return;
            }
            // The data part is parsed with Gson and handed to onPublished before the input is
            // cleared.
            String dataString = ResponseParser.getData(response);
            FeedCommentEntity commentEntity = new Gson().fromJson(dataString, FeedCommentEntity
                    .class);
            if (publishListener != null) {
                publishListener.onPublished(commentEntity);
            }
            // The text is cleared before hideIfEmpty so that, in hideWhenEmpty mode, the bar
            // collapses; the toast says the comment shows after review.
            input.setText("");
            input.clearComposingText();
            hideIfEmpty();
            ToastUtil.show("提交成功，审核通过后即可显示");
        }

        @Override
        public void onError(VolleyError error) {
            // The network error path mirrors the status-failure path.
            submitButton.setEnabled(true);
            ToastUtil.show("评论失败");
            if (publishListener != null) {
                publishListener.onPublishFailed();
            }
        }
    }

    /**
     * Callbacks for one submit: started before the request, then published or failed from the
     * response.
     */
    public interface PublishListener {
        void onPublishStarted();

        void onPublished(FeedCommentEntity feedCommentEntity);

        void onPublishFailed();
    }

    /**
     * Receives share and count taps in multiple mode; taps are ignored while no listener is set.
     */
    public interface MultipleActionListener {
        void onShareClick();

        void onCountClick();
    }
}
