package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Fetches the full answer of a photo question whose submit reply only announced it (answer type
 * 1): asks get_image_search_result for the question's search id, writes the answer HTML to
 * the answer directory, stores the question and announces it. While the server has no answer
 * yet, it asks again, up to MAX_ATTEMPTS times with a growing pause.
 */
public class AnswerFetchTask {
    private static final String TAG = "AnswerFetchTask";
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 2000;

    private final Question question;
    private final int attempt;

    /** @param attempt how many fetches of this answer came before (0 for the first) */
    public AnswerFetchTask(Question question, int attempt) {
        this.question = question;
        this.attempt = attempt;
    }

    public void start() {
        HttpRequest request = new HttpRequest.Builder()
                .url(ObtezoUtils.sApiHost + ObtezoUtils.API_IMAGE_SEARCH_GET_IMAGE_SEARCH_RESULT_V1)
                .param("image_search_id", question.getSearchResultQuestionId())
                .listener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleReply(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log2.debug(TAG, "fetch failed: " + error);
                        retry();
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private void handleReply(String response) {
        String data = ResponseParser.getStatus(response) == 0 ? ResponseParser.parseData(response) : null;
        String html = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                question.parseAnswerResult(json);
                html = json.optString("answer_html_content", null);
            } catch (JSONException e) {
                Log2.verbose(TAG, "bad answer: " + e);
            }
        }
        if (TextUtils.isEmpty(html)) {
            retry();
            return;
        }
        String dir = StorageUtils.getAnswerDir(LeshangxueApplication.getGlobalContext());
        if (dir != null) {
            HtmlFileWriter.write(html, dir + File.separator + question.getSearchResultQuestionId() + ".html");
        }
        DatabaseHelper db = DatabaseHelper.open(LeshangxueApplication.getGlobalContext(), "video_storage", UserInfo.getInstance().userID);
        db.updateQuestion(question, 2);
        db.close();
        QuestionCache.save(question, LeshangxueApplication.getGlobalContext());
    }

    private void retry() {
        if (attempt + 1 >= MAX_ATTEMPTS) {
            Log2.debug(TAG, "giving up on " + question.getSearchResultQuestionId());
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new AnswerFetchTask(question, attempt + 1).start();
            }
        }, RETRY_DELAY_MS * (attempt + 1));
    }
}
