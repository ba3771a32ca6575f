package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's calls to its server ({@link ObtezoUtils#sApiHost} + path). Plain calls go through
 * Volley ({@link HttpManager}); uploads go through OkHttp. Replies reach the listener on the main
 * thread; the body is the server's envelope, read with {@link ResponseParser}.
 */
public class ApiClient {
    private static final MediaType IMAGE = MediaType.parse("image/jpeg");
    private static ApiClient instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private static String url(String path) {
        return ObtezoUtils.sApiHost + path;
    }

    private static HttpRequest.Builder get(String path) {
        return new HttpRequest.Builder().setUrl(url(path)).setMethod(Request.Method.GET).setNeedLogin();
    }

    private static HttpRequest.Builder post(String path) {
        return new HttpRequest.Builder().setUrl(url(path)).setPost().setNeedLogin();
    }

    private static void send(HttpRequest.Builder builder, ResponseListener<String> listener) {
        if (listener != null) {
            builder.setListener(listener).setErrorListener(listener);
        }
        HttpManager.getInstance().addRequest(builder.build());
    }

    // ---- account ----

    /** Creates an account for a verified phone number. */
    public void register(String telephone, String encryptedPassword, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_DO_REGISTER)
                .addParam("telephone_num", telephone)
                .addParam("password", encryptedPassword)
                .addParam("install_id", UserInfo.getInstance().getInstallId()), listener);
    }

    /** Sets a new password; params carry telephone_num, new_password and the verification code. */
    public void resetPassword(Map<String, String> params, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_RESET_PASSWORD).addParams(params), listener);
    }

    /** Signs the session out on the server (before the app switches to another server). */
    public void commit(ResponseListener<?> listener) {
        sendAny(post(ObtezoUtils.API_DO_LOGOUT), listener);
    }

    @SuppressWarnings("unchecked")
    private static void sendAny(HttpRequest.Builder builder, ResponseListener<?> listener) {
        send(builder, (ResponseListener<String>) listener);
    }

    /** Uses an invite code of a friend. */
    public void submitInviteCode(String inviteCode, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_SEND_INVITE_CODE).addParam("invite_code", inviteCode), listener);
    }

    /** The balance and membership of the user: [status, {remain_balance, member_user, ...}]. */
    public void requestUserBalance(ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_GET_REMAIN_BALANCE2), listener);
    }

    /** Prepares a charge of amount fen (in-app wallet payment). */
    public void charge(int amount, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_PAY_PREPAY_MESSAGE).addParam("amount", amount), listener);
    }

    /** Asks the server for the state of a payment order. */
    public void queryOrderStatus(String orderId, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_PAY_RECORDS).addParam("order_id", orderId), listener);
    }

    /** Red packets (coupons); type 0 usable, 1 expired; expireTime is the paging cursor. */
    public void getRedPackets(int type, int expireTime, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_PAY_RED_PACKETS).addParam("type", type).addParam("expire_time", expireTime), listener);
    }

    // ---- app ----

    /** Update check: [status, {update, update_url, version, ...}]. */
    public void request(ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_IMAGE_SEARCH_GET_UPDATE_INFO2)
                .addParam("version", ObtezoUtils.getVersionName()), listener);
    }

    /** Records that a feature was opened (fire and forget). */
    public void report(String action) {
        send(post(ObtezoUtils.API_SYSTEM_RECORD_ACTION_ANALYSIS).addParam("action", action), null);
    }

    /** Sends the text of the feedback screen (fire and forget); contact may be null. */
    public void sendFeedback(String content, String contact, int recordId) {
        HttpRequest.Builder builder = post(ObtezoUtils.API_QUESTION_FEEDBACK).addParam("content", content)
                .addParam("contact", contact);
        if (recordId >= 0) {
            builder.addParam("record_id", recordId);
        }
        send(builder, null);
    }

    /** Acknowledges a push message; mode tells which channel delivered it. */
    public void sendMessageReceived(long messageId, int mode, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_MARK_RECEIVE_MESSAGE).addParam("message_id", messageId).addParam("mode", mode), listener);
    }

    /** Uploads the ids of read messages, "id;id;...". */
    public void postReadIds(String readIds, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_MARK_READ_MESSAGE).addParam("message_ids", readIds), listener);
    }

    /** Looks a question up by its printed question code. */
    public void requestAfandamaDetail(String code, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_QUESTION_CODE_SEARCH).addParam("code", code), listener);
    }

    /** GET of any address (e.g. a playback file). */
    public void requestUrl(String address, ResponseListener<String> listener) {
        send(new HttpRequest.Builder().setUrl(address), listener);
    }

    // ---- questions and notes ----

    /** Price, coupon and package info for asking a teacher. */
    public void fetchSeekTeacherInfo(ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_POST_GET_SEEK_HELP_INFO), listener);
    }

    /** Posts a question to the teachers. */
    public void submitSeekHelp(Map<String, String> params, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_IMAGE_SEARCH_SEEK_FOR_HELP).addParams(params), listener);
    }

    /** Saves a note of the notebook; params are signed by the caller. */
    public void uploadFavorite(Map<String, String> params, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_MY_NOTEBOOK_SUBMIT_NOTE).addParams(params), listener);
    }

    /**
     * Uploads one image and waits for the reply; call it off the main thread. Returns the reply
     * body, or null on any failure.
     */
    public String uploadImage(String fileKey, String filePath, Map<String, String> params) {
        try {
            Response response = client().newCall(multipart(url(ObtezoUtils.API_IMAGE_SEARCH_UPLOAD_IMAGE),
                    params, fileKey, filePath, null)).execute();
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Uploads the signed-in user's new avatar (a cropped JPEG); data holds icon_url. */
    public void changeUserPhoto(String path, ResponseListener<String> listener) {
        enqueue(url(ObtezoUtils.API_CHANGE_USER_PHOTO), new HashMap<String, String>(), path, listener);
    }

    /** Uploads a photo taken during a whiteboard lesson; maxSize is the size limit it was scaled to. */
    public void upload(String path, int maxSize, final ResponseListener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("max_size", String.valueOf(maxSize));
        enqueue(url(ObtezoUtils.API_WHITE_BOARD_SUBMIT_QUESTION_IMAGE), params, path, listener);
    }

    private void enqueue(String address, Map<String, String> params, String path, final ResponseListener<String> listener) {
        client().newCall(multipart(address, params, "image", path, null)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new VolleyError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String text;
                try {
                    text = body != null ? body.string() : null;
                } catch (IOException e) {
                    deliverError(listener, new VolleyError(e));
                    return;
                }
                if (response.isSuccessful()) {
                    deliver(listener, text);
                } else {
                    deliverError(listener, new ServerError(new NetworkResponse(response.code(), null, null, false)));
                }
            }
        });
    }

    /**
     * Sends a question photo with its params. The upload reports its progress; the reply starts
     * with a status character, which goes to firstByte, and its download reports progress too.
     */
    public void submitQuestion(Map<String, String> params, String imagePath, final ResponseListener<String> listener,
                               NetworkRequestHelper.ProgressCallback uploadProgress,
                               final NetworkRequestHelper.ProgressCallback downloadProgress,
                               final NetworkRequestHelper.FirstByteCallback firstByte) {
        okhttp3.Request request = multipart(url(ObtezoUtils.API_IMAGE_SEARCH_SUBMIT_QUESTION_IMAGE), params,
                "image", imagePath, uploadProgress);
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new VolleyError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    deliverError(listener, new ServerError(new NetworkResponse(response.code(), null, null, false)));
                    return;
                }
                long total = body.contentLength();
                InputStream in = body.byteStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                boolean first = true;
                try {
                    while ((read = in.read(buffer)) != -1) {
                        if (first && read > 0) {
                            first = false;
                            if (firstByte != null) {
                                firstByte.onFirstByte(buffer[0]);
                            }
                        }
                        out.write(buffer, 0, read);
                        if (downloadProgress != null) {
                            downloadProgress.onProgress(total, out.size());
                        }
                    }
                } catch (IOException e) {
                    deliverError(listener, new VolleyError(e));
                    return;
                } finally {
                    in.close();
                }
                deliver(listener, out.toString("UTF-8"));
            }
        });
    }

    private OkHttpClient client() {
        return HttpManager.getInstance().getOkHttpClient();
    }

    private okhttp3.Request multipart(String address, Map<String, String> params, String fileKey, String filePath,
                                      NetworkRequestHelper.ProgressCallback progress) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    body.addFormDataPart(e.getKey(), e.getValue());
                }
            }
        }
        File file = filePath == null ? null : new File(filePath);
        if (file != null && file.isFile()) {
            RequestBody part = progress == null ? RequestBody.create(IMAGE, file)
                    : new ByteArrayRequestBody(IMAGE, readFile(file), progress);
            body.addFormDataPart(fileKey, file.getName(), part);
        }
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(address).post(body.build())
                .header("User-Agent", UserAgentManager.getEncodedUserAgent());
        for (Map.Entry<String, String> e : TokenManager.getHeaders().entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        return request.build();
    }

    private static byte[] readFile(File file) {
        try {
            return okio.Okio.buffer(okio.Okio.source(file)).readByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private void deliver(final ResponseListener<String> listener, final String body) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(body);
            }
        });
    }

    private void deliverError(final ResponseListener<String> listener, final VolleyError error) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorResponse(error);
            }
        });
    }

    // ---- teachers and whiteboard ----

    /** Teachers list page. type 0 = all teachers, 1-3 = my teachers by relation. */
    public void requestTeachers(int type, String grade, String subject, int gender, String order, String from,
                                String teacherIds, String keyword, int page, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_WHITE_BOARD_TEACHERS).addParam("type", type).addParam("grade", grade)
                .addParam("subject", subject).addParam("gender", gender).addParam("order", order)
                .addParam("from", from).addParam("teacher_ids", teacherIds).addParam("keyword", keyword)
                .addParam("page", page).addParam("platform", "a"), listener);
    }

    /** The teachers list of TeachersSubActivity: subjectName is the subject label chosen there. */
    public void fetchTeachers(int type, String grade, String subject, String subjectName, String order, String from,
                              String teacherIds, String keyword, int page, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_WHITE_BOARD_TEACHERS).addParam("type", type).addParam("grade", grade)
                .addParam("subject", subject != null ? subject : subjectName).addParam("order", order)
                .addParam("from", from).addParam("teacher_ids", teacherIds).addParam("keyword", keyword)
                .addParam("page", page).addParam("platform", "a"), listener);
    }

    /** Online state of the listed teachers. */
    public void fetchTeacherStatus(List<Teacher> teachers, ResponseListener<String> listener) {
        StringBuilder ids = new StringBuilder();
        if (teachers != null) {
            for (Teacher teacher : teachers) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(teacher.getUserId());
            }
        }
        send(get(ObtezoUtils.API_WHITE_BOARD_TEACHER_STATUS).addParam("teacher_ids", ids.toString()), listener);
    }

    /** The messages a pupil can send to call an offline teacher online. */
    public void fetchInformPrepare(int teacherId, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_WHITE_BOARD_INFORM_ONLINE_PREPARE).addParam("teacher_id", teacherId), listener);
    }

    /** Sends the chosen message to call a teacher online. */
    public void pushInform(int teacherId, String messageId, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_INFORM_ONLINE_PUSH).addParam("teacher_id", teacherId)
                .addParam("msg_id", messageId), listener);
    }

    /** Calls any online teacher of a grade and subject. */
    public void requestCallOnline(String grade, String subject, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_INFORM_ONLINE_RANDOM).addParam("grade", grade)
                .addParam("subject", subject), listener);
    }

    /** Turns the "tell me when this teacher comes online" reminder on or off. */
    public void switchOnlineRemind(int teacherId, boolean on, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_TEACHER_ONLINE_REMINDING).addParam("teacher_id", teacherId)
                .addParam("remind", on ? 1 : 0), listener);
    }

    /** A teacher's profile for the rating screen. */
    public void requestTeacherInfo(int teacherId, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_WHITE_BOARD_GET_TEACHER_INFO).addParam("teacher_id", teacherId), listener);
    }

    /** Rates a finished lesson. */
    public void submitEvaluation(int tutorRecordId, int type, String content, int stars, int recommend, String tagIds,
                                 ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_SUBMIT_TUTOR_COMMENT).addParam("tutor_record_id", tutorRecordId)
                .addParam("comment_type", type).addParam("comment_content", content).addParam("star_level", stars)
                .addParam("is_recommend", recommend).addParam("tag_ids", tagIds), listener);
    }

    /** Audio and drawing urls of a recorded lesson. */
    public void requestPlaybackInfo(int tutorRecordId, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_WHITE_BOARD_GET_AUDIO_VIDEO_INFO).addParam("tutor_record_id", tutorRecordId), listener);
    }

    /** Asks for another teacher for a running question (smart recommendation). */
    public void requestTeacher(Object questionId, Object subjectId, int level, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_SMART_COMMEND_TEACHER).addParam("question_id", questionId)
                .addParam("subject_id", subjectId).addParam("teacher_level", level), listener);
    }

    /** Recommends a teacher for a grade and subject; teacherId -1 for any, mode 0 recommend, 1 reconnect. */
    public void requestRecommend(String grade, String subject, int teacherId, int mode, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_RECOMMEND_TEACHER).addParam("grade", grade).addParam("subject", subject)
                .addParam("teacher_id", teacherId).addParam("mode", mode), listener);
    }

    /** Smart recommendation of a teacher for a grade and subject (teacherId -1 for any). */
    public void request(String grade, String subject, int teacherId, ResponseListener<String> listener) {
        send(post(ObtezoUtils.API_WHITE_BOARD_SMART_COMMEND_TEACHER).addParam("grade", grade)
                .addParam("subject", subject).addParam("teacher_id", teacherId), listener);
    }

    /** Quality-course lessons; type 1 upcoming, 2 history; lastId pages ("" for the first page). */
    public void fetchCourses(int type, String lastId, ResponseListener<String> listener) {
        HttpRequest.Builder builder = get(ObtezoUtils.API_QUALITY_COURSE_LESSON_ORDERS).addParam("type", type);
        if (!TextUtils.isEmpty(lastId)) {
            builder.addParam("last_id", lastId);
        }
        send(builder, listener);
    }

    /** Connect info for a booked lesson. */
    public void get(String bookingId, ResponseListener<String> listener) {
        send(get(ObtezoUtils.API_QUALITY_COURSE_PRE_CONNECTION).addParam("lesson_order_id", bookingId), listener);
    }
}
