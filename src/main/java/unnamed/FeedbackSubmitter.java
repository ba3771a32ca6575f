/*
 * Validates an answer-feedback form and posts it to the server. submit reads the selected tags and
 * free text from the FeedbackFormSource, builds a FeedbackRequest and passes it to sendFeedback,
 * which queues an ApiRequest through HttpManager. When the request framework persists the
 * response, the callback appends a feedback record to the locally stored Question. When the
 * response arrives, it reports success or failure to the FeedbackListener and shows a toast.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.activity.AnswerFeedbackActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

import java.util.HashMap;
import java.util.Map;

public class FeedbackSubmitter {

    FeedbackListener listener;
    FeedbackFormSource formSource;

    public static final int TYPE_TAG = 1;
    public static final int TYPE_CONTENT = 2;

    public static final String PATH_FEEDBACK = "/feedback";
    public static final String PATH_FEEDBACK1 = "/feedback1";
    public static final String PATH_FEEDBACK2 = "/feedback2";

    /**
     * Passed unchanged to onSubmitSuccess; nothing here assigns it, so it stays null unless a
     * caller sets it.
     */
    public String submitId = null;
    Context context;

    /**
     * The source is marked nullable, but submit reads it without a check, so submit needs a
     * non-null source.
     */
    public FeedbackSubmitter(Context context, FeedbackListener listener, @Nullable FeedbackFormSource source) {
        this.context = context;
        this.listener = listener;
        this.formSource = source;
    }

    public void submit(long id, String answerId) {
        HashMap<Integer, AnswerFeedbackActivity.FeedbackTag> hashMap = formSource.getSelectedTags();
        CharSequence tmpContent = formSource.getContent();

        // Collects the names of selected tags, each followed by a comma; entries whose selected
        // flag is false are skipped.
        StringBuffer builder = new StringBuffer();

        boolean tagsSelected = false;
        for (Map.Entry<Integer, AnswerFeedbackActivity.FeedbackTag> entry : hashMap.entrySet()) {
            Integer key = entry.getKey();
            AnswerFeedbackActivity.FeedbackTag value = entry.getValue();
            tagsSelected |= value.selected;
            if (value.selected) {
                builder.append(value.name).append(",");
            }
        }

        // Both checks apply only when no tag is selected. Empty text gets the first message, and
        // text of only spaces, such as "   ", gets the second.
        if (!tagsSelected && TextUtils.isEmpty(tmpContent.toString()) && listener != null) {
            listener.onSubmitFailed("请选择标签或填写意见");
        } else if (!tagsSelected && TextUtils.isEmpty(tmpContent.toString().trim()) && listener != null) {
            listener.onSubmitFailed("提交内容不允许由空格组成");
        } else {
            FeedbackRequest req = new FeedbackRequest();
            // Drops the trailing comma: selected tags "A" and "B" give "A,B," and then "A,B".
            if (tagsSelected)
                req.setTags(builder.substring(0, builder.length() - 1));
            else
                req.setTags("");

            // Non-blank text is sent as typed, untrimmed; blank text is sent as an empty string.
            if (!TextUtils.isEmpty(tmpContent.toString().trim()))
                req.setContent(tmpContent.toString());
            else
                req.setContent("");

            req.setId(id);
            req.setAnswerId(answerId);
            req.setState(2);

            sendFeedback(req);
        }
    }

    public void sendFeedback(final FeedbackRequest feedback) {
        Log2.debug("AnswerFeedback", feedback.toString());
        ApiRequest<FeedbackResponse> apiRequest = new ApiRequest<>(feedback, feedback.getUrl(), new ApiRequest.ApiCallback<FeedbackResponse>() {
            @Override
            public int persistResponse(FeedbackResponse rsp) {
                // Builds the record by string concatenation. For example, id 42, answer "a7" and
                // state 2 give {"image_search_id":"42","answer_id":"a7","feedback_state":"2"}.
                String return_new_string = "{\"image_search_id\":\"" + String.valueOf(feedback.getId()) + "\",\"answer_id\":\"" + feedback.getAnswerId() + "\",\"feedback_state\":\"" + String.valueOf(feedback.getState()) + "\"}";
                Question question = findQuestion();
                // With no stored question, a new one is created for this image search id.
                // Otherwise the new record goes after any earlier ones with a comma, giving
                // "{...},{...}".
                if (question == null) {
                    question = new Question();
                    question.setImageSearchId(feedback.getId());
                } else {
                    String tmpFeedBack = question.getFeedback();

                    if (!TextUtils.isEmpty(tmpFeedBack))
                        return_new_string = tmpFeedBack + "," + return_new_string;

                    Log2.debug("AnswerFeedbackPresenter", "submit string " + return_new_string);
                }
                question.setFeedback(return_new_string);
                question.setFeedbackState(feedback.getState());
                DatabaseHelper.getInstance().saveQuestion(question, 9);
                return 1;
            }

            private Question findQuestion() {
                return DatabaseHelper.getInstance().getQuestion(feedback.getId());
            }

            // Network errors pass the message from ApiRequest.getErrorMessage to the listener.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (listener != null)
                    listener.onSubmitFailed(ApiRequest.getErrorMessage(error));
            }

            @Override
            public void onResponse(FeedbackResponse response) {
                onFeedbackResponse(response);
            }

            public void onFeedbackResponse(FeedbackResponse rsp) {
                Log2.debug("AnswerFeedback", " reponse : req = " + feedback.toString() + " onResponseStatus = " + rsp.getCode() + " msg = " + rsp.getMessage());
                // Code 0 is success, 29 is reported as already submitted, and anything else as a
                // generic failure; the toasts show only when a listener is set.
                if (rsp.getCode() == 0) {
                    if (listener != null) {
                        listener.onSubmitSuccess(submitId);
                        ToastUtil.showToast("反馈成功");
                    }
                } else if (rsp.getCode() == 29) {
                    if (listener != null) {
                        listener.onSubmitFailed(null);
                        ToastUtil.showToast("此题已反馈");
                    }
                } else {
                    if (listener != null) {
                        listener.onSubmitFailed(null);
                        ToastUtil.showToast("反馈被外星人劫走");
                    }
                }
            }
        }, FeedbackResponse.class);
        HttpManager.getInstance().addRequest(apiRequest);
    }


    public interface FeedbackListener {
        void onSubmitFailed(String errMsg);

        void onSubmitSuccess(String submitId);
    }

    public interface FeedbackFormSource {
        HashMap<Integer, AnswerFeedbackActivity.FeedbackTag> getSelectedTags();

        CharSequence getContent();
    }
}
