/*
 * Shows a feed article's comments as one flat list over three lists, in the order latest, hot,
 * regular. getItem maps a flat position to one of the lists by subtracting the sizes of the lists
 * before it. A row tap hands the comment and the row's bottom screen edge to the hosting
 * FeedItemDetailActivity. The vote button calls toggleVote, which posts to the server and, on
 * success, records the change in votedHere or unvotedHere so that isVoted overrides the entity's
 * own flag. Call setFeedId before any vote is sent, because each vote request carries the feed id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.feeds.entity.FeedCommentEntity;
import com.obtezo.zuoyeshenqi.afanti.feeds.ui.FeedItemDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Comment rows of a feed article: the comments around the one to highlight (latest) first, then
 * the hot comments, then the regular pages. A tap on a row makes it the reply target of the
 * article's input bar; the thumb button up-votes a comment or takes the vote back.
 */
public class FeedCommentAdapter extends BaseAdapter {
    private final Context context;
    private final List<FeedCommentEntity> hotComments;
    private final List<FeedCommentEntity> comments;
    private final List<FeedCommentEntity> latestComments;
    private long feedId;
    private long highlightCommentId;
    /** Comments whose vote state the user changed here: id -> voted now. */
    private final Set<Long> votedHere = new HashSet<>();
    /**
     * Comments un-voted in this adapter; isVoted checks this set so that a server-side up-vote no
     * longer counts once it has been taken back here.
     */
    private final Set<Long> unvotedHere = new HashSet<>();

    public FeedCommentAdapter(Context context, List<FeedCommentEntity> hotComments,
                              List<FeedCommentEntity> comments, List<FeedCommentEntity> latestComments) {
        this.context = context;
        this.hotComments = hotComments;
        this.comments = comments;
        this.latestComments = latestComments;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    /** Marks one comment to stand out (the one a notification pointed at). */
    public void setHighlightCommentId(long commentId) {
        this.highlightCommentId = commentId;
        notifyDataSetChanged();
    }

    /**
     * A null list counts as empty, so any of the three lists may be null without breaking
     * getCount, getItem or isHot.
     */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getCount() {
        return size(latestComments) + size(hotComments) + size(comments);
    }

    @Override
    public FeedCommentEntity getItem(int position) {
        // With 2 latest and 3 hot comments, position 4 becomes 4-2=2 and returns hot[2], while
        // position 6 becomes 4 and then 4-3=1, which returns comments[1].
        if (position < size(latestComments)) {
            return latestComments.get(position);
        }
        position -= size(latestComments);
        if (position < size(hotComments)) {
            return hotComments.get(position);
        }
        return comments.get(position - size(hotComments));
    }

    /**
     * Only the middle block of positions is hot; a hot comment repeated among the latest or
     * regular rows shows no hot label.
     */
    private boolean isHot(int position) {
        return position >= size(latestComments) && position < size(latestComments) + size(hotComments);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getCommentId();
    }

    private boolean isVoted(FeedCommentEntity comment) {
        long id = comment.getCommentId();
        // A vote added here always counts; otherwise the server's upVote flag counts unless the
        // vote was taken back here.
        return votedHere.contains(id) || (comment.isUpVote() && !unvotedHere.contains(id));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_comment, parent, false);
        final FeedCommentEntity comment = getItem(position);
        ((TextView) view.findViewById(R.id.tv_comment_user)).setText(comment.getUserName());
        ((TextView) view.findViewById(R.id.tv_comment_time)).setText(
                DateFormat.format("yyyy-MM-dd HH:mm", comment.getCommentTime() * 1000L));
        view.findViewById(R.id.tv_comment_hot).setVisibility(isHot(position) ? View.VISIBLE : View.GONE);
        String content = comment.isDeleted() ? context.getString(R.string.feed_comment_deleted) : comment.getCommentContent();
        // The reply prefix is added only when both a replied-to comment id and a non-empty name
        // exist; it goes before the deleted-comment text too.
        if (comment.getReplyCommentId() != 0 && !TextUtils.isEmpty(comment.getReplyUserName())) {
            content = context.getString(R.string.feed_comment_reply_to, comment.getReplyUserName()) + content;
        }
        ((TextView) view.findViewById(R.id.tv_comment_content)).setText(content);
        // Requiring a non-zero highlightCommentId keeps the unset default of 0 from highlighting a
        // comment whose id is 0.
        view.setBackgroundColor(comment.getCommentId() == highlightCommentId && highlightCommentId != 0
                ? 0xFFFFF8E5 : 0xFFFFFFFF);

        TextView vote = (TextView) view.findViewById(R.id.tv_comment_upvote);
        // One marker character shows a comment as voted and another as not voted; the vote count
        // follows.
        vote.setText((isVoted(comment) ? "\u25B2 " : "\u25B3 ") + comment.getUpvoteNum());
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVote(comment);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying needs the detail activity as host and a comment that is not deleted;
                // location[1] plus the row height is the row's bottom y on screen.
                if (context instanceof FeedItemDetailActivity && !comment.isDeleted()) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    ((FeedItemDetailActivity) context).setReplyTarget(comment.getCommentId(),
                            comment.getUserId(), comment.getUserName(), location[1] + view.getHeight());
                }
            }
        });
        return view;
    }

    private void toggleVote(final FeedCommentEntity comment) {
        if (!ObtezoUtils.checkLogin(context)) {
            return;
        }
        // The request direction comes from the state shown now, so a second tap before the reply
        // arrives sends the same direction again.
        final boolean vote = !isVoted(comment);
        String path = vote ? ObtezoUtils.API_HOME_FEED_SUBMIT_UPVOTE : ObtezoUtils.API_HOME_FEED_REMOVE_UPVOTE;
        HttpRequest request = new HttpRequest.Builder().setUrl(ObtezoUtils.sApiHost + path).usePost().setNeedLogin()
                .addParam("comment_id", comment.getCommentId()).addParam("feed_id", feedId)
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ResponseResult result = ResponseParser.parseResult(response);
                        // A missing or non-zero status leaves both sets and the count unchanged,
                        // so the row keeps its old state.
                        if (result == null || result.getStatus() != 0) {
                            ToastUtil.show(context.getString(R.string.feed_comment_vote_failed));
                            return;
                        }
                        long id = comment.getCommentId();
                        if (vote) {
                            votedHere.add(id);
                            unvotedHere.remove(id);
                            comment.setUpvoteNum(comment.getUpvoteNum() + 1);
                        } else {
                            votedHere.remove(id);
                            unvotedHere.add(id);
                            // Taking a vote back never drives the shown count below zero.
                            comment.setUpvoteNum(Math.max(0, comment.getUpvoteNum() - 1));
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.show(context.getString(R.string.feed_comment_vote_failed));
                    }
                }).build();
        HttpManager.getInstance().addRequest(request);
    }
}
