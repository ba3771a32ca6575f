/*
 * Request body for feedback on an image-search answer, serialized by Gson under the
 * @SerializedName keys. getUrl joins the API host with the feedback path. tags holds the chosen
 * complaint tags as one comma-separated string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * Body of an answer feedback (FeedbackSubmitter): the searched question, the answer it is about,
 * the chosen complaint tags (comma-separated) and the free text.
 */
public class FeedbackRequest extends BaseApiRequest {
    /**
     * Sent as image_search_id: the search that produced the answer.
     */
    @SerializedName("image_search_id")
    private long id;
    @SerializedName("answer_id")
    private String answerId;
    @SerializedName("tags")
    private String tags;
    @SerializedName("content")
    private String content;
    /**
     * Sent as feedback_state; its values are set by callers.
     */
    @SerializedName("feedback_state")
    private int state;

    @Override
    public String getUrl() {
        return ObtezoUtils.sApiHost + ObtezoUtils.API_IMAGE_SEARCH_ANSWER_FEEDBACK;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Lists every field, including the free text, for logging.
        return "FeedbackRequest{id=" + id + ", answerId=" + answerId + ", tags=" + tags
                + ", content=" + content + ", state=" + state + "}";
    }
}
