package unnamed;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;

import java.util.ArrayList;

/**
 * Rows of the "@我的" tab (type 11 messages): shown and opened like system messages.
 */
public class FriendsAdapter extends SystemAdapter {

    public FriendsAdapter(ArrayList<BaseMessage> messages, BackActionBarActivity activity, MessagePagerFragment pagerFragment) {
        super(messages, activity, pagerFragment);
    }
}
