/*
 * Binds each answer row from its ReplyMessage fields and turns a tap into a
 * QuestionDiscusBoardActivity launch for that post.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;

import java.util.ArrayList;

/**
 * Rows of answers to the user's questions (ReplyMessage): who answered, the answer and the
 * question; a tap opens the question's discussion board.
 */
public class QuestionAdapter extends MessageAdapter {

    public QuestionAdapter(ArrayList<BaseMessage> messages, BackActionBarActivity activity, MessagePagerFragment pagerFragment) {
        super(messages, activity, pagerFragment);
    }

    @Override
    protected void bind(RowHolder holder, BaseMessage message) {
        // Every message given to this adapter must be a ReplyMessage, or this cast throws.
        ReplyMessage m = (ReplyMessage) message;
        // A missing replier name falls back to a fixed placeholder name, so the row still reads as
        // name, then answer.
        String name = TextUtils.isEmpty(m.getReplyUserName()) ? "有人" : m.getReplyUserName();
        holder.title.setText(name + "：" + m.getReplyContent());
        holder.content.setText(m.getPostTitle());
        // Answer rows carry no action button.
        holder.action.setVisibility(View.GONE);
    }

    @Override
    protected void open(BaseMessage message) {
        ReplyMessage m = (ReplyMessage) message;
        // With no activity, or a post id of 0 or less, the tap does nothing.
        if (activity == null || m.getPostId() <= 0) {
            return;
        }
        Intent intent = new Intent(activity, QuestionDiscusBoardActivity.class);
        intent.putExtra("POST_ID", m.getPostId());
        intent.putExtra("MESSAGE_ID", m.getMessageId());
        // The replier travels as a User, together with the message id, so the board knows the
        // post, the message and who replied.
        intent.putExtra("USER", new User(m.getReplyUserId(), m.getReplyUserName(), m.getReplyUserPhotoUrl(), 0, 0, true));
        activity.startActivity(intent);
    }
}
