package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;

import java.util.ArrayList;

/**
 * Rows of system messages (Message2): title and text; a tap opens the message's target screen
 * through MessageRouter when it has one.
 */
public class SystemAdapter extends MessageAdapter {

    public SystemAdapter(ArrayList<BaseMessage> messages, BackActionBarActivity activity, MessagePagerFragment pagerFragment) {
        super(messages, activity, pagerFragment);
    }

    @Override
    protected void bind(RowHolder holder, BaseMessage message) {
        Message2 m = (Message2) message;
        holder.title.setText(m.getTitle());
        holder.content.setText(m.getContent());
        holder.action.setVisibility(m.getTargetId() != 0 ? View.VISIBLE : View.GONE);
        holder.action.setText("查看详情>");
    }

    @Override
    protected void open(BaseMessage message) {
        if (((Message2) message).getTargetId() != 0 && activity != null) {
            MessageRouter.openMessage(message, activity);
        }
    }
}
