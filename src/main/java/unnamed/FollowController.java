/*
 * Turns a tap on a follow button into one POST to the attention endpoint and keeps the button
 * disabled until Volley reports back, so a second tap cannot send an overlapping change. The
 * wanted state comes from what the button shows, not from the teacher. The teacher's relation is
 * written only after a reply with code 0; every other outcome leaves both unchanged and only shows
 * a toast.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.FollowImageButton;

/**
 * Follows or unfollows a teacher from a follow button: asks the login first, sends the change
 * to the server and, when it is accepted, updates the teacher and the button.
 */
public class FollowController {
    private final FollowImageButton button;
    private final Teacher teacher;
    private final Activity activity;

    public FollowController(FollowImageButton button, Teacher teacher, Activity activity) {
        this.button = button;
        this.teacher = teacher;
        this.activity = activity;
    }

    /** Switches the follow state. */
    public void toggleFollow() {
        // Without a teacher or a button there is nothing to send or update, so the tap is ignored.
        if (teacher == null || button == null) {
            return;
        }
        // When checkLogin reports no login, nothing is sent.
        if (!ObtezoUtils.checkLogin(activity)) {
            return;
        }
        // The opposite of what the button shows now: a button showing "following" sends action 0,
        // any other state sends action 1.
        final boolean follow = !button.isFollowing();
        // Stays disabled until one of the two listeners runs; both re-enable it first.
        button.setEnabled(false);
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_ATTENTION)
                .setPost()
                .addParam("target_user_id", teacher.getUserId())
                .addParam("action", follow ? 1 : 0)
                .setNeedLogin()
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Re-enabled before parsing, so the button comes back whatever the reply
                        // holds.
                        button.setEnabled(true);
                        ResponseResult result = ResponseParser.parseResult(response);
                        // A reply that does not parse gets a generic failure toast worded for the
                        // direction tried.
                        if (result == null) {
                            ToastUtil.showShort(follow ? "关注失败" : "取消关注失败");
                        } else if (result.getCode() != 0) {
                            // A non-zero code shows the server's own message and changes nothing.
                            ToastUtil.showShort(result.getMessage());
                        } else {
                            // Teacher and button get the same relation, so the model and the view
                            // agree.
                            int relation = follow ? FollowImageButton.RELATION_FOLLOWING : FollowImageButton.RELATION_NONE;
                            teacher.setRelationType(relation);
                            button.setRelationType(relation);
                            ToastUtil.showShort(follow ? "关注成功" : "已取消关注");
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only re-enables the button; the follow state is
                        // untouched.
                        button.setEnabled(true);
                        ToastUtil.showShort("请检查网络!");
                    }
                })
                .build();
        // The request is only queued here; the listeners run later, when Volley delivers the
        // result.
        HttpManager.getInstance().addRequest(request);
    }
}
