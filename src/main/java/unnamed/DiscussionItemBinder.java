/*
 * Fills a DiscussionItemHolder for one reply to a post: header, quoted user, time, reply count,
 * content and audio, accept controls and user badges. Only the post's author sees the accept
 * controls. Accepting changes the post and discussion objects and the widgets at once, then starts
 * UpdatePostStatusTask. AcceptClickListener calls back into acceptAnswer, which reuses
 * updateAcceptState, so binding and accepting draw the controls the same way.
 */
package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class DiscussionItemBinder {
    /**
     * Request code for launching the chat screen, so the activity's result handler can recognise
     * the chat result.
     */
    public static final int REQUEST_CODE_CHAT = 202;
    private static final String TAG = "DiscussionItemViewHolderSetter";

    /**
     * Shows the accept controls only when the current user wrote the post. The button is enabled
     * only while the post is unsolved and the reply comes from another user, so the author cannot
     * accept their own reply.
     */
    private static void updateAcceptState(final Post post, final Discussion discussion, final DiscussionItemHolder holder) {
        if (post != null && post.getUser() != null && post.getUser().getUserId() == UserInfo.getInstance().getUserId()) {
            holder.acceptLayout.setVisibility(View.VISIBLE);
            holder.acceptButton.setEnabled(post.getPostStatus().getSolveStatus() != 1
                    && post.getUser().getUserId() == UserInfo.getInstance().getUserId()
                    && (discussion != null && discussion.getUser() != null && discussion.getUser().getUserId() != UserInfo.getInstance().getUserId()));
            // Status 1 shows the accepted icon, text and colour; any other value shows the accept
            // prompt.
            if (post.getPostStatus().getSolveStatus() == 1) {
                holder.acceptIcon.setImageResource(R.drawable.accepted_icon);
                holder.acceptText.setText("已采纳");
                holder.acceptText.setTextColor(LeshangxueApplication.getInstance().getResources().getColor(R.color.accepted_text_color));
            } else {
                holder.acceptIcon.setImageResource(R.drawable.accept_questioned_icon_new);
                holder.acceptText.setText("采纳");
                holder.acceptText.setTextColor(LeshangxueApplication.getInstance().getResources().getColor(R.color.accept_text_color));
            }
        } else {
            holder.acceptLayout.setVisibility(View.GONE);
        }
    }

    public static void bindDiscussionItem(final Post post, final Discussion discussion,
                                          final DiscussionItemHolder holder, final int position,
                                          final BackActionBarActivity activity) {
        // The discussion and its user are read without null checks, so both must be present.
        final User replier = discussion.getUser();
        // The listener is cleared for other users' posts so a chat listener set by an earlier bind
        // of this holder does not remain.
        if (PostHelper.isOwnPost(post)) {
            holder.headerLayout.setOnClickListener(new OpenChatClickListener(replier, post, activity));
        } else {
            holder.headerLayout.setOnClickListener(null);
        }
        holder.userNameText.setText(replier.getUserName());
        final User quotedUser = discussion.getQuotedUser();
        // The label and quoted name show only when the quoted user has a non-empty name.
        if (quotedUser != null && quotedUser.getUserName() != null && !quotedUser.getUserName().equals("")) {
            holder.quotedLabel.setVisibility(View.VISIBLE);
            holder.quotedNameText.setVisibility(View.VISIBLE);
            holder.quotedNameText.setText(quotedUser.getUserName());
        } else {
            holder.quotedLabel.setVisibility(View.GONE);
            holder.quotedNameText.setVisibility(View.GONE);
        }

        holder.timeText.setText(discussion.getTimeText());
        // 设置讨论数
        if (PostHelper.isOwnPost(post) && holder.replyCountText != null) {
            holder.replyCountText.setVisibility(View.VISIBLE);
            holder.replyCountText.setText(discussion.getDiscussionCount() + "个讨论");
        } else
            holder.replyCountText.setVisibility(View.INVISIBLE);

        // 音频讨论
        DiscussionAudioSetter.bindDiscussion(discussion, holder.audioHolder, position, activity);

        // Bound before updateAcceptState, which then decides whether the button is visible and
        // enabled.
        holder.acceptButton.setOnClickListener(new AcceptClickListener(post, activity, discussion, holder));
        updateAcceptState(post, discussion, holder);

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        holder.acceptedBadge.setVisibility(discussion.getAcceptStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        UserProfileClickListener avatarListener = new UserProfileClickListener(replier, activity);
        // Built even when quotedUser is null; in that case the quoted name view has already been
        // hidden.
        UserProfileClickListener quotedListener = new UserProfileClickListener(quotedUser, activity);
        holder.userNameText.setOnClickListener(avatarListener);
        holder.userAvatar.setOnClickListener(avatarListener);
        holder.quotedNameText.setOnClickListener(quotedListener);
        User user = discussion.getUser();
        // Without a user tag all three badges are hidden. Otherwise UserTagHelper fills them and
        // all three are shown.
        if (user.getUserTag() == null) {
            holder.vipBadge.setVisibility(View.GONE);
            holder.levelBadge.setVisibility(View.GONE);
            holder.roleBadge.setVisibility(View.GONE);
        }
        else {
            UserTagHelper.showTags(user.getUserTag(), holder.vipBadge, holder.levelBadge, holder.roleBadge, position);
            holder.vipBadge.setVisibility(View.VISIBLE);
            holder.levelBadge.setVisibility(View.VISIBLE);
            holder.roleBadge.setVisibility(View.VISIBLE);
        }
        AvatarLoader.load(holder.userAvatar, replier.getIconUrl(), replier.getCertify());
    }

    // 采纳答案
    static void acceptAnswer(final BackActionBarActivity activity, final Post post, final Discussion discussion, final DiscussionItemHolder holder) {
        // Local state changes first so the row shows as accepted right away. The
        // UpdatePostStatusTask with the post and the replier comes second.
        if (post != null && discussion != null) {
            // 1. 设置post和discussion为正确状态，更新accept状态
            // 2. 执行相应的网络请求

            // 1
            discussion.setAcceptStatus(1);
            if (post != null)
                post.getPostStatus().markThisQuestionAsSolved();
            updateAcceptState(post, discussion, holder);
            // 2
            UpdatePostStatusTask updateStatusWorker = new UpdatePostStatusTask(post, discussion.getUser());
            updateStatusWorker.execute();

        } else {
            // With a null post or discussion nothing is changed; only an error is logged.
            AppLog.error(TAG, "post and discussion are null. How can this happen?");
            return;
        }

    }
}
