package unnamed;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Small checks on posts.
 */
public class PostHelper {

    /**
     * True when the signed-in user wrote the post. A signed-out user (id 0) owns no post.
     */
    public static boolean isOwnPost(Post post) {
        int myId = UserInfo.getInstance().getUserId();
        return post != null && post.getUser() != null && myId > 0 && post.getUser().getUserId() == myId;
    }
}
