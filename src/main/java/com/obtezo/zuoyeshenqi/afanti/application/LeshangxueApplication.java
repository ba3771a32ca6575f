package com.obtezo.zuoyeshenqi.afanti.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.File;

import unnamed.OkHttpImageDownloader;
import unnamed.ResponseParser;
import unnamed.TokenManager;

/**
 * The application object. It sets the API host up, holds the login state of the app and the
 * few process-wide flags the screens read.
 */
public class LeshangxueApplication extends Application {

    /** Preferences file holding the login state. */
    private static final String LOGIN_PREFS = "login_info";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ANONYMOUS = "anonymous";
    private static final String KEY_LOGGED_OUT = "logged_out";
    private static final String KEY_SERVER_CHANGED = "server_changed";

    private static LeshangxueApplication instance;

    /** WeChat API, registered with ObtezoUtils.APP_ID in onCreate. */
    public static IWXAPI wxApi;

    /** Whether a paused screen reports itself to ActivityPauseNotifier. */
    public static boolean notifyPauseEnabled = false;

    /** True while at least one screen of the app is started. */
    public static boolean isForeground = false;

    private int startedActivities = 0;

    public static LeshangxueApplication getGlobalContext() {
        return instance;
    }

    public static LeshangxueApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ObtezoUtils.initApiHost();
        initImageLoader();
        wxApi = WXAPIFactory.createWXAPI(this, ObtezoUtils.APP_ID, true);
        wxApi.registerApp(ObtezoUtils.APP_ID);
        if (getLoginStatus() == ObtezoUtils.LoginStatus.INIT_S) {
            setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
        }
        UserInfo.getInstance().userID = getLoginPrefs().getInt(KEY_USER_ID, 0);
        unnamed.AppInitializer.init(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        if (!unnamed.TaskScheduler.getInstance().isScheduled()) {
            unnamed.TaskScheduler.getInstance().schedule();
        }
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new OkHttpImageDownloader(this))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private SharedPreferences getLoginPrefs() {
        return getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Re-reads the API host from the preferences, after a debug screen changed them.
     */
    public static void reloadServerConfig() {
        ObtezoUtils.initApiHost();
    }

    /**
     * Deletes the files of the app's cache directories.
     */
    public static void clearCacheFiles() {
        if (instance == null) {
            return;
        }
        deleteChildren(instance.getCacheDir());
        deleteChildren(instance.getExternalCacheDir());
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }

    public ObtezoUtils.LoginStatus getLoginStatus() {
        int index = getLoginPrefs().getInt(KEY_LOGIN_STATUS, ObtezoUtils.LoginStatus.INIT_S.getIndex());
        ObtezoUtils.LoginStatus status = ObtezoUtils.LoginStatus.intToEnum(index);
        return status == null ? ObtezoUtils.LoginStatus.INIT_S : status;
    }

    public void setLoginStatus(ObtezoUtils.LoginStatus status) {
        getLoginPrefs().edit().putInt(KEY_LOGIN_STATUS, status.getIndex()).apply();
    }

    /**
     * Stores the account that signed in: its id, its session token and how it signed in.
     */
    public void saveLoginInfo(String userId, String token, String loginType) {
        int id = 0;
        try {
            id = Integer.parseInt(userId.trim());
        } catch (Exception e) {
            // not a number: the id stays 0
        }
        getLoginPrefs().edit()
                .putInt(KEY_USER_ID, id)
                .putString(KEY_LOGIN_TYPE, loginType)
                .apply();
        TokenManager.setToken(token);
        UserInfo.getInstance().userID = id;
    }

    /**
     * Stores the account from a login response {@code [meta, {user_id, token, user_name, tel}]}.
     * The password is kept only when one was typed (a third-party login passes "").
     */
    public void saveLoginResult(String response, String password, String loginType) {
        JSONObject data;
        try {
            data = new JSONObject(ResponseParser.getData(response));
        } catch (Exception e) {
            return;
        }
        saveLoginInfo(data.optString("user_id"), data.optString("token"), loginType);
        if (!TextUtils.isEmpty(password)) {
            getLoginPrefs().edit().putString(KEY_PASSWORD, password).apply();
        }
        UserInfo userInfo = UserInfo.getInstance();
        if (data.has("user_name")) {
            userInfo.setUserName(data.optString("user_name"));
        }
        if (data.has("tel")) {
            userInfo.setTelephone(data.optString("tel"));
        }
    }

    /** Forgets the stored account and its token. */
    public void clearLoginInfo() {
        getLoginPrefs().edit()
                .remove(KEY_USER_ID)
                .remove(KEY_LOGIN_TYPE)
                .remove(KEY_PASSWORD)
                .apply();
        TokenManager.setToken(null);
        UserInfo.getInstance().userID = 0;
    }

    /** Marks the session as signed in. */
    public void onLogin() {
        setAnonymous(false);
        setLoggedOut(false);
        setLoginStatus(ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S);
    }

    public void onLoginSuccess() {
        onLogin();
    }

    public void onLoginChanged() {
        onLogin();
    }

    /** Marks the session as signed out. */
    public void onLogout() {
        setLoggedOut(true);
        setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
    }

    public void setAnonymous(boolean anonymous) {
        getLoginPrefs().edit().putBoolean(KEY_ANONYMOUS, anonymous).apply();
    }

    public void setLoggedOut(boolean loggedOut) {
        getLoginPrefs().edit().putBoolean(KEY_LOGGED_OUT, loggedOut).apply();
    }

    /** Set when the debug screen pointed the app at another server. */
    public void setServerChanged(boolean changed) {
        getLoginPrefs().edit().putBoolean(KEY_SERVER_CHANGED, changed).apply();
    }

    /** Drops the signed-in user's cached data: login info and the cache files. */
    public void clearUserCache() {
        clearLoginInfo();
        clearCacheFiles();
    }

    /** Clears the profile held in memory and in UserInfo's store. */
    public void resetUserInfo() {
        UserInfo.getInstance().clearAll();
        UserInfo.getInstance().userID = 0;
    }

    /** Ends the session: the token goes, the account counts as anonymous. */
    public void resetSessionState() {
        TokenManager.setToken(null);
        setAnonymous(true);
    }

    /** Tells the other parts of the process that the profile changed. */
    public void onUserInfoChanged() {
        Intent intent = new Intent("ACTION_PERSIONALITY");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Opens the phone-number screen in the given mode (1 register, 2/3 forgot or reset the
     * password, 4 password login, 5 bind the phone).
     */
    public void openPage(Context context, int mode) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(ObtezoUtils.ACTION_REGISTER_OR_FORGOTPASS, mode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Keeps isForeground up to date. */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            isForeground = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            isForeground = startedActivities > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
