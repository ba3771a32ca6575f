package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Bookkeeping around the user's question posts.
 */
public class PostUtils {

    private PostUtils() {
    }

    /**
     * A question from a search result was posted to the teachers: the stored post is linked to
     * the question (and the question stored), so the question shows as asked in the history.
     */
    public static void onPostSubmitted(Question question, Post post, Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance(context, "video_storage", UserInfo.getInstance().userID);
        db.savePost(post, question, 0);
    }
}
