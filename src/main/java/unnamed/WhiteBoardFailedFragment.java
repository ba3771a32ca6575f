/*
 * Shows the failure screen when a white-board session cannot start or is lost. onActivityCreated
 * looks up the views through the host activity, builds the progress dialog and, from boardType and
 * failCode, sets an image, a title, a message and one of four button setups. The "recommend" and
 * "reconnect" buttons go through requestTeacher, which disables the button, shows progress and
 * posts a recommend request; handleRecommendResult then either opens the board through the host
 * activity or reports the failure. setFailCode and setCustomMessage must be called before
 * onActivityCreated, and exit and reopening need a WhiteBoardBaseActivity host.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBaseActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel;

import org.json.JSONArray;

public class WhiteBoardFailedFragment extends BaseWhiteBoardFragment {
    /**
     * Read only once, in onActivityCreated; values 1 to 14 and 100 have their own screens, and any
     * other value gets the generic screen.
     */
    private int failCode;
    private ImageView statusImage;
    private TextView titleText;
    private TextView messageText;
    private Button leftButton;
    private Button rightButton;
    /**
     * 0 selects smart recommendation and 1 selects reconnect; button handlers set it just before
     * requestTeacher, and it also chooses the progress and error toast texts.
     */
    private int recommendMode;
    /**
     * Created in onActivityCreated; showProgress and hideProgress dereference it, so they must not
     * run before that callback.
     */
    private ProgressDialog progressDialog;
    //custom error message
    private String customMessage;

    public WhiteBoardFailedFragment() {

    }

    /**
     * Does nothing when the message is empty. Codes 300, 301, 304 and 306 get an activation button
     * that opens RechargeCardsActivity plus a retry button; any other code gets retry and cancel.
     * Retry reuses the current recommendMode.
     */
    private void showErrorDialog(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(message);
            switch (code) {
                case 300:
                case 301:
                case 304:
                case 306:
                    builder.setPositiveButton(getActivity().getResources().getString(R.string.apply_training_dialog_activation),
                            new AlertDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onClick(Dialog dlg) {
                                    dlg.dismiss();
                                    Intent intent = new Intent(getActivity(), RechargeCardsActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });

                    builder.setNegativeButton(getActivity().getResources().getString(R.string.apply_training_dialog_submit),
                            new AlertDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onClick(Dialog dlg) {
                                    dlg.dismiss();
                                    requestTeacher(rightButton, recommendMode);
                                }
                            });
                    break;
                default:
                    builder.setPositiveButton(getActivity().getResources().getString(R.string.apply_training_dialog_submit),
                            new AlertDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onClick(Dialog dlg) {
                                    dlg.dismiss();
                                    requestTeacher(rightButton, recommendMode);
                                }
                            });
                    builder.setNegativeButton(getActivity().getResources().getString(R.string.apply_training_dialog_cancel),
                            new AlertDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onClick(Dialog dlg) {
                                    dlg.dismiss();
                                }
                            });
                    break;
            }
            builder.create().show();
        }
    }

    private void requestTeacher(final Button button, final int modeIn) {
        // Used only in the debug log: "智能推荐" (smart recommend) for mode 0, "重新连接" (reconnect)
        // otherwise.
        final String m = modeIn == 0 ? "智能推荐" : "重新连接";
        // Disabling the button blocks repeat requests. showRecommendError and the handled non-zero
        // status branch enable it again, while opening the board leaves it disabled.
        button.setEnabled(false);
        showProgress(modeIn);

        ApiClient.getInstance().requestRecommend("", "", -1, modeIn,
                new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        // A network failure closes the progress dialog and shows the mode-specific
                        // error toast, which also re-enables the right button.
                        hideProgress();
                        showRecommendError("");
                    }

                    @Override
                    public void onResponse(String response) {
                        handleRecommendResult(response,m);
                    }
                });
    }

    /**
     * Status 0 with valid connect info opens the board and returns. Codes that handleFailCode
     * handles also return. Every other path, including the status toasts and parse exceptions,
     * falls through to showRecommendError.
     */
    private void handleRecommendResult(String strResult,String m) {
        // The dialog is closed before any branch, so every return path leaves it dismissed.
        hideProgress();
        if (strResult != null) {
            try {
                JSONArray jsonArray = new JSONArray(strResult);
                // The first array element carries the status and message, while
                // WhiteBoardConnectInfo.parse receives the whole response string.
                String o = jsonArray.getString(0);
                int status = ResponseParser.parseStatus(o);
                String msg = ResponseParser.parseMessage(o);

                Log2.debug("WhiteBoardFailedFragment", "TrainingSmartRecommendTeacher resout status:" + status + ", " + m);

                if (status == 0) {
                    WhiteBoardConnectInfo info = new WhiteBoardConnectInfo();
                    info.parse(strResult);
                    if (info.isValid()) {
                        if (getActivity() != null && getActivity() instanceof WhiteBoardBaseActivity) {
                            WhiteBoardBaseActivity activity = (WhiteBoardBaseActivity) getActivity();
                            activity.openWhiteBoard(info);
                        }
                        return;
                    } else if (handleFailCode(status)) {
                        return;
                    } else {
                        Log2.verbose("WhiteBoardFailedFragment", "返回数据格式出错");
                    }
                } else if (handleFailCode(status)) {
                    // Re-enabled here because this return skips showRecommendError, which would
                    // otherwise do it.
                    rightButton.setEnabled(true);
                    return;
                } else {
                    // Status 303 gives a fixed toast ("no teacher suits you right now, try again
                    // later"), and an unhandled code such as 500 shows the server's msg; either
                    // way showRecommendError then adds its own toast.
                    if (status >= 300 && status <= 306) {
                        ToastUtil.showLong("当前没有适合你的老师,\n等会儿再试吧");
                    } else {
                        ToastUtil.showLong(msg);
                    }
                }
            } catch (Exception e) {
                Log2.verbose("WhiteBoardFailedFragment", "error, " + e);
            }
        }
        showRecommendError(strResult);
    }

    private void hideProgress() {
        // Checking isShowing lets every response path call this even if the dialog was never
        // shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    private void showProgress(int mode){
        // While the dialog is already showing, a second call keeps the current message and does
        // not show it again.
        if (!progressDialog.isShowing()) {
            String message = null;
            if (mode == 0) {
                message = getActivity().getString(R.string.recomending_teacher);
            } else {
                message = getActivity().getString(R.string.reconnecting_teacher);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }

    }
    /**
     * The toast text follows the recommendMode field, not the mode passed to requestTeacher; every
     * shown caller passes recommendMode, so the two agree.
     */
    private void showRecommendError(String resultStr){

        // The string is taken from the application context, not from getActivity().
        Context context = LeshangxueApplication.getGlobalContext();
        String errorMsg;
        if (recommendMode == 0)
         errorMsg = context.getString(R.string.smart_recommend_teacher_error_toast);
        else
            errorMsg = context.getString(R.string.reconnect_teacher_error_toast);
        ToastUtil.showLong(errorMsg);
        Log2.verbose("WhiteBoardFailedFragment", "smart recommend error, " + resultStr);
        rightButton.setEnabled(true);
    }
    /**
     * Leaves a single "确定" (OK) button that closes the host activity.
     */
    private void showConfirmOnly() {
        leftButton.setVisibility(View.GONE);
        rightButton.setText("确定");
        rightButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * 通用错误,直接拦截掉
     */
    private boolean handleFailCode(int failCode) {
        switch (failCode) {
            case 100:
                ToastUtil.showLong(getResources().getString(R.string.whiteboard_net_busy_try));
                return true;
            case 201:
                ToastUtil.showLong(getResources().getString(R.string.whiteboard_logined_try));
                return true;
            case 202:
                ToastUtil.showLong(getResources().getString(R.string.whiteboard_no_money));
                return true;
            case 203:
                statusImage.setImageResource(R.drawable.wb_fail_offline);
                titleText.setText("老师掉线了");
                messageText.setText("Oh My God! 换个老师试试吧");
                showRecommendOptions();
                return true;
            case 204:
                statusImage.setImageResource(R.drawable.wb_fail_busy);
                titleText.setText("老师被其他同学抢走了");
                messageText.setText("选老师要眼疾手快~");
                showRecommendOptions();
                return true;
            case 205:
                ToastUtil.showLong(getResources().getString(R.string.whiteboard_notpaid_order));
                return true;
            case 206:
                ToastUtil.showLong(getResources().getString(R.string.whiteboard_no_recommend_teacher));
                return true;
            case 207:
                ToastUtil.showLong(getResources().getString(R.string.whileboard_get_order_detail_fail));
                return true;
        }
        return false;
    }

    /**
     * Same single-button layout as showConfirmOnly but labelled "选择其他老师" (pick another teacher);
     * closing the activity returns the user to the previous screen.
     */
    private void showPickOtherTeacher() {
        leftButton.setVisibility(View.GONE);
        rightButton.setText("选择其他老师");
        rightButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void showReconnect() {
        leftButton.setVisibility(View.GONE);
        rightButton.setText("重新连接");
        rightButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-to-one boards retry through requestTeacher in reconnect mode 1. Other board
                // types reopen with the host activity's stored connect info and do nothing if the
                // host is not a WhiteBoardBaseActivity.
                if (boardType == WhiteBoardSocketModel.WhiteBoardType.OneToOne) {
                    recommendMode = 1;
                    requestTeacher(rightButton, recommendMode);
                } else {
                    if (getActivity() != null && getActivity() instanceof WhiteBoardBaseActivity) {
                        WhiteBoardBaseActivity activity = (WhiteBoardBaseActivity) getActivity();
                        activity.openWhiteBoard(activity.getConnectInfo());
                    }
                }
            }
        });
    }

    private void showRecommendOptions() {
        leftButton.setText("选择其他老师");
        leftButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Sets mode 0 before the request, so the progress text, the error toast and the request
        // all use the recommend variant.
        rightButton.setText("帮我推荐老师");
        rightButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendMode = 0;
                requestTeacher(rightButton, recommendMode);
            }
        });
    }

    private void notifyExit() {
        // The cast is unchecked, so this throws if the host is not a WhiteBoardBaseActivity; it
        // passes action 1 with a null package reminder.
        WhiteBoardBaseActivity activity = (WhiteBoardBaseActivity) getActivity();
        activity.handleBackAction(1, (WhiteBoardConnectInfo.PackageRemind) null);
    }

    @Override
    public void onExit() {
        // Both the base-class exit hook and the back image button end up in notifyExit.
        notifyExit();
    }

    public void setFailCode(int f) {
        // Takes effect only if set before onActivityCreated, which reads the field once to build
        // the screen.
        failCode = f;
    }

    public void setCustomMessage(String message) {
        // Used only when failCode is 100; a non-empty value replaces the default "please update
        // the client" message.
        customMessage = message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The IDs are resolved through the activity's view hierarchy, which by this callback
        // contains the view returned from onCreateView.
        ImageButton btn_exit = (ImageButton) super.getActivity().findViewById(R.id.wb_back_imagebtn);
        btn_exit.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                notifyExit();
            }
        });
        statusImage = (ImageView) super.getActivity().findViewById(R.id.wb_failed_image);
        titleText = (TextView) super.getActivity().findViewById(R.id.wb_failed_title);
        messageText = (TextView) super.getActivity().findViewById(R.id.wb_failed_message);
        leftButton = (Button) super.getActivity().findViewById(R.id.wb_failed_btn_left);
        rightButton = (Button) super.getActivity().findViewById(R.id.wb_failed_btn_right);

        // Built here so it already exists before any button on the screen can trigger
        // showProgress.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getActivity().getString(R.string.recomending_teacher));
        progressDialog.setCanceledOnTouchOutside(false);

        // Screen codes that share a display: 6 and 11 both show "teacher offline", 5 and 12 both
        // show "teacher taken", and 14 and 100 show a confirm-only error. An unlisted code such as
        // 0 falls to the default "出错啦" (something went wrong) screen with a pick-another-teacher
        // button.
        if (boardType == WhiteBoardSocketModel.WhiteBoardType.OneToOne) {
            //一对一白板各种出错情况
            switch (failCode) {
                case 1: {
                    statusImage.setImageResource(R.drawable.wb_fail_connect_error);
                    titleText.setText("连接错误");
                    messageText.setText("换个老师试试吧");
                    showRecommendOptions();
                    break;
                }
                case 2: {
                    statusImage.setImageResource(R.drawable.wb_fail_network_error);
                    titleText.setText("网络异常");
                    messageText.setText("请检查后重试");
                    // Only code 2 offers reconnect on a one-to-one board; the other cases either
                    // recommend again, close the activity to pick another teacher, or only
                    // confirm.
                    showReconnect();
                    break;
                }
                case 3: {
                    statusImage.setImageResource(R.drawable.wb_fail_timeout);
                    titleText.setText("请求超时");
                    messageText.setText("重新试试");
                    showPickOtherTeacher();
                    break;
                }
                case 4: {
                    statusImage.setImageResource(R.drawable.wb_fail_wait_too_long);
                    titleText.setText("连接超时");
                    messageText.setText("等得花儿都谢了，换个老师试试吧");
                    showPickOtherTeacher();
                    break;
                }
                case 5:
                case 12: {
                    statusImage.setImageResource(R.drawable.wb_fail_busy);
                    titleText.setText("老师被其他同学抢走了");
                    messageText.setText("选老师要眼疾手快~");
                    showRecommendOptions();
                    break;
                }
                case 6: {
                    statusImage.setImageResource(R.drawable.wb_fail_offline);
                    titleText.setText("老师掉线了");
                    messageText.setText("Oh My God! 换个老师试试吧");
                    showRecommendOptions();
                    break;
                }
                case 7: {
                    statusImage.setImageResource(R.drawable.wb_fail_too_hard);
                    titleText.setText("这道题有点难度");
                    messageText.setText("换个老师试试");
                    showPickOtherTeacher();
                    break;
                }
                case 8: {
                    statusImage.setImageResource(R.drawable.wb_fail_wrong_question);
                    titleText.setText("老师只答疑题目哦");
                    messageText.setText("同学不要闹啦~");
                    showPickOtherTeacher();
                    break;
                }
                case 9: {
                    statusImage.setImageResource(R.drawable.wb_fail_wrong_subject);
                    titleText.setText("学科选错了");
                    messageText.setText("选老师只看颜值是不行的哟~");
                    showPickOtherTeacher();
                    break;
                }
                case 10: {
                    statusImage.setImageResource(R.drawable.wb_fail_wrong_grade);
                    titleText.setText("年级选错了");
                    messageText.setText("选老师只看颜值是不行的哟~");
                    showPickOtherTeacher();
                    break;
                }
                case 11: {
                    statusImage.setImageResource(R.drawable.wb_fail_offline);
                    titleText.setText("老师掉线了");
                    messageText.setText("Oh My God! 换个老师试试吧");
                    showRecommendOptions();
                    break;
                }
                case 13: {
                    statusImage.setImageResource(R.drawable.wb_fail_wait_too_long);
                    titleText.setText("推荐失败");
                    messageText.setText("当前没有合适的老师,等会儿再试吧");
                    showPickOtherTeacher();
                    break;
                }
                case 14: {
                    statusImage.setImageResource(R.drawable.wb_fail_connect_error);
                    titleText.setText("连接错误");
                    messageText.setText("版本太旧了，请下载最新版客户端");
                    showConfirmOnly();
                    break;
                }
                case 100: {
                    statusImage.setImageResource(R.drawable.wb_fail_connect_error);
                    titleText.setText("连接错误");
                    String str = customMessage;
                    // An empty or null customMessage falls back to the same message that code 14
                    // shows.
                    if (TextUtils.isEmpty(str)) {
                        messageText.setText("版本太旧了，请下载最新版客户端");
                    } else {
                        messageText.setText(str);
                    }
                    showConfirmOnly();
                    break;
                }
                default: {
                    statusImage.setImageResource(R.drawable.wb_fail_network_error);
                    titleText.setText("出错啦");
                    messageText.setText("换个老师试试吧");
                    showPickOtherTeacher();
                    break;
                }
            }
        } else {
            // Boards that are not one-to-one ignore failCode and always get the "连接失败" (connection
            // failed) screen with a reconnect button.
            statusImage.setImageResource(R.drawable.wb_fail_network_error);
            titleText.setText("连接失败");
            messageText.setText("重新试试");
            showReconnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups and button setup happen later in
        // onActivityCreated.
        View v = inflater.inflate(R.layout.fragment_wb_failed, container, false);
        return v;
    }
}
