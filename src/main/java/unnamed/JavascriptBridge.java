/*
 * Exposes Java methods to JavaScript in a WebView so the page can open app screens, read user and
 * device data, and change login state. It also drives payment, sharing, audio and recording hooks
 * on the host activity. JavaScript calls arrive on a WebView background thread, so most methods
 * move their work onto the UI thread with runOnUiThread; a few, such as playMp3, pauseMp3,
 * stopRecord, doLogin and the grade getters, run directly on the calling thread. Callback-style
 * methods take a JSON array string, compute a payload, and hand that array, a success flag and the
 * payload to handleCallBack. Loading a post goes getPost, then getPostTask, then PostManager, then
 * StringResponseListener, then onPostExecute, with a progress dialog spanning the request.
 * Features tied to one host type are skipped when the activity is not that type.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BaseBrowserActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EvaluationTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MathVideoPlayerActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityOthersActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBookingPlaybackActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class JavascriptBridge extends BaseJsInterface {
    /**
     * Host activity that every navigation intent starts from. Many methods cast it to
     * BaseBrowserActivity or BackActionBarActivity after an instanceof check, and do nothing for
     * other host types.
     */
    private Activity activity;

    public JavascriptBridge(Activity activity, WebView webView) {
        // The WebView goes to BaseJsInterface, which holds the webView field used by
        // checkSupportDuoMeng and getToken.
        super(webView);
        this.activity = activity;
    }

    /**
     * Adapts the network response to onPostExecute. A failed request is passed on as null, so
     * onPostExecute shows the error toast for failures instead of parsing anything.
     */
    class StringResponseListener extends ResponseListener<String> {
        @Override
        public void onError(VolleyError error) {
            onPostExecute(null);
        }

        @Override
        public void onSuccess(String result) {
            onPostExecute(result);
        }
    }

    /**
     * Shows a loading dialog only when the host can show one, then requests the post
     * asynchronously. onPostExecute dismisses the same dialog, so the two calls must stay paired.
     */
    private void getPostTask(long postID) {
        if (activity instanceof BackActionBarActivity) {
            ((BackActionBarActivity) activity).showProgressDialog("加载中..");
        }
        PostManager.getInstance().getPost(postID, new StringResponseListener());
    }

    /**
     * Dismisses the loading dialog first, so it closes whether the request succeeded, failed or
     * returned bad JSON.
     */
    protected void onPostExecute(String result) {
        if (activity instanceof BackActionBarActivity) {
            ((BackActionBarActivity) activity).dismissProgress();
        }
        if (result == null) {
            ToastUtil.showLong("拉取数据出现问题咯");
        } else {
            try {
                // The response is a JSON array: element 0 holds the status code and element 1
                // holds the post object. For example, a response whose code parses to 0 opens the
                // discussion board with that Post. Any other code does nothing visible.
                JSONArray outer = new JSONArray(result);
                int status = ResponseParser.parseCode(outer.getString(0));
                if (status == 0) {
                    Post post = new Post(outer.getJSONObject(1));
                    Intent intent = new Intent(activity, QuestionDiscusBoardActivity.class).putExtra("POST", post);
                    activity.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void openPost(final String postIDString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the string does not parse, postID stays 0 and the screen is still opened with
                // POST_ID 0. The failure is only logged at verbose level.
                Long postID = 0L;
                try {
                    postID = Long.parseLong(postIDString);
                } catch (NumberFormatException e) {
                    AppLog.verbose("ObtezoJSInterface", "openPost, Post ID not number, id=" + postIDString);
                }
                Intent intent = new Intent(activity, QuestionDiscusBoardActivity.class);
                intent.putExtra("POST_ID", postID);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void openImage(final String photoURL, final String thumbnailURL) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, QuestionImageActivity.class).
                        putExtra("QUESTION_PHOTO_URL", photoURL).putExtra("QUESTION_THUMBNAIL_URL", thumbnailURL);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public String getCurrentGrade() {
        // Maps the stored grade to a stage through GradeSubjects. A null mapping becomes "" so
        // JavaScript never receives null.
        String currentGrade = GradeSubjects.getStageOfGrade(UserInfo.getInstance().getGrade());
        if (currentGrade == null) {
            currentGrade = "";
        }
        return currentGrade;
    }

    @JavascriptInterface
    public String getCurrentGradeDetail() {
        String currentGrade = UserInfo.getInstance().getGrade();
        // TextUtils.isEmpty is true for both null and "", so a missing grade is returned to
        // JavaScript as "".
        if (TextUtils.isEmpty(currentGrade)) {
            currentGrade = "";
        }
        return currentGrade;
    }

    @JavascriptInterface
    public void openTeacherDetail(final String idStringTemp) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-numeric ID leaves id at 0, and TeacherInfoActivity is still started with
                // user_id 0.
                int id = 0;
                try {
                    id = Integer.parseInt(idStringTemp);
                } catch (NumberFormatException e) {
                    AppLog.verbose("ObtezoJSInterface", "openTeacherDetail, userID ID not number, id=" + idStringTemp);
                }
                Intent intent = new Intent(activity, TeacherInfoActivity.class);
                intent.putExtra("user_id", id);
                activity.startActivity(intent);
            }
        });
    }


    @JavascriptInterface
    public void gotoOtherUserPageWithJSON(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(params);
                    User user = new User(data);
                    // Comparing against the signed-in user's ID decides the route. Your own ID
                    // opens the main screen on the tab named by code 14 if you are signed in, or
                    // the register screen if you are anonymous. Any other ID opens that user's
                    // profile with the parsed User.
                    if (user.getUserId() == UserInfo.getInstance().getUserId()) {
                        if (LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
                            Intent intent = new Intent(activity, MainActivity.class).
                                    putExtra("TARGET_TAB", MessageRouter.getTargetTabName(14));
                            activity.startActivity(intent);
                        } else {
                            activity.startActivity(new Intent(activity, RegisterActivity.class));
                        }
                    } else {
                        activity.startActivity(new Intent(activity, PersonalityOthersActivity.class).putExtra("USER", user));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLong("参数出错");
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoOtherUserPage(final int userID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same routing as gotoOtherUserPageWithJSON, except that for another user the User
                // object carries only the numeric ID, not the fields parsed from JSON.
                if (userID == UserInfo.getInstance().getUserId()) {
                    if (LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
                        Intent intent = new Intent(activity, MainActivity.class).
                                putExtra("TARGET_TAB", MessageRouter.getTargetTabName(14));
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(activity, RegisterActivity.class));
                    }
                } else {
                    User user = new User();
                    user.setUserId(userID);
                    activity.startActivity(new Intent(activity, PersonalityOthersActivity.class).putExtra("USER", user));
                }
            }
        });
    }

    @JavascriptInterface
    public void setRightIcon(final String imageUrl, final String imgTargetUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).setRightIconFromUrl(imageUrl, imgTargetUrl);
                }
            }
        });
    }

    @JavascriptInterface
    public void setRightText(final String text, final String textTargetUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).setRightTextAndUrl(text, textTargetUrl);
                }
            }
        });
    }

    /**
     * Finishes the host activity, which closes the page hosting this bridge.
     */
    @JavascriptInterface
    public void finishActivity() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void gotoBrowserActivityWithShare(final String jsonParams) {
        // Logged on the calling thread before the UI work is posted.
        AppLog.debug("ObtezoJSInterface", "gotoBrowserActivity");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                try {
                    JSONObject jObject = new JSONObject(jsonParams);
                    // optString gives "" for a missing key, so a page that omits target_url still
                    // routes, with an empty TARGET_URL.
                    data.putString("TARGET_URL", jObject.optString("target_url"));
                    // Sharing is on only when share is exactly 1. For example, {"share":1} sets
                    // SHARE_ABLE, while a missing or 0 value leaves every share key, and
                    // NEED_LOGIN, out of the bundle.
                    boolean canShare = jObject.optInt("share", 0) == 1;
                    if (canShare) {
                        data.putBoolean("SHARE_ABLE", true);
                        data.putString("SHARE_TITLE", jObject.optString("share_title"));
                        data.putString("SHARE_CONTENT", jObject.optString("share_content"));
                        data.putString("SHARE_TARGET_URL", jObject.optString("share_target_url"));
                        data.putString("SHARE_IMAGE", jObject.optString("share_image"));
                        data.putString("SHARE_ORIGIN_IMAGE", jObject.optString("share_origin_image"));
                        data.putBoolean("NEED_LOGIN", jObject.optInt("need_login") == 1);
                    }
                } catch (JSONException e) {
                    AppLog.verbose("ObtezoJSInterface", "gotBrowserActivityWithShare ERROR");
                }
                // Route code 27 is resolved by MessageRouter; the bundle is passed to it
                // unchanged.
                MessageRouter.startTargetActivity(activity, 27, data);
            }
        });
    }

    @JavascriptInterface
    public void gotoBrowserActivity(final String targetUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the URL directly in BrowserNewActivity, with no share options, unlike
                // gotoBrowserActivityWithShare.
                Intent intent = new Intent(activity, BrowserNewActivity.class);

                Bundle data = new Bundle();
                data.putString("TARGET_URL", targetUrl);
                intent.putExtras(data);

                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void doNewPay(final int productID, final int itemID, final int amount, final String orderID, final String extra) {
        // Same as livePayByBrowser with an empty callback URL.
        livePayByBrowser(productID, itemID, amount, orderID, "", extra);
    }

    // 支付
    @JavascriptInterface
    public void livePayByBrowser(final int productID, final int itemID, final int amount, final String orderID, final String callbackUrl, final String extra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The payment arguments go to the host's showPayNotSupported and are ignored when
                // the host is not a browser activity.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).showPayNotSupported(productID, itemID, amount, orderID, callbackUrl, extra);
                }
            }
        });
    }

    @JavascriptInterface
    public void rechargeNew(final int productID, final int itemID, final int amount, final int couponType,
                            final String content, final int discount, final String orderID, final String sign) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands all eight order fields to the browser host in the order received. The
                // host's onPayResultExtended decides what is done with them.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).onPayResultExtended(productID, itemID, amount, couponType, content, discount, orderID, sign);
                }
            }
        });
    }

    @JavascriptInterface
    public void recharge(final int productID, final int amount, final int itemId, final int coupon,
                         final String remark, final int payType, final String mobile) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameter order differs from rechargeNew: amount comes before itemId here,
                // and the call to onPayResult keeps this order.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).onPayResult(productID, amount, itemId, coupon, remark, payType, mobile);
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoChargeLiveSuccessful(final String callbackUrl) {
    }

    // 跳转充值中心界面
    @JavascriptInterface
    public void gotoChargeActivity(final int targetTab) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The requested tab travels through the static ChargeActivity.targetTab, set
                // before the activity starts. The TARGET_TABLE extra is always 1, whatever
                // targetTab is.
                ChargeActivity.targetTab = targetTab;
                activity.startActivity(new Intent(activity, ChargeActivity.class).putExtra("TARGET_TABLE", 1));
            }
        });
    }

    /**
     * 播放MP3
     *
     * @param url MP3的地址
     */
    @JavascriptInterface
    public void playMp3(String url, int pos) {
        // Runs on the JavaScript thread, not the UI thread, so playAudio is called from that
        // background thread.
        if (activity instanceof BaseBrowserActivity) {
            ((BaseBrowserActivity) activity).playAudio(url, pos);
        }
    }

    /**
     * 暂停播放
     */
    @JavascriptInterface
    public void pauseMp3() {
        // Also runs on the calling JavaScript thread.
        if (activity instanceof BaseBrowserActivity) {
            ((BaseBrowserActivity) activity).pausePlayer();
        }
    }

    @JavascriptInterface
    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the host's share dialog with whatever share data the host already holds,
                // for example from setShareData.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).showShareDialog();
                }
            }
        });
    }

    @JavascriptInterface
    public void myShare(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw JSON string is passed through unparsed; shareFromJson interprets it.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).shareFromJson(params);
                }
            }
        });
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecord(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseBrowserActivity) {
                    try {
                        // Element 0 of the array holds the recording options. The whole array is
                        // kept so handleCallBack can read callback details from it.
                        JSONArray array = new JSONArray(params);
                        String result = ((BaseBrowserActivity) activity).startRecording(array.getJSONObject(0));
                        // A null or empty result from startRecording counts as failure; the result
                        // string is sent back either way.
                        boolean status = !TextUtils.isEmpty(result);
                        handleCallBack(array, status, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 结束录音
     */
    @JavascriptInterface
    public void stopRecord() {
        // Runs on the calling JavaScript thread, unlike startRecord, which runs on the UI thread.
        if (activity instanceof BaseBrowserActivity) {
            ((BaseBrowserActivity) activity).stopRecording();
        }
    }

    @JavascriptInterface
    public void checkSupportDuoMeng() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always answers '0' by calling the page's isSupportDuoMeng function. loadUrl is
                // called here on the UI thread, as WebView requires.
                webView.loadUrl("javascript:isSupportDuoMeng(" + "'" + "0" + "'" + ")");
            }
        });
    }

    @JavascriptInterface
    public void duoMengAD() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike most checks here, this one sends any state other than a full account
                // login to registration, not just anonymous users. Signed-in users get an
                // "unsupported in this version" toast.
                if (LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                    activity.startActivity(new Intent(activity, RegisterActivity.class));
                } else {
                    ToastUtil.showShort("当前版本不支持");
                }
            }
        });
    }

    @JavascriptInterface
    public void doLogin(String userID, String token) {
        LeshangxueApplication.getGlobalContext().getResources().getString(R.string.login_login_success);
        // Runs on the calling JavaScript thread. The credentials are saved first, then the
        // application's onLogin, then LoginManager's success hook, and finally data sync is
        // started, so sync runs after the new login is stored.
        LeshangxueApplication.getGlobalContext().saveLoginInfo(userID, token, "aishangxue");
        LeshangxueApplication.getGlobalContext().onLogin();

        LoginManager.getInstance().onLoginSuccess();
        DataSyncManager.getInstance().sync();
    }

    @JavascriptInterface
    public void doLogout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout steps run on the UI thread. Stored credentials are cleared and the app is
                // switched to anonymous. Then all notifications are cancelled, the two task red
                // points are cleared, and the message red point is made visible.
                LeshangxueApplication.getGlobalContext().clearLoginInfo();
                LeshangxueApplication.getGlobalContext().onLogout();
                LeshangxueApplication.getGlobalContext().setAnonymous(true);
                LeshangxueApplication.getGlobalContext().setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
                ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK_NOVICE").clear();
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK_DAILY").clear();
                RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(true);
            }
        });
    }

    /** The token, for a page of the app's own domains only (the page's address is read on the UI thread). */
    @JavascriptInterface
    public String getToken() {
        // webView.getUrl must be read on the UI thread, so it is wrapped in a FutureTask. get()
        // blocks this JavaScript thread until the UI thread has run it. If called from the UI
        // thread itself, runOnUiThread runs the task at once, so get() does not block.
        FutureTask<String> pageUrl = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        activity.runOnUiThread(pageUrl);
        try {
            // The token is returned only when isWhitelistedUrl accepts the current page URL.
            // Otherwise, and on any failure reading the URL, JavaScript receives "".
            return ObtezoUtils.isWhitelistedUrl(pageUrl.get()) ? TokenManager.getToken() : "";
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void getPost(final String idStringTemp) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-numeric ID throws NumberFormatException, which is caught and printed,
                    // so no request or dialog is started.
                    Long ID = Long.parseLong(idStringTemp);
                    getPostTask(ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getPost(final long ID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getPostTask(ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void joinQQGroup(final String groupID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // groupID is appended to the end of a fixed custom-scheme URI. Nothing in this
                // method checks or encodes it.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupID));
                try {
                    // startActivity throws when no installed app handles the scheme; the toast
                    // tells the user the required app is missing or too old.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showLong("未安装手Q或安装的版本不支持");
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLong(content);
            }
        });
    }

    @JavascriptInterface
    public void gotoActivity(final int targetTab) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MessageRouter maps the code to both the activity class and the TARGET_TAB name,
                // so the two come from the same code.
                Intent intent = new Intent(activity, MessageRouter.getTargetActivity(targetTab)).
                        putExtra("TARGET_TAB", MessageRouter.getTargetTabName(targetTab));
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void doPay(final int payType, final int amount, final String orderId, final String extra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Four-argument payment variant. It goes to showPayNotSupportedAlt and is ignored
                // on non-browser hosts.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).showPayNotSupportedAlt(payType, amount, orderId, extra);
                }
            }
        });
    }

    @JavascriptInterface
    public void callTeacher(final String tutorName, final String telephone) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Name and phone go to the host's onEmptyCallbackTwo unchanged.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).onEmptyCallbackTwo(tutorName, telephone);
                }
            }
        });
    }

    @JavascriptInterface
    public void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, RegisterActivity.class));
            }
        });
    }

    @JavascriptInterface
    public void setShareData(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseBrowserActivity) {
                    try {
                        JSONArray array = new JSONArray(params);
                        // Element 0 of the array must be the share JSON as a string. The boolean
                        // from applyShareJson becomes the callback status, with an empty payload.
                        boolean result = ((BaseBrowserActivity) activity).applyShareJson(array.getString(0));
                        handleCallBack(array, result, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoTeacherDetail(final int teacherID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Numeric variant of openTeacherDetail, with no parsing step.
                activity.startActivity(new Intent(activity, TeacherInfoActivity.class).putExtra("user_id", teacherID));
            }
        });
    }

    @JavascriptInterface
    public void gotoLiveCoupon(String data) {
    }

    @JavascriptInterface
    public void gotoMyLiveCourse() {
    }

    @JavascriptInterface
    public void gotoLiveCourseById(final String courseID) {
    }

    @JavascriptInterface
    public void gotoEvaluationTeacher(final int id, final int teacherID, final int courseID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, EvaluationTeacherActivity.class);
                // The three IDs go under different extra keys: id becomes intent_what and courseID
                // becomes tutor_record_id.
                intent.putExtra("intent_what", id);
                intent.putExtra("teacher_id", teacherID);
                intent.putExtra("tutor_record_id", courseID);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void gotoBookingCoursePlayBack(final int courseID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WhiteBoardBookingPlaybackActivity.class);
                // Uses the same tutor_record_id key as gotoEvaluationTeacher for the course ID.
                intent.putExtra("tutor_record_id", courseID);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void gotoMathVideoActivity(final String title, final String duration, final String url, final String keyUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MathVideoPlayerActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("URL", url);
                intent.putExtra("KEY_URL", keyUrl);
                // Duration is passed as the string received, not converted to a number.
                intent.putExtra("DURATION", duration);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void gotoBookingCourse(String tutorID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tutorID goes unchanged to the host's onEmptyCallbackOne and is ignored on other
                // hosts.
                if (activity instanceof BaseBrowserActivity) {
                    ((BaseBrowserActivity) activity).onEmptyCallbackOne(tutorID);
                }
            }
        });
    }

    @JavascriptInterface
    public void getNetworkType(final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(param);
                    String info = NetworkUtils.getNetworkInfo();
                    // An empty or null network description reports failure; the string is sent
                    // back either way.
                    boolean status = !TextUtils.isEmpty(info);
                    handleCallBack(array, status, info);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getUserAgent(final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(param);
                    String info = NetworkUtils.getUserAgent();
                    // Same pattern as getNetworkType: the status is true only when the user agent
                    // string is non-empty.
                    boolean status = !TextUtils.isEmpty(info);
                    handleCallBack(array, status, info);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getUserData(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(params);
                    JSONObject object = new JSONObject();
                    // Anonymous users get only login_state, for example
                    // {"login_state":"anonymous"}. Everyone else also gets telephone, ID, QQ,
                    // name, grade, gender and secret_id. The callback status is always true.
                    if (LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
                        object.put("login_state", "anonymous");
                    } else {
                        object.put("login_state", "login");
                        object.put("tel", UserInfo.getInstance().getTelephone());
                        object.put("user_id", UserInfo.getInstance().getUserId());
                        object.put("qq", UserInfo.getInstance().getQQ());
                        object.put("user_name", UserInfo.getInstance().getName());
                        object.put("grade", UserInfo.getInstance().getGrade());
                        object.put("gender", UserInfo.getInstance().getSextual());
                        object.put("secret_id", UserInfo.getInstance().getSecretId());
                    }
                    String resultSring = object.toString();
                    handleCallBack(array, true, resultSring);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getLoginState(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(params);
                    String loginState;
                    // Any non-anonymous status, not only a completed account login, is reported as
                    // "login".
                    if (LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
                        loginState = "anonymous";
                    } else {
                        loginState = "login";
                    }
                    handleCallBack(array, true, loginState);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getGeneralColor(final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(params);
                    // Looks up the skin color by name and converts it to a hex string. Any
                    // exception from the lookup is printed, and no callback is made.
                    String hexColorString = ColorUtils.toHexColor(SkinManager.getInstance().getSkinResources().getColor2("skin_normal_message_selected_color"));
                    handleCallBack(array, true, hexColorString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
