/*
 * Submits a question image in one request and moves a progress bar along on a timer while waiting.
 * start checks the network, posts a ProgressTimer that ticks every 20 ms on the main Handler, and
 * calls upload. The listeners record the upload fraction, the first byte of the response and the
 * download progress. On a response, a leading digit is stripped and parseResponse handles the
 * upload part, then the answer part, updating the database and files and stopping the timer. On
 * failure the question gets status -1. Progress values reach the bound ProgressBar through
 * ProgressMessageHandler.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.network.http.volley.RequestTracer;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUploadTask {

    private static final int TICK_DELAY_MS = 20;
    /**
     * Full scale of the bar. ProgressTimer computes fractions and multiplies them by 1000 to match
     * this value.
     */
    public static final int PROGRESS_MAX = 1000;
    private static final String TAG = "UploadPictureTask";
    private static final int MSG_PROGRESS = 1;
    /**
     * Compared with the first byte reported to FirstByteListener. Only CHAR_ONE is tested in this
     * class.
     */
    private static final int CHAR_ZERO = 48;
    private static final int CHAR_ONE = 49;
    private static final int CHAR_TWO = 50;

    /**
     * Intent extras broadcast together with the question. EXPLAIN_KEY carries -3 when an existing
     * answer is detected, and DOWNLOAD_SPEED_KEY carries the download fraction.
     */
    public static final String EXPLAIN_KEY = "EXPLAIN";
    public static final String TIME_OUT_KEY = "DOWNLAOD_TIME_OUT";
    public static final String DOWNLOAD_SPEED_KEY = "DOWNLOAD_SPEED";

    private int resultCount = 0;
    private Question question;
    private String imageName;
    private String description;
    private String imageName2;
    private String questionImageUrl;
    private String pushId;
    private long searchResultQuestionId;

    private int timerTicks = 0;
    /**
     * Fraction of the upload sent so far, written by UploadProgressListener. ProgressTimer reads
     * it to decide whether to slow down or hold its progress.
     */
    private float realSpeed = 0;
    private WeakReference<ProgressBar> progressBarRef;
    private String versionName;
    private PartnerInfo partnerInfo;
    private Handler mainHandler = new Handler();
    private ProgressTimer timer = null;
    private ProgressMessageHandler progressHandler = new ProgressMessageHandler();

    /**
     * Stays at -6 until FirstByteListener reports a byte, so before then it matches none of the
     * CHAR_ constants.
     */
    private int firstByte = -6;
    /**
     * Makes the answer-exists branch in DownloadProgressListener run only once. Later callbacks
     * only broadcast progress.
     */
    private boolean answerFound = false;

    /**
     * Falls back to the current time in milliseconds when no image name is generated, and to a
     * fixed placeholder when there is no push id.
     */
    public QuestionUploadTask(Question question) {
        this.question = question;
        pushId = UserInfo.getInstance().getPushId();
        this.questionImageUrl = question.getImagePath();

        imageName = ImageNameGenerator.generate(this.questionImageUrl);
        if (imageName == null) {
            this.imageName = "" + System.currentTimeMillis();
        }
        description = "description";

        if (pushId == null) {
            pushId = "unkown";
        }

        Resources res = LeshangxueApplication.getGlobalContext().getResources();
        versionName = res.getString(R.string.version);
    }

    /**
     * Goes through progressHandler, so the bar is set on the thread that created this task, even
     * when called from network callbacks.
     */
    private void sendProgress(int progress) {
        Message msg = new Message();
        msg.what = MSG_PROGRESS;
        msg.arg1 = progress;
        progressHandler.sendMessage(msg);
    }

    /**
     * Every broadcast uses the same action and carries the question, so receivers tell them apart
     * by their extras.
     */
    private void broadcastIntent(Intent intent) {
        intent.putExtra("QUESTION", question);
        LocalBroadcastManager.getInstance(LeshangxueApplication.getGlobalContext()).sendBroadcast(intent.setAction("com.obtezo.zuoyeshenqi.afanti.PRE_GET_ANSWER"));
    }

    /**
     * Stops the timer, sets question status -1 and writes the question to both the database and
     * QuestionCache.
     */
    private void onUploadFailed(Question question) {
        if (question == null) {
            return;
        }
        cancelTimer();
        question.setQuestionStatus(-1);
        DatabaseHelper db = DatabaseHelper.open(LeshangxueApplication.getGlobalContext(), "video_storage", UserInfo.getInstance().userID);
        db.updateQuestion(question, 2);
        db.close();
        QuestionCache.save(question, LeshangxueApplication.getGlobalContext());
        Log2.debug(TAG, "upload failed...");
    }

    /**
     * Must run before processAnswerPart. It sets the search result id that the answer file name
     * and the search history rows use.
     */
    private void processUploadPart(JSONObject json) {
        question.parseUploadResult(json);
        searchResultQuestionId = question.getSearchResultQuestionId();
        // 存入search history数据表
        saveSearchRecord();
        QuestionStatusUpdater.update(question);
        Log2.debug(TAG, "process upload part success. ");
    }

    /**
     * Only questionStatus 1 writes the HTML file, starts AnswerFetchTask for answer type 1 and
     * sets the found message. Every other result still updates the database, shows the not-found
     * notice, fills the bar and stops the timer. A missing answer_html_content passes an empty
     * string to HtmlFileWriter.
     */
    private void processAnswerPart(JSONObject json) {
        question.parseAnswerResult(json);
        String message = null;
        if (question.getAnswerStatus().questionStatus == 1) {
            String htmlFileURL = "";
            try {
                if (json.has("answer_html_content")) {
                    htmlFileURL = json.getString("answer_html_content");
                }
                if (json.has("answer_md5")) {
                    question.setAnswerMd5(json.getString("answer_md5"));
                }
            } catch (JSONException e) {
                Log2.verbose(TAG, "Proces answer part error: " + e);
            }

            String pathDir = StorageUtils.getAnswerDir(LeshangxueApplication.getGlobalContext());
            if (pathDir != null) {
                String path = pathDir + File.separator + question.getSearchResultQuestionId() + ".html";
                Log2.debug(TAG, "answer file path: " + path);
                HtmlFileWriter.write(htmlFileURL, path);
            }

            if (question.getAnswerType() == 1) {
                new AnswerFetchTask(question, 0).start();
            }
            message = "答案找到啦！";
        }
        updateLocalRecord();
        showAnswerNotice(message);
        Log2.debug("QuestionDetailActivity", "processAnswerPart " + question.getStatus().questionStatus);
        sendProgress(PROGRESS_MAX);
        cancelTimer();
        QuestionCache.save(question, LeshangxueApplication.getGlobalContext());
        Log2.debug(TAG, "process answer part success . ");
    }

    /**
     * Expects a JSON array with the upload part at index 1 and the answer part at index 2. A null
     * response or a nonzero status takes the failure path. A JSON error is only logged.
     */
    private void parseResponse(String response) {
        if (response == null || ResponseParser.getStatus(response) != 0) {
            QuestionStatusUpdater.update(question);
            onUploadFailed(question);
            return;
        }

        try {
            JSONArray statuses = new JSONArray(response);
            processUploadPart(new JSONObject(statuses.getString(1)));
            processAnswerPart(new JSONObject(statuses.getString(2)));
        } catch (JSONException e) {
            Log2.verbose(TAG, "Parse response error: " + e);
        }
    }

    /**
     * getQuestionState 0 inserts the question and 1 updates it; any other value writes nothing.
     * For user id 0, and for the update case, a positive review status also writes the question
     * with argument 3.
     */
    private void updateLocalRecord() {
        DatabaseHelper db = DatabaseHelper.open(LeshangxueApplication.getGlobalContext(), "video_storage", UserInfo.getInstance().userID);
        int isQuestionInDB = db.getQuestionState(question);
        int status = question.getReviewStatus();
        if (isQuestionInDB == 0) {
            int userId = UserInfo.getInstance().userID;
            if (userId == 0) {
                db.insertQuestion(question, 2);
                if (status > 0) {
                    question.setReviewStatus(status);
                    db.insertQuestion(question, 3);
                }
            } else {
                db.insertQuestionForUser(userId, question, 2);
            }
        } else if (isQuestionInDB == 1) {
            db.updateQuestion(question, 2);
            if (status > 0) {
                question.setReviewStatus(status);
                db.updateQuestion(question, 3);
            }
        }

        db.close();
    }

    /**
     * A null message becomes the not-found text. The stored message and the system notification
     * are produced only while the app is not in the foreground.
     */
    private void showAnswerNotice(String pbMsg) {
        if (pbMsg == null) {
            pbMsg = "抱歉，答案没找到..";
        }
        //初始化Notification
        Bundle extra = new Bundle();
        extra.putString("QUESTION_IMAGE", question.getImagePath());
        if (!LeshangxueApplication.isForeground) {
            DatabaseHelper.getInstance().addMessage(2, -1L, -1L, "", "阿凡题", pbMsg, 19);
            NotificationHelper.show(2, extra, null, LeshangxueApplication.getGlobalContext());
        }
    }

    /**
     * Question state 0 writes the question and adds a search history row with flag 1. User ids of
     * 0 or less update instead of inserting. State 1 updates the question and adds a row with flag
     * 0.
     */
    private void saveSearchRecord() {
        DatabaseHelper db = DatabaseHelper.open(LeshangxueApplication.getGlobalContext(), "video_storage", UserInfo.getInstance().userID);
        int isQuestionInDB = db.getQuestionState(question);
        String questionhash = question.getQuestionHash();
        if (isQuestionInDB == 0) {
            if (UserInfo.getInstance().userID <= 0) {
                db.updateQuestion(question, 1);
                db.updateQuestion(question, 2);
            } else {
                db.insertQuestionForUser(UserInfo.getInstance().userID, question, 1);
            }
            db.insertSearchHistory(questionhash, searchResultQuestionId, 1);
        } else if (isQuestionInDB == 1) {
            db.updateQuestion(question, 1);
            db.updateQuestion(question, 2);
            db.insertSearchHistory(questionhash, searchResultQuestionId, 0);
        }
        db.close();
    }

    /**
     * Removes pending posts and sets the canceled flag, so a run already dequeued returns at once.
     * A second call does nothing, because timer is then null.
     */
    private void cancelTimer() {
        if (mainHandler != null && timer != null) {
            mainHandler.removeCallbacks(timer);
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Without a network, the question is marked -1 at once and no request is made. In both cases
     * the question is saved to QuestionCache.
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable()) {
            Log2.debug(TAG, "Begin connection ");
            timer = new ProgressTimer();
            mainHandler.postDelayed(timer, TICK_DELAY_MS);
            upload();
        } else {
            question.setQuestionStatus(-1);
            DatabaseHelper db = DatabaseHelper.open(LeshangxueApplication.getGlobalContext(), "video_storage", UserInfo.getInstance().userID);
            db.updateQuestion(question, 2);
            db.close();
        }
        QuestionCache.save(question, LeshangxueApplication.getGlobalContext());
    }

    public void setPartnerInfo(PartnerInfo partnerInfo) {
        this.partnerInfo = partnerInfo;
    }

    /**
     * Held as a weak reference, so the task does not keep the bar's screen alive. Updates stop
     * once the bar is gone.
     */
    public void bindProgressBar(ProgressBar pb) {
        pb.setMax(PROGRESS_MAX);
        progressBarRef = new WeakReference<ProgressBar>(pb);
    }

    public void setImageUrl(String imageUrl) {
        this.questionImageUrl = imageUrl;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * The partner fields are sent only when a partner id is present. setPartnerInfo and
     * setImageName must therefore be called before this.
     */
    public void upload() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("third_part_push_id", pushId);
        params.put("image_name", imageName);
        params.put("image_description", description);
        if (partnerInfo != null && !TextUtils.isEmpty(partnerInfo.getPartnerId())) {
            params.put("partner_timestamp", partnerInfo.getTimestamp());
            params.put("partner_sign", partnerInfo.getSign());
            params.put("partner_id", partnerInfo.getPartnerId());
            params.put("partner_image_hash", partnerInfo.getImageHash());
        }
        ApiClient.getInstance().submitQuestion(params, this.questionImageUrl,
                new SubmitResponseListener(),
                new UploadProgressListener(),
                new DownloadProgressListener(),
                new FirstByteListener());
        RequestTracer.traceBegin(RequestTracer.EXPLAIN.SUBMIT, null);
    }

    class DownloadProgressListener implements NetworkRequestHelper.ProgressCallback {
        @Override
        public void onProgress(long fileSize, long transferredBytes) {
            Log2.debug(TAG, "transferredBytes " + transferredBytes + " fileSize " + fileSize);

            // The first progress callback after the first byte equals CHAR_ONE fills the bar,
            // stops the timer, sets status -3 and broadcasts it. Example: 300 of 1200 bytes then
            // broadcasts 0.25.
            if (firstByte == CHAR_ONE && !answerFound) {
                answerFound = true;
                sendProgress(PROGRESS_MAX);
                cancelTimer();
                question.setQuestionStatus(-3);
                Intent intent = new Intent();
                intent.putExtra(EXPLAIN_KEY, -3);
                broadcastIntent(intent);
                Log2.debug(TAG, "Answer exist.");
            }

            if (answerFound) {
                float progress = (float) transferredBytes / fileSize;
                Log2.error(TAG, "Progress " + progress + " transferred bytes : " + transferredBytes +
                        " total size : " + fileSize + " question status : " + question.getStatus().questionStatus);

                Intent intent = new Intent();
                intent.putExtra(DOWNLOAD_SPEED_KEY, progress);
                broadcastIntent(intent);
            }
        }
    }

    class UploadProgressListener implements NetworkRequestHelper.ProgressCallback {

        @Override
        public void onProgress(long fileSize, long transferredBytes) {
            // Example: 50000 of 200000 bytes gives 0.25, which is above the 0.1 threshold
            // ProgressTimer checks at tick 51.
            realSpeed = (float) transferredBytes / fileSize;
        }
    }

    class FirstByteListener implements NetworkRequestHelper.FirstByteCallback {

        @Override
        public void onFirstByte(int firstByteChar) {
            firstByte = firstByteChar;
            Log2.debug(TAG, "First byte is : " + firstByteChar);
        }
    }

    class SubmitResponseListener extends ResponseListener<String> {
        @Override
        public void onResponse(String response) {
            RequestTracer.traceSuccess(RequestTracer.EXPLAIN.SUBMIT, null);
            // 去掉前面图片上传结果的字符
            if (response.startsWith("0") || response.startsWith("1") || response.startsWith("2")) {
                response = response.substring(1);
            }
            parseResponse(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            RequestTracer.traceFailure(RequestTracer.EXPLAIN.SUBMIT, null);
            parseResponse(null);
        }
    }

    /**
     * Each run reposts itself 20 ms later and then increments timerTicks. With the default values,
     * ticks 0 to 50 rise to 90, ticks 51 to 500 rise to 900, and the next 400 ticks add 0.0002
     * each, up to 980. After that it only reposts until the timeout tick.
     */
    class ProgressTimer implements Runnable {
        private volatile boolean canceled = false;
        int maxTicks = 500;
        int secondStageTicks = 400;
        int timeoutTicks = 400;
        float firstStageRate = 0.0018F;
        float secondStageRate = 0.0002F;
        /**
         * Computed once from the initial maxTicks as 50. It does not change when maxTicks is
         * stretched later.
         */
        int firstStageLimit = maxTicks / 10;

        public void cancel() {
            this.canceled = true;
        }

        @Override
        public void run() {
            if (canceled) {
                Log2.debug(TAG, "My timer be canceled.");
                return;
            }
            if (timerTicks <= firstStageLimit) {
                // 第一阶段
                Log2.error(TAG, "In the first stage: " + firstStageRate * timerTicks);
                sendProgress((int) (firstStageRate * timerTicks * 1000));
            } else if (timerTicks <= maxTicks) {
                // 上传较慢时放缓进度
                if (timerTicks == firstStageLimit + 1 && realSpeed < 0.1) {
                    firstStageRate = 0.00036F;
                    maxTicks = firstStageLimit + (maxTicks - firstStageLimit) * 5;
                    Log2.error(TAG, "After divide. real speed: " + realSpeed);
                }
                // Decrementing here cancels the increment below, so the bar holds at 900 until the
                // upload fraction reaches 1.
                if (timerTicks == maxTicks && realSpeed < 1) {
                    timerTicks--;
                }
                Log2.error(TAG, "In the second stage: " + firstStageRate * (timerTicks - firstStageLimit));
                sendProgress((int) (1000 * (0.09 + firstStageRate * (timerTicks - firstStageLimit))));
            } else {
                // Between tick maxTicks + 401 and the timeout, nothing is sent. At tick 1300 in
                // the default case, the timer cancels itself, and the repost below then returns at
                // once.
                if (timerTicks <= maxTicks + secondStageTicks) {
                    Log2.error(TAG, "In the second stage: " + secondStageRate * (timerTicks - maxTicks));
                    sendProgress((int) (1000 * (0.9 + secondStageRate * (timerTicks - maxTicks))));
                } else if (timerTicks == maxTicks + secondStageTicks + timeoutTicks) {
                    // 定时器到期了
                    Log2.error(TAG, "Time out : " + timerTicks);
                    mainHandler.removeCallbacks(this);
                    cancel();
                }
            }
            mainHandler.postDelayed(this, TICK_DELAY_MS);
            timerTicks++;
        }
    }

    /**
     * Ignores other message kinds. A missing or collected bar drops the update.
     */
    class ProgressMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (progressBarRef != null) {
                        ProgressBar pb = progressBarRef.get();
                        if (pb != null) {
                            Log2.error(TAG, "ProgressBar update : " + msg.arg1);
                            pb.setProgress(msg.arg1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
