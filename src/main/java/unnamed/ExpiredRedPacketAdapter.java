package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.pojo.GetRedPackets;

import java.util.List;

/**
 * Rows of the expired red packets: the usable rows, greyed out and marked expired.
 */
public class ExpiredRedPacketAdapter extends RedPacketAdapter {

    public ExpiredRedPacketAdapter(Context context, List<GetRedPackets.RedPacket> items) {
        super(context, items);
    }

    @Override
    protected boolean isExpiredList() {
        return true;
    }
}
