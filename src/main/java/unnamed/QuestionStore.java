package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

/**
 * Finds the locally saved question a post was made from.
 */
public class QuestionStore {
    private static final QuestionStore INSTANCE = new QuestionStore();

    public static QuestionStore getInstance() {
        return INSTANCE;
    }

    /**
     * The saved question whose search id is the post's, or null when the post has none or the
     * question is not on this phone.
     */
    public Question findQuestion(Post post, Context context) {
        if (post == null || post.getSearchResultQuestionId() <= 0) {
            return null;
        }
        return DatabaseHelper.getInstance().getQuestion(post.getSearchResultQuestionId());
    }
}
