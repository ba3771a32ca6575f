/*
 * A browser screen that turns payment and booking requests, each carrying a JavaScript callback
 * name, into actions and reports their outcome back to the page. Every instance is kept in the
 * static activityStack3, which the stack methods push, pop, index and prune. The pay entry points
 * build a ChargeOrder with one of three createPayRequest overloads, store the callback name, and
 * pass the order to onJsCallbackResult. Teacher bookings go through TrainingDialog, and
 * PayJsCallback turns its outcome into a call of the stored function with 0 for success or 1 for
 * failure.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.payment.PayChannel;

import java.util.Stack;

import org.json.JSONObject;

import unnamed.ChargeOrder;
import unnamed.PayListener;
import unnamed.TrainingDialog;
import unnamed.JavascriptBridge;
import unnamed.MallJsBridge;
import unnamed.DeviceUtils;
import unnamed.ToastUtil;
import unnamed.CourseBookingHelper;

@SuppressLint("ShowToast")
 public class BrowserNewActivity extends BaseBrowserActivity  {
    //所有浏览器窗口列表
    public static Stack<BrowserNewActivity> activityStack3 = new Stack<BrowserNewActivity>();

    /**
     * Builds the order for onPayResult and onPayResultExtended. The caller's times value arrives
     * here as stageId, and desc arrives as stageName.
     */
    private ChargeOrder createPayRequest(PayChannel payChannel, int trainingId, int userId, int stageId,
                                         String stageName, int payMoney) {
        ChargeOrder chargeOrder = new ChargeOrder();
        chargeOrder.setPayChannel(payChannel);
        chargeOrder.setUserId(userId);
        chargeOrder.setTrainingId(trainingId);
        chargeOrder.setStageId(stageId);
        chargeOrder.setStageName(stageName);
        chargeOrder.setAmount(payMoney);
        return chargeOrder;
    }

    /**
     * Builds an order without an amount. actType is stored as the training id, and title and desc
     * go into the two name fields.
     */
    private ChargeOrder createPayRequest(PayChannel payChannel, int actType, int userId,
                                         String title, String desc) {
        ChargeOrder chargeOrder = new ChargeOrder();
        chargeOrder.setPayChannel(payChannel);
        chargeOrder.setUserId(userId);
        chargeOrder.setTrainingId(actType);
        chargeOrder.setTrainingName(title);//使用trainingName字段作为标题
        chargeOrder.setStageName(desc);//使用stageName字段文本字段作为描述
        return chargeOrder;
    }

    private ChargeOrder createPayRequest(PayChannel payChannel, int userId,
                                         String mallItem) {
        ChargeOrder chargeOrder = new ChargeOrder();
        chargeOrder.setPayChannel(payChannel);
        chargeOrder.setUserId(userId);
        // Mall orders use a fixed training id of 2 and carry no amount.
        chargeOrder.setTrainingId(2);
        chargeOrder.setTrainingName(mallItem);//使用trainingName字段作为商品名称
        return chargeOrder;
    }

    @Override
    public BaseBrowserActivity getActivityAt(int i) {
        // Only the upper bound is checked, and an index at or past the size gives null. With three
        // instances, index 2 is the newest and index 3 returns null.
        if(i < getStackSize()) {
            return activityStack3.get(i);
        }
        return null;
    }

    @Override
    public void pushToStack() {
        activityStack3.push(this);
    }

    /**
     * 收费流程
     * @param payChannelIndex  充值方式
     * @param javascriptMethod 回调js方法名字
     */
    @Override
    public void onPayResult(int catalog, int payChannelIndex, int userID, int times, String desc, int money, String javascriptMethod) {
        ChargeOrder chargeOrder = createPayRequest(PayChannel.mapIntValue2PayChannel(payChannelIndex), catalog, userID, times, desc, money);
        // jsCallback is set before onJsCallbackResult runs, so it already holds this request's
        // function name when the order is handled.
        chargeOrder.setRequestCode(ChargeActivity.REQUEST_CODE_CHARGE);
        jsCallback = javascriptMethod;
        onJsCallbackResult(chargeOrder);
    }

    @Override
    public void onPayResultExtended(int catalog, int payChannelIndex, int userID, int times, String desc, int money, String callback, String javascriptMethod) {
        ChargeOrder chargeOrder = createPayRequest(PayChannel.mapIntValue2PayChannel(payChannelIndex), catalog, userID, times, desc, money);
        chargeOrder.setRequestCode(ChargeActivity.REQUEST_CODE_CHARGE);
        // Same as onPayResult, except that the callback argument fills the training name, which
        // this overload leaves unset.
        chargeOrder.setTrainingName(callback);
        jsCallback = javascriptMethod;
        onJsCallbackResult(chargeOrder);
    }

    @Override
    public void showPayNotSupported(int catalog, int payChannelIndex, int userID, String title, String price, String jsCallback){
        // Same dispatch as onPayResult, but with the amount-free overload and request code -1 in
        // place of REQUEST_CODE_CHARGE.
        ChargeOrder chargeOrder = createPayRequest(PayChannel.mapIntValue2PayChannel(payChannelIndex), catalog, userID, title, price);
        chargeOrder.setRequestCode(-1);
        this.jsCallback = jsCallback;
        onJsCallbackResult(chargeOrder);
    }

    @Override
    public void showPayNotSupportedAlt(int payChannelIndex, int userID, String mallItem, String javascriptMethod) {
        // Same pattern for a mall item, using the fixed-id overload.
        ChargeOrder chargeOrder = createPayRequest(PayChannel.mapIntValue2PayChannel(payChannelIndex), userID, mallItem);
        chargeOrder.setRequestCode(-1);
        this.jsCallback = javascriptMethod;
        onJsCallbackResult(chargeOrder);
    }

    // 从stack中移除某个activity实例
    @Override
    public void removeFromStack(Activity activity){
        // Removes the instance wherever it sits; unlike popFromStack, it does not need to be on
        // top.
        activityStack3.remove(activity);
    }

    // 弹出当前
    @Override
    public Activity popFromStack(){
        // Pops the newest instance. Stack.pop throws EmptyStackException when the stack is empty.
        return activityStack3.pop();
    }

    @Override
    public int getStackSize() {
        return activityStack3.size();
    }

    /**
     * @param jsCallback  js回调函数
     */
    @Override
    public void onEmptyCallbackOne(String jsCallback) {
        // Booking without a preset teacher is delegated to CourseBookingHelper, which receives the
        // callback name directly.
        CourseBookingHelper bookingHelper = new CourseBookingHelper(this, jsCallback);
        bookingHelper.checkAndBook(null);
    }

    @Override
    public void onEmptyCallbackTwo(final String data, String jsCallback) {
        // The callback name is stored before the data is checked, so it changes even when the
        // request is rejected below. PayJsCallback reads it later.
        unusedText  = jsCallback;
        final Teacher teacher = new Teacher();
        try {
            // Bad JSON is ignored and leaves the Teacher unset. The check below then rejects it,
            // just as it rejects a missing user_id (optInt gives 0) or an empty user_name.
            JSONObject jsonObject = new JSONObject(data);
            teacher.setUserId(jsonObject.optInt("user_id"));
            teacher.setUserName(jsonObject.optString("user_name"));
            teacher.setGrade(jsonObject.optString("grade"));
            teacher.setSubject(jsonObject.optString("subject"));
        } catch (Exception ignored) {
        }
        if (teacher.getUserId() == 0 || TextUtils.isEmpty(teacher.getUserName())) {
            ToastUtil.showToast("参数传递错误");
            return;
        }

        final WhiteBoardExtraData extraData = new WhiteBoardExtraData();
        if (DeviceUtils.isSupportedModel()) {
            // The dialog is built and shown on the UI thread by posting through currentActivity.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // PayJsCallback is the dialog's listener, so the booking's outcome goes back
                    // to the page through unusedText.
                    TrainingDialog teacherBookingDialog = new TrainingDialog(currentActivity, -1, null, teacher, extraData, teacher.getGrade(), teacher.getSubject(), true, new PayJsCallback());
                    teacherBookingDialog.show(currentActivity, 100, 0);
                }
            });
        } else {
            ToastUtil.showLongToast("非常抱歉，您的机型暂不支持此功能");
        }
    }

    private static boolean isCallbackName(String name) {
        // Accepts only dotted identifier paths: app.onPaid passes, while onPaid(1) or an empty
        // name fails. As a result, only a name, never script text, is spliced into the javascript:
        // URL.
        return !TextUtils.isEmpty(name)
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    class PayJsCallback implements PayListener, TrainingDialog.TrainingCallbackListener {
        /** The booking went through (TrainingDialog's outcome is the payment's outcome). */
        @Override
        public void onTrained(Teacher teacher, int value) {
            onPaySuccess();
        }

        @Override
        public void onRetry() {
            onPayFailure();
        }

        @Override
        public void onCancel() {
            onPayFailure();
        }

        @Override
        public void onPaySuccess() {
            if (isCallbackName(unusedText) && webView != null) {
                // Success calls the stored function with 0, as in javascript:app.onPaid(0).
                // Nothing is sent if the name fails the check or there is no WebView.
                webView.loadUrl("javascript:" + unusedText + "(" + 0 + ")");
            }
        }

        @Override
        public void onPayFailure() {
            if (isCallbackName(unusedText) && webView != null) {
                // Retry and cancel both lead here, so either one calls the stored function with 1.
                webView.loadUrl("javascript:" + unusedText + "(" + 1 + ")");
            }
        }
    }

    @Override
    public BaseBrowserActivity getRootActivity() {
        // Assumes at least one instance has been pushed. Index 0 is the oldest entry on the stack.
        return activityStack3.get(0);
    }

    /**
     * Both bridges are registered through fileChooser, and page scripts reach them as
     * window.obtezo and window.mall.
     */
    @Override
    public void onExtraInit() {
        //加入自定义js桥接对象
        fileChooser.addJavascriptInterface(new JavascriptBridge(this, webView), "obtezo");
        fileChooser.addJavascriptInterface(new MallJsBridge(this, webView), "mall");
    }
}
