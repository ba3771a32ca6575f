/*
 * Sends the accept-answer request through PostManager. When the response status is 0, it writes
 * the post to the local database. Any other status, or a network error, only shows a toast and
 * leaves the local post untouched.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

/**
 * Tells the server that the asker accepted a reply (the post becomes solved) and saves the post's
 * new state on the phone.
 */
public class UpdatePostStatusTask {
    private static final String TAG = "UpdatePostStatusTask";
    private final Post post;
    private final User acceptedUser;

    public UpdatePostStatusTask(Post post, User acceptedUser) {
        this.post = post;
        this.acceptedUser = acceptedUser;
    }

    public void execute() {
        // With no accepted user, 0 is sent as the user id.
        int acceptedUserId = acceptedUser != null ? acceptedUser.getUserId() : 0;
        PostManager.getInstance().acceptAnswer(post.getPostId(), acceptedUserId, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParser.getStatus(response) == 0) {
                    // The post is saved exactly as it was passed in; this task changes none of its
                    // fields first.
                    DatabaseHelper.getInstance().updatePost(post);
                } else {
                    String msg = ResponseParser.getMessage(response);
                    // The server's message is shown when it has one, otherwise a generic failure
                    // text.
                    ToastUtil.showShort(msg == null || msg.length() == 0 ? "采纳失败" : msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                AppLog.warn(TAG, "accept failed: " + error);
                ToastUtil.showShort("网络异常，采纳失败");
            }
        });
    }
}
