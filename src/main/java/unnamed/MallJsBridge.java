/*
 * Exposes methods that JavaScript in a mall WebView can call to open app screens and show an
 * exchange dialog. WebView runs @JavascriptInterface methods off the main thread, so each method
 * moves its Activity work onto the UI thread, either through the activity or through the WebView's
 * handler. showDetail parses its JSON on the calling thread, and only the login check and the
 * dialog run on the UI thread.
 */
package unnamed;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.UserTaskActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.MallItem;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallJsBridge extends BaseJsInterface {

    private BackActionBarActivity activity;
    private int clickCount = 0;

    public MallJsBridge(BackActionBarActivity activity, WebView webView) {
        super(webView);
        this.activity = activity;
    }

    @JavascriptInterface
    public void goToQuestionSquare() {
        Log2.debug("MallActivity", "goto question square.");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .putExtra("TARGET_TAB", MessageRouter.getTargetTabName(20)));
            }
        });

    }

    /**
     * The daily and novice task red points are marked entered only when checkLogin passes, and
     * they are marked before the task screen opens.
     */
    @JavascriptInterface
    public void goToUserTask() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ObtezoUtils.checkLogin(activity)) {
                    RedPointManager.getInstance().getRedPoint(RedPointManager.TASK_DAILY).setEntered(true);
                    RedPointManager.getInstance().getRedPoint(RedPointManager.TASK_NOVICE).setEntered(true);
                    activity.startActivity(new Intent(activity, UserTaskActivity.class));
                }
            }
        });
    }

    @JavascriptInterface
    public void login() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, RegisterActivity.class));
            }
        });
    }

    /**
     * Expects a JSON array whose element 0 holds the user JSON and element 1 holds the item JSON.
     * exchange defaults to 1 when the user object has no "exchange" key.
     */
    @JavascriptInterface
    public void showDetail(String jsonString) {
        Log2.debug("Mall", "detail: " + jsonString);
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            String userString = jsonArray.getString(0), itemString = jsonArray.getString(1);

            JSONObject userJson = new JSONObject(userString);
            // The value is not kept, but a missing or non-integer user_type throws here and stops
            // the call before any dialog is shown.
            userJson.getInt("user_type");
            final int exchange = userJson.has("exchange") ? userJson.getInt("exchange") : 1;
            JSONObject itemJson = new JSONObject(itemString);
            final MallItem item = new MallItem(itemJson);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every tap goes through the login check; the counter only counts taps.
                    if (ObtezoUtils.checkLogin(activity)) {
                        MallDialogs.ExchangeDialog dialog = new MallDialogs.ExchangeDialog(item, exchange, activity);
                        dialog.show();
                    }

                    clickCount++;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
