package unnamed;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.fragment.MessagePagerFragment;

import java.util.ArrayList;

/**
 * Rows of follow-ups on the user's answers and accepted answers (CommentMessage), shown and
 * opened like answers.
 */
public class ReplyAdapter extends QuestionAdapter {

    public ReplyAdapter(ArrayList<BaseMessage> messages, BackActionBarActivity activity, MessagePagerFragment pagerFragment) {
        super(messages, activity, pagerFragment);
    }
}
