package unnamed;

import android.content.Intent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.feeds.ui.FeedItemDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;

import java.util.ArrayList;

/**
 * Rows of feed messages (FeedMessage): replies to and likes of the user's comments. A reply row
 * has a "回复" button that sets the reply target of the page's reply box; a tap opens the feed
 * with the comment.
 */
public class FeedsAdapter extends MessageAdapter {

    /** Receives the target when the user wants to answer a reply. */
    public interface ReplyListener {
        void onReplyTarget(long feedId, long replyCommentId, int replyToUserId, String replyToUserName);
    }

    private ReplyListener replyListener;

    public FeedsAdapter(ArrayList<BaseMessage> messages, BackActionBarActivity activity, MessagePagerFragment pagerFragment) {
        super(messages, activity, pagerFragment);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    protected void bind(RowHolder holder, BaseMessage message) {
        final FeedMessage m = (FeedMessage) message;
        holder.title.setText(m.getDisplayText());
        holder.content.setText(m.getCommentContent());
        if (m.getActionAt() > 0) {
            holder.time.setText(formatTime(m.getActionAt()));
        }
        if (m.getType() == 13) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText("回复");
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyTarget(m.getFeedId(), m.getReplyCommentId(), m.getUserId2(), m.getUserName());
                    }
                }
            });
        } else {
            holder.action.setVisibility(View.GONE);
            holder.action.setOnClickListener(null);
        }
    }

    @Override
    protected void open(BaseMessage message) {
        FeedMessage m = (FeedMessage) message;
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FeedItemDetailActivity.class);
        intent.putExtra(FeedItemDetailActivity.EXTRA_FEED_ID, m.getFeedId());
        intent.putExtra(FeedItemDetailActivity.EXTRA_CAN_COMMENT, true);
        intent.putExtra(FeedItemDetailActivity.EXTRA_STCID, m.getCommentId());
        activity.startActivity(intent);
    }
}
