/*
 * Starts a whiteboard session for one booking id. checkAndBook first checks login and network
 * type, then either calls onResult directly on Wi-Fi or hands off to the Wi-Fi warning dialog,
 * which receives this helper as its callback. onResult shows a spinner and fetches the booking
 * through ApiClient. Depending on the response code, it launches WhiteBoardBookingCourseActivity
 * with the parsed connect info or shows a busy or error dialog. The progress dialog is built once
 * per helper and reused for every request.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBookingCourseActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;

public class CourseBookingHelper implements DialogFactory.ResultCallback2 {
    private Context context;
    private String bookingId;
    private ProgressDialog progressDialog;
    /**
     * Set by the dismiss listener and cleared each time the spinner is shown again.
     */
    private boolean dismissed = false;
    public CourseBookingHelper(Context context, String bookingId){
        this.context = context;
        this.bookingId = bookingId;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.prepare_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed = true;
            }
        });
    }

    private void showProgress(){
        dismissed = false;
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress(){
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode) {
        showProgress();
        ApiClient.getInstance().get(bookingId, new ResponseListener<String>() {
            @Override
            public void onError(VolleyError volleyError) {
                // Each callback dismisses the spinner before anything else.
                dismissProgress();
                // The toast asks the user to check the network.
                ToastUtil.showToast("请检查网络");
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                ResponseResult result = ResponseParser.parseResult(response);
                // A response that can't be parsed is reported the same way as a network failure.
                if (result == null) {
                    ToastUtil.showToast("请检查网络!");
                } else {
                    // Codes other than 0, 201, 211 and 204 give no feedback beyond the spinner
                    // closing.
                    switch (result.getCode()) {
                        // The connect info is parsed from the same response, wrapped in a
                        // WhiteBoardConnectInfo and passed to the booking activity as the
                        // parcelable extra "connectInfo".
                        case 0:
                            WhiteBoardConnectInfo bookingConnectInfo = new WhiteBoardConnectInfo();
                            bookingConnectInfo.setConnectInfo(ResponseParser.parseConnectInfo(response));

                            Bundle bundle=new Bundle();
                            bundle.putParcelable("connectInfo", bookingConnectInfo);

                            Intent intent = new Intent();
                            intent.setClass(context, WhiteBoardBookingCourseActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            break;
                        case 201:
                            DialogFactory.SelfBusyDialog.show(context);
                            break;
                        case 211:
                            DialogFactory.SelfBusySameDeviceDialog.show(context);
                            break;
                        case 204:
                            // The alert says a session with oneself can't be started; it is not
                            // cancelable, so the back key won't close it, but the OK button
                            // dismisses it.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
                            alertDialogBuilder.setTitle((CharSequence) "发起答疑失败");
                            alertDialogBuilder.setMessage("老师别闹，不能自己跟自己答疑");
                            alertDialogBuilder.setPositiveButton("确定", new AlertDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onClick(Dialog d) {
                                    d.dismiss();
                                }
                            });
                            alertDialogBuilder.setCancelable(false).show();
                            break;
                    }
                }
            }
        });
    }

    public void checkAndBook(BookingRequest bookingRequest) {
        // Nothing is requested when checkLogin reports false.
        if (ObtezoUtils.checkLogin(context) == false) {
            return;
        }
        // 2 is the Wi-Fi network type
        if (NetworkUtils.getNetworkType(context) != 2){
            // Off Wi-Fi, the request is left to the warning dialog, which gets this helper as its
            // callback with request code 1.
            DialogFactory.WifiToastDialog.show(context,this, 1);
        } else {
            onResult(1, 1);
        }
    }
}
