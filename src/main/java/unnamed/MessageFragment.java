/*
 * Base list fragment for the message screens. Each subclass supplies message type codes, a page
 * type, an adapter and its view setup, and the base class loads pages through the MessageUtil
 * singleton into one shared messages list. onCreateView seeds the paging cursors, binds views,
 * loads the first page and creates the adapter before calling setupViews, so subclasses can use
 * the adapter and bound views there. More pages load when the list is scrolled to its end, and
 * prependMessages inserts items ahead of the first loaded message id. updateEmptyState switches
 * between the list and the empty image and texts. Nested subclasses cover the system,
 * typed-header, friend, reply, question, feed and notice lists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.FeedsMessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCommentEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.widget.ReplyPublishView;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

/**
 * 消息 Fragment
 */

public abstract class MessageFragment extends Fragment {
    /**
     * Number of rows requested from queryMessages for the first page and for each scroll-triggered
     * page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Type codes for the question header badge in refreshCounts: the question code plus the two
     * reply codes and the friend code.
     */
    private static final String[] ALL_TYPES = new String[]{
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(5),
            String.valueOf(11)
    };

    private static final String[] QUESTION_TYPES = new String[]{
            String.valueOf(3)
    };

    private static final String[] REPLY_TYPES = new String[]{
            String.valueOf(4),
            String.valueOf(5)
    };

    private static final String[] FRIEND_TYPES = new String[]{
            String.valueOf(11)
    };

    private static final String[] ANNOUNCEMENT_TYPES = new String[] { String.valueOf(12) };
    protected PullToRefreshListView pullListView;
    protected MessageAdapter adapter;
    protected TextView emptyText;
    protected TextView emptyHintText;
    protected TextView titleHintText;
    protected ImageView emptyImage;
    protected String emptyMessage;
    protected String emptyHint;
    protected String titleHint;
    protected Intent targetIntent;
    protected BackActionBarActivity activity;
    /**
     * Set in onCreateView before bindViews. Until then updateEmptyState returns at once, because
     * its view fields are still null.
     */
    private boolean viewCreated = false;

    private boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Friend-request type code, counted for the friends header badge and cleared when that header
     * row is tapped.
     */
    private static final String[] FRIEND_VIEW_TYPES = new String[] { String.valueOf(7) };
    /**
     * The two feed type codes; FeedMessage treats 13 as a reply and 14 as an upvote.
     */
    private static final String[] FEEDS_TYPES = new String[] { String.valueOf(13), String.valueOf(14) };
    /**
     * Buffer that loadPage fills; after each load its contents are appended to messages.
     */
    public ArrayList<BaseMessage> newMessages = new ArrayList<>();
    /**
     * Paging state passed to queryMessages on every page load; onCreateView seeds it with two
     * zeros.
     */
    ArrayList<Integer> cursors = new ArrayList<>();
    protected ArrayList<BaseMessage> messages = new ArrayList<>();
    /**
     * Holds the last loadPage result. The scroll listener loads another page only while this is
     * false, and prependMessages also loads when it is true.
     */
    boolean loading = false;

    @LayoutResource
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    public int getCount() {
        // A null list counts as zero rows.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Scrolls the inner ListView, because the pull-to-refresh wrapper is not itself a ListView.
     */
    public void scrollToPosition(int position) {
        Log2.debug("MessageActivity", "to position:" + position);
        ((ListView) pullListView.getRefreshableView()).smoothScrollToPosition(position);
    }

    /**
     * Uses the id of the first loaded message as the anchor, or -1 when the list is empty. Loading
     * runs when there is an anchor or when loading is true. Whatever lands in newMessages is
     * inserted at index 0. For example, an empty list with loading false loads nothing.
     */
    public void prependMessages(Context context, ArrayList<BaseMessage> newMessages) {
        long temp = -1;
        if (messages.size() > 0) {
            temp = messages.get(0).getMessageId();
        }
        if (temp != -1 || loading) {
            MessageUtil.getInstance().loadMessages(context, newMessages, getMessageTypes(), temp, getPageType());
            messages.addAll(0, newMessages);
        }
    }

    /**
     * Subclasses override this and call super first, so the base views exist before they add their
     * own.
     */
    protected void bindViews(View view) {
        pullListView = (PullToRefreshListView) view.findViewById(R.id.lvFragmentMessage);
        emptyText = (TextView) view.findViewById(R.id.tvFragmentMessageEmpty);
        emptyHintText = (TextView) view.findViewById(R.id.tvFragmentMessageEmptyHint);
        titleHintText = (TextView) view.findViewById(R.id.tvFragmentMessageTitleHint);
        emptyImage = (ImageView) view.findViewById(R.id.ivFragmentMessageEmpty);
    }

    /**
     * Delegates with this fragment's type codes and page type; the returned flag becomes the
     * loading field.
     */
    public boolean loadPage(Context context, ArrayList<Integer> cursors, int pageSize, ArrayList<BaseMessage> newMessages) {
        return MessageUtil.getInstance().queryMessages(context, cursors, pageSize, newMessages, getMessageTypes(), getPageType());
    }

    public void updateEmptyState() {
        if(!isViewCreated()) {
            return;
        }
        // A non-empty list hides all four empty-state views. Otherwise the image shows, and each
        // text shows only when its string is non-empty.
        if (messages != null && messages.size() > 0) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            titleHintText.setVisibility(View.GONE);
            emptyHintText.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(emptyMessage)) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(emptyMessage);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(titleHint)) {
                titleHintText.setVisibility(View.VISIBLE);
                titleHintText.setText(titleHint);
            } else {
                titleHintText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(emptyHint)) {
                emptyHintText.setVisibility(View.VISIBLE);
                emptyHintText.setText(emptyHint);
                emptyHintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside MessageActivity the hint starts targetIntent and also finishes
                        // the host when the hint contains "回答问题", which is the reply fragment's
                        // hint. Inside FeedsMessageActivity it only starts the intent. Any other
                        // host ignores the tap.
                        if (activity instanceof MessageActivity) {
                            startActivity(targetIntent);
                            if (emptyHint.contains("回答问题")) {
                                activity.finish();
                            }
                        } else if (activity instanceof FeedsMessageActivity) {
                            startActivity(targetIntent);
                        }
                    }
                });
            } else {
                emptyHintText.setVisibility(View.GONE);
            }
        }
    }

    public void clearMessages() {
        messages.clear();
    }

    public void markAllRead() {
        // Marks each loaded message read; it does not notify the adapter, so the caller must
        // refresh afterwards.
        for (BaseMessage msg : messages) {
            msg.markRead();
        }
    }

    public void refresh() {
        // Only the adapter notification needs the adapter; the empty state is updated either way.
        if (adapter != null && messages != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    public int getUnreadCount() {
        // Counts unread messages of this fragment's types through MessageUtil, not from the loaded
        // list.
        return MessageUtil.getInstance().countUnreadMessages(getMessageTypes());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a BackActionBarActivity, the cast throws, the error is logged and
        // activity keeps its previous value.
        try {
            this.activity = (BackActionBarActivity) activity;
            Log2.debug("MessageActivity", "attached " + activity.getClass().getName());
        } catch (Exception e) {
            Log2.verbose("MessageFragment", "error, " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two zero cursors are added each time the view is created, before the first page is
        // requested.
        cursors.add(0);
        cursors.add(0);
        View view = inflater.inflate(getLayoutId(), container, false);
        viewCreated = true;
        bindViews(view);
        // The first page loads before the adapter exists, so the adapter starts with the rows
        // already in messages.
        loading = loadPage(activity, cursors, PAGE_SIZE, newMessages);
        messages.addAll(newMessages);
        // The adapter is built and attached before setupViews because subclasses set listeners on
        // it there.
        adapter = createAdapter();
        pullListView.setAdapter(adapter);
        // Pull gestures are turned off; more rows come only from the scroll listener below.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setupViews();
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row reaches the end and the list is not at its top.
                // For example, first 5 and visible 6 with total 11 gives 11 >= 11, so a page
                // loads. With first 0, a short list that fits on screen never triggers a load.
                if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (!loading) {
                        loading = loadPage(activity, cursors, PAGE_SIZE, newMessages);
                        messages.addAll(newMessages);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log2.debug("MessageFragmentSystem", "item click:" + position);
                // Rows without a ListenerHolder tag are ignored; a tagged row runs the listener
                // its holder carries.
                if (view.getTag() != null) {
                    MessageUtil.ListenerHolder holder = (MessageUtil.ListenerHolder) view.getTag();
                    holder.getListener().onClick();
                }
            }
        });
        return view;
    }

    /**
     * Type codes as strings, used for loading, prepending and unread counts.
     */
    protected abstract String[] getMessageTypes();

    /**
     * Integer passed with the type codes to MessageUtil when loading.
     */
    protected abstract int getPageType();

    protected abstract MessageAdapter createAdapter();

    protected abstract void setupViews();

    /**
     * System list with type code "1" and page type 3, which other fragments extend for their
     * defaults.
     */
    public static class SystemMessageFragment extends MessageFragment {
        /**
         * True here, so setupViews removes list padding and dividers. FriendMessageFragment
         * returns false to keep them.
         */
        protected boolean usesListPadding() {
            return true;
        }

        @Override
        protected MessageAdapter createAdapter() {
            return new SystemAdapter(this.messages, this.activity, (MessagePagerFragment) getParentFragment());
        }

        @Override
        protected void setupViews() {
            // No hint or title hint, so only the image and the system empty text can appear.
            emptyMessage = LeshangxueApplication.getGlobalContext().getResources().getString(R.string.message_system_empty);
            titleHint = null;
            emptyHint = null;
            updateEmptyState();
            if (usesListPadding()) {
                ((ListView) pullListView.getRefreshableView()).setPadding(0, 0, 0, 0);
                pullListView.setPadding(0, 0, 0, 0);
                ((ListView) pullListView.getRefreshableView()).setDividerHeight(0);
            }
        }

        @Override
        protected String[] getMessageTypes() {
            return new String[]{String.valueOf(1)};
        }

        @Override
        protected int getPageType() {
            return 3;
        }
    }

    /**
     * System list topped by header rows with unread badges for questions, feeds and friends, plus
     * a notification-permission row when notifications are off. It syncs once the list is posted
     * and refreshes badges on each resume.
     */
    public static class SystemMessageTypesFragment extends SystemMessageFragment {

        private TextView questionCountView;
        private TextView feedsCountView;
        private TextView friendsCountView;
        private View permissionHeader;

        /**
         * Shows a progress dialog, registers a callback and starts the sync. Both outcomes dismiss
         * the dialog and stop the sync, and a success also clears notifications.
         */
        private void syncMessages() {
            activity.showProgressDialog("");
            SyncManager.getInstance().addCallback(new SyncManager.SyncCallback() {
                @Override
                public void onSyncSucceeded() {
                    activity.dismissProgress();
                    SyncManager.getInstance().stopSync();
                    // The fragment may have been detached by the time the sync finishes, so
                    // notifications are cleared only while it still has an activity.
                    FragmentActivity activity = SystemMessageTypesFragment.this.getActivity();
                    if (activity != null) {
                        MessageUtil.clearNotifications(activity);
                    }
                }

                @Override
                public void onSyncFailed() {
                    activity.dismissProgress();
                    SyncManager.getInstance().stopSync();
                }
            });
            SyncManager.getInstance().startSync();
        }

        @Override
        protected void bindViews(View view) {
            // Headers are added here, before onCreateView sets the adapter, and the permission row
            // is added first so it sits above the types header.
            super.bindViews(view);
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                permissionHeader = LayoutInflater.from(activity).inflate(R.layout.header_message_permission, null, false);
                permissionHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent localIntent = new Intent();
                            // Opens this app's details screen in system settings. Throwable is
                            // caught so a missing settings screen cannot crash the tap.
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            getActivity().startActivity(localIntent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((ListView) pullListView.getRefreshableView()).addHeaderView(permissionHeader);
            }
            View header = LayoutInflater.from(activity).inflate(R.layout.header_message_types, (ViewGroup) pullListView.getRefreshableView(), false);
            ((ListView) pullListView.getRefreshableView()).addHeaderView(header);
            RelativeLayout question = (RelativeLayout) header.findViewById(R.id.rlMessageHeaderQuestion);
            RelativeLayout feeds = (RelativeLayout) header.findViewById(R.id.rlMessageHeaderFeeds);
            RelativeLayout friends = (RelativeLayout) header.findViewById(R.id.rlMessageHeaderFriends);
            questionCountView = (TextView) header.findViewById(R.id.tvMessageNumHeaderQuestion);
            feedsCountView = (TextView) header.findViewById(R.id.tvMessageNumHeaderFeeds);
            friendsCountView = (TextView) header.findViewById(R.id.tvMessageNumHeaderFriends);
            // One listener serves all three header rows, telling them apart by view id.
            View.OnClickListener cl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.rlMessageHeaderQuestion:
                            getActivity().startActivity(new Intent(getActivity(), MessageActivity.class));
                            break;
                        case R.id.rlMessageHeaderFeeds:
                            // The feeds screen opens and its badge is zeroed only when checkLogin
                            // passes.
                            if (ObtezoUtils.checkLogin(getContext())) {
                                getActivity().startActivity(new Intent(getActivity(), FeedsMessageActivity.class));
                                MessageUtil.bindBadge(0, feedsCountView);
                            }
                            break;
                        case R.id.rlMessageHeaderFriends:
                            Intent intent = new Intent(activity, ViewFriendsActivity.class)
                                    .putExtra("IS_FROM_NOTIFICATION", true);
                            getActivity().startActivity(intent);

                            // Opening friends clears stored messages of type 7, the code the
                            // friends badge counts, and zeroes that badge.
                            MessageUtil.getInstance().clearMessages(7);
                            MessageUtil.bindBadge(0, friendsCountView);

                            break;
                    }
                }
            };

            question.setOnClickListener(cl);
            feeds.setOnClickListener(cl);
            friends.setOnClickListener(cl);
        }

        /**
         * Badges are bound only after bindViews has run, which friendsCountView being non-null
         * shows. Then newer messages are prepended and the list and empty state refresh.
         */
        public void refreshCounts() {
            if (friendsCountView != null) {
                MessageUtil.bindBadge(MessageUtil.getInstance().countUnreadMessages(ALL_TYPES), questionCountView);
                MessageUtil.bindBadge(MessageUtil.getInstance().countUnreadMessages(FEEDS_TYPES), feedsCountView);
                MessageUtil.bindBadge(MessageUtil.getInstance().countUnreadMessages(FRIEND_VIEW_TYPES), friendsCountView);
            }
            // A fresh list is passed, so the newMessages field used for scroll paging is left
            // untouched.
            prependMessages(getActivity(), new ArrayList<BaseMessage>());
            refresh();
        }

        @Override
        protected void setupViews() {
            super.setupViews();
            if (adapter != null) {
                // Any message change reported by the adapter redraws the list and the empty state.
                adapter.setListener(new MessageAdapter.Listener() {
                    @Override
                    public void onMessageChanged(BaseMessage message) {
                        refresh();
                    }
                });
            }
            // Posting defers the sync until the list's message queue runs, after view creation has
            // finished.
            pullListView.post(new Runnable() {
                @Override
                public void run() {
                    syncMessages();
                }
            });
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stops a running sync when the screen is left; onResume does not restart it.
            SyncManager.getInstance().stopSync();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Once notifications have been enabled in settings, the permission row is removed and
            // the reference cleared, so later resumes skip this.
            if (permissionHeader != null && NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                ((ListView) pullListView.getRefreshableView()).removeHeaderView(permissionHeader);
                permissionHeader = null;
            }
            // The margin is changed only when the image sits in a LinearLayout, because the cast
            // below needs LinearLayout.LayoutParams.
            if (emptyImage.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
                // Pushes the empty image below the types header. For example, a 60px header, 8px
                // bottom padding and 20px margin give 88px, and a visible permission row adds
                // another 60px for 148px.
                lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.message_header_types_height)
                        + activity.getResources().getDimensionPixelSize(R.dimen.message_header_types_padding_bottom)
                        + activity.getResources().getDimensionPixelSize(R.dimen.message_empty_top_margin);
                if (permissionHeader != null) {
                    lp.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.message_header_types_height);
                }
                emptyImage.setLayoutParams(lp);
            }
            refreshCounts();
        }
    }

    /**
     * Friend list with type code 11. It inherits page type 3 and the system setup but keeps list
     * padding and dividers.
     */
    public static class FriendMessageFragment extends SystemMessageFragment {
        @Override
        protected boolean usesListPadding() {
            return false;
        }

        @Override
        protected MessageAdapter createAdapter() {
            return new FriendsAdapter(this.messages, this.activity, (MessagePagerFragment) getParentFragment());
        }

        @Override
        protected String[] getMessageTypes() {
            return FRIEND_TYPES;
        }
    }

    /**
     * Reply list for codes 4 and 5, page type 2. Its hint text matches the check in
     * updateEmptyState, so tapping it opens the main screen and finishes a MessageActivity host.
     */
    public static class ReplyMessageFragment extends MessageFragment {
        @Override
        protected MessageAdapter createAdapter() {
            return new ReplyAdapter(this.messages, this.activity, (MessagePagerFragment) getParentFragment());
        }

        @Override
        protected String[] getMessageTypes() {
            return REPLY_TYPES;
        }

        @Override
        protected int getPageType() {
            return 2;
        }

        @Override
        protected void setupViews() {
            emptyMessage = LeshangxueApplication.getGlobalContext().getResources().getString(R.string.message_reply_empty);
            emptyHint = "回答问题>";
            titleHint = null;
            // The main screen is opened on the tab that MessageRouter names for code 20.
            targetIntent = new Intent(getActivity(), MainActivity.class).putExtra("TARGET_TAB", MessageRouter.getTargetTabName(20));
            updateEmptyState();
        }
    }

    /**
     * Question list for code 3, page type 1, showing only the question empty text when it is
     * empty.
     */
    public static class QuestionMessageFragment extends MessageFragment {
        @Override
        protected MessageAdapter createAdapter() {
            return new QuestionAdapter(this.messages, this.activity, (MessagePagerFragment) getParentFragment());
        }

        @Override
        protected void setupViews() {
            emptyMessage = LeshangxueApplication.getGlobalContext().getResources().getString(R.string.message_question_empty);
            titleHint = null;
            emptyHint = null;
            updateEmptyState();
        }

        @Override
        protected String[] getMessageTypes() {
            return QUESTION_TYPES;
        }

        @Override
        protected int getPageType() {
            return 1;
        }

        /**
         * Marks read each loaded message whose key is found in the current user's "video_storage"
         * database, opening that database once per message.
         */
        public void markCachedVideosRead() {
            for (BaseMessage message : messages) {
                DatabaseHelper db = DatabaseHelper.open(activity, "video_storage", UserInfo.getInstance().userID);
                if (db.contains(message.getKey())) {
                    message.markRead();
                }
            }
        }

        /**
         * Marks cached-video messages after the base refresh has already notified the adapter, so
         * those changes show only on the next redraw.
         */
        @Override
        public void refresh() {
            super.refresh();
            markCachedVideosRead();
        }
    }

    /**
     * Feed list for codes 13 and 14, page type 4, with a reply box the adapter targets when a
     * reply is tapped.
     */
    public static class FeedsFragment extends MessageFragment implements FeedsAdapter.ReplyListener, ReplyPublishView.PublishListener {
        private ReplyPublishView replyView;

        @Override
        protected MessageAdapter createAdapter() {
            FeedsAdapter adapter = new FeedsAdapter(messages, activity, (MessagePagerFragment) getParentFragment());
            adapter.setReplyListener(this);
            return adapter;
        }

        @Override
        public void onReplyTarget(long feedId, long replyCommentId, int replyToUserId, String replyToUserName) {
            // Points the reply box at the tapped comment and its feed, so the next publish goes
            // there.
            replyView.setReplyTarget(replyCommentId, replyToUserId, replyToUserName);
            replyView.setFeedId(feedId);
        }

        @Override
        protected void bindViews(View view) {
            super.bindViews(view);
            // The reply box is part of the fragment layout; a layout without rpvMessage leaves it
            // null and setupViews fails.
            replyView = (ReplyPublishView) view.findViewById(R.id.rpvMessage);
        }

        @Override
        protected void setupViews() {
            emptyMessage = LeshangxueApplication.getGlobalContext().getResources().getString(R.string.message_feeds_empty);
            emptyHint = "回首页>";
            titleHint = null;
            // The hint opens the main screen on the tab for code 12, and CLEAR_TOP drops
            // activities above an existing instance.
            targetIntent = new Intent(getActivity(), MainActivity.class)
                    .putExtra("TARGET_TAB", MessageRouter.getTargetTabName(12));
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateEmptyState();
            pullListView.setPadding(0, 0, 0, 0);
            ((ListView) pullListView.getRefreshableView()).setDividerHeight(0);
            pullListView.setBackgroundResource(R.color.background_white);
            replyView.setOnPublishListener(this);
            // The keyboard listener watches the root view of the activity's content frame and is
            // skipped when that frame is absent.
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            if (content != null) {
                replyView.setSoftKeyboardListener(content.getChildAt(0));
            }
        }

        @Override
        protected String[] getMessageTypes() {
            return FEEDS_TYPES;
        }

        @Override
        protected int getPageType() {
            return 4;
        }

        @Override
        public void onPublished(FeedCommentEntity entity) {

        }

        @Override
        public void onPublishStarted() {

        }

        @Override
        public void onPublishFailed() {

        }
    }

    /**
     * Notice list for type code 12, reusing the system setup and page type 3 and redrawing
     * whenever the adapter reports a changed message.
     */
    public static class NoticeFragment extends SystemMessageFragment {
        @Override
        protected String[] getMessageTypes() {
            return new String[]{String.valueOf(12)};
        }

        @Override
        protected void setupViews() {
            super.setupViews();
            if (adapter != null) {
                adapter.setListener(new MessageAdapter.Listener() {
                    @Override
                    public void onMessageChanged(BaseMessage message) {
                        refresh();
                    }
                });
            }
        }
    }
}
