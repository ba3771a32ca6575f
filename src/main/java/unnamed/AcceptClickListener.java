/*
 * Handles a tap on a discussion's accept button. If the post exists and is unsolved, it accepts
 * the discussion through DiscussionItemBinder.acceptAnswer, then sets a first-accept flag for the
 * current account in ConfigManager2.
 */
package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;

final class AcceptClickListener implements View.OnClickListener {
    final Post post;
    final BackActionBarActivity activity;
    final Discussion discussion;
    final DiscussionItemHolder holder;

    AcceptClickListener(final Post post, final BackActionBarActivity activity, final Discussion discussion, final DiscussionItemHolder holder) {
        this.post = post;
        this.activity = activity;
        this.discussion =discussion;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        // Solve status 1 means the post already has an accepted answer, so taps after acceptance
        // do nothing.
        if (post != null && post.getPostStatus().getSolveStatus() != 1) {
            DiscussionItemBinder.acceptAnswer(activity, post, discussion, holder); // will set holder status to accepted
            String ID=ConfigManager2.getInstance().getString("USER_ID", "");//登录够key+FIRST_ACCEPT
            AppLog.info("DiscussionItemViewHolderSetter", "FIRST_ACCEPT");
            //如果该账号从未采纳过答案，FIRST_ACCEPT的值为“init”
            if ((ConfigManager2.getInstance().getString(ID+"FIRST_ACCEPT", "init"))
                    .equals("init")) {
                ConfigManager2.getInstance().putString(ID+"FIRST_ACCEPT", "is_first")
                        .commit();
                AppLog.info("DiscussionItemViewHolderSetter", "finish it");
            }

        }
    }

}
