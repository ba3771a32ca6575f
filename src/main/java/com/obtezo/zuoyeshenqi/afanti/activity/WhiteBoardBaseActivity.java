/*
 * Runs a live whiteboard tutoring session from connecting to ending. initData builds a
 * WhiteBoardManager2 client from the connect info, and the first window focus waits for the SIP
 * service before starting it. onData then routes socket packets (ACKs, accept, reject, leave,
 * notify, charging, ready, drawing messages) to handlers that update the shared volatile flags.
 * The working fragment replaces the connecting one only after accept, call success, ready and the
 * canvas-size send have all happened while workState is MODE_0; failures go to a failed fragment
 * via endWithStatus or to a blocking stop dialog. A 500 ms TimeThread feeds timeHandler, which
 * refreshes charge time and ends a reconnect that outlives its limit. Every ending path cleans up
 * the client before evaluation, consumption details or finish.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardConnectingFragment;
import com.obtezo.zuoyeshenqi.afanti.receiver.HeadsetPlugReceiver;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WhiteBoardRecorder;
import unnamed.LoginEvent;
import unnamed.BaseWhiteBoardFragment;
import unnamed.WhiteBoardFailedFragment;
import unnamed.WorkingFragment;
import unnamed.ResponseParser;
import unnamed.ImageSaveTask;
import unnamed.ResponseListener;
import unnamed.ApiClient;
import unnamed.ImageCache;
import unnamed.Log2;
import unnamed.ConfigManager2;
import unnamed.AlertDialogBuilder;
import unnamed.ToastUtil;
import unnamed.WhiteBoardManager;
import unnamed.PageLifecycle;
import unnamed.WhiteBoardManager2;
import unnamed.NetworkDiagnostic;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.Gson;
import unnamed.Analytics;

/**
 * 白板页面（抽取公共代码）
 */
public class WhiteBoardBaseActivity extends BackActionBarActivity
        implements WhiteBoardManager2.WhiteBoardListener {


    /**
     * The what code of the tick message that TimeThread sends to timeHandler every 500 ms; the
     * handler ignores every other code.
     */
    protected static final int MSG_TIMER = 100;

    /**
     * Event name sent through sendEvent alongside an image URL, used both for the question image
     * when work starts and for each image uploaded from onActivityResult.
     */
    public static final String QUESTION_IMAGE = "QuestionImage";

    private static final String TAG = "WhiteBoardBaseActivity";

    /**
     * 失败状态取值
     */

    public static final int STATE_1 = 1;
    /**
     * Values 1 to 4 also serve as showStopDialog codes: that method builds a dialog only for
     * STATE_1 through STATE_4 and returns early for anything else. endWithStatus hands any of
     * these values to WhiteBoardFailedFragment.setFailCode.
     */
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;

    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;

    public static final int STATE_10 = 10;

    public static final int STATE_11 = 11;
    public static final int STATE_12 = 12;
    public static final int STATE_13 = 13;
    public static final int STATE_14 = 14;

    public static final int STATE_100 = 100;    //请求失败

    /*
	* 工作状态
	*/
    public static final int MODE_0 = 0;
    /**
     * workState values as the code sets them: MODE_0 in initData with the connecting fragment,
     * MODE_1 when the failed fragment is shown, MODE_2 when the working fragment is committed, and
     * MODE_3 when evaluation opens. Drawing, charge display and volume-key handling act only in
     * MODE_2.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * 白板信息
     */
    protected WhiteBoardConnectInfo connectInfo;

    /**
     * Assigned before the fragment transaction is committed, so instanceof checks made right after
     * a switch already see the new fragment even if it is not yet attached.
     */
    public BaseWhiteBoardFragment currentFragment;

    protected FrameLayout contentLayout;

    /**
     * Stays null until the first onWindowFocusChanged. While it is null, sendCanvasSize sends 0 by
     * 0, and resendCanvasSize receives null.
     */
    protected WhiteBoardSocketData.WBMessageCanvasSize canvasSize = null;
    //主线程handler
    protected Handler mainHandler;
    // sip客户端接口类
    protected WhiteBoardManager2 sipClient;
    //json数据解析
    final Gson jsonParser = new Gson();

    //屏幕宽高
    protected int screenWidth;
    /**
     * Taken from the display metrics in onCreate, so the canvas size reflects the whole screen in
     * pixels, not the measured size of contentLayout.
     */
    protected int screenHeight;

    //等待服务启动的线程
    protected ServiceWaitThread serviceWaitThread;

    /**
     * socket连接状态同步变量
     */
    protected volatile int workState; //当前工作状态
    /**
     * Set when the STATE_2 or STATE_4 stop dialog is built. connectTimeoutTask checks it so that a
     * late timeout does not replace a stop dialog with the failed fragment.
     */
    protected volatile boolean dialogShown = false; //是否显示提示dialog
    /**
     * Set by onInviteAck. If it is still false when inviteTimeoutTask runs 15 s after the connect
     * started, the session ends with STATE_3.
     */
    protected volatile boolean inviteSent = false; //是否收到invite应答
    /**
     * Lets onWindowFocusChanged start or wait for the SIP service only on the first focus gain;
     * later focus changes just rebuild canvasSize.
     */
    protected boolean firstFocus = true; //是否是第一次focus
    /**
     * Holds the left seconds from setChargingSeconds so that switchToWorkingFragment can pass them
     * to a fragment created after the charge notice arrived. -1 means nothing is pending, and the
     * value is reset to -1 once used.
     */
    protected int pendingChargeSeconds = -1;
    /**
     * Wall-clock start of charging in ms, back-dated by the seconds already charged; for example,
     * 30 charged seconds at time T gives T − 30000. -1 means unset, and switchToWorkingFragment
     * resets it to -1 after handing it over.
     */
    protected long chargeStartTime = -1;
    protected volatile boolean pendingFlag = false;
    /**
     * Set by startChargeFromSeconds or setChargingSeconds. Together with chargePaused, it decides
     * whether ending dialogs lead to evaluation or say the session is free.
     */
    protected volatile boolean chargeStarted = false; //是否开始计时
    /**
     * Together with callSuccess and readyReceived, it gates the move to the working fragment;
     * these packets can arrive in any order, and whichever handler runs last completes the check.
     */
    protected volatile boolean socketAccepted = false; //是否收到Accept
    protected volatile boolean callSuccess = false; //是否收到CallSuccess
    protected volatile boolean readyReceived = false; //是否收到Ready
    /**
     * Set before the canvas size is written so that tryStartWorking sends it only once. Without a
     * listener, the switch to the working fragment also requires it.
     */
    public volatile boolean canvasSent = false; //是否发送了CanvasSize
    /**
     * Cleared on every onResume and only changes which analytics events are logged when the socket
     * drops.
     */
    protected volatile boolean hasImage = false;
    /**
     * finishing, errorOccurred and evaluating are checked by the posted connect in
     * onSipServiceReady, so a service that becomes ready after the session has ended does not
     * start the client.
     */
    protected volatile boolean finishing = false;
    protected volatile boolean errorOccurred = false;
    protected volatile boolean evaluating = false;        //正在评价

    //        socket重连同步变量
    protected volatile boolean reconnecting = false;
    /**
     * Uptime in ms when the reconnect began; the timer compares it against reconnectLimitTime
     * using the same uptime clock.
     */
    protected long reconnectStartTime = 0;
    /**
     * Set by onConnectAck to (re_connect_max_duration + 5) × 1000, so 30 gives 35000 ms. While it
     * is 0, handleDisconnect shows the STATE_4 dialog instead of trying to reconnect.
     */
    protected long reconnectLimitTime = 0;


    /**
     * When set, readiness is reported through onConnected instead of this class switching
     * fragments, and tryStartWorking does not send the canvas size itself in that branch.
     */
    protected PageLifecycle listener;

    //当前对话框
    protected AlertDialog currentDialog = null;

    /**
     * token comes from the connect ACK and is used by restartSocket. session comes from the invite
     * ACK and is sent by onReConnectAck. pendingSendMode is set to 1 by onClosed, travels with the
     * next canvas-size send, and is then reset to 0.
     */
    protected String token = "";
    protected String session = "";
    protected int pendingSendMode = 0;

    //    connect timeout timer
    Runnable connectTimeoutTask = new Runnable() {
        // Posted 60 s after initData or after a new teacher is assigned. It fails the session with
        // STATE_4 only if the connecting fragment is still current and resumed, workState is
        // MODE_0 and no stop dialog has been shown.
        @Override
        public void run() {
            if (workState == 0 && !dialogShown && currentFragment instanceof WhiteBoardConnectingFragment && ((WhiteBoardConnectingFragment) currentFragment).isResumed()) {
                endWithStatus(STATE_4);
            }
        }
    };

    /**
     * Posted 15 s after the connect started; it fails the session with STATE_3 only if no invite
     * ACK has arrived and the connecting state is still MODE_0.
     */
    Runnable inviteTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (workState == 0 && !inviteSent) {
                endWithStatus(STATE_3);
            }
        }
    };

    /**
     * Stays 0 when the connect info has no tutor record. It is used as a suffix on diagnostic and
     * analytics event names, and ImageSaveTask and openEvaluation read the record id directly
     * instead.
     */
    protected int tutorRecordId = 0;

    /**
     * 白板界面主计时器
     */
    protected TimeThread mTimeThread = new TimeThread();
    /**
     * Created while the activity is constructed on the main thread, so the handler binds to the
     * main looper and each tick runs on the UI thread even though TimeThread sends it.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            long curTime;
            switch (what) {
                case MSG_TIMER:
                    curTime = System.currentTimeMillis();

                    // Ticks and charge refreshes are skipped while uiLocked is set, which is while
                    // the reconnecting overlay or a stop dialog is up.
                    if (currentFragment instanceof WorkingFragment && !uiLocked)
                        ((WorkingFragment) currentFragment).onTick(curTime);

                    // While charging is paused, the displayed charge time is frozen at the value
                    // set by onChargingPaused.
                    if (!chargePaused) {
                        if ((currentFragment instanceof WorkingFragment) && !uiLocked)
                            ((WorkingFragment) currentFragment).refreshChargeTime();
                    }

                    // Ends a reconnect that has run too long: with a start of 10000 and a limit of
                    // 35000, the first tick at uptime 45000 or later clears the flag, restores the
                    // UI and shows the STATE_4 dialog. The check runs only while TimeThread is
                    // running, that is, while the activity is resumed.
                    if (reconnecting && reconnectStartTime > 0 && SystemClock.uptimeMillis() - reconnectStartTime >= reconnectLimitTime) {
                        reconnecting = false;
                        onReconnectEnded();
                        Log2.verbose("--shower--", "mReconnectLimitTime:" + reconnectLimitTime);
                        showStopDialogAsync(STATE_4);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 是否已开始计时
     *
     * @return boolean
     */
    private boolean isChargingStarted() {
        // Charging counts as started only when the call is also connected (call success plus
        // ready), not just when chargeStarted is set.
        return isConnected() && chargeStarted;
    }

    Handler reconnectHandler = new Handler();

    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Runs 1 s after a disconnect: it restarts the socket with the token from the connect
            // ACK, starts the network checks, and schedules a check 1 s later to see whether the
            // reconnect is still pending.
            NetworkDiagnostic.logEvent("WBDisconnect_reStartSocket_" + tutorRecordId);
            sipClient.restartSocket(token);
            NetworkDiagnostic.getInstance().runAllChecks(tutorRecordId);
            reconnectHandler.postDelayed(reconnectCheckTask, 1000);
        }
    };

    Runnable reconnectCheckTask = new Runnable() {
        @Override
        public void run() {
            // If no rejoin accept or socket error has cleared reconnecting within that second, the
            // reconnecting overlay is shown and the UI is locked; onReconnectTimeout checks the
            // flag again on the UI thread.
            if (reconnecting) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReconnectTimeout();
                    }
                });
            }
        }
    };


    protected volatile boolean resumed = false;
    protected volatile boolean chargePaused = false;
    protected volatile boolean uiLocked = false;

    /**
     * 能否自动推荐老师
     *
     * @return boolean
     */
    private boolean canAutoRecommend() {
        // Allows at most 3 automatic teacher requests per activity instance, and only while the
        // auto-recommend setting (default true) is on. The counter grows only when true is
        // returned, so every call after the third returns false and the caller falls back to its
        // normal failure mapping.
        if (ConfigManager2.getInstance().getBoolean("SETTING_AUTO_RECOMMAND", true) && recommendCount < 3) {
            recommendCount++;
            return true;
        }
        return false;
    }

    private int recommendCount;
    /**
     * Read from the "level" intent extra in initData (default -1) and sent with each automatic
     * teacher request.
     */
    private int teacherLevel;

    /**
     * Created on the first back press in the connecting state without a type-1 remind, and kept
     * for later presses.
     */
    private PopupWindow closePopup;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_white_board;
    }

    /**
     * 隐藏Alter
     */
    public void dismissCurrentDialog() {
        // Clears the reference only when the dialog was showing; a dialog that is already hidden
        // stays referenced.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    protected void onAccepted() {
        socketAccepted = true;

        if (listener != null) {
            listener.onAnswered();
        }

        // Call success can come before or after the accept, so each of the two handlers tries the
        // start when it sees that the other has already arrived.
        if (callSuccess) {
            tryStartWorking();
        }
    }

    /**
     * 获取 Ready 消息
     */
    protected void onReady() {
        // Duplicate Ready packets are ignored. Without a listener, this path also requires
        // canvasSent, which only tryStartWorking or an external sendCanvasSize call sets.
        if (readyReceived)
            return;

        readyReceived = true;

        if (listener != null) {
            if (socketAccepted && callSuccess && readyReceived && workState == WhiteBoardBaseActivity.MODE_0 && currentFragment instanceof WhiteBoardConnectingFragment) {
                listener.onConnected();
            }
        } else {
            if (socketAccepted && callSuccess && canvasSent && readyReceived && workState == WhiteBoardBaseActivity.MODE_0 && currentFragment instanceof WhiteBoardConnectingFragment) {
                switchToWorkingFragment();
            }
        }
    }

    protected boolean isConnected() {
        return callSuccess && readyReceived;
    }

    protected void tryStartWorking() {
        // Nothing happens before the accept. With a listener, only onConnected is reported and no
        // canvas size is sent from here.
        if (!socketAccepted)
            return;

        if (listener != null) {
            if (socketAccepted && callSuccess && readyReceived && workState == WhiteBoardBaseActivity.MODE_0 && currentFragment instanceof WhiteBoardConnectingFragment) {
                listener.onConnected();
            }
        } else {
            if (!canvasSent) {
                sendCanvasSize();
            }

            if (socketAccepted && callSuccess && canvasSent && readyReceived && workState == WhiteBoardBaseActivity.MODE_0 && currentFragment instanceof WhiteBoardConnectingFragment) {
                switchToWorkingFragment();
            }
        }
    }

    /**
     * 发送画布大小
     */
    public void sendCanvasSize() {
        // The flag is set before sending, so a second call still sends again but tryStartWorking
        // will not call it twice. The send mode is consumed: 1 after onClosed, otherwise 0.
        canvasSent = true;
        if (canvasSize != null)
            sipClient.sendPoint(canvasSize.width, canvasSize.height, pendingSendMode);

        else
            sipClient.sendPoint(0, 0, pendingSendMode);

        pendingSendMode = 0;
    }

    /**
     * 重连结束，恢复界面
     */
    protected void onReconnectEnded() {
        // Hides the overlay only in MODE_2, but unlocks the UI in every mode so that ticks and
        // charge updates resume.
        if (workState == WhiteBoardBaseActivity.MODE_2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null && currentFragment instanceof WorkingFragment) {
                        ((WorkingFragment) currentFragment).hideReconnecting();
                    }
                }
            });
        }
        uiLocked = false;
    }

    /**
     * 更新计费暂停时间
     *
     * @param unit 时间
     */
    private void updateChargeTime(long unit) {
        // updateChargeTime(0) is how charging resumes: the fragment's pause time is cleared unless
        // the UI is locked.
        if ((currentFragment instanceof WorkingFragment) && !uiLocked) {
            ((WorkingFragment) currentFragment).setPauseTime(unit);
        }
    }

    /***
     * 显示连接信息
     * @param tip
     */
    private void showConnectingTip(final String tip) {
        // Tips are shown only while the connecting fragment is current in MODE_0; the fragment
        // call is posted to the UI thread because socket callbacks may arrive on other threads.
        if (workState == WhiteBoardBaseActivity.MODE_0 && currentFragment != null && currentFragment instanceof WhiteBoardConnectingFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WhiteBoardConnectingFragment) currentFragment).showTip(tip);
                }
            });
        }
    }

    /**
     * 开始计费
     *
     * @param seconds 秒数
     */
    private void startChargeFromSeconds(int seconds) {
        chargeStarted = true;
        // Back-dates the start by the seconds already charged: 90 seconds at now gives now − 90000
        // ms. If the working fragment already exists, it gets the value directly; otherwise
        // switchToWorkingFragment passes the stored value later.
        chargeStartTime = System.currentTimeMillis() - seconds * 1000;
        if (workState == WhiteBoardBaseActivity.MODE_2 && currentFragment != null && currentFragment instanceof WorkingFragment) {
            ((WorkingFragment) currentFragment).setChargeStartTime(chargeStartTime);
        }
    }

    private void sendImageUrl(String result) {
        Log2.debug("UploadWhiteBoardImage", "sended url:" + result);
        sipClient.sendEvent(result, QUESTION_IMAGE);
    }

    /**
     * 请求其他老师
     *
     * @param code 状态码
     */
    private void requestOtherTeacher(final int code) {
        // The reason text depends on the code, and the codes come from two sources: -4 and -3 from
        // socket error ACKs, and 4 and 8 from reject packets; any other code leaves the reason
        // empty. The request is made only if the connecting fragment is still current.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFragment instanceof WhiteBoardConnectingFragment) {
                    String reason;

                    switch (code) {
                        case -4:
                            reason = "老师离线了";
                            break;
                        case -3:
                            reason = "老师忙碌中";
                            break;
                        case 4:
                            reason = "老师暂时没思路";
                            break;
                        case 8:
                            reason = "老师没接听";
                            break;
                        default:
                            reason = "";
                            break;
                    }

                    ((WhiteBoardConnectingFragment) currentFragment).showTip(reason + ",正在帮你抢其他优质老师…");
                    // Reuses the question and subject of the current request plus the stored
                    // teacherLevel. Request errors are ignored, so the connecting screen stays as
                    // it is; a response is handled by handleConnectResponse.
                    ApiClient.getInstance().requestTeacher(connectInfo.getRequestInfo().questionId, connectInfo.getRequestInfo().subjectId, teacherLevel, new ResponseListener<String>() {

                        @Override
                        public void onError(VolleyError err) {

                        }

                        @Override
                        public void onResponse(String response) {
                            handleConnectResponse(response);
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理连接响应
     *
     * @param reponse
     */
    private void handleConnectResponse(String reponse) {
        // Expects a JSON array whose first element holds the result code. Code 0 with valid
        // connect info replaces the client and restarts both timers for the new teacher; code 206
        // waits 2 s on the calling thread and then fails through handleSocketError(13), which
        // shows STATE_13. Parse and other exceptions are caught, and nothing further happens.
        if (reponse != null) {
            try {
                JSONArray responseJson = new JSONArray(reponse);
                int code = ResponseParser.parseCode(responseJson.getString(0));
                if (code == 0) {
                    WhiteBoardConnectInfo connInfo = new WhiteBoardConnectInfo();
                    connInfo.parse(reponse);

                    if (connInfo.isValid()) {
                        // The old client is cleaned up before the new one is created, so its
                        // callbacks stop before this activity is registered as the listener of the
                        // new one.
                        if (sipClient != null)
                            sipClient.cleanUp();

                        connectInfo = connInfo;
                        // Both timeouts are removed and posted again so that the 60 s and 15 s
                        // windows count from the new teacher rather than from the first attempt.
                        mainHandler.removeCallbacks(connectTimeoutTask);
                        mainHandler.removeCallbacks(inviteTimeoutTask);

                        ((WhiteBoardConnectingFragment) currentFragment).updateTeacher(connectInfo);

                        sipClient = new WhiteBoardManager2(this, connectInfo, this, "useragent://client.example");

                        mainHandler.postDelayed(connectTimeoutTask, 60 * 1000);
                        mainHandler.postDelayed(inviteTimeoutTask, 15 * 1000);

                        // If the service is already running, the new client is started at once
                        // through onSipServiceReady.
                        if (WhiteBoardManager.getInstance().isServiceRunning())
                            onSipServiceReady();
                    }
                } else if (code == 206) { //没有合适的老师
                    Thread.sleep(2000);
                    handleSocketError(13, null);

                }

            } catch (Exception e) {

            }
        }
    }

    private void onReconnectTimeout() {
        // Runs on the UI thread from reconnectCheckTask and checks the flag again, since a rejoin
        // accept may have cleared it in between.
        if (reconnecting) {
            if (workState == WhiteBoardBaseActivity.MODE_2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFragment != null && (currentFragment instanceof WorkingFragment)) {
                            ((WorkingFragment) currentFragment).showReconnecting();
                        }
                    }
                });
            }
            uiLocked = true;
        }
    }

    private void startSipService() {
        // Only enables the service; the ServiceWaitThread started in onWindowFocusChanged waits
        // for it to run.
        WhiteBoardManager.getInstance().setServiceEnabled(true);
        Log2.debug("SIP", "starting Service");
        Analytics.onEvent("start_sip_service", this);
    }

    /**
     * Starts the client and reports onCalling when a listener is set; it is called only from the
     * posted runnable in onSipServiceReady.
     */
    private void doConnect2() {
        sipClient.start();

        if (listener != null)
            listener.onCalling();
    }

    protected void onSipServiceReady() {
        Log2.info("SIP", "##TIME##  onServiceReady");
        Analytics.onEvent("on_sip_service_ready", this);

        // Posting with zero delay runs the connect on a later turn of the main loop, and it is
        // skipped if the session has already finished, failed or moved to evaluation.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finishing || errorOccurred || evaluating)
                    return;
                Log2.info("SIP", "##TIME##  doConnect()");
                doConnect2();
            }
        }, 0);
    }

    /**
     * Lets socket callbacks on any thread show the stop dialog on the UI thread.
     */
    protected void showStopDialogAsync(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStopDialog(code);
            }
        });
    }

    /**
     * 处理返回操作
     *
     * @param type   返回类型
     * @param remind 通知
     */
    public void handleBackAction(int type, final WhiteBoardConnectInfo.PackageRemind remind) {
        // Type 0 comes from the connecting screen, type 2 from the working screen (as the logged
        // event names show), type 1 just finishes, and type 3 opens consumption details; other
        // values do nothing.
        switch (type) {
            case 0:
                // A remind of type 1 gets a confirm dialog tracked in currentDialog. Any other or
                // null remind gets the full-screen close popup, whose tip is set from the remind
                // when there is one.
                if (remind != null && remind.type == 1) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.setTitle(getResources().getString(R.string.connect_dialog_quit_tip));
                    builder.setPositiveButton(getResources().getString(R.string.connect_dialog_quit_submit), new AlertDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onClick(Dialog alertDialog) {
                            currentDialog = null;
                            alertDialog.dismiss();
                            NetworkDiagnostic.logEvent("WBBack_connecting_" + tutorRecordId);
                            WhiteBoardBaseActivity.this.sendLeave("useragent://client.example");
                            finish();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.connect_dialog_quit_ok), new AlertDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onClick(Dialog alertDialog) {
                            currentDialog = null;
                            alertDialog.dismiss();
                        }
                    });

                    currentDialog = builder.create();
                    currentDialog.show();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View popLayout = inflater.inflate(R.layout.pop_connecting_close_window, null);
                    RelativeLayout layout = (RelativeLayout) popLayout.findViewById(R.id.pop_connecting_layout);
                    RelativeLayout popupContent = (RelativeLayout) popLayout.findViewById(R.id.pop_connecting_content_layout);
                    ImageButton closeBtn = (ImageButton) popLayout.findViewById(R.id.pop_connecting_close);
                    TextView tip = (TextView) popLayout.findViewById(R.id.pop_connecting_tip);
                    Button cancel = (Button) popLayout.findViewById(R.id.pop_connecting_left_btn);
                    Button waitQues = (Button) popLayout.findViewById(R.id.pop_connecting_right_btn);

                    if (closePopup == null) {
                        // -1 is MATCH_PARENT, so the popup covers the screen and is shown at the
                        // top of contentLayout; it is constructed focusable and then made not
                        // focusable.
                        closePopup = new PopupWindow(popLayout, -1, -1, true);
                        closePopup.setOutsideTouchable(true);
                        closePopup.setFocusable(false);
                        closePopup.update();
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePopup.dismiss();
                        }
                    });

                    // Setting a null click listener still makes the content view clickable, so
                    // taps inside the card are consumed and do not reach the outer layout that
                    // dismisses the popup.
                    popupContent.setOnClickListener(null);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePopup.dismiss();
                        }
                    });

                    if (remind != null)
                        tip.setText(remind.tip);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentDialog = null;
                            closePopup.dismiss();
                            NetworkDiagnostic.logEvent("WBBack_connecting_" + tutorRecordId);
                            WhiteBoardBaseActivity.this.sendLeave("useragent://client.example");
                            finish();
                        }
                    });

                    // Also leaves the session, but first opens the promotion URL in the in-app
                    // browser when the connect info has a non-empty one.
                    waitQues.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentDialog = null;
                            closePopup.dismiss();
                            NetworkDiagnostic.logEvent("WBBack_connecting_" + tutorRecordId);
                            WhiteBoardBaseActivity.this.sendLeave("useragent://client.example");

                            if (connectInfo != null && connectInfo.promotion != null && !TextUtils.isEmpty(connectInfo.promotion.targetUrl)) {
                                Intent intent = new Intent(WhiteBoardBaseActivity.this, BrowserNewActivity.class);
                                intent.putExtra("TARGET_URL", connectInfo.promotion.targetUrl);
                                startActivity(intent);
                            }

                            finish();
                        }
                    });

                    // Repeated back presses toggle the popup: the first shows it, and the next
                    // dismisses it.
                    if (closePopup != null && !closePopup.isShowing()) {
                        closePopup.showAtLocation(contentLayout, Gravity.TOP, 0, 0);
                    } else {
                        closePopup.dismiss();
                    }
                }
                break;

            case 1:
                finish();
                break;

            case 2:
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle("确定结束答疑？");

                boolean goEvaluate;

                // A paused charge counts as charged, so the dialog asks for an evaluation;
                // otherwise only chargeStarted decides, and the unpaid text is shown when it is
                // false.
                if (chargePaused) {
                    goEvaluate = true;
                } else {
                    goEvaluate = chargeStarted;
                }

                builder.setMessage(goEvaluate ? "答疑结束后，请对老师评价哦" : "由于老师尚未开始计时，本次答疑不收费");

                final boolean finalGoEvaluate = goEvaluate;

                builder.setPositiveButton("确定", new AlertDialogBuilder.ButtonClickListener() {

                    @Override
                    public void onClick(Dialog alertDialog) {
                        currentDialog = null;
                        alertDialog.dismiss();

                        NetworkDiagnostic.logEvent("WBBack_working_" + tutorRecordId);

                        WhiteBoardBaseActivity.this.sendLeave("useragent://client.example");

                        if (finalGoEvaluate) {
                            openEvaluation();
                        } else {
                            finish();
                        }

                    }
                });
                builder.setNegativeButton("取消", new AlertDialogBuilder.ButtonClickListener() {

                    @Override
                    public void onClick(Dialog alertDialog) {
                        currentDialog = null;
                        alertDialog.dismiss();
                    }
                });

                currentDialog = builder.create();
                currentDialog.show();
                break;

            case 3:
                openConsumptionDetails();
                break;

            default:
                break;
        }
    }

    /***
     * 带参数跳转
     * @param type
     * @param msg
     */
    public void switchToWaitingFragment(int type, String msg) {
        // errorOccurred is set at once on the calling thread, so a connect still queued by
        // onSipServiceReady is skipped even before the fragment switch runs.
        errorOccurred = true;
        final int errorType = type;
        final String customMessage = msg;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The client is cleaned up every time, but the failed fragment is created only
                // once; later failures do not replace the first fail code.
                sipClient.cleanUp();
                if (!(currentFragment instanceof WhiteBoardFailedFragment)) {
                    WhiteBoardFailedFragment waitFragment = new WhiteBoardFailedFragment();
                    waitFragment.setFailCode(errorType);

                    // A custom message is passed only with STATE_100, which handleSocketError uses
                    // for error 10000.
                    if (customMessage != null && errorType == STATE_100)
                        waitFragment.setCustomMessage(customMessage);

                    workState = MODE_1;
                    replaceFragment(waitFragment);
                }
            }
        });
    }

    protected void replaceFragment(BaseWhiteBoardFragment fragment) {
        // commitAllowingStateLoss lets socket-driven switches commit even after the state has been
        // saved, when a plain commit would throw; any open dialog is dismissed first.
        dismissCurrentDialog();
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.wb_layout, currentFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化白板所需要的数据
     *
     * @param savedInstanceState 加载对象
     */
    protected void initData(Bundle savedInstanceState) {
        //修改socket的模式
        WhiteBoardSocketData.isTcp = false;

        // Only a fresh start creates the connecting fragment and sets MODE_0. After a restore, the
        // fragment manager brings back the old fragments while currentFragment stays null until
        // replaceFragment runs.
        if (savedInstanceState == null) {
            currentFragment = new WhiteBoardConnectingFragment(this);
            workState = MODE_0;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.wb_layout, currentFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        teacherLevel = getIntent().getExtras().getInt("level", -1);

        // The restore path reads the copy that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            connectInfo = savedInstanceState.getParcelable("connectInfo");
        } else
            connectInfo = getIntent().getParcelableExtra("connectInfo");

        if (connectInfo != null && connectInfo.tutorRecord != null)
            tutorRecordId = connectInfo.tutorRecord.id;

        mainHandler = new Handler();

        // The client is only created here; doConnect2 starts it after the SIP service is ready.
        sipClient = new WhiteBoardManager2(this, connectInfo, this, "useragent://client.example");


        Log2.info("SIP", "##TIME##  Whiteboard Activity onCreate ");

        // Both timeouts count from activity creation; handleConnectResponse reposts them for a new
        // teacher, and onDestroy removes them.
        mainHandler.postDelayed(connectTimeoutTask, 60 * 1000);
        mainHandler.postDelayed(inviteTimeoutTask, 15 * 1000);

        NetworkDiagnostic.logEvent("WB_onCreate_" + tutorRecordId);
        NetworkDiagnostic.getInstance().traceRoute(tutorRecordId);
    }


    /**
     * 设置页面生命周期监听
     *
     * @param l 类对象
     */
    public void setListener(PageLifecycle l) {
        listener = l;
    }

    /**
     * 打开白板
     *
     * @param connInfo 链接所需信息
     */
    public void openWhiteBoard(WhiteBoardConnectInfo connInfo) {
        Bundle bundle = new Bundle();

        bundle.putParcelable("connectInfo", connInfo);
        Intent intent = new Intent();
        intent.setClass(this, WhiteBoardActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Drawing packets arriving outside MODE_2 are dropped rather than queued, and each draw is
     * posted to the UI thread.
     */
    public void onImageMessage(final WhiteBoardSocketData.WBMessageImageDetail imgDetail) {
        if (workState == MODE_2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null && currentFragment instanceof WorkingFragment) {
                        ((WorkingFragment) currentFragment).drawImage(imgDetail);
                    }
                }
            });
        }
    }

    public void onLineMessage(final WhiteBoardSocketData.WBMessageLineDetail detail) {
        if (workState == MODE_2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null && currentFragment instanceof WorkingFragment) {
                        ((WorkingFragment) currentFragment).drawLine(detail);
                    }
                }
            });
        }
    }

    public void onTextMessage(final WhiteBoardSocketData.WBMessageTextDetail textDetail) {
        if (workState == MODE_2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null && currentFragment instanceof WorkingFragment) {
                        ((WorkingFragment) currentFragment).drawText(textDetail);
                    }
                }
            });

        }
    }

    @Override
    public void onData(WhiteBoardSocketData.WBSocketDataBase dataBase) {
        // ACKs with a non-zero code go to handleSocketError. ACKs with code 0 dispatch by type,
        // and a RejoinACK with code 0 is ignored. Any exception in a handler, including JSON and
        // number parsing errors, is caught and logged here.
        Log2.error("SIP", "onSocketStatusChanged, action=" + dataBase.action);

        try {
            if (dataBase instanceof WhiteBoardSocketData.WBSocketDataMessage) {
                dispatchMessage((WhiteBoardSocketData.WBSocketDataMessage) dataBase);
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataACKBase) {
                WhiteBoardSocketData.WBSocketDataACKBase dataACK = (WhiteBoardSocketData.WBSocketDataACKBase) dataBase;
                if (dataACK.code != 0) {
                    handleSocketError(dataACK.code, dataACK.message);
                } else {
                    if (dataBase instanceof WhiteBoardSocketData.WBSocketDataInviteACK) {
                        this.onInviteAck((WhiteBoardSocketData.WBSocketDataInviteACK) dataBase);
                    } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataConnectACK) {
                        this.onConnectAck((WhiteBoardSocketData.WBSocketDataConnectACK) dataBase);
                    } else if (!(dataBase instanceof WhiteBoardSocketData.WBSocketDataRejoinACK)
                            && dataBase instanceof WhiteBoardSocketData.WBSocketDataReConnectACK) {
                        this.onReConnectAck((WhiteBoardSocketData.WBSocketDataReConnectACK) dataBase);
                    }
                }
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataAccept) {
                Log2.info("SIP", "##TIME##  recive ACCEPT ");
                Analytics.onEvent("WB_socket_accept", null);
                this.onAccepted();
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataReject) {
                handleRejectCode(((WhiteBoardSocketData.WBSocketDataReject) dataBase).code);
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataLeave) {
                WhiteBoardSocketData.WBSocketDataLeave dataLeave = (WhiteBoardSocketData.WBSocketDataLeave) dataBase;
                // A Leave packet ends the session only when its sender matches the teacher id in
                // decimal form; leaves from other users are ignored.
                String teacherId = Integer.toString(connectInfo.teacher.id);
                if (dataLeave.from_user_id.compareTo(teacherId) == 0)
                    showStopDialogAsync(STATE_1);
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataNotify) {
                this.onNotify((WhiteBoardSocketData.WBSocketDataNotify) dataBase);
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataCharging) {
                this.onChargingStarted((WhiteBoardSocketData.WBSocketDataCharging) dataBase);
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataChargingPause) {
                this.onChargingPaused((WhiteBoardSocketData.WBSocketDataChargingPause) dataBase);
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataReady) {
                this.onReady();
            } else if (dataBase instanceof WhiteBoardSocketData.WBSocketDataReJoinAccept) {
                this.onReJoinAccept((WhiteBoardSocketData.WBSocketDataReJoinAccept) dataBase);
            }
        } catch (Exception e) {
            Log2.error("SIP", "onSocketStatusChanged, exception=" + e);
        }

    }

    protected void onChargingStarted(WhiteBoardSocketData.WBSocketDataCharging dataCharging) {
        // A charge notice also ends a pause. When left_seconds parses to 0 or more, it takes
        // priority over charged seconds; for example, charged "120" with left "x" gives left -1,
        // so charging starts back-dated by 120 s. A left value of exactly 0 reaches
        // setChargingSeconds, which ignores it.
        if (chargePaused) {
            chargePaused = false;
            updateChargeTime(0);
        }

        int charged_seconds = 0;
        int left_seconds = -1;

        try {
            charged_seconds = Integer.parseInt(dataCharging.charged_seconds);
        } catch (NumberFormatException e) {
            charged_seconds = -1;
            Log2.info(TAG, "NumberFormatException, WBSocketDataCharging.charged_seconds = " + dataCharging.charged_seconds);
        }

        // Negative or unparsable charged seconds become 0, so charging is back-dated by nothing.
        if (charged_seconds < 0) {
            charged_seconds = 0;
        }

        try {
            left_seconds = Integer.parseInt(dataCharging.left_seconds);
        } catch (NumberFormatException e) {
            left_seconds = -1;
            Log2.info(TAG, "NumberFormatException, WBSocketDataCharging.left_seconds = " + dataCharging.left_seconds);
        }

        final int charged = charged_seconds;
        final int left = left_seconds;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (left >= 0)
                    setChargingSeconds(left);
                else
                    startChargeFromSeconds(charged);

                ToastUtil.showLong("答疑开始计时");
            }
        });
    }

    protected void onChargingPaused(WhiteBoardSocketData.WBSocketDataChargingPause dataChargingPause) {
        // The flag is set on the calling thread so that the timer stops refreshing charge time
        // right away; the pause time shown is the wall-clock time when the UI runnable runs.
        chargePaused = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFragment != null && currentFragment instanceof WorkingFragment) {
                    WorkingFragment workingFragment = (WorkingFragment) currentFragment;
                    workingFragment.setPauseTime(System.currentTimeMillis());
                    workingFragment.refreshChargeTime();
                }
                ToastUtil.show("计时已暂停");
            }
        });
    }

    protected void onConnectAck(WhiteBoardSocketData.WBSocketDataConnectACK dataACK) {
        // A duration of 0 or less leaves the previous limit in place, which is 0 until a positive
        // value arrives, and with 0 handleDisconnect gives up without reconnecting.
        if (dataACK.re_connect_max_duration > 0) {
            reconnectLimitTime = (dataACK.re_connect_max_duration + 5) * 1000;
        }

        // A null token keeps the previous one for later restartSocket calls. Both branches below
        // call release.
        if (dataACK.token != null)
            token = dataACK.token;

        if (canvasSize != null) {
            sipClient.release();
        } else
            sipClient.release();
    }

    protected void onInviteAck(WhiteBoardSocketData.WBSocketDataInviteACK dataACK) {

        // The ACK selects transport mode 2 only when protocol 2 comes with a host, a positive port
        // and a token, which are then sent through sendUserMessage; otherwise it selects mode 1.
        // switchToWorkingFragment later reads this mode to set the fragment's UDP flag.
        inviteSent = true;
        showConnectingTip("正在等待老师接受...");

        if (listener != null)
            listener.onWaitingAnswer();

        if (dataACK.session != null)
            session = dataACK.session;

        if (dataACK.answer_data_protocol == 2 && !TextUtils.isEmpty(dataACK.udp_host) && dataACK.udp_port > 0 && !TextUtils.isEmpty(dataACK.udp_token)) {
            sipClient.setMode(2);
            sipClient.sendUserMessage(dataACK.udp_host, dataACK.udp_port, dataACK.udp_token);
        } else {
            sipClient.setMode(1);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // startConnecting is posted to the UI thread, so it runs after the mode has been
                // chosen above.
                sipClient.startConnecting();
            }
        });
    }


    protected void dispatchMessage(WhiteBoardSocketData.WBSocketDataMessage dataMessage) throws JSONException {
        // The payload is a JSON object with a "type" field: "line", "txt" and "image" carry a
        // nested object of that name, which Gson maps to the detail class; "operation" with value
        // 1 refreshes the board. Unknown types are ignored, and a JSONException reaches onData's
        // catch.
        String content = dataMessage.message;
        JSONObject messageJSON = new JSONObject(content);
        String type = messageJSON.getString("type");

        if (type.compareTo("line") == 0) {
            JSONObject lineJSON = messageJSON.getJSONObject("line");
            String jsonText = lineJSON.toString();
            WhiteBoardSocketData.WBMessageLineDetail detail = jsonParser.fromJson(jsonText, WhiteBoardSocketData.WBMessageLineDetail.class);
            onLineMessage(detail);
        } else if (type.compareTo("txt") == 0) {
            JSONObject lineJSON = messageJSON.getJSONObject("txt");
            String jsonText = lineJSON.toString();
            WhiteBoardSocketData.WBMessageTextDetail detail = jsonParser.fromJson(jsonText, WhiteBoardSocketData.WBMessageTextDetail.class);
            onTextMessage(detail);

        } else if (type.compareTo("image") == 0) {
            JSONObject imgJSON = messageJSON.getJSONObject("image");
            String jsonText = imgJSON.toString();
            WhiteBoardSocketData.WBMessageImageDetail detail = jsonParser.fromJson(jsonText, WhiteBoardSocketData.WBMessageImageDetail.class);
            onImageMessage(detail);
        } else if (type.compareTo("operation") == 0) {
            int operation = messageJSON.getInt("operation");
            if (operation == 1) {
                refreshWorkingFragment();
            }
        }
    }

    protected void onNotify(WhiteBoardSocketData.WBSocketDataNotify dataNotify) {
        switch (dataNotify.code) {
            case 3:
                showStopDialogAsync(STATE_3);
                break;
            case 4:
                // Code 4 carries the remaining seconds as its message text; a non-numeric message
                // throws, and onData catches it.
                int order = Integer.parseInt(dataNotify.message);
                setChargingSeconds(order);
                break;
            case 5:
                endWithStatus(STATE_3);
                break;
            case 13:
                ToastUtil.show("余额已用完，请及时续费");
                break;
            case 1:
            case 7:
            // A code 1 about the teacher, or any code 7 or 11, ends the session: with the stop
            // dialog if the call was connected, otherwise with the failed fragment. A code 1 about
            // this student is treated as a local disconnect after logging analytics, and a code 1
            // about anyone else is ignored.
            case 11: {
                boolean isTeacher = false;

                if (dataNotify.code == 1) {
                    if (isTeacherUser(dataNotify.message))
                        isTeacher = true;
                }

                if (isTeacher || dataNotify.code == 7 || dataNotify.code == 11) {
                    if (isConnected())
                        showStopDialogAsync(STATE_2);
                    else
                        endWithStatus(STATE_6);

                } else if (dataNotify.code == 1 && isSelfUser(dataNotify.message)) {
                    try {
                        if (connectInfo != null && connectInfo.tutorRecord != null) {
                            if (isAppForeground())
                                Analytics.onEvent("WbSDisFgN_" + connectInfo.tutorRecord.id, null);
                            else
                                Analytics.onEvent("WbSDisBgN_" + connectInfo.tutorRecord.id, null);

                            if (hasImage)
                                Analytics.onEvent("WbSDisImgN_" + connectInfo.tutorRecord.id, null);
                        }

                    } catch (Exception e) {

                    }

                    handleDisconnect();
                }

            }
            break;
            default:
                break;
        }
    }

    protected void onReConnectAck(WhiteBoardSocketData.WBSocketDataReConnectACK dataACK) {
        // Once the restarted socket is acknowledged, the session id from the invite ACK is sent to
        // rejoin; the server's rejoin accept then ends the reconnect.
        sipClient.sendControl(session);
    }

    protected void onReJoinAccept(WhiteBoardSocketData.WBSocketDataReJoinAccept dataReJoinAccept) {
        reconnecting = false;
        onReconnectEnded();

        // State 1 means charging is running: a pause is cleared and the timer thread is started
        // again. Any other state marks charging as paused.
        if (dataReJoinAccept.state == 1) {
            if (chargePaused) {
                chargePaused = false;
                updateChargeTime(0);
                Log2.error("SIP", "setStartCharge mTimeThread.getState() = " + mTimeThread.getState());
                startTimeThread();
            }
        } else {
            chargePaused = true;
        }

        // An empty, unparsable or negative charged_seconds value leaves the charge start
        // unchanged; otherwise the start is back-dated again from the server's figure.
        if (dataReJoinAccept.charged_seconds != null && dataReJoinAccept.charged_seconds.length() > 0) {
            int seconds = -1;
            try {
                seconds = Integer.parseInt(dataReJoinAccept.charged_seconds);
            } catch (NumberFormatException e) {
                seconds = -1;

            }
            if (seconds < 0)
                return;
            startChargeFromSeconds(seconds);
        }
    }

    public void sendLeave(String type) {
        // The type string is sent as a text message; nothing is sent when there is no client.
        if (sipClient != null) {
            Log2.error("SIP", "socketSendLeave");
            sipClient.sendText(type);
        }
    }

    public void setHasImage(boolean h) {
        hasImage = h;
    }

    @Override
    protected void applicationDidEnterBackground() {
        super.applicationDidEnterBackground();
        Log2.info("SIP", "----!! BG  id=" + tutorRecordId);
        Analytics.onEvent("AppBackground_Tutorid_" + tutorRecordId, this);
    }

    @Override
    protected void applicationDidEnterForeground() {
        super.applicationDidEnterForeground();
        Log2.info("SIP", "----!! FG  id=" + tutorRecordId);
        Analytics.onEvent("AppForceground_Tutorid_" + tutorRecordId, this);

    }

    /**
     * An unconnected call fails with STATE_2, and an unset reconnect limit shows the STATE_4
     * dialog. A reconnect already in progress is left alone; otherwise the restart is scheduled 1
     * s ahead and the uptime start is recorded for the timer's limit check.
     */
    protected void handleDisconnect() {
        Log2.info("SIP", "WBActivity :: onStudentDisconnect");
        NetworkDiagnostic.logEvent("WBDisconnect_Begin_" + tutorRecordId);
        if (!isConnected()) {
            endWithStatus(STATE_2);
            NetworkDiagnostic.logEvent("WBDisconnectFail_NotStarted" + tutorRecordId);
        } else if (reconnectLimitTime <= 0) {
            showStopDialogAsync(STATE_4);
            NetworkDiagnostic.logEvent("WBDisconnectFail_NoLimitTime" + tutorRecordId);
        } else if (reconnecting) {
            NetworkDiagnostic.logEvent("WBDisconnectFail_Reconnecting" + tutorRecordId);
        } else {
            reconnecting = true;
            reconnectStartTime = SystemClock.uptimeMillis();
            reconnectHandler.postDelayed(reconnectTask, 1000);
        }
    }

    protected void showStopDialog(int code) {
        // The connecting fragment is cancelled for every code, including codes outside 1 to 4,
        // which stop right after it.
        if (currentFragment instanceof WhiteBoardConnectingFragment) {
            WhiteBoardConnectingFragment fragment = (WhiteBoardConnectingFragment) currentFragment;
            fragment.cancel();
        }

        if (code < STATE_1 || code > STATE_4)
            return;

        // The client, any tracked dialog and the recorder are stopped before the dialog is built.
        // The new dialog is not stored in currentDialog, so dismissCurrentDialog does not close
        // it.
        sipClient.cleanUp(); //清理SIP
        dismissCurrentDialog(); //清理对话框
        WhiteBoardRecorder.stop();

        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        if (code == STATE_1) {
            final boolean goEvaluate;

            if (chargePaused) {
                goEvaluate = true;
            } else {
                goEvaluate = chargeStarted;
            }
            builder.setTitle("老师结束了答疑");
            builder.setMessage(goEvaluate ? "答疑结束后请对老师进行评价哦" : "由于老师尚未开始计时，本次答疑不收费");
            builder.setPositiveButton(goEvaluate ? "去评价" : "知道了", new AlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    uiLocked = false;
                    if (goEvaluate) {
                        openEvaluation();
                    } else {
                        WhiteBoardBaseActivity.this.finish();
                    }
                }
            });
        } else if (code == STATE_2) {
            boolean goEvaluate;

            if (chargePaused) {
                goEvaluate = true;
            } else {
                // For a teacher drop, a paused charge counts as charged; otherwise charging counts
                // only if it has started on a connected call.
                goEvaluate = isChargingStarted();
            }

            builder.setTitle("Oh My God! 老师掉线了");
            builder.setMessage(goEvaluate ? "答疑结束后请对老师进行评价哦" : "由于老师尚未开始计时，本次答疑不收费");

            final boolean finalGoEvaluate = goEvaluate;

            builder.setPositiveButton(goEvaluate ? "去评价" : "知道了", new AlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClick(Dialog alertDialog) {
                    alertDialog.dismiss();
                    uiLocked = false;
                    if (finalGoEvaluate) {
                        openEvaluation();
                    } else {
                        WhiteBoardBaseActivity.this.finish();
                    }
                }
            });

            dialogShown = true;

        } else if (code == STATE_3) {
            builder.setTitle("余额不足，只能帮你到这儿了");
            builder.setMessage("稍后请对老师进行评价哦~");
            builder.setPositiveButton("知道了", new AlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    uiLocked = false;
                    openEvaluation();
                }
            });
        } else if (code == STATE_4) {

            // A local drop before the call is connected does not get a dialog; it goes to the
            // failed fragment with STATE_2.
            if (!isConnected()) {
                endWithStatus(STATE_2);
                return;
            }

            boolean goEvaluate;

            if (chargePaused) {
                goEvaluate = true;
            } else {
                goEvaluate = isChargingStarted();
            }

            builder.setTitle("你掉线了，答疑被迫结束");
            builder.setMessage(goEvaluate ? "请稍后再答疑，别忘了评价哦" : "由于老师尚未开始计时，本次答疑不收费");

            final boolean finalGoEvaluate = goEvaluate;

            builder.setPositiveButton(goEvaluate ? "去评价" : "知道了", new AlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClick(Dialog alertDialog) {
                    alertDialog.dismiss();
                    uiLocked = false;
                    if (finalGoEvaluate) {
                        openEvaluation();
                    } else {
                        WhiteBoardBaseActivity.this.finish();
                    }
                }
            });

            dialogShown = true;

        }

        // The dialog cannot be cancelled, and uiLocked stays true until one of its buttons is
        // pressed, which freezes ticks and charge refreshes.
        builder.setCancelable(false).show(); //显示Alert
        uiLocked = true;
    }

    @Override
    public void onError(int type, String error) {
        Log2.error("SIP", type + " : " + error);
        // Type 2000 is the call success (as logged) and starts work only once; every other type is
        // only logged.
        if (type == 2000) {
            Log2.info("SIP", "##TIME##  WB_SIP_CALL_SUCCESS ");
            if (!callSuccess) {
                callSuccess = true;
                tryStartWorking();
            }
        }
    }

    public void forwardLineDetail(WhiteBoardSocketData.WBMessageLineDetail lineDetail) {
        if (sipClient != null)
            sipClient.sendLineDetail(lineDetail);
    }

    /**
     * Matches the id in decimal string form; an empty name or missing teacher info never matches.
     */
    protected boolean isTeacherUser(String username) {
        if (username == null || username.length() == 0 || connectInfo == null || connectInfo.teacher == null) {
            return false;
        }
        return username.compareTo(Integer.toString(connectInfo.teacher.id)) == 0;
    }

    /**
     * 获取连接信息
     *
     * @return
     */
    public WhiteBoardConnectInfo getConnectInfo() {
        return connectInfo;
    }

    /**
     * 开启评价
     */
    public void openEvaluation() {
        // Requires connectInfo with its tutor record and teacher, whose ids are passed on; the
        // client is cleaned up and MODE_3 is set before finishing, so the pending connect check
        // sees evaluating.
        evaluating = true;
        sipClient.cleanUp();
        workState = MODE_3;

        Intent intent = new Intent(this, EvaluationTeacherActivity.class);
        intent.putExtra("intent_what", 2);
        intent.putExtra("tutor_record_id", connectInfo.tutorRecord.id);
        intent.putExtra("teacher_id", connectInfo.teacher.id);
        startActivity(intent);
        finish();
    }

    public void endWithStatus(int code) {
        switchToWaitingFragment(code, (String) null);
    }

    protected void handleSocketError(int errorCode, String errorMessage) {
        // Any non-zero error ends a reconnect in progress before it is mapped.
        if (errorCode != 0 && reconnecting) {
            reconnecting = false;
            onReconnectEnded();
        }

        // Errors -3 and -4 first try another teacher, up to the recommend limit; after that, they
        // map to STATE_5 and STATE_6. Unlisted codes do nothing, and 10000 shows the server's own
        // message.
        if ((errorCode == -3 || errorCode == -4) && canAutoRecommend()) {
            requestOtherTeacher(errorCode);
        } else {
            switch (errorCode) {
                case -5:
                    endWithStatus(STATE_2);
                    break;
                case -4:
                    endWithStatus(STATE_6);
                    break;
                case -3:
                    endWithStatus(STATE_5);
                    break;
                case -2:
                    endWithStatus(STATE_2);
                    break;
                case -1:
                    endWithStatus(STATE_2);
                    break;
                case 10:
                    endWithStatus(STATE_2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLong("您已经在其他地方登录并处于答疑中了");
                        }
                    });
                    break;
                case 11:
                    endWithStatus(STATE_2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLong("您的答疑状态异常");
                        }
                    });
                    break;
                case 12:
                    showStopDialogAsync(STATE_4);
                    break;
                case 13:
                    endWithStatus(STATE_13);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLong("没有合适的老师");
                        }
                    });
                    break;
                case 10000: //自定义信息
                    switchToWaitingFragment(STATE_100, errorMessage);
                    break;
                case 10001:
                    endWithStatus(STATE_14);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Matches the student's userId in decimal form; null or empty input or missing student info
     * returns false.
     */
    protected boolean isSelfUser(String username) {
        if (username == null || username.length() == 0 || connectInfo == null || connectInfo.student == null) {
            return false;
        }

        return username.compareTo(Integer.toString(connectInfo.student.userId)) == 0;
    }

    public void refreshWorkingFragment() {
        if (workState == MODE_2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null && currentFragment instanceof WorkingFragment) {
                        ((WorkingFragment) currentFragment).refresh();

                    }
                }
            });
        }
    }

    protected void handleRejectCode(int code) {
        // Reject codes 4 and 8 first try another teacher; once the limit is reached they map to
        // STATE_7 and STATE_4. Codes 5, 7 and any other unlisted code are ignored.
        if ((code == 4 || code == 8) && canAutoRecommend()) {
            requestOtherTeacher(code);
        } else {
            switch (code) {
                case 1:
                    endWithStatus(STATE_10);
                    break;
                case 2:
                    endWithStatus(STATE_9);
                    break;
                case 3:
                    endWithStatus(STATE_8);
                    break;
                case 4:
                    endWithStatus(STATE_7);
                    break;
                case 6:
                    endWithStatus(STATE_1);
                    break;
                case 8:
                    endWithStatus(STATE_4);
                    break;
                case 9:
                    endWithStatus(STATE_12);
                    break;
                default:
                    break;
            }
        }

    }

    //发送消息文本
    public void sendMessageText(String msg) {
        // Empty or null text is not sent.
        if (!TextUtils.isEmpty(msg) && sipClient != null)
            sipClient.sendCommand(msg);
    }

    /**
     * 切换到工作界面
     */
    public void switchToWorkingFragment() {
        // The workState check is on the calling thread, while MODE_2 is set inside the posted
        // runnable, just before the fragment is committed.
        if (workState != MODE_2) {
            WhiteBoardManager.getInstance().setConnecting(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WorkingFragment workingFragment = new WorkingFragment();
                    Log2.error("SIP", "switchToWorkingFragment workingfragment()=" + workingFragment);
                    workingFragment.setUdpMode(sipClient.getMode() == WhiteBoardBaseActivity.MODE_2);
                    // Charge data that arrived before the fragment existed is handed over once and
                    // then cleared, so it is not applied again.
                    if (pendingChargeSeconds > 0) {
                        workingFragment.setLeftSeconds(pendingChargeSeconds);
                        pendingChargeSeconds = -1;
                    }

                    if (chargeStartTime > 0) {
                        workingFragment.setChargeStartTime(chargeStartTime);
                        chargeStartTime = -1;
                    }

                    workState = MODE_2;

                    replaceFragment(workingFragment);

                    // The canvas size is resent after the fragment switch, and the question image,
                    // if the tutor record has one, is shown locally and sent to the peer.
                    sipClient.resendCanvasSize(canvasSize);

                    String url = getConnectInfo().tutorRecord.imageUrl;
                    if (url != null && url.length() > 0) {
                        workingFragment.setQuestionImage(url);
                        sipClient.sendEvent(url, QUESTION_IMAGE);
                    }
                }
            });
        }
    }

    protected void setChargingSeconds(int seconds) {
        // Zero or negative values are ignored. Otherwise charging is marked as started and the
        // value is kept as pending for a fragment that does not exist yet.
        if (seconds <= 0)
            return;

        chargeStarted = true;
        pendingChargeSeconds = seconds;

        if (workState == MODE_2 && currentFragment != null && currentFragment instanceof WorkingFragment) {
            ((WorkingFragment) currentFragment).setLeftSeconds(seconds);
        }
    }

    public void resumeSocket() {
        if (sipClient != null)
            sipClient.resume();
    }

    @Override
    public void finish() {
        Log2.error("SIP", "WhiteBoardActivity  finish()");
        sipClient.cleanUp();
        finishing = true;
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    class ServiceWaitThread extends Thread {
        /**
         * Polls the service every 30 ms, then posts onSipServiceReady to the main thread. An
         * interrupt is turned into a RuntimeException.
         */
        private ServiceWaitThread() {
        }

        @Override
        public void run() {
            while (!WhiteBoardManager.getInstance().isServiceRunning()) {
                try {
                    sleep(30);
                    Log2.debug("ServiceWaitThread", "sipservice is still not running");
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSipServiceReady();
                }
            });

            serviceWaitThread = null;
        }
    }

    @Override
    public void onBackPressed() {
        // When a fragment is tracked, back presses go to its onExit; the default back behavior is
        // used only when currentFragment is null.
        if (currentFragment != null) {
            currentFragment.onExit();
        } else {
            super.onBackPressed();
        }
    }

    /*----------------------audio---------------------------------*/
    HeadsetPlugReceiver headsetReceiver;
    boolean headsetEnabled;

    /**
     * Registered in onCreate for headset plug broadcasts and unregistered in onDestroy.
     */
    protected void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, filter);
    }

    private void unregisterHeadsetReceiver() {
        unregisterReceiver(headsetReceiver);
    }

    public void enableHeadsetMode() {
        // Records the flag and passes true to setSpeakerOn; disableHeadsetMode passes false.
        headsetEnabled = true;
        sipClient.setSpeakerOn(true);
    }

    public void disableHeadsetMode() {
        headsetEnabled = false;
        sipClient.setSpeakerOn(false);
    }

    public boolean isHeadsetMode() {
        return headsetEnabled;
    }

    //计时器线程
    class TimeThread extends Thread {
        private TimeThread() {
        }

        @Override
        public void run() {
            // Sends a tick every 500 ms. resumed is checked only after each tick, so after onPause
            // one more tick is sent before the loop ends.
            while (true) {
                try {
                    Thread.sleep(500);

                    Message msg = new Message();

                    msg.what = MSG_TIMER;

                    timeHandler.sendMessage(msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!resumed) {
                    break;
                }

            }

            Log2.error("SIP", "WhiteBoardWorkingFragment TimeThread end.");
        }
    }

    /***
     * 计时线程
     */
    private void startTimeThread() {
        // A Thread object cannot be started twice, so a terminated timer is replaced with a new
        // one; a timer that is already running is left as it is.
        if (mTimeThread.getState() == Thread.State.TERMINATED) {
            mTimeThread = new TimeThread();
            mTimeThread.start();
        } else if (mTimeThread.getState() == Thread.State.NEW) {
            mTimeThread.start();
        }
    }

    public boolean isAppForeground() {

        // Returns true only when a running process with this package name has foreground
        // importance; a null process list counts as background.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public List<String> getCannedReplies() {
        // Falls back to the built-in reply array when the tutor record has no replies or an empty
        // list.
        if (connectInfo == null || connectInfo.tutorRecord == null || connectInfo.tutorRecord.cannedReplies == null || connectInfo.tutorRecord.cannedReplies.size() <= 0)
            return Arrays.asList(getResources().getStringArray(R.array.canned_replies));

        return connectInfo.tutorRecord.cannedReplies;
    }

    @Override
    @Subscribe
    public void onEvent(LoginEvent event)
    {
        super.onEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics and contentLayout are set before initData; contentLayout is also the
        // anchor for the close popup.
        registerHeadsetReceiver();

        DisplayMetrics screenSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenSize);
        screenWidth = screenSize.widthPixels;
        screenHeight = screenSize.heightPixels;

        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideActionBar();
        contentLayout = (FrameLayout) findViewById(R.id.wb_layout);
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the connect info so that initData can restore it instead of reading the intent
        // again.
        outState.putParcelable("connectInfo", connectInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful result with request code 196. The image bytes are taken from
        // ImageCache and cleared there before the upload task starts.
        if (resultCode == Activity.RESULT_OK && requestCode == 196) {
            String imagePath = data.getStringExtra("COMPRESSED_PATH");

            if (TextUtils.isEmpty(imagePath)) {
                ToastUtil.show("图片路径错误!");
                return;
            }

            final byte[] imageData = ImageCache.getImageData();
            ImageCache.setImageData(null);

            Log2.debug("SIP", "CAMERA  image path=" + imagePath);

            showProgressDialog("正在上传");

            ImageSaveTask task = new ImageSaveTask(connectInfo.tutorRecord.id, imagePath, imageData, new ImageSaveTask.ResultCallback2() {
                @Override
                public void onResult(String response, String path) {
                    Log2.debug("UploadWhiteBoardImage", "" + response);
                    boolean success = true;
                    String result = "";

                    // A successful upload response is an array whose first element holds the code
                    // and whose second is an object with "image_url". A missing field, a non-zero
                    // code, a parse error or an empty response counts as failure.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONArray responseJSON = new JSONArray(response);
                            int status = ResponseParser.parseCode(responseJSON.getString(0));
                            if (status == 0) {
                                JSONObject content = responseJSON.getJSONObject(1);
                                if (content.has("image_url")) {
                                    result = content.getString("image_url");
                                } else {
                                    success = false;
                                }
                            } else {
                                success = false;
                            }
                        } catch (Exception e) {
                            Log2.verbose("UploadWhiteBoardImage", "error, " + e);
                            success = false;
                            result = "";
                        }
                    } else {
                        success = false;
                    }

                    dismissProgress();

                    if (success) {
                        // The image is added and sent only if the board is still in MODE_2 with
                        // the working fragment; otherwise a successful upload is neither shown nor
                        // sent.
                        if (workState == MODE_2 && currentFragment != null && currentFragment instanceof WorkingFragment) {
                            ((WorkingFragment) currentFragment).addLocalImage(path, false);
                            ((WorkingFragment) currentFragment).onImageUploaded();
                            sendImageUrl(result);
                            ((WorkingFragment) currentFragment).setUploadedImageUrl(result);
                        }
                    } else {
                        ToastUtil.showLong("上传失败");
                    }
                }
            });
            task.execute();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //socket关闭处理
    @Override
    public void onClosed() {
        try {
            if (isAppForeground())
                Analytics.onEvent("WbSDisFgC2_" + tutorRecordId, null);
            else
                Analytics.onEvent("WbSDisBgC2_" + tutorRecordId, null);

            if (hasImage)
                Analytics.onEvent("WbSDisImgC2_" + tutorRecordId, null);

        } catch (Exception e) {

        }

        // The next canvas-size send after a socket close goes out with mode 1 before the normal
        // disconnect handling runs.
        pendingSendMode = 1;
        handleDisconnect();
    }


    @Override
    public void onTimeout() {
        // A socket timeout logs its own analytics events and then takes the same disconnect path
        // as a close, but without changing the send mode.
        try {
            if (isAppForeground())
                Analytics.onEvent("WbSDisFgC_" + tutorRecordId, null);
            else
                Analytics.onEvent("WbSDisBgC_" + tutorRecordId, null);

            if (hasImage)
                Analytics.onEvent("WbSDisImgC_" + tutorRecordId, null);
        } catch (Exception e) {

        }
        handleDisconnect();
    }

    /**
     * 打开消费明细
     */
    public void openConsumptionDetails() {
        // Passes the connect info under CONNECT_INFO and finishes this activity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putParcelable("CONNECT_INFO", connectInfo);
        intent.setClass(this, ConsumptionDetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes both pending timeouts so that they cannot fire against a destroyed activity.
        if (sipClient != null)
            sipClient.cleanUp();
        unregisterHeadsetReceiver();

        mainHandler.removeCallbacks(connectTimeoutTask);
        mainHandler.removeCallbacks(inviteTimeoutTask);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed makes TimeThread end after its next tick.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume clears hasImage and restarts the timer, creating a new thread if the previous
        // one has ended.
        hasImage = false;
        resumed = true;
        Log2.error("SIP", "mTimeThread.getState() = " + mTimeThread.getState());
        startTimeThread();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The canvas size is rebuilt from the screen size on every focus change, gained or lost;
        // the logged layout size is not used.
        canvasSize = new WhiteBoardSocketData.WBMessageCanvasSize(screenWidth, screenHeight);

        Log2.info("SIP", "CanvasSize: w=" + contentLayout.getWidth() + ", h=" + contentLayout.getHeight());

        if (hasFocus && firstFocus) {
            firstFocus = false;
            // On the first focus only: connect at once if the service already runs; otherwise
            // enable it and wait on a ServiceWaitThread.
            if (WhiteBoardManager.getInstance().isServiceRunning()) {
                onSipServiceReady();
            } else {
                startSipService();
                serviceWaitThread = new ServiceWaitThread();
                serviceWaitThread.start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed only while the working fragment is shown in MODE_2; otherwise
        // they fall through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (workState == MODE_2 && currentFragment != null && currentFragment instanceof WorkingFragment) {
                    ((WorkingFragment) currentFragment).onVolumeUp();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (workState == MODE_2 && currentFragment != null && currentFragment instanceof WorkingFragment) {
                    ((WorkingFragment) currentFragment).onVolumeDown();
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
