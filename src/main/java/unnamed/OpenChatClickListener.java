/*
 * Opens the chat screen with the replier and the post as parcelable extras under "USER" and
 * "POST". It starts the screen for a result using DiscussionItemBinder.REQUEST_CODE_CHAT, so the
 * hosting activity can tell the chat's result apart from its other requests.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChatActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

final class OpenChatClickListener implements View.OnClickListener {
    final User user;
    final Post post;
    final BackActionBarActivity activity;

    OpenChatClickListener(final User user, final Post post, final BackActionBarActivity activity) {
        this.user = user;
        this.post = post;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final Bundle chatInfo = new Bundle();
        chatInfo.putParcelable("USER", user);
        chatInfo.putParcelable("POST", post);
        activity.startActivityForResult(new Intent(activity, ChatActivity.class).putExtras(chatInfo), DiscussionItemBinder.REQUEST_CODE_CHAT);
    }

}
