/*
 * Fills a QuestionInfoHolder for a question header whose data may come from a Post, a local
 * Question, or neither. Each resolve method tries the post first, then the question, then a
 * fallback, so one binder serves both sources. bindQuestionItem draws the user, time and post
 * details, while bindClickHandlers separately wires the image button and the profile clicks.
 */
package unnamed;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class QuestionInfoBinder {

    private static final String TAG = "QuestionInfoViewHolderSetter";

    /**
     * With neither a post nor a question, the current user's UserInfo instance is used.
     */
    private static User resolveUser(final Question question, final Post post) {
        if (post != null)
            return post.getUser();
        else if (question != null)
            return question.getUser();
        else
            return UserInfo.getInstance();
    }

    /**
     * Hidden on the user's own post; other users see the reply count. A null view or post leaves
     * everything as it was.
     */
    private static void bindReplyCount(final TextView reply, final Post post) {
        if (reply == null || post == null)
            return;
        if (PostHelper.isOwnPost(post)) {
            reply.setVisibility(View.GONE);
        } else {
            reply.setVisibility(View.VISIBLE);
            reply.setText("回复 (" + post.getReplysCount() + ")");
        }
    }

    private static void bindQuestionInfo(final QuestionInfoHolder holder,
                                         final Post post, final BackActionBarActivity activity) {
        // Without a post, the reward, tag and content views are hidden, since a question alone
        // supplies none of them.
        if (post != null) {
            holder.rewardsText.setText("" + post.getRewards());
            // Grade and subject are shown only when both exist. Otherwise the filtered tag is
            // shown, or a single space if that is null too.
            if (post.getGrade() == null || post.getSubject() == null) {
                if (post.getFilteredTag() != null) {
                    holder.tagText.setText(post.getFilteredTag());
                } else {
                    holder.tagText.setText(" ");
                }
            } else
                holder.tagText.setText(post.getGrade() + " " +
                        post.getSubject());
            String content;
            if (post.getQuestionInformation() == null) {
                content = "";
            }
            else {
                content = post.getQuestionInformation();
            }
            // Lets clickable spans in the built text respond to taps.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            MentionSpanBuilder contentSpan = new MentionSpanBuilder(content,  post.getReferedFriends(), activity);
            holder.contentText.setText(contentSpan.build());
        } else {
            holder.rewardsText.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
        }
    }

    public static void bindClickHandlers(final QuestionInfoHolder holder,
                                         final Question question, final Post post, final BackActionBarActivity activity) {
        holder.questionImageButton.setOnClickListener(new OpenImageClickListener(activity, question, post));
        // One listener serves both the name and the avatar.
        User user = resolveUser(question, post);
        UserProfileClickListener clickListener = new UserProfileClickListener(user, activity);
        holder.userNameText.setOnClickListener(clickListener);
        holder.userAvatar.setOnClickListener(clickListener);


    }


    public static void bindQuestionItem(final QuestionInfoHolder holder,
                                        final Question question, final Post post,
                                        final BackActionBarActivity activity,
                                        final BaseAdapter adapter) {
        User user;
        if (post != null)
            user = post.getUser();
        else if (question != null) {
            user = UserInfo.getInstance();
            question.setUserId(user.getUserId());
        } else
            user = null;
        // With neither source, user is null and the avatar, name and level views keep whatever
        // they showed before.
        if (user != null) {
            AvatarLoader.load(holder.userAvatar, user.getIconUrl(), user.getCertify());
            String userName = resolveUserName(question, post);
            holder.userNameText.setText(userName == null ? "" : userName);
            holder.fcloverView.setLevel(user.getFcloverLevel(), new AdapterRefreshListener(adapter));
        }

        String submitTime = resolveTime(question, post);
        holder.timeText.setText(submitTime == null ? "" : submitTime);
        bindQuestionInfo(holder, post, activity);


    }

    /**
     * Uses the post user's name. For a question, it gives a fixed label when logged in
     * anonymously, "" when there is no user, and otherwise the question user's name. With neither
     * source it gives a fixed default name.
     */
    private static String resolveUserName(final Question question, final Post post) {
        if (post != null && post.getUser() != null) {
            return post.getUser().getUserName();
        } else if (question != null) {
            if (LeshangxueApplication.getInstance().getLoginStatus()
                    == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
                return "未注册用户";
            } else if (question.getUser() == null)
                return "";
            else
                return question.getUser().getUserName();
        } else {
            return "阿凡题小学霸";
        }
    }

    /**
     * Tries the question's image name, then the post's client image name, then the image name of
     * the question QuestionStore finds for the post. Returns null when all fail.
     */
    static String resolveImageName(final Question question, final Post post, final Context context) {
        String imageUrl = null;
        if (question != null)
            imageUrl = question.getImageName();

        if (imageUrl == null && post != null) {
            if (post.getClientImageName() != null) {
                imageUrl = post.getClientImageName();
            } else {
                Question q = QuestionStore.getInstance().findQuestion(post, context);
                if (q != null) {
                    imageUrl = q.getImageName();
                }
            }
        }
        return imageUrl;
    }

    private static String resolveTime(final Question question, final Post post) {
        if (post != null) {
            AppLog.debug(TAG, "tiME: " + post.getSubmitTime());
            // A positive submit time is formatted. Zero or a negative value falls back to the
            // post's question square time string.
            if (post.getSubmitTime() > 0)
                return TimeUtils.formatTime(post.getSubmitTime());
            else
                return post.getQuestionSquareTime();
        } else if (question != null) {
            return TimeUtils.formatTime(question.getSubmitTime());
        } else {
            return "";
        }
    }

}
