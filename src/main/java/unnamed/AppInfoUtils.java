/*
 * Static helpers for app-wide info and lifecycle hooks. Version values come from resources and the
 * channel from ObtezoUtils, while the clearing and init helpers pass their work on to
 * PushManager2, DataCleaner, DatabaseHelper and ServiceInitializer.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

public class AppInfoUtils {

    public static String getVersionName() {
        Resources resources = LeshangxueApplication.getGlobalContext().getResources();
        return resources.getString(R.string.version);
    }

    public static void clearUserData(Context context) {
        PushManager2.startPush(context);
        // DataCleaner receives the database that DatabaseHelper opens from the db_name string
        // resource together with the current UserInfo user id.
        DataCleaner.clean(DatabaseHelper.getInstance(context, context.getResources().getString(R.string.db_name), UserInfo.getInstance().getUserId2()).getDatabase());
    }

    public static int getInternalVersion() {
        Resources resources = LeshangxueApplication.getGlobalContext().getResources();
        return resources.getInteger(R.integer.internal_version);
    }

    /**
     * The context argument is not used; only the push uid is reset.
     */
    public static void resetCache(Context context) {
        PushManager2.resetUid();
    }


    public static void onInit(Context context) {
    }

    public static String getChannelName(){
        return ObtezoUtils.getChannel();
    }

    public static void initServices(Context context){
        PushManager2.init(context);
        ServiceInitializer.initialize(context);
    }
}
