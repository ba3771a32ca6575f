package unnamed;

import com.android.volley.Request;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * Server calls about posts, their discussions, related users, notes and the phone-code account
 * steps. Every call is asynchronous: the listener gets the raw reply (usually
 * [{"status":..,"msg":..}, data]) or the network error.
 */
public class PostManager {
    private static PostManager instance;

    private PostManager() {
    }

    public static synchronized PostManager getInstance() {
        if (instance == null) {
            instance = new PostManager();
        }
        return instance;
    }

    private static HttpRequest.Builder request(String path, int method) {
        return new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + path)
                .setMethod(method)
                .setNeedLogin()
                .disableCache();
    }

    private static void send(HttpRequest.Builder builder, ResponseListener<String> listener) {
        HttpManager.getInstance().addRequest(builder.setListener(listener).build());
    }

    /**
     * One post with its author and state; data is the post object.
     */
    public void getPost(long postId, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_GET_POST, Request.Method.GET)
                .addParam("post_id", postId), listener);
    }

    /**
     * A page of posts for the question square. type 100 all, 102 off-topic posts, 103 answered
     * questions, 104 the signed-in user's own posts; lastPostId 0 asks for the newest page.
     */
    public void getPosts(int type, long lastPostId, ResponseListener<String> listener) {
        String path = type == 103 ? ObtezoUtils.API_POST_GET_ANSWERED_POSTS : ObtezoUtils.API_IMAGE_SEARCH_GET_POSTS;
        send(request(path, Request.Method.GET)
                .addParam("type", type)
                .addParam("last_post_id", lastPostId), listener);
    }

    /**
     * Posts an uploaded question photo straight to the square (an off-topic post, no search
     * before).
     */
    public void directSubmitPost(String imageUrl, String thumbnailUrl, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_DIRECT_SUBMIT_POST, Request.Method.POST)
                .addParam("image_url", imageUrl)
                .addParam("thumbnail_url", thumbnailUrl), listener);
    }

    /**
     * A page of a post's replies; data is an array of comment objects (see Discussion).
     */
    public void getPostComments(long postId, long lastCommentId, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_GET_POST_COMMENTS, Request.Method.GET)
                .addParam("post_id", postId)
                .addParam("last_comment_id", lastCommentId), listener);
    }

    /**
     * Adds a text reply to a post; atUserId (0 for none) is the user the reply answers.
     */
    public void submitComment(long postId, String content, int atUserId, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_SUBMIT_COMMENT, Request.Method.POST)
                .addParam("post_id", postId)
                .addParam("comment_content", content)
                .addParam("at_user_id", atUserId), listener);
    }

    /**
     * The conversation between the asker and one replier about a post; data is an array of
     * comment objects, oldest first.
     */
    public void getDialogue(long postId, int userId, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_GET_DIALOGUE_DETAIL, Request.Method.GET)
                .addParam("post_id", postId)
                .addParam("user_id", userId), listener);
    }

    /**
     * Adds a message to the conversation with one replier about a post.
     */
    public void submitDialogueComment(long postId, int userId, String content, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_SUBMIT_COMMENT_DIALOGUE, Request.Method.POST)
                .addParam("post_id", postId)
                .addParam("at_user_id", userId)
                .addParam("comment_content", content), listener);
    }

    /**
     * Marks a post solved by the answer of acceptedUserId.
     */
    public void acceptAnswer(long postId, int acceptedUserId, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_IMAGE_SEARCH_MODIFY_POST, Request.Method.POST)
                .addParam("post_id", postId)
                .addParam("status", 0)
                .addParam("accepted_user_id", acceptedUserId), listener);
    }

    /**
     * Followers (type 2) or followed users (type 1) of userId, paged by the last user id; postId
     * marks users already asked about that post.
     */
    public void fetchUsers(int type, int userId, int lastId, long postId, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_GET_RELATED_USERS, Request.Method.GET)
                .addParam("type", type)
                .addParam("user_id", userId)
                .addParam("last_id", lastId)
                .addParam("post_id", postId), listener);
    }

    /**
     * Deletes (deleteStatus 1) a saved question or note: by image search id, post id or note id.
     */
    public void deleteCollection(long imageSearchId, long postId, long collectionId, int deleteStatus,
                                 ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_COLLECT_IMAGE_SEARCH, Request.Method.POST)
                .addParam("image_search_id", imageSearchId)
                .addParam("post_id", postId)
                .addParam("note_id", collectionId)
                .addParam("delete_status", deleteStatus), listener);
    }

    /**
     * Asks for an SMS (or voice, useAudio 1) code. type 1 register, 2 reset password, 4 bind phone.
     * data holds verification_code_id.
     */
    public void requestVerificationCode(String phone, int type, int useAudio, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_GET_VERIFICATION_CODE, Request.Method.POST)
                .addParam("telephone_num", phone)
                .addParam("verification_type", type)
                .addParam("use_audio", useAudio), listener);
    }

    /**
     * Sends the code again; same call as requestVerificationCode.
     */
    public void sendCode(String phone, int type, int useAudio, ResponseListener<String> listener) {
        requestVerificationCode(phone, type, useAudio, listener);
    }

    /**
     * Checks the code the user typed against the code id the server gave.
     */
    public void verifyCode(String phone, String verificationCodeId, String code, ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_VERIFY_VERIFICATION_CODE, Request.Method.POST)
                .addParam("telephone_num", phone)
                .addParam("verification_code_id", verificationCodeId)
                .addParam("verification_code", code), listener);
    }

    public void logout(ResponseListener<String> listener) {
        send(request(ObtezoUtils.API_DO_LOGOUT, Request.Method.POST), listener);
    }
}
