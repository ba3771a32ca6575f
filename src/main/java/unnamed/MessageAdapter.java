package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Base adapter of the message-centre lists (MessageFragment). Each row's tag is a
 * MessageUtil.ListenerHolder whose listener MessageFragment calls on a tap: the message is marked
 * read, opened, and the list and the badges are refreshed.
 */
public abstract class MessageAdapter extends BaseAdapter {

    /** Told when a message changed (e.g. was read), so the page can redraw. */
    public interface Listener {
        void onMessageChanged(BaseMessage message);
    }

    /** Row views plus the tap listener that MessageFragment reads from the row's tag. */
    protected static class RowHolder extends MessageUtil.ListenerHolder {
        TextView title;
        TextView content;
        TextView time;
        View unread;
        TextView action;
        BaseMessage message;
    }

    protected final ArrayList<BaseMessage> messages;
    protected final BackActionBarActivity activity;
    /** The pager hosting the page, or null when the page sits directly in an activity. */
    protected final MessagePagerFragment pagerFragment;
    protected Listener listener;

    public MessageAdapter(ArrayList<BaseMessage> messages, BackActionBarActivity activity, MessagePagerFragment pagerFragment) {
        this.messages = messages;
        this.activity = activity;
        this.pagerFragment = pagerFragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public BaseMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false);
            holder = new RowHolder();
            holder.title = (TextView) convertView.findViewById(com.obtezo.zuoyeshenqi.afanti.R.id.tvMessageItemTitle);
            holder.content = (TextView) convertView.findViewById(com.obtezo.zuoyeshenqi.afanti.R.id.tvMessageItemContent);
            holder.time = (TextView) convertView.findViewById(com.obtezo.zuoyeshenqi.afanti.R.id.tvMessageItemTime);
            holder.unread = convertView.findViewById(com.obtezo.zuoyeshenqi.afanti.R.id.ivMessageItemUnread);
            holder.action = (TextView) convertView.findViewById(com.obtezo.zuoyeshenqi.afanti.R.id.tvMessageItemAction);
            holder.setListener(new MessageUtil.Listener() {
                @Override
                public void onClick() {
                    onMessageClick(holder.message);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        BaseMessage message = getItem(position);
        holder.message = message;
        holder.time.setText(formatTime(message.getSentTime()));
        holder.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        bind(holder, message);
        return convertView;
    }

    /** A tap on a row: marks the message read, opens it and refreshes the counts. */
    protected void onMessageClick(BaseMessage message) {
        if (message == null) {
            return;
        }
        message.markRead();
        open(message);
        notifyMessageChanged(message);
    }

    protected void notifyMessageChanged(BaseMessage message) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onMessageChanged(message);
        }
        if (pagerFragment != null) {
            pagerFragment.refreshCounts();
        }
    }

    /** The row layout; it has the ids read in getView. */
    protected int getRowLayout() {
        return com.obtezo.zuoyeshenqi.afanti.R.layout.item_message;
    }

    /** Fills the title, content and action of a row. */
    protected abstract void bind(RowHolder holder, BaseMessage message);

    /** Opens what a message points to. */
    protected abstract void open(BaseMessage message);

    /** "MM-dd HH:mm" of a time in seconds since the epoch ("" for none). */
    static String formatTime(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
