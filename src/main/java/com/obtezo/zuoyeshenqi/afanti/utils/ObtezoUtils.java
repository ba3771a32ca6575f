/*
 * Keeps the app's shared settings and small helpers. It turns saved or default connection settings
 * into static service hosts, and keeps a whitelist of domains whose pages count as the app's own.
 * It loads pages into a WebView with install and user ids attached. It also offers JSON, text,
 * file, hashing, screen and login-state utilities. initApiHost should run first: it reads the
 * saved host, fills sApiHost, sBaseUrl, sDomain and the other host fields through updateApiUrls,
 * then builds the whitelist. Until then those fields are null, so getDomain, isWhitelistedUrl and
 * loadWebUrl have no base host; saveApiConfig and applyApiHost can later rebuild every host at
 * once.
 */
package com.obtezo.zuoyeshenqi.afanti.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.mcxiaoke.packer.helper.PackerNg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlTracer;
import unnamed.TokenManager;
import unnamed.AppLog;
import unnamed.FileNameUtils;
import unnamed.StorageUtils;
import unnamed.ToastUtil;
import unnamed.TextSanitizer;

/**
 * Every member is static, so the host fields, the domain whitelist, the text settings and
 * sStartupCount are process-wide state that any caller can read or overwrite.
 */
public class ObtezoUtils {
    /**
     * Although marked deprecated, this tag is still the one this class passes to AppLog for its
     * own log lines.
     */
    @Deprecated
    public static final String LOG_TAG = "ObtezoUtils";
    public static final String BITMAP_TRACE_TAG = "BitmapTracer";
    /**
     * loadWebUrl treats any URL that starts with exactly these eight characters as a local file
     * and cuts them off to get the path it reads.
     */
    public static final String FILE_URL_PREFIX = "file:///";
    /**
     * The preference file behind every read and write here. It holds the keys "api_scheme",
     * "api_host_base", "api_port", "api_format_ip", "api_is_uat" and "api_aft_domain_list", and is
     * always opened with mode 0 (private).
     */
    public static final String PREFS_NAME = "FIRST_PREFERENCES_2_0_0";

    /**
     * Returns the host part chosen by updateApiUrls. Outside IP format it includes ":port" when a
     * port is set. It is null until a host has been applied.
     */
    public static String getDomain() {
        return sDomain;
    }

    public static class StatusCodes {
        public static final int TYPE_ZERO = 0;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FOUR = 4;
        public static final int TYPE_FIVE = 5;
    }


    public static final String   EXTRA_FEED_SERIES_ID        = "feed_series_id";
    public static final String   EXTRA_FEED_CATEGORY_ID      = "feed_category_id";
    public static final String   EXTRA_FEED_TAG_ID           = "feed_tag_id";
    public static final String   ACTION_RECEIVER             = "com.android.broadcast.RECEIVER_ACTION";
    public static final String   PREF_FIRST_INSTALL          = "FIRST_INSTALL";
    public static final String   ACTION_LOGOUT               = "com.android.broadcast.LOGOUT_ACTION";
    public static final String   ACTION_REGISTER_OR_FORGOTPASS = "com.leshangxue.login.REGISTER_OR_FORGOTPASS";


    // stat

    public static final String API_SUBMIT_STATISTIC_FILE = "/submit_statistic_file/";
    public static final String API_STATISTIC = "/statistic";


    public static final boolean  ENABLE_STRICT_MODE          = false;
    public static final boolean  ENABLE_VERBOSE_LOG          = false;
    public static final Boolean  ENABLE_DEBUG_TOOLS          = false;

    public static final String API_GET_VERIFICATION_CODE        = "/get_verification_code/";
    public static final String API_VERIFY_VERIFICATION_CODE     = "/verify_verification_code/";

    /**
     * Public and mutable counter that starts at 0 in each new process; nothing in this class
     * changes it.
     */
    public static int sStartupCount                             = 0;

    public static final int REQUEST_CODE_17 = 17;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_CODE_21 = 21;
    public static final int REQUEST_CODE_22 = 22;
    public static final int REQUEST_CODE_100 = 100;

    public static final int FROM_CODE_1 = 1;

    public static final String EXTRA_FROM_WHERE = "FROM_WHERE";




    private static String sDomain;

    public static final boolean ENABLE_MOCK_API = false;



    public static final int FROM_CODE_17 = 17;
    public static final int FROM_CODE_18 = 18;
    public static final int FROM_CODE_19 = 19;
    public static final int FROM_CODE_16 = 16;

    public static final int ITEM_TYPE_1 = 1;
    public static final int ITEM_TYPE_2 = 2;
    public static final int ITEM_TYPE_3 = 3;
    public static final int ITEM_TYPE_4 = 4;
    public static final int ITEM_TYPE_9 = 9;
    public static final int ITEM_TYPE_10 = 10;
    public static final int ITEM_TYPE_11 = 11;
    public static final int ITEM_TYPE_12 = 12;
    public static final int ITEM_TYPE_13 = 13;
    public static final int ITEM_TYPE_15 = 15;
    public static final int ITEM_TYPE_14 = 14;
    public static final int ITEM_TYPE_16 = 16;




    public static final String API_GET_APP_LOADING_PAGE = "/get_app_loading_page/";

    //闪屏服务
    public static final String PREF_LOADING_PAGE_AD_BG                  = "SP_LOADINGPAGE_ADBG";
    public static final String PREF_LOADING_PAGE_AD_BG_LENGTH           = "SP_LOADINGPAGE_ADBG_LENGTH";
    public static final String PREF_LOADING_PAGE_AD                     = "SP_LOADINGPAGE_AD";
    public static final String PREF_LOADING_PAGE_AD_LENGTH              = "SP_LOADINGPAGE_AD_LENGTH";
    public static final String PREF_LOADING_PAGE_BRAND                  = "SP_LOADINGPAGE_BRAND";
    public static final String PREF_LOADING_PAGE_BRAND_LENGTH           = "SP_LOADINGPAGE_BRAND_LENGTH";
    public static final String PREF_AD_INFO_ANIMATE                     = "SP_ADINFO_ANIMATE";
    public static final String PREF_AD_INFO_HOME_FEED                   = "SP_ADINFO_HOME_FEED";



    //意见反馈
    public static final String API_QUESTION_FEEDBACK = "/question_feedback/";


    public static final String API_QUALITY_COURSE_LESSON_ORDERS = "/quality_course/lesson_orders/";
    public static final String API_QUALITY_COURSE_LESSON_MATERIALS ="/quality_course/lesson_materials/";


    public static final String API_PAY_WX_PREPARE = "/pay_interface/wx_prepare_pay/";
    public static final String API_PAY_ALI_PREPARE = "/pay_interface/ali_prepare_pay/";


    public static final String   API_MY_NOTEBOOK_SYNC                   = "/my_notebook/sync_notebook/";
    public static final String   API_MY_NOTEBOOK_SUBMIT_NOTE            = "/my_notebook/submit_note/";
    public static final String   API_MY_NOTEBOOK_SUBMIT_EXERCISE_RESULT = "/my_notebook/submit_exercise_result/";
    public static final String   API_MY_NOTEBOOK_GET_USER_EXERCISE_INFO = "/my_notebook/get_user_exercise_info/";



    public static final String API_NEW_APP_SKIN_INFO       = "/new_app_skin_info/";

    public static final String API_PAY_WPAY_PREPARE = "/pay_interface/wpay_prepare_pay/";



    public static final String    API_TOOLS_SUBMIT_STUDY      = "/tools/submit_study/";
    public static final String    API_TOOLS_STUDY_HISTORY     = "/tools/study_history/";



    public static final String API_POST_PRE_SEEK_FOR_HELP = "/post/pre_seek_for_help/";
    public static final String API_CHANGE_USER_INFO             = "/change_user_info/";



    // 邀请码
    public static final String API_GET_INVITE_CODE              = "/get_invite_code/";
    public static final String API_SEND_INVITE_CODE             = "/send_invite_code/";




    public static final String API_EN_WORDS_SEARCH              = "/en_words/search/";

    //埋点
    public static final String API_SYSTEM_RECORD_ACTION_ANALYSIS = "/system/record_action_analysis/";


    // 生词本
    public static final String API_EN_WORDS_COLLECT             = "/en_words/collect/";
    public static final String API_EN_WORDS_COLLECTION          = "/en_words/collection/";






    public static final String   API_GET_GLOBAL_PARAM                  = "/get_global_param/";
    public static final String   API_LIGHTHOUSE                        = "/lighthouse/";
    public static final String   API_COLLECT_IMAGE_SEARCH              = "/collect_image_search/";
    public static final String   API_GET_COLLECTION                    = "/get_collection/";
    public static final String   API_TODAY_I_AM_ALIVE                  = "/today_i_am_alive/";


    public static final String API_HOME_FEED_CHECK_USER_COLLECT    = "/home_feed/check_user_collect/";
    public static final String API_HOME_FEED_COLLECT               = "/home_feed/collect_home_feed/";
    public static final String API_HOME_FEED_GET_COLLECTION        = "/home_feed/get_home_feed_collection/";


    public static final String   API_NEW_APP_SKIN_BUY                   = "/app_skin/buy_app_skin/";



    public static final String   API_AFTPINGTEST                        = "/aftpingtest/";



    public static final String   API_IMAGE_SEARCH_UPLOAD_IMAGE          = "/upload/upload_image/";
    public static final String   API_IMAGE_SEARCH_GET_IMAGE_SEARCH_RESULT_V1 = "/image_search/get_image_search_result/v1/";
    public static final String   API_IMAGE_SEARCH_SUBMIT_IMAGE_AND_GET_RESULT_V1 = "/image_search/submit_image_and_get_result/v1/";



    public static final String   API_MARK_RECEIVE_MESSAGE                   = "/mark_receive_message/";
    public static final String   API_MARK_READ_MESSAGE                      = "/mark_read_message/";




    public static final String   API_IMAGE_SEARCH_SUBMIT_POST           = "/image_search/submit_post/";
    public static final String   API_IMAGE_SEARCH_GET_POSTS             = "/image_search/get_posts/";
    public static final String   API_IMAGE_SEARCH_RESULT_FEEDBACK       = "/image_search/result_feedback/";
    public static final String   API_IMAGE_SEARCH_SUBMIT_COMMENT        = "/image_search/submit_comment/";
    public static final String   API_IMAGE_SEARCH_SUBMIT_COMMENT_DIALOGUE = "/image_search/submit_comment_for_dialogue/";
    public static final String   API_IMAGE_SEARCH_GET_POST_COMMENTS     = "/image_search/get_post_comments/";
    public static final String   API_IMAGE_SEARCH_COMMENT_FEEDBACK      = "/image_search/comment_feedback/";
    public static final String   API_IMAGE_SEARCH_SEEK_FOR_HELP         = "/image_search/seek_for_help/";
    public static final String   API_IMAGE_SEARCH_DIRECT_SUBMIT_POST   = "/image_search/direct_submit_post/";



    public static final String   API_IMAGE_SEARCH_COMMENT_REPORT       = "/image_search/comment_report/";


    public static final String   API_GET_VERIFICATION_CODE2             = "/get_verification_code2/";
    public static final String   API_IMAGE_SEARCH_MODIFY_POST           = "/image_search/modify_post/";
    public static final String   API_IMAGE_SEARCH_GET_COMMENTS_BY_USER  = "/image_search/get_comments_by_user/";
    public static final String   API_IMAGE_SEARCH_GET_DIALOGUE_DETAIL   = "/image_search/get_dialogue_detail/";
    public static final String   API_IMAGE_SEARCH_ANSWER_FEEDBACK       = "/image_search/answer_feedback/";
    public static final String   API_IMAGE_SEARCH_STATISTIC             = "/image_search/afantix_statistic/";

    public static final String   API_IMAGE_SEARCH_GET_UPDATE_INFO       = "/image_search/get_update_info/a/";
    public static final String   API_IMAGE_SEARCH_GET_UPDATE_INFO2      = "/image_search/get_update_info2/a/";
    public static final String   API_IMAGE_SEARCH_GET_POST               = "/image_search/get_post/";
    public static final String   API_IMAGE_SEARCH_DO_SHARE              = "/image_search/do_share/";

    public static final String   API_IMAGE_SEARCH_SUBMIT_QUESTION_IMAGE = "/image_search/submit_question_image/";




    // home feed api
    public static final String   API_HOME_FEED_GET_HOME_FEED_INFO      = "/home_feed/get_home_feed_info/?";
    public static final String   API_HOME_FEED_SHARE                    = "/home_feed/share_home_feed/";
    public static final String   API_HOME_FEED_SUBMIT_COMMENT           = "/home_feed/submit_home_feed_comment/";
    public static final String   API_HOME_FEED_GET_COMMENT              = "/home_feed/get_home_feed_comment/";
    public static final String   API_HOME_FEED_SUBMIT_UPVOTE            = "/home_feed/submit_home_feed_upvote/";
    public static final String   API_HOME_FEED_REMOVE_UPVOTE            = "/home_feed/remove_home_feed_upvote/";
    public static final String   API_HOME_FEED_GET_COLUMN_LIST          = "/home_feed/get_home_feed_column_list/";



    public static final String   API_SYSTEM_GET_AD_INFO                 = "/system/get_ad_info/";
    public static final String   API_SYSTEM_GET_LOADING_PAGES           = "/system/get_loading_pages/";



    public static final String   API_LATEST_ACTIVITY_GET              = "/latest_activity/get_latest_activity/";




    // aft mall api
    public static final String   API_MALL_EXCHANGE                      = "/mall_exchange/";
    public static final String   API_GET_MALL_INDEX                     = "/get_mall_index/";
    public static final String   API_V2_MALL_NEW                          = "/v2/mall/new/";
    public static final String   API_MALL_DUIBA_LOGIN                   = "/mall/duiba/login/?dbredirect=";
    public static final String   API_GET_MALL_RECORD                      = "/get_mall_record/";
    public static final String   API_CHANGE_USER_REAL_NAME              = "/change_user_real_name/";


    public static final String   API_POST_GET_ANSWERED_POSTS            = "/post/get_answered_posts/";
    public static final String   API_POST_GET_FLYING_INFO               = "/post/get_flying_info/";
    public static final String   API_POST_GET_SEEK_HELP_INFO            = "/post/get_seek_help_info/";


    public static final String  API_LATEST_ACTIVITY_SHOW_INTRO          = "/latest_activity/show_activity_html/?activity=white_board/intro";

    public static final String   API_ANSWER_GET_STUDENT_HOMEWORK_REMAIN          = "/answer/get_student_homework_remain/";


    // 作文
    public static final String API_COMPOSITION_HOT = "/composition/hot/";
    /**
     * The _EN variants already carry a query string, so any further parameter must be joined with
     * "&", not "?".
     */
    public static final String API_COMPOSITION_HOT_EN = "/composition/hot/?lang=en";
    public static final String API_COMPOSITION_SEARCH = "/composition/search/";
    public static final String API_COMPOSITION_SEARCH_EN = "/composition/search/?lang=en";
    public static final String API_COMPOSITION_COLLECT_STATUS = "/composition/collect_status/";
    public static final String API_COMPOSITION_COLLECT_STATUS_EN = "/composition/collect_status/?lang=en";
    public static final String API_COMPOSITION_COLLECT = "/composition/collect/";
    public static final String API_COMPOSITION_COLLECT_EN = "/composition/collect/?lang=en";
    public static final String API_COMPOSITION_COLLECTION_BOOK = "/composition/collection_book/";
    public static final String API_COMPOSITION_COLLECTION_BOOK_EN = "/composition/collection_book/?lang=en";
    public static final String API_COMPOSITION_SPECIAL_PAPER = "/composition/special_paper/";
    public static final String API_COMPOSITION_SPECIAL_PAPER_EN = "/composition/special_paper/?lang=en";



    /**
     * Twelve entries in a fixed order. The list is public and mutable, so any code that adds or
     * removes an entry shifts the positions of every later entry.
     */
    public static ArrayList<String> sGradeList = new ArrayList<>(Arrays.asList(new String[]{"\u5c0f\u5b66\u4e00\u5e74\u7ea7",
            "\u5c0f\u5b66\u4e8c\u5e74\u7ea7", "\u5c0f\u5b66\u4e09\u5e74\u7ea7", "\u5c0f\u5b66\u56db\u5e74\u7ea7",
            "\u5c0f\u5b66\u4e94\u5e74\u7ea7", "\u5c0f\u5b66\u516d\u5e74\u7ea7", "\u521d\u4e2d\u4e00\u5e74\u7ea7",
            "\u521d\u4e2d\u4e8c\u5e74\u7ea7", "\u521d\u4e2d\u4e09\u5e74\u7ea7", "\u9ad8\u4e2d\u4e00\u5e74\u7ea7",
            "\u9ad8\u4e2d\u4e8c\u5e74\u7ea7", "\u9ad8\u4e2d\u4e09\u5e74\u7ea7"}));
    /**
     * Nine entries, with the same mutability and position caveat as sGradeList.
     */
    public static ArrayList<String> sSubjectList = new ArrayList<>(Arrays.asList(new String[]{"\u8bed\u6587", "\u6570\u5b66",
            "\u82f1\u8bed", "\u7269\u7406", "\u5316\u5b66", "\u751f\u7269", "\u5386\u53f2", "\u5730\u7406",
            "\u653f\u6cbb"}));

    /**
     * A plain HashSet with no locking. initDomainWhitelist and addDomains fill it;
     * isWhitelistedUrl only reads a copy, so the API base host is checked but never stored here.
     */
    public static HashSet<String> sDomainWhitelist = new HashSet<>();



    // all module initialize
    public static void initApiHost(){
        // The host starts as the resource default and is replaced by a saved "api_host_base" when
        // one exists. The hosts must be applied before the whitelist is built, because
        // isWhitelistedUrl also trusts the host of sBaseUrl.
        String base_url = LeshangxueApplication.getGlobalContext().getResources().getString(R.string.api_host_base);
        SharedPreferences preferences =
                LeshangxueApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, 0);
        String api_host_base = preferences.getString("api_host_base", base_url);

        // Passing false leaves the preference file untouched, so while nothing has been saved a
        // changed resource default still takes effect on the next start.
        applyApiHost(api_host_base, false);
        initDomainWhitelist();
    }

    /**
     * Clearing first means entries from an earlier saved list don't survive a reload. The three
     * built-in domains are always present, and the saved set is merged on top; it is null when
     * never saved, which addDomains ignores.
     */
    public static void initDomainWhitelist() {
        sDomainWhitelist.clear();
        sDomainWhitelist.add("appmaker.example");
        sDomainWhitelist.add("homework-app.example");
        sDomainWhitelist.add("tutor-app.example");
        addDomains(LeshangxueApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, 0)
                .getStringSet("api_aft_domain_list", null));
    }

    /**
     * A null or empty set is ignored, so this cannot empty either the stored list or the in-memory
     * set. New entries are merged with the current ones, so domains dropped from the new list stay
     * trusted until initDomainWhitelist runs again. commit writes synchronously before the merge.
     */
    public static void saveDomainWhitelist(Set<String> domains) {
        if (domains != null && domains.size() > 0) {
            SharedPreferences.Editor editor =
                    LeshangxueApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, 0).edit();
            editor.putStringSet("api_aft_domain_list", domains);
            editor.commit();
            addDomains(domains);
        }
    }

    /**
     * Null sets and empty domain strings are skipped, so an empty entry can never turn into a
     * suffix rule that matches every host ending in a dot.
     */
    private static void addDomains(Set<String> domains) {
        if (domains != null && domains.size() > 0) {
            for (String domain : domains) {
                if (!TextUtils.isEmpty(domain) && !sDomainWhitelist.contains(domain)) {
                    sDomainWhitelist.add(domain);
                }
            }
        }
    }

    /**
     * Whether a page comes from the app's own server or a whitelisted domain, or a subdomain of
     * either, so that its scripts may be handed the user's token.
     */
    public static boolean isWhitelistedUrl(String url) {
        // A URL with no parsable host, such as an empty string or a relative path, is rejected
        // before any domain is compared.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Works on a copy so that the API base host is added only for this check and never leaks
        // into the shared whitelist.
        Set<String> domains = new HashSet<>(sDomainWhitelist);
        if (sBaseUrl != null && Uri.parse(sBaseUrl).getHost() != null) {
            domains.add(Uri.parse(sBaseUrl).getHost());
        }
        // A host matches when it equals a domain or ends with a dot followed by that domain. For
        // example "m.appmaker.example" matches "appmaker.example" through the suffix
        // ".appmaker.example", but "xappmaker.example" does not, because the dot is required.
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Process-wide display settings held only in memory. They start at size 25, opaque black text
     * (ARGB 0xFF000000) and a near-white background, and they return to these values in every new
     * process because nothing persists them.
     */
    private static int sTextSize = 25;
    private static int sTextColor = 0xFF000000;
    private static int sBackgroundColor = 0xFFFCFCFC;
    public static void setTextSize(int textSize) {
        sTextSize = textSize;
    }
    public static int getTextSize() {
        return sTextSize;
    }

    public static void setTextColor(int textColor) {
        sTextColor = textColor;
    }
    public static int getTextColor() {
        return sTextColor;
    }

    public static void setBackgroundColor(int color) {
        sBackgroundColor = color;
    }
    public static int getBackgroundColor() {
        return sBackgroundColor;
    }
    public static void loadWebUrl(WebView webView, String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        // Kept unchanged because the local-file branch needs the path without the query that the
        // next lines append.
        String originalUrl = url;
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") == -1) {
                url += "?install_id=" + UserInfo.getInstance().getInstallId();
            } else {
                url += "&install_id=" + UserInfo.getInstance().getInstallId();
            }

            // The user id is appended only after install_id, so "&" is always the right separator
            // here.
            if (LeshangxueApplication.getGlobalContext().getLoginStatus() == LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                url += "&id=" + UserInfo.getInstance().getUserId();
            }
        }

        // local file urls are read and loaded as html
        if (isFileUrl(url)) {
            String contents = readFileText(originalUrl.substring(FILE_URL_PREFIX.length()));
            if (!TextUtils.isEmpty(contents))
            {
                UrlTracer.trace(sBaseUrl);
                webView.loadDataWithBaseURL(sBaseUrl, contents, "text/html", "UTF-8", null);
            }
        } else {
            UrlTracer.trace(url);
            // Pages from the network are requested with the extra headers that
            // TokenManager.getHeaders supplies, unlike the local-file branch, which sends no
            // request.
            webView.loadUrl(url, TokenManager.getHeaders());
        }

    }

    /**
     * A case-sensitive prefix test; the caller has already rejected empty URLs, so url is never
     * null here.
     */
    private static boolean isFileUrl(String url) {
        return url.startsWith(FILE_URL_PREFIX);
    }

    /**
     * Always returns a string, never null. A missing path, a directory, a zero-length file or any
     * read error all give an empty string.
     */
    private static String readFileText(String path) {
        File file = new File(path);
        String fileText = "";

        if (file == null || !file.exists() || file.isDirectory()) {
            return fileText;
        }

        if (file.length() <= 0) {
            return fileText;
        }

        try {
            final FileInputStream fin = new FileInputStream(file);
            // available() is taken as the whole file size, and one read fills the buffer before
            // the bytes are decoded as UTF-8.
            final int size = fin.available();

            byte[] buffer = new byte[size];
            fin.read(buffer);  //读取文本文件

            fileText = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileText;
    }

    /**
     * Sends postData as the POST body to url as given, without the install or user id that
     * loadWebUrl appends and without the TokenManager headers.
     */
    public static void postWebUrl(WebView webView, String url, byte[] postData) {
        UrlTracer.trace(url);
        webView.postUrl(url, postData);
    }

    /**
     * Uses the application context, so callers need no activity. The toast is silently skipped
     * when the application context is not yet set.
     */
    public static void showToast(String content) {
        if (LeshangxueApplication.getGlobalContext() != null) {
            Toast.makeText(LeshangxueApplication.getGlobalContext(),content,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each constant carries an index from 0 to 5 that equals its position in declaration order;
     * getIndex and intToEnum convert between the constant and that int.
     */
    public enum LoginStatus {
        INIT_S(0),
        ANONYMOUS_USER_S(1),//匿名用户
        ACCOUNT_LOGIN_SUCCESS_S(2),//用户登录成功
        ACCOUNT_PREPARE_LOGIN_S(3),
        ACCOUNT_LOGINING_S(4),
        ACCOUNT_LOGIN_FAILED_S(5);

        LoginStatus(int index) {
            this.index = index;
        }
        private int index;

        public int getIndex(){
            return index;
        }
        /**
         * Maps 0 to 5 back to the constant with that index; for example 2 gives
         * ACCOUNT_LOGIN_SUCCESS_S. Any other value returns null, so callers must handle a null
         * status.
         */
        public static LoginStatus intToEnum(int index){

            LoginStatus status = null;
            switch (index) {
                case 0 :
                    status = LoginStatus.INIT_S;
                    break;
                case 1 :
                    status = LoginStatus.ANONYMOUS_USER_S;
                    break;
                case 2 :
                    status = LoginStatus.ACCOUNT_LOGIN_SUCCESS_S;
                    break;
                case 3 :
                    status = LoginStatus.ACCOUNT_PREPARE_LOGIN_S;
                    break;
                case 4 :
                    status = LoginStatus.ACCOUNT_LOGINING_S;
                    break;
                case 5 :
                    status = LoginStatus.ACCOUNT_LOGIN_FAILED_S;
                    break;
            }
            return status;
        }

    }


    /**
     * Builds only the "api" host for the given host name, using the same rules as updateApiUrls
     * but without touching any static field. Saved settings override the resource defaults one by
     * one.
     */
    public static String buildApiUrl(String host) {
        Resources resources = LeshangxueApplication.getGlobalContext().getResources();
        String def_scheme = resources.getString(R.string.api_scheme);
        String def_port = resources.getString(R.string.api_port);
        boolean def_format_ip = resources.getBoolean(R.bool.api_format_ip);
        boolean def_is_uat = resources.getBoolean(R.bool.api_is_uat);

        SharedPreferences preferences =
                LeshangxueApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, 0);
        String scheme = preferences.getString("api_scheme", def_scheme);
        String port = preferences.getString("api_port", def_port);
        boolean formatIp = preferences.getBoolean("api_format_ip", def_format_ip);
        boolean isUat = preferences.getBoolean("api_is_uat", def_is_uat);

        if (formatIp) {
            if (TextUtils.isEmpty(port)) {
                return String.format("%s://%s", scheme, host);
            } else {
                return String.format("%s://%s:%s", scheme, host, port);
            }
        } else {
            host = (TextUtils.isEmpty(port) ? host : host + ":" + port);
            String uat_flag = isUat ? "uat-" : "";
            return String.format("%s://%sapi.%s", scheme, uat_flag, host);
        }
    }

    /**
     * The single place that assigns all the host fields, sDomain, sBaseUrl and
     * INSTALL_LOCATION_URL. saveApiConfig and applyApiHost both end here, so every host change
     * also refreshes the push key.
     */
    private static void updateApiUrls(String scheme,
                                      String baseUrl,
                                      String port,
                                      boolean formatIp,
                                      boolean isUat) {
        // In IP format all seven service hosts share one URL, with no subdomain prefix and no uat
        // flag.
        if (formatIp) {
            String url;
            if (TextUtils.isEmpty(port)) {
                url = String.format("%s://%s", scheme, baseUrl);
            } else {
                url = String.format("%s://%s:%s", scheme, baseUrl, port);
            }

            sApiHost = url;
            sApiHostSecondary = url;
            sApiHostTertiary = url;
            sSseHost = url;
            sStatHost = url;
            sWhiteboardHost = url;
            sLiveHost = url;
        } else {
            baseUrl = (TextUtils.isEmpty(port) ? baseUrl : baseUrl + ":" + port);
            String uat_flag = isUat ? "uat-" : "";
            sApiHost = String.format("%s://%sapi.%s", scheme, uat_flag, baseUrl);
            sApiHostSecondary = sApiHost;
            sApiHostTertiary = sApiHost;

            sSseHost = String.format("%s://%sse.%s", scheme, uat_flag, baseUrl);
            sStatHost = String.format("%s://%sstat.%s", scheme, uat_flag, baseUrl);
            sWhiteboardHost = String.format("%s://%swb.%s", scheme, uat_flag, baseUrl);
            sLiveHost = String.format("%s://%slive.%s", scheme, uat_flag, baseUrl);
        }

        sDomain = baseUrl;
        sBaseUrl = String.format("%s://%s", scheme, baseUrl);
        // Rebuilt from the new sApiHost on every call, so it always follows the current API host.
        INSTALL_LOCATION_URL = sApiHost + "/statistic/app_install_location/";
        // Must run after sApiHost is assigned, because the push key is chosen by inspecting that
        // field.
        ObtezoUtils.PushConfig.initBaiduPushKey();
    }

    /**
     * Writes all five settings synchronously before applying them, so later initApiHost or
     * applyApiHost calls read back the same configuration.
     */
    public static void saveApiConfig(String scheme,
                                     String host,
                                     String port,
                                     boolean formatIp,
                                     boolean isUat) {
        SharedPreferences.Editor editor =
                LeshangxueApplication.getGlobalContext().getSharedPreferences(ObtezoUtils.PREFS_NAME, 0).edit();
        editor.putString("api_scheme", scheme);
        editor.putString("api_host_base", host);
        editor.putString("api_port", port);
        editor.putBoolean("api_format_ip", formatIp);
        editor.putBoolean("api_is_uat", isUat);
        editor.commit();

        updateApiUrls(scheme, host, port, formatIp, isUat);
    }

    /**
     * With store true only the host is persisted. Scheme, port and both flags are always read from
     * the saved settings, falling back to resource defaults, so a host change keeps the current
     * scheme, port and mode.
     */
    public static void applyApiHost(String newHost, boolean store) {
        if (store) {
            SharedPreferences.Editor editor =
                    LeshangxueApplication.getGlobalContext().getSharedPreferences(ObtezoUtils.PREFS_NAME, 0).edit();
            editor.putString("api_host_base", newHost);
            editor.commit();
        }

        Resources resources = LeshangxueApplication.getGlobalContext().getResources();
        SharedPreferences preferences =
                LeshangxueApplication.getGlobalContext().getSharedPreferences(ObtezoUtils.PREFS_NAME, 0);
        String scheme = preferences.getString("api_scheme",
                resources.getString(R.string.api_scheme));
        String port = preferences.getString("api_port",
                resources.getString(R.string.api_port));
        boolean formatIp = preferences.getBoolean("api_format_ip",
                resources.getBoolean(R.bool.api_format_ip));
        boolean isUat = preferences.getBoolean("api_is_uat",
                resources.getBoolean(R.bool.api_is_uat));

        updateApiUrls(scheme, newHost, port, formatIp, isUat);
    }

    /**
     * Public and mutable. They are null until updateApiUrls runs and are replaced together
     * whenever the settings are reapplied, so callers should read them at use time rather than
     * cache them.
     */
    public static String sApiHost;
    public static String sApiHostSecondary;
    public static String sApiHostTertiary;
    public static String sSseHost;
    public static String sStatHost;
    public static String sWhiteboardHost;
    public static String sLiveHost;
    public static String sBaseUrl;

    public static final String API_DO_LOGIN                    = "/do_login/";
    public static final String API_THIRD_LOGIN                 = "/third_login/";
    public static final String API_DO_REGISTER                 = "/do_register/";
    public static final String API_RESET_PASSWORD             = "/reset_password/";
    public static final String API_DO_LOGOUT                   = "/do_logout/";
    public static final String API_GET_USER_INFO               = "/get_user_info/";
    public static final String API_SEND_FIRST_INSTALL_INFO     = "/send_first_install_info/";
    public static final String API_SEND_FIRST_OPEN_USER_INFO   = "/send_first_open_user_info/";
    public static final String API_INSTALL_RECORD              = "/install_record/";
    public static final String API_CHANGE_USER_NAME            = "/change_user_name/";
    public static final String API_CHANGE_USER_PHOTO           = "/change_user_photo/";
    public static final String API_IMAGE_SEARCH_GET_MESSAGE   = "/image_search/get_message/";
    public static final String API_UPDATE_USER_PUSH_INFO       = "/update_user_push_info/";
    public static final String API_UPDATE_USER_PUSH_INFO2      = "/update_user_push_info2/";
    public static final String API_GET_OTHER_USER_INFO         = "/get_other_user_info/";
    public static final String API_PUNISH_A                  = "/punish_a/";
    public static final String API_GET_RELATED_USERS           = "/get_related_users/";
    public static final String API_ATTENTION                   = "/attention/";

    public static final String API_GET_TASK_LIST                = "/get_task_list/";
    public static final String API_GET_TASK_REWARD              = "/get_task_reward/";
    public static final String API_SYSTEM_GET_HOME_PAGE         = "/system/get_home_page/";
    public static final String API_HOME_FEED_GET_HOME_FEED_PAGE = "/home_feed/get_home_feed_page/";

    public static final String APP_ID = "YOUR_APP_ID";

    public static final int SOURCE_TYPE_1 = 1;
    public static final int SOURCE_TYPE_2 = 2;
    public static final int SOURCE_TYPE_3 = 3;
    public static final int SOURCE_TYPE_4 = 4;
    public static final int SOURCE_TYPE_5 = 5;

    public static final String TAB_HOME = "home";
    public static final String TAB_SEARCH_ANSWER = "search_answer";
    public static final String TAB_SEARCH_UNANSWERED = "search_unanswered";
    public static final String TAB_POST_ANSWER = "post_answer";
    public static final String TAB_POST_UNANSWERED = "post_unanswered";
    public static final String TAB_MESSAGE = "message";

    public static final String TAB_HOME_REFRESH = "home_refresh";

    public static String getHostFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return getDomain();
        } else {
            int hostIdx = 0;
            final int colonDoubleSlashIdx = url.indexOf("//");
            if(colonDoubleSlashIdx == -1) {
                // no scheme
                hostIdx = 0;
            } else {
                hostIdx = colonDoubleSlashIdx + 2;
            }

            final int slashIdx = url.indexOf('/', hostIdx);
            int endIdx = slashIdx < 0 ? url.length() : slashIdx;
            final int colonIdx = url.indexOf(':', hostIdx);
            // A colon at position 0 is ignored, and so is one that appears after the path starts.
            // For example in "h.example/a:b" the "/" comes first, so the result is "h.example".
            if (colonIdx > 0 && colonIdx < endIdx) {
                endIdx = colonIdx;
            }
            return url.substring(hostIdx, endIdx);
        }
    }

    public static final int PROMPT_TYPE_TEACHER = 0;
    public static final int PROMPT_TYPE_PEER = 1;
    public static final int PROMPT_TYPE_SEARCH = 2;

    public static final String[] PEER_HELP_PROMPTS = {"\u5c0f\u4f19\u4f34\u4eec,\u8c01\u6765\u5e2e\u6211\u89e3\u4e00\u4e0b\u8fd9\u9053\u9898,\u6211\u4fdd\u8bc1\u8ba4\u771f\u5b66!",
            "\u84e6\u7136\u56de\u9996\uff0c\u7b54\u6848\u5c31\u5728\u706f\u706b\u9611\u73ca\u5904\u3002\u5b66\u9738\u5e2e\u5e2e\u5fd9~",
            "\u6211\u613f\u7528\u771f\u5fc3\u7684\u611f\u8c22\uff0c\u6362\u8bf8\u4f4d\u5b66\u9738\u4e00\u4e2a\u7b54\u6848\u3002",
            "\u6211\u8981\u8ba9\u5168\u4e16\u754c\u90fd\u77e5\u9053\uff0c\u8fd9\u4e2a\u7b54\u6848\uff0c\u88ab\u4f60\u627f\u5305\u4e86\uff01",
            "\u5b66\u9738\u3001\u5b66\u795e\u548c\u7b54\u6848\uff0c\u7edf\u7edf\u5230\u6211\u7897\u91cc\u6765\u3002"};
    public static final String[] TEACHER_HELP_PROMPTS = {"\u8001\u5e08\u8bf7\u5e2e\u6211\u770b\u770b\u8fd9\u9053\u9898\uff0c\u7ed9\u4e2a\u5fc5\u8981\u8fc7\u7a0b\u6216\u89e3\u6790\uff0c\u8c22\u8c22\u5566~",
            "\u8fd9\u9053\u9898\u7684\u77e5\u8bc6\u70b9\u6211\u6709\u70b9\u4e0d\u592a\u660e\u767d\u5462\uff0c\u8001\u5e08\u6559\u6559\u6211\u561b...",
            "\u8bf7\u8001\u5e08\u770b\u4e0b\u8fd9\u9053\u9898\uff0c\u7ed9\u6211\u8bb2\u89e3\u4e00\u4e0b\u89e3\u9898\u601d\u8def\uff0c\u8c22\u8c22\u3002",
            "\u6b64\u9898\u4e43\u795e\u9898\uff0c\u5c0f\u7684\u9047\u5230\u4e86\u70b9\u963b\u788d\uff0c\u8bf7\u8001\u5e08\u6307\u6559\uff01",
            "\u9898\u6d77\u9669\u6076\uff0c\u8bf7\u8001\u5e08\u5927\u4fa0\u4f20\u6388\u6211\u6218\u9898\u7edd\u62db\uff01"};

    public static final String[] SEARCH_PROMPTS = {"\u5168\u7a0b\u82f1\u6587\u6f14\u8bb2\uff0c\u4ece\u4e00\u4e2a\u4e2a\u5355\u8bcd\u5f00\u59cb",
            "\u98de\u673a\u4e0a\u90fd\u80fd\u80cc\u5355\u8bcd\uff0c\u4f55\u51b5\u624b\u673a\u54af~",
            "\u636e\u8bf4\u7231\u5b66\u4e60\u7684\u5b69\u7eb8\u90fd\u7231\u67e5\u5355\u8bcd\u54e6~",
            "\u641c\u554a\u641c\u554a\u6211\u7684\u9a84\u50b2\u653e\u7eb5~",
            "\u54ce\u54df\u8fd8\u6ca1\u6709\u641c\u7d22\u5386\u53f2\u5462\uff0c\u5feb\u53bb\u641c\u641c\u770b~",
            "\u641c\u4e2a\u5355\u8bcd\uff0c\u5524\u9192\u6211\u673a\u667a\u7684\u8111\u7ec6\u80de~"};

    /**
     * The values 0, 1 and 2 match PROMPT_TYPE_TEACHER, PROMPT_TYPE_PEER and PROMPT_TYPE_SEARCH and
     * pick uniformly from the matching array; any other value returns an empty string. A new
     * Random is created on each call.
     */
    public static String getRandomPrompt(int searchType) {
        //老师
        if (searchType == 0) {
            return TEACHER_HELP_PROMPTS[new Random().nextInt(TEACHER_HELP_PROMPTS.length)];
        } else if (searchType == 1) {//学霸
            return PEER_HELP_PROMPTS[new Random().nextInt(PEER_HELP_PROMPTS.length)];
        } else if (searchType == 2) {
            return SEARCH_PROMPTS[new Random().nextInt(SEARCH_PROMPTS.length)];
        }
        return "";
    }

    public static final String API_WHITE_BOARD_SHARE_RED_PACKET                = "/white_board/share_red_packet/";
    public static final String API_WHITE_BOARD_SMART_COMMEND_TEACHER           = "/white_board/wb_smart_commend_teacher/";
    public static final String API_WHITE_BOARD_RECOMMEND_TEACHER               = "/white_board/wb_recommend_teacher/"; //推荐老师
    public static final String API_WHITE_BOARD_APPOINTMENT_PREORDER            = "/white_board/appointment/student/preorder/"; //预约
    //红包
    public static final String API_WHITE_BOARD_RED_PACKET_ACTIVITY           = "/white_board/red_packet_activity/";

    public static final String API_WHITE_BOARD_TEACHERS_MIX_LIST       = "/white_board/teachers/mix_list/";
    public static final String API_WHITE_BOARD_TEACHERS_DISCOVERY_LIST = "/white_board/teachers/discovery_list/";

    public static final String API_QUALITY_COURSE_PRE_CONNECTION = "/quality_course/pre_connection/";
    public static final String API_WHITE_BOARD_TEACHERS            = "/white_board/teachers/";

    public static final String API_WHITE_BOARD_TEACHER_ONLINE_REMINDING  = "/white_board/teacher/online_reminding/";
    public static final String API_WHITE_BOARD_TEACHER_STATUS   = "/white_board/teacher/status/";

    // 通知老师
    public static final String API_WHITE_BOARD_INFORM_ONLINE_RANDOM  = "/white_board/teacher/inform_online/random/";
    public static final String API_WHITE_BOARD_INFORM_ONLINE_PREPARE  = "/white_board/teacher/inform_online/prepare/";
    public static final String API_WHITE_BOARD_INFORM_ONLINE_PUSH  = "/white_board/teacher/inform_online/push/";


    public static final String API_WHITE_BOARD_GET_TUTOR_RECORDS                = "/white_board/wb_get_tutor_records/";
    public static final String API_WHITE_BOARD_SUBMIT_TUTOR_COMMENT = "/white_board/wb_submit_tutor_comment/"; //评价
    public static final String API_WHITE_BOARD_GET_TEACHER_INFO = "/white_board/wb_get_teacher_info/"; //获取老师信息
    public static final String API_WHITE_BOARD_GET_COMMENT_TAGS = "/white_board/wb_get_comment_tags/"; //获取评价信息
    public static final String API_WHITE_BOARD_GET_AUDIO_VIDEO_INFO    = "/white_board/wb_get_audio_video_info/";
    public static final String API_WHITE_BOARD_GET_ASSIGN_INFO = "/white_board/wb_get_assign_info/";
    public static final String API_WHITE_BOARD_ASSIGN_TUTOR   = "/white_board/wb_assign_tutor/"; //assign 老师

    public static final String API_WHITE_BOARD_SUBMIT_QUESTION_IMAGE   = "/white_board/wb_submit_question_image/";

    // 评价
    public static final String API_WHITE_BOARD_GET_STUDENT_COMMENTS = "/white_board/wb_get_student_comments/";
    public static final String API_WHITE_BOARD_GET_TEACHER_DETAIL = "/white_board/wb_get_teacher_detail/"; //老师的详细信息
    public static final String API_WHITE_BOARD_PREPARE_CONNECT = "/white_board/wb_prepare_connect/";
    /**
     * The braced segment is a placeholder that nothing in this class fills in; the same holds for
     * the live-course paths below that contain braces.
     */
    public static final String API_WHITE_BOARD_TUTOR_RECORD_PAY = "/white_board/tutor_records/{tutor_record_id}/tutor_pay/";


    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 3;
    public static final String API_HOMEWORK_SEARCH      = "/homework/search/";
    public static final String API_HOMEWORK_FEEDBACK    = "/homework/feedback/";

    //口令
    public static final String API_QUESTION_CODE_SEARCH = "/question_code/search_code/";

    /**
     * Assigned only by updateApiUrls as sApiHost plus "/statistic/app_install_location/", and null
     * before that.
     */
    public static String    INSTALL_LOCATION_URL;

    //直播课相关
    public static final String API_LIVE_V2_COURSE_GRADES = "/api/live/v2/app/course/grades";
    public static final String API_LIVE_V1_APP_COURSES = "/api/live/v1/app/courses";
    public static final String API_LIVE_V1_TEACHER_COURSES = "/api/live/v1/teachers/{teacher_id}/courses";
    public static final String API_LIVE_V1_APP_COURSE_DETAIL = "/api/live/v1/app/courses/{course_id}";
    public static final String API_LIVE_V1_TEACHER_DETAIL = "/api/live/v1/teachers/{teacher_id}";
    public static final String API_LIVE_V1_MERCHANT_COURSES = "/api/live/v1/merchant/courses";
    public static final String API_LIVE_V1_MERCHANT_COURSES_PREFIX = "/api/live/v1/merchant/courses/";
    public static final String API_LIVE_V1_MERCHANT_CLASSES = "/api/live/v1/merchant/classes/";
    public static final String API_LIVE_V2_MERCHANT_CLASSES = "/api/live/v2/merchant/classes/";
    /**
     * Ends with "courseId=", so the id is expected to be appended directly; API_MALL_DUIBA_LOGIN
     * likewise ends with "dbredirect=".
     */
    public static final String API_WEB_COURSE_DETAIL = "/web/m/161026/course-detail.html?courseId=";
    public static final String API_LIVE_V1_CLASS_COMMENTS = "/api/live/v1/classes/{class_id}/comments";
    public static final String API_LIVE_V1_USER_CONSUME_RECORDS = "/api/live/v1/user/consume_records";
    public static final String API_LIVE_V1_MIN_VERSION = "/api/live/v1/versions/min";
    public static final String API_LIVE_V2_COUPONS = "/api/live/v2/coupons";
    public static final String API_LIVE_V2_OPCOUPON_COUPONS = "/api/live/v2/opcoupons/{opcoupon_id}/coupons";
    public static final String API_LIVE_V2_CLASS_OPERATIONS = "/api/live/v2/classes/{class_id}/operations";
    public static final String API_LIVE_V2_CLASS_PRIZE = "/api/live/v2/classes/{class_id}/prize";


    /**
     * Any exception from UserInfo is logged at verbose level and replaced by the literal "unkown",
     * as spelled here. A null id returned without an exception passes through unchanged.
     */
    public static String getInstallIdSafe() {
        String install_id    = "unkown";
        try {
            install_id = UserInfo.getInstance().getInstallId();
        } catch (Exception ex) {
            AppLog.verbose(LOG_TAG,"getInstallId, error, "+ex.toString());
        }

        return install_id;
    }

    /**
     * Parses the whole install id as a long, so a non-numeric id throws NumberFormatException and
     * a divisor of 0 throws ArithmeticException. For example "12345" with divisor 10 gives bucket
     * 5; a negative id gives a negative bucket.
     */
    public static int getInstallIdBucket(long divisor) {
        return (int) (Long.parseLong(UserInfo.getInstance().getInstallId()) % divisor);
    }

    /**
     * Only the last character is parsed. "12345" ends in 5 and gives false; an empty id or a last
     * character that is not a digit throws.
     */
    public static boolean isInstallIdEven() {
        String installId = UserInfo.getInstance().getInstallId();
        int lastDigit = Integer.parseInt(installId.substring(installId.length() - 1));
        AppLog.debug(LOG_TAG, "install id last int: " + lastDigit);
        return lastDigit % 2 == 0;
    }

    /**
     * A missing key is logged at verbose level and returns the default. A present key whose value
     * cannot be converted, such as "abc", has its JSONException swallowed and also returns the
     * default, but without a log line. org.json accepts numeric strings such as "7".
     */
    public static int getJsonInt(JSONObject json, String key, int defaultValue) {
        if (json.has(key)) {
            try {
                defaultValue = json.getInt(key);
            } catch (JSONException e) {}
        } else {
            AppLog.verbose("getJsonValue", "key:" + key + " not exits");
        }
        return defaultValue;
    }

    /**
     * Follows the same missing-key and bad-value rules as getJsonInt, returning the default in
     * both cases.
     */
    public static long getJsonLong(JSONObject json, String key, long defaultValue) {
        if (json.has(key)) {
            try {
                defaultValue = json.getLong(key);
            } catch (JSONException e) {}
        } else {
            AppLog.verbose("getJsonValue", "key:" + key + " not exits");
        }
        return defaultValue;
    }

    /**
     * Follows the same missing-key and bad-value rules as getJsonInt; the value is returned in
     * org.json's string form.
     */
    public static String getJsonString(JSONObject json, String key, String defaultValue) {
        if (json.has(key)) {
            try {
                defaultValue = json.getString(key);
            } catch (JSONException e) {}
        } else {
            AppLog.verbose("getJsonValue", "key:" + key + " not exits");
        }
        return defaultValue;
    }

    /**
     * Reads "reply_user_tags" as text and parses that text as a JSON array; each element is parsed
     * again as an object with "name" and "image_urls". A missing key or an empty array returns
     * null. Any parse error anywhere also returns null, discarding tags already built.
     */
    public static User.Tag[] parseReplyUserTags(JSONObject json) {
        if (json.has("reply_user_tags")) {
            try {
                JSONArray array = new JSONArray(json.getString("reply_user_tags"));
                if (array.length() > 0) {
                    User.Tag[] tags = new User.Tag[array.length()];
                    for (int index = 0; index < array.length(); index++) {
                        String item = array.getString(index);
                        JSONObject tagJson = new JSONObject(item);
                        tags[index] = new User.Tag(tagJson.getString("name"), tagJson.getString("image_urls"));
                    }
                    return tags;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null only when the field's Editable is null; otherwise it returns the trimmed text,
     * which is an empty string when the field holds only whitespace.
     */
    public static String getTrimmedText(EditText editText) {
        String text = null;
        if (editText.getText() != null) {
            text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
        }
        return text;
    }

    // RC4-style stream cipher over the characters of data
    public static String rc4(String data, String key) {
        // The permutation starts as the identity 0 to 255, and the key's characters are repeated
        // to fill 256 slots, so key "ab" gives a, b, a, b and so on. An empty key fails with
        // ArithmeticException from the modulo by zero.
        int[] state = new int[256];
        byte[] keyBytes = new byte[256];
        for (int index = 0; index < 256; index++) {
            state[index] = index;
        }
        for (int index = 0; index < 256; index++) {
            keyBytes[index] = (byte) key.charAt(index % key.length());
        }
        int j = 0;
        for (int index = 0; index < 255; index++) {
            j = (j + state[index] + keyBytes[index]) % 256;
            int temp = state[index];
            state[index] = state[j];
            state[j] = temp;
        }
        // Each output character is the input XORed with a keystream value below 256. Only the low
        // 8 bits of each char change, and the keystream depends on the key alone. Calling rc4
        // again with the same key on the output therefore restores the original text.
        char[] input = data.toCharArray();
        char[] output = new char[input.length];
        int x = 0;
        int y = 0;
        for (int index = 0; index < input.length; index++) {
            x = (x + 1) % 256;
            y = (state[x] + y) % 256;
            int temp = state[x];
            state[x] = state[y];
            state[y] = temp;
            output[index] = (char) ((char) state[(state[x] + state[y] % 256) % 256] ^ input[index]);
        }
        return new String(output);
    }

    /**
     * Every item, including the last, is followed by a comma, so ["a", "b"] gives "a,b," and an
     * empty list gives an empty string.
     */
    public static String joinWithComma(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            builder.append(item);
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Each byte becomes two lowercase hex digits followed by a space, so {0x0A, 0xFF} gives "0a ff
     * ". A null or empty array returns null rather than an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        String result;
        if (bytes != null && bytes.length > 0) {
            for (int index = 0; index < bytes.length; index++) {
                String hex = Integer.toHexString(bytes[index] & 0xff);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex + " ");
            }
            result = builder.toString();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Any status other than ACCOUNT_LOGIN_SUCCESS_S, including anonymous use, opens
     * RegisterActivity from the given context and returns false; the caller should stop its action
     * then.
     */
    public static boolean checkLogin(Context context) {
        boolean loggedIn;
        if (LeshangxueApplication.getGlobalContext().getLoginStatus() != LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
            Intent intent = new Intent();
            intent.setClass(context, RegisterActivity.class);
            context.startActivity(intent);
            loggedIn = false;
        } else {
            loggedIn = true;
        }
        return loggedIn;
    }

    /**
     * True only when the path names an existing regular file and the string from
     * FileNameUtils.getFileDigest equals expected exactly, case included.
     */
    public static boolean isFileMatching(String path, String expected) {
        return isFileExists(path) && TextUtils.equals(FileNameUtils.getFileDigest(new File(path)), expected);
    }

    /**
     * Any input that fails isPhoneNumber, including null, becomes the string "0".
     */
    public static String phoneOrZero(String phone) {
        return !isPhoneNumber(phone) ? "0" : phone;
    }

    /**
     * Uses the system display density rather than the app's resources. Adding 0.5 before
     * truncating rounds to the nearest pixel for non-negative input, so 3 dp at density 1.5 gives
     * (int) 5.0 = 5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /**
     * Accepts exactly eleven digits with a leading 1. Spaces, dashes or a leading "+" country code
     * make it fail, and null or empty input returns false.
     */
    public static boolean isPhoneNumber(String phone) {
        return TextUtils.isEmpty(phone) ? false : phone.matches("^1\\d{10}$");
    }

    /**
     * Hashes the UTF-8 bytes of text and returns 32 lowercase hex characters with no separators. A
     * missing MD5 provider prints a message and terminates the process through System.exit.
     */
    public static String md5(String text) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes = digest.digest();
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < bytes.length; index++) {
            // Bytes below 0x10 would give a single hex digit, so a "0" is prepended (0x0a becomes
            // "0a") to keep every byte at two characters.
            if (Integer.toHexString(bytes[index] & 0xff).length() == 1) {
                buffer.append("0").append(Integer.toHexString(bytes[index] & 0xff));
            } else {
                buffer.append(Integer.toHexString(bytes[index] & 0xff));
            }
        }
        return buffer.toString();
    }

    /**
     * Adds the lengths of the entries directly inside the image loader's disk-cache directory.
     * Files inside nested folders are not counted, and a missing directory gives 0.
     */
    public static long getImageDiskCacheSize() {
        File directory = ImageLoader.getInstance().getDiskCache().getDirectory();
        long size = 0L;
        if (directory != null && directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public static boolean isFileExists(String path) {
        boolean exists = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists() && !file.isDirectory()) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Only builds a File object for name in the chosen cache directory; nothing is created on
     * disk.
     */
    public static File getCacheFile(String name) {
        File cacheDir = null;
        Context globalContext = LeshangxueApplication.getGlobalContext();
        // "mounted" is the value of Environment.MEDIA_MOUNTED. External cache is tried when
        // storage is mounted or not removable, and internal cache is used when that yields null.
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cacheDir = globalContext.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = globalContext.getCacheDir();
        }
        File result;
        if (cacheDir == null) {
            // Last resort when neither cache directory is available: a path built from the package
            // name under /data/data.
            String path = "/data/data/" + globalContext.getPackageName() + "/cache/" + name;
            result = new File(path);
        } else {
            result = new File(cacheDir.getPath() + File.separator + name);
        }
        return result;
    }

    /**
     * Reads the channel that PackerNg finds in the installed package and falls back to a fixed
     * channel name when none is present.
     */
    public static String getChannel() {
        String channel = PackerNg.getMarket(LeshangxueApplication.getGlobalContext());
        return TextUtils.isEmpty(channel) ? "cn_afanti_packerr" : channel;
    }

    /**
     * Passes each character through TextSanitizer.convert and joins the results. Empty input, or a
     * conversion that yields nothing, returns an empty string; otherwise the result is also logged
     * at debug level.
     */
    public static String toAnalyticsText(String text) {
        String result;
        if (TextUtils.isEmpty(text)) {
            result = "";
        } else {
            int length = text.length();
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < length; index++) {
                builder.append(TextSanitizer.convert(text.charAt(index)));
            }
            if (TextUtils.isEmpty(builder.toString())) {
                result = "";
            } else {
                AppLog.debug(LOG_TAG, "analytics text: " + builder.toString());
                result = builder.toString();
            }
        }
        return result;
    }

    public static String getVersionName() {
        return LeshangxueApplication.getGlobalContext().getResources().getString(R.string.version);
    }

    /**
     * An empty path counts as success and returns true. A missing file or a directory returns
     * false without deleting anything; otherwise the result of File.delete is returned.
     */
    public static boolean deleteFile(String path) {
        boolean deleted;
        if (TextUtils.isEmpty(path)) {
            deleted = true;
        } else {
            AppLog.debug(LOG_TAG, "picturePath " + path);
            File file = new File(path);
            deleted = file != null && file.exists() && !file.isDirectory() ? file.delete() : false;
        }
        return deleted;
    }

    public static int getInternalVersion() {
        return LeshangxueApplication.getGlobalContext().getResources().getInteger(R.integer.internal_version);
    }

    /**
     * Reads the whole asset in one call sized by available() and decodes it as UTF-8; any
     * IOException is logged and gives null.
     */
    public static String readAssetText(String fileName) {
        String text;
        try {
            InputStream stream = LeshangxueApplication.getGlobalContext().getAssets().open(fileName);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException e) {
            AppLog.verbose(LOG_TAG, "open json file exception " + e);
            text = null;
        }
        return text;
    }

    public static String getRequestPlatform() {
        return LeshangxueApplication.getGlobalContext().getResources().getString(R.string.request_platform);
    }

    /**
     * Empty input gives null, not an empty list. String.split drops trailing empty pieces but
     * keeps inner ones, so "a,,b," gives ["a", "", "b"]. The list from Arrays.asList has a fixed
     * size.
     */
    public static List<String> splitByComma(String text) {
        return TextUtils.isEmpty(text) ? null : Arrays.asList(text.split(","));
    }

    /**
     * "window" is the value of Context.WINDOW_SERVICE. The width is in pixels for the default
     * display in its current orientation.
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) LeshangxueApplication.getGlobalContext()
                .getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Returns the 1-based position of the first exact match in the subject_map_array resource, or
     * 0 when nothing matches. For example a match at array index 2 returns 3.
     */
    public static int getSubjectIndex(String subject) {
        int subjectIndex = 0;
        String[] subjects = LeshangxueApplication.getGlobalContext().getResources()
                .getStringArray(R.array.subject_map_array);
        for (int index = 0; index < subjects.length; index++) {
            if (TextUtils.equals(subject, subjects[index])) {
                subjectIndex = index + 1;
                break;
            }
        }
        return subjectIndex;
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) LeshangxueApplication.getGlobalContext()
                .getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * When StorageUtils reports no image directory, a toast is shown and null returned. Otherwise
     * the file name is the current time in milliseconds plus "_cropped.jpg", so two calls in the
     * same millisecond give the same path. Nothing is created on disk.
     */
    public static String createCroppedImagePath() {
        String directory = StorageUtils.getImageDir(LeshangxueApplication.getGlobalContext());
        String path;
        if (directory == null) {
            ToastUtil.show(LeshangxueApplication.getGlobalContext().getResources().getString(R.string.sdcard));
            path = null;
        } else {
            path = directory + File.separator + System.currentTimeMillis() + "_cropped.jpg";
        }
        return path;
    }

    /** Title of an "ask a teacher" post: free help (freeFlag != 0) or paid help. */
    public static String getSeekHelpTitle(int freeFlag) {
        return freeFlag != 0 ? "免费求助老师" : "求助老师";
    }

    /**
     * The value 1 is Animation.RELATIVE_TO_SELF, so the view spins about its own centre. A repeat
     * count of -1 means it repeats forever, each full turn lasting one second and slowing toward
     * its end.
     */
    public static RotateAnimation createRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setRepeatCount(-1);
        animation.setDuration(1000L);
        return animation;
    }

    /**
     * Both sides scale with the screen width. For example a width of 1080 gives 1080 × 0.2933 =
     * 316.76 and 1080 × 0.2136 = 230.69, truncated to 316 by 230.
     */
    public static ImageSize getSmsCodeImageSize() {
        float width = (float) (getScreenWidth() * 0.2933);
        float height = (float) (getScreenWidth() * 0.2136);
        return new ImageSize((int) width, (int) height);
    }


    /**
     * Uses the same status test as checkLogin but never opens a screen.
     */
    public static boolean isAccountLoggedIn() {
        return LeshangxueApplication.getGlobalContext().getLoginStatus() ==
                LoginStatus.ACCOUNT_LOGIN_SUCCESS_S;
    }

    public static final String API_GET_REMAIN_BALANCE      = "/pay_interface/get_remain_balance/";
    public static final String API_GET_REMAIN_BALANCE2     = "/pay_interface/get_remain_balance2/";

    public static final String API_PAY_CMB_PREPARE = "/pay_interface/cmb_prepare_pay/";
    public static final String API_PAY_QQ_PREPARE = "/pay_interface/qq_prepare_pay/";
    public static final String API_PAY_USE_CHARGE_CODE = "/pay_interface/use_charge_code/";
    public static final String API_PAY_RECHARGE_RECORDS = "/pay_interface/recharge_records/";
    public static final String API_PAY_WHITEBOARD_PACKAGE_RECORDS = "/pay_interface/whiteboard_package_records/";
    public static final String API_PAY_ACTIVE_WHITE_BOARD_PACKAGE = "/pay_interface/active_white_board_package/";

    public static final String API_PAY_CONSUME_RECORDS = "/pay_interface/consume_records/";
    public static final String API_PAY_PREPAY_MESSAGE = "/pay_interface/prepay_message/";
    public static final String API_PAY_RED_PACKETS = "/pay_interface/red_packets/";
    public static final String API_PAY_RECORDS = "/pay_interface/records/";

    /**
     * sPushApiKey is null until updateApiUrls first calls initBaiduPushKey, and it is recomputed
     * each time the hosts change.
     */
    public static class PushConfig {
        public static String sPushApiKey;
        public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
        public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";

        // release hosts use the release push key, any other host the debug key
        public static void initBaiduPushKey() {
            sPushApiKey = LeshangxueApplication.getGlobalContext().getResources()
                    .getString(ObtezoUtils.sApiHost != null
                    && (ObtezoUtils.sApiHost.contains("homework-app.example") || ObtezoUtils.sApiHost.contains("tutor-app.example"))
                    ? R.string.baidu_push_api_key
                    : R.string.baidu_push_debug_key);
        }
    }
}
