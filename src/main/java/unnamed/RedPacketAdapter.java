/*
 * Binds red packets to rows for a list. The adapter keeps its own list of packets: the constructor
 * and setItems fill it afresh, addItems appends a page, and each change redraws the list. Each row
 * shows the amount formatted by PayUtils, the title, the description and a date line;
 * isExpiredList decides whether that line reads as expired and whether the row is faded.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.payment.PayUtils;
import com.obtezo.zuoyeshenqi.afanti.pojo.GetRedPackets;
import com.obtezo.zuoyeshenqi.afanti.utils.Indent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the usable red packets: value, title, condition and expiry date.
 */
public class RedPacketAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * The adapter's own list; callers' lists are copied into it, so later changes to them do not
     * reach the rows.
     */
    private final List<GetRedPackets.RedPacket> items = new ArrayList<>();

    public RedPacketAdapter(Context context, List<GetRedPackets.RedPacket> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /** Replaces the rows (first page or refresh). */
    public void setItems(List<GetRedPackets.RedPacket> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Appends the next page. */
    public void addItems(List<GetRedPackets.RedPacket> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GetRedPackets.RedPacket getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The packet id doubles as the row id.
        return items.get(position).id;
    }

    /** Whether rows are drawn as no longer usable. */
    protected boolean isExpiredList() {
        // A subclass returning true relabels the date line as expired and draws every row at half
        // opacity.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_red_packet, parent, false);
        }
        GetRedPackets.RedPacket packet = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvRedPacketAmount)).setText(PayUtils.formatAmount(packet.amount) + "元");
        ((TextView) convertView.findViewById(R.id.tvRedPacketTitle)).setText(packet.title);
        ((TextView) convertView.findViewById(R.id.tvRedPacketDesc)).setText(packet.description);
        ((TextView) convertView.findViewById(R.id.tvRedPacketExpire)).setText(
                (isExpiredList() ? "已过期 " : "有效期至 ") + Indent.formatTime(packet.expire_time));
        // Set in both cases so a recycled row never keeps an alpha it had before.
        convertView.setAlpha(isExpiredList() ? 0.5f : 1f);
        return convertView;
    }
}
