package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks one teacher for live whiteboard tutoring, from the teachers tab (type 1), a teacher list
 * (type 2) or a profile (type 3). A confirmation dialog comes first; the request then goes to the whiteboard server and a
 * granted tutoring opens WhiteBoardActivity. The callback hears the outcome.
 */
public class TrainingDialog {

    /** Subject picked when the grade gives no better choice. */
    public static final String DEFAULT_SUBJECT = "数学";

    /** Type: ask a free teacher from the teachers tab. */
    public static final int TYPE_TRAIN = 1;
    /** Type: ask from the teacher lists. */
    public static final int TYPE_LIST = 2;
    /** Type: ask from the teacher's profile. */
    public static final int TYPE_PROFILE = 3;

    /** Outcome of a request. */
    public interface TrainingCallbackListener {
        /**
         * The request went through.
         *
         * @param value the user's VIP level for tutoring
         */
        void onTrained(Teacher teacher, int value);

        /** The teacher cannot take the request any more; the list should be loaded again. */
        void onRetry();

        /** The user gave up, or the request failed. */
        void onCancel();
    }

    private final Context context;
    private final int type;
    private final Button actionButton;
    private final Teacher teacher;
    private final WhiteBoardExtraData extraData;
    private final String grade;
    private final String subject;
    private final boolean repeated;
    private final TrainingCallbackListener callback;
    private int fromWhere;

    /**
     * @param repeated true after several tries in a row; the server may then pick another teacher
     */
    public TrainingDialog(Context context, int type, Button actionButton, Teacher teacher,
                          WhiteBoardExtraData extraData, String grade, String subject, boolean repeated,
                          TrainingCallbackListener callback) {
        this.context = context;
        this.type = type;
        this.actionButton = actionButton;
        this.teacher = teacher;
        this.extraData = extraData != null ? extraData : new WhiteBoardExtraData();
        this.grade = grade;
        this.subject = TextUtils.isEmpty(subject) || "全部".equals(subject) ? DEFAULT_SUBJECT : subject;
        this.repeated = repeated;
        this.callback = callback;
    }

    /** Shows the dialog for a fragment host (the teachers tab). */
    public void show(Fragment host, int fromWhere, int requestCode) {
        if (host.getActivity() != null) {
            show(host.getActivity(), fromWhere, requestCode);
        }
    }

    /**
     * Shows the confirmation dialog; nothing happens without a logged-in user (the login screen
     * opens instead).
     *
     * @param fromWhere   the screen asking, sent to the server for statistics
     * @param requestCode unused by the request itself; kept for hosts that wait for a result
     */
    public void show(Activity host, int fromWhere, int requestCode) {
        this.fromWhere = fromWhere;
        if (teacher == null || host == null || host.isFinishing()) {
            return;
        }
        if (!ObtezoUtils.checkLogin(host)) {
            return;
        }
        String name = TextUtils.isEmpty(teacher.getName()) ? "" : teacher.getName();
        String message = "向" + name + "老师发起" + subject + "辅导？";
        if (teacher.hasPrice()) {
            message += "\n" + teacher.getPrice() + (teacher.getPriceUnit() == null ? "" : teacher.getPriceUnit());
        }
        new AlertDialog.Builder(host)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequest();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void sendRequest() {
        if (actionButton != null) {
            actionButton.setEnabled(false);
        }
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sWhiteboardHost + ObtezoUtils.API_WHITE_BOARD_ASSIGN_TUTOR)
                .setMethod(1)
                .setNeedLogin();
        builder.addParam("teacher_id", teacher.getUserId());
        builder.addParam("grade", grade == null ? "" : grade);
        builder.addParam("subject", subject);
        builder.addParam("question_id", extraData.questionId);
        builder.addParam("subject_id", extraData.subjectId);
        builder.addParam("from_type", extraData.fromType);
        builder.addParam("from_where", fromWhere);
        builder.addParam("install_id", UserInfo.getInstance().getInstallId());
        builder.addParam("repeated", repeated ? 1 : 0);
        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                enableButton();
                handleResponse(response);
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                enableButton();
                ToastUtil.showShort("请检查网络!");
                notifyCancel();
            }
        });
        HttpManager.getInstance().addRequest(builder.build());
    }

    /** The teacher's price a minute in fen ("1.5" yuan -> "150"), the form the no-money dialog reads. */
    private String priceInFen() {
        try {
            return String.valueOf(Math.round(Double.parseDouble(teacher.getPrice()) * 100));
        } catch (Exception e) {
            return teacher.getPrice();
        }
    }

    private void enableButton() {
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
    }

    /**
     * The answer is [meta, data]: meta holds status and msg. For tutoring, data is the connection
     * info of the session; for a notification, data.send_count.
     */
    private void handleResponse(String response) {
        int status = -1;
        String msg = null;
        JSONObject data = null;
        try {
            JSONArray arr = new JSONArray(response);
            JSONObject meta = arr.optJSONObject(0);
            if (meta != null) {
                status = meta.optInt("status", -1);
                msg = meta.optString("msg");
            }
            data = arr.optJSONObject(1);
        } catch (Exception e) {
            status = -1;
        }
        if (status != 0) {
            ToastUtil.showShort(TextUtils.isEmpty(msg) ? "请求失败，请稍后再试" : msg);
            if (data != null && data.optInt("need_charge") == 1) {
                // Not enough balance for this teacher: offer the charge page.
                DialogFactory.WhiteBoardNoMoneyDialog.show(context, priceInFen(), extraData);
                notifyCancel();
            } else {
                notifyRetry();
            }
            return;
        }
        WhiteBoardConnectInfo info = new WhiteBoardConnectInfo();
        info.parse(response);
        if (!info.isValid()) {
            ToastUtil.showShort("请求失败，请稍后再试");
            notifyCancel();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("connectInfo", info);
        bundle.putParcelable("wbExtraData", extraData);
        bundle.putInt("level", teacher.getBadgeLevel());
        Intent intent = new Intent(context, WhiteBoardActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        notifyTrained(teacher, data != null ? data.optInt("vip") : 0);
    }

    private PayListener payListener;

    /** Also tells a payment-minded caller (the web page) the outcome: granted = paid. */
    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    private void notifyTrained(Teacher teacher, int value) {
        if (callback != null) {
            callback.onTrained(teacher, value);
        }
        if (payListener != null) {
            payListener.onPaySuccess();
        }
    }

    private void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        if (payListener != null) {
            payListener.onPayFailure();
        }
    }

    private void notifyRetry() {
        if (callback != null) {
            callback.onRetry();
        }
        if (payListener != null) {
            payListener.onPayFailure();
        }
    }
}
