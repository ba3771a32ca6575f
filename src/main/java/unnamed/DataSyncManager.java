package unnamed;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.application.AppConfig;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Loads the global parameters of the app (/get_global_param/, the fields of GetGlobalParamPojo)
 * and keeps them in the preferences, where the screens read them: whether the tutoring tab is
 * shown, the teacher assignment mode, the apply-button text, the package grades, the
 * quality-course flag, the Home tab's homework entry and promo, the teachers' online reminder. When the tutoring flag changes the main screen rebuilds its tabs.
 */
public class DataSyncManager {
    private static final String TAG = "DataSyncManager";
    /** 1 when the tutoring (teachers) tab is shown: show_whiteboard. */
    private static final String KEY_SHOW_WHITEBOARD = "whiteborad_show_whiteboard";
    /** 1 when the user has a tutoring package: has_whiteboard_package. */
    private static final String KEY_HAS_PACKAGE = "whiteborad_has_package";

    private boolean loading;
    private HttpRequest pending;

    private DataSyncManager() {
    }

    private static class Holder {
        static final DataSyncManager INSTANCE = new DataSyncManager();
    }

    public static DataSyncManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Whether the tutoring part (teachers tab) is on. It is on until the server's parameters
     * say otherwise.
     */
    public boolean isDataReady() {
        return ConfigManager2.getInstance().getInt(KEY_SHOW_WHITEBOARD, 1) == 1;
    }

    /** Whether tutoring can be bought and used, so the charge screens offer their lists. */
    public boolean isEnabled() {
        return isDataReady();
    }

    /** Whether the user's "my training" (quality courses) page exists. */
    public boolean isTrainingEnabled() {
        return ConfigManager2.getInstance().getInt("whiteborad_has_quality_course", 0) == 1;
    }

    /** Loads the global parameters once per start; a load already running (not cancelled) is not repeated. */
    public synchronized void loadGlobalParams() {
        if (loading && !pending.isCanceled() || ObtezoUtils.sApiHost == null) {
            return;
        }
        loading = true;
        HttpRequest request = pending = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_GLOBAL_PARAM)
                .setNeedLogin()
                .disableCache()
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        finishLoading();
                        if (ResponseParser.getStatus(response) == 0) {
                            store(ResponseParser.getData(response));
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finishLoading();
                        AppLog.warn(TAG, "global params not loaded: " + error);
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private synchronized void finishLoading() {
        loading = false;
    }

    /** Reloads the parameters after a login, as they depend on the user. */
    public void sync() {
        loadGlobalParams();
    }

    private void store(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject params;
        try {
            params = new JSONObject(data);
        } catch (Exception e) {
            AppLog.warn(TAG, "bad global params: " + e);
            return;
        }
        boolean wasReady = isDataReady();
        ConfigManager2 config = ConfigManager2.getInstance();
        if (params.has("show_whiteboard")) {
            config.putInt(KEY_SHOW_WHITEBOARD, params.optInt("show_whiteboard", 1));
        }
        if (params.has("has_whiteboard_package")) {
            config.putInt(KEY_HAS_PACKAGE, params.optInt("has_whiteboard_package"));
        }
        if (params.has("assign_mode")) {
            config.putInt("whiteborad_assign_mode", params.optInt("assign_mode"));
        }
        if (params.has("need_confirm")) {
            config.putInt("whiteborad_need_confirm", params.optInt("need_confirm"));
        }
        if (params.has("has_quality_course")) {
            config.putInt("whiteborad_has_quality_course", params.optInt("has_quality_course"));
        }
        if (!TextUtils.isEmpty(params.optString("button_text"))) {
            config.putString("whiteborad_button_text", params.optString("button_text"));
        }
        if (params.has("package_grades")) {
            config.putString("package_grades", params.optString("package_grades"));
        }
        if (params.has("homework_enter")) {
            config.putInt("HOMEWORK_ENTER", params.optInt("homework_enter"));
        }
        if (params.has("show_online_remind")) {
            config.putInt("show_online_remind", params.optInt("show_online_remind"));
        }
        // A new promo flips until it is tapped: HomeFragment then turns the flip off.
        String ad = params.optString("ad_info");
        if (params.has("ad_info") && !ad.equals(config.getString(ObtezoUtils.PREF_AD_INFO_HOME_FEED, ""))) {
            config.putString(ObtezoUtils.PREF_AD_INFO_HOME_FEED, ad)
                    .putBoolean(ObtezoUtils.PREF_AD_INFO_ANIMATE, params.optInt("ad_animate") == 1);
        }
        config.apply();
        AppConfig.tutorEnabled = isDataReady();
        if (wasReady != isDataReady()) {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }
}
