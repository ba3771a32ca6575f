/*
 * Runs the student side of a subject-tutoring whiteboard session. initData shows a connecting
 * fragment, creates the SIP client and arms the connect and invite timeouts. onData then routes
 * each socket message to the ack, notify, leave and ready handlers. Those handlers update state
 * inherited from the base activity (inviteSent, callSuccess, reconnecting, token,
 * reconnectLimitTime) and the local teacherInClassroom flag. tryStartWorking swaps in the working
 * fragment once the call has succeeded and the canvas size has been sent. A session ends through
 * showStopDialog, endWithStatus or openEvaluation, and workState records the screen: 0 connecting,
 * 1 failed, 2 working, 3 evaluating.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardConnectingFragment;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel;

import unnamed.ToastUtil;
import unnamed.WhiteBoardRecorder;
import unnamed.WhiteBoardFailedFragment;
import unnamed.WorkingFragment;
import unnamed.AppLog;
import unnamed.AlertDialogBuilder;
import unnamed.ToastUtil;
import unnamed.WhiteBoardManager;
import unnamed.WhiteBoardManager2;
import unnamed.NetworkDiagnostic;
import unnamed.Analytics;

public class WhiteBoardSubjectTutorActivity extends WhiteBoardBaseActivity {
    /**
     * Written from socket callbacks by the ready ack and the ready event. It is copied into each
     * new WorkingFragment, so a fragment created later starts with the current value.
     */
    private boolean teacherInClassroom = false;

    /**
     * Marks the invite as sent and tells the listener an answer is awaited. On the UI thread it
     * then either starts the first connection or, if the call already succeeded, treats this join
     * as the end of a reconnect.
     */
    private void onJoinAck(WhiteBoardSocketData.WBSocketDataJoinACK ack) {
        this.inviteSent = true;

        if (this.listener != null) {
            this.listener.onWaitingAnswer();
        }
        this.sipClient.setMode(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful call before this join means the join followed a reconnect. Clearing
                // reconnecting first lets a later disconnect start a new reconnect instead of
                // being logged as already reconnecting.
                if (!callSuccess) {
                    sipClient.startConnecting();
                } else {
                    reconnecting = false;
                    onReconnectEnded();
                    sendCanvasSize();
                }
            }
        });
    }

    /**
     * The teacher counts as present only if the teacher id, as a decimal string, appears in
     * user_id_list. For example, teacher id 42 and list ["7","42"] gives true, while ["7"] gives
     * false. Without connect or teacher info the flag is left untouched.
     */
    private void onReadyAck(WhiteBoardSocketData.WBSocketDataReadyACK ack) {
        if (connectInfo == null || connectInfo.teacher == null) {
            return;
        }

        String teacher_id = Long.toString(connectInfo.teacher.id);
        boolean isref = true;
        for (String id : ack.user_id_list) {
            if (teacher_id.compareTo(id) == 0) {
                isref = false;
                break;
            }
        }
        if (isref) {
            teacherInClassroom = false;
        } else {
            teacherInClassroom = true;
        }
        // Only a working fragment already on screen is updated here. A fragment made later gets
        // the flag in switchToWorkingFragment.
        if (currentFragment instanceof WorkingFragment) {
            ((WorkingFragment) currentFragment).setTeacherInClassroom(teacherInClassroom);
        }
    }

    /**
     * Types 0 and 2 ask for confirmation before leaving, and types 1 and 3 finish at once. Any
     * other type does nothing. The two confirming paths log different event names so connecting
     * and working exits can be told apart.
     */
    @Override
    public void handleBackAction(int type, WhiteBoardConnectInfo.PackageRemind packageRemind) {
        switch (type) {
            case 0: {
                AlertDialogBuilder alert = new AlertDialogBuilder(WhiteBoardSubjectTutorActivity.this);
                alert.setTitle((CharSequence) (getResources().getString(R.string.connect_dialog_quit_tip)));
                alert.setPositiveButton(getResources().getString(R.string.connect_dialog_quit_submit), new AlertDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // The field is cleared before dismissing so it only ever refers to a
                        // dialog that is still showing.
                        currentDialog = null;
                        dialog.dismiss();
                        NetworkDiagnostic.logEvent("WBBack_connecting_" + tutorRecordId);
                        // The leave is sent before finish so the session is told the student left,
                        // not just dropped.
                        sendLeave("useragent://obtezo");
                        finish();
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.connect_dialog_quit_ok), new AlertDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        currentDialog = null;
                        dialog.dismiss();
                    }
                });
                // The dialog is kept in currentDialog so showStopDialog can close it through
                // dismissCurrentDialog.
                currentDialog = alert.build();
                currentDialog.show();
            }
            break;
            case 1:
                finish();
                break;
            case 2: {
                AlertDialogBuilder alert = new AlertDialogBuilder(WhiteBoardSubjectTutorActivity.this);
                alert.setTitle("确定退出答疑？");
                alert.setMessage("课程还未结束，确定要退出课堂吗？");

                alert.setPositiveButton("确定", new AlertDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        currentDialog = null;
                        dialog.dismiss();
                        NetworkDiagnostic.logEvent("WBBack_working_" + tutorRecordId);
                        sendLeave("useragent://obtezo");
                        finish();
                    }
                });

                alert.setNegativeButton("取消", new AlertDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        currentDialog = null;
                        dialog.dismiss();
                    }
                });
                currentDialog = alert.build();
                currentDialog.show();
            }
            break;
            case 3:
                finish();
                break;

        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This is a static flag shared by all whiteboard code, so it is set before the SIP client
        // below is created.
        WhiteBoardSocketData.isTcp = true;
        if (savedInstanceState == null) {
            // 创建初始化等待Fragment
            currentFragment = new WhiteBoardConnectingFragment(this);
            currentFragment.setBoardType(WhiteBoardSocketModel.WhiteBoardType.SubjectTutor);
            workState = 0;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.wb_layout, currentFragment)
                    .addToBackStack(null)
                    .commit();
        }
        // A recreated activity reads the info it saved. A fresh start takes it from the launching
        // intent, as openWhiteBoard and WiseRecomActivtiy supply it.
        if (savedInstanceState != null) {
            connectInfo = savedInstanceState.getParcelable("connectInfo");
        } else {
            connectInfo = getIntent().getParcelableExtra("connectInfo");
        }
        // Without a tutor record, tutorRecordId keeps its prior value. It is only appended to
        // diagnostic event names here.
        if (connectInfo != null && connectInfo.tutorRecord != null) {
            tutorRecordId = connectInfo.tutorRecord.id;
        }
        mainHandler = new Handler();
        sipClient = new WhiteBoardManager2(this, connectInfo, this, "useragent://obtezo");

        sipClient.setWhiteBoardType(WhiteBoardSocketModel.WhiteBoardType.SubjectTutor);
        AppLog.info("SIP", "##TIME##  Whiteboard Activity onCreate ");

        // The connect timeout fires after 60 000 ms and the invite timeout after 15 000 ms. Both
        // use mainHandler, so it must exist before these posts.
        mainHandler.postDelayed(connectTimeoutTask, 60 * 1000);
        mainHandler.postDelayed(inviteTimeoutTask, 15 * 1000);

        NetworkDiagnostic.logEvent("WB_onCreate_" + tutorRecordId);
        NetworkDiagnostic.getInstance().traceRoute(tutorRecordId);
    }

    /**
     * Starts a new instance of this activity with the given info and finishes this one, so the new
     * session goes through initData from scratch.
     */
    @Override
    public void openWhiteBoard(WhiteBoardConnectInfo mConnectInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("connectInfo", mConnectInfo);
        Intent intent = new Intent();
        intent.setClass(WhiteBoardSubjectTutorActivity.this,
                WhiteBoardSubjectTutorActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * A nonzero ack code goes to handleSocketError before the ack type is checked, so a failing
     * ack never reaches onConnectAck, onJoinAck or onReadyAck. Exceptions are logged and swallowed
     * so one bad message cannot break the socket callback.
     */
    @Override
    public void onData(WhiteBoardSocketData.WBSocketDataBase data) {
        AppLog.error("SIP", "onSocketStatusChanged, action=" + data.action);
        try {
            if (data instanceof WhiteBoardSocketData.WBSocketDataMessage) {
                dispatchMessage((WhiteBoardSocketData.WBSocketDataMessage) data);
            } else if (data instanceof WhiteBoardSocketData.WBSocketDataACKBase) {
                WhiteBoardSocketData.WBSocketDataACKBase ack = (WhiteBoardSocketData.WBSocketDataACKBase) data;
                if (ack.code != 0) {
                    handleSocketError(ack.code, ack.message);
                } else if (data instanceof WhiteBoardSocketData.WBSocketDataConnectACK) {
                    onConnectAck((WhiteBoardSocketData.WBSocketDataConnectACK) data);
                } else if (data instanceof WhiteBoardSocketData.WBSocketDataJoinACK) {
                    onJoinAck((WhiteBoardSocketData.WBSocketDataJoinACK) data);
                } else if (data instanceof WhiteBoardSocketData.WBSocketDataReadyACK) {
                    onReadyAck((WhiteBoardSocketData.WBSocketDataReadyACK) data);
                }
            } else if (data instanceof WhiteBoardSocketData.WBSocketDataLeave) {
                WhiteBoardSocketData.WBSocketDataLeave ready = (WhiteBoardSocketData.WBSocketDataLeave) data;
                // Only the teacher leaving ends the lesson, as stop reason 1. A leave from any
                // other user is ignored.
                String teacher_id = Integer.toString(connectInfo.teacher.id);
                if (ready.from_user_id.compareTo(teacher_id) == 0) {
                    showStopDialogAsync(1);
                }
            } else if (data instanceof WhiteBoardSocketData.WBSocketDataNotify) {
                onNotify((WhiteBoardSocketData.WBSocketDataNotify) data);
            } else if (data instanceof WhiteBoardSocketData.WBSocketDataReady) {
                onReady();
            }
        } catch (Exception e) {
            AppLog.error("SIP", "onSocketStatusChanged, exception=" + e);
        }
    }

    @Override
    protected void onConnectAck(WhiteBoardSocketData.WBSocketDataConnectACK data) {
        // The reconnect window is the server's maximum plus 5 s, in milliseconds: 30 gives 35 000.
        // A value of 0 or less keeps the previous limit, and handleDisconnect ends the session
        // when the limit is still 0 or less.
        if (data.re_connect_max_duration > 0) {
            this.reconnectLimitTime = (data.re_connect_max_duration + 5) * 1000;
        }
        if (data.token != null) {
            this.token = data.token;
        }
        sipClient.sendRaw("useragent://obtezo");
    }

    @Override
    protected void onNotify(WhiteBoardSocketData.WBSocketDataNotify data) {
        // Code 1 means someone dropped: the teacher gives reason 2 (a toast only), and the student
        // itself starts a reconnect. Code 3 ends the lesson, and code 7 means the account started
        // a session elsewhere. Any other code is ignored.
        switch (data.code) {
            case 1:
                if (isTeacherUser(data.message)) {
                    showStopDialogAsync(2);
                } else if (data.code == 1 && isSelfUser(data.message)) {

                    // The analytics calls are wrapped so that a failure in them cannot stop
                    // handleDisconnect from running.
                    try {
                        if (connectInfo != null && connectInfo.tutorRecord != null) {
                            if (isAppForeground()) {
                                Analytics.onEvent("WbSDisFgN_" + connectInfo.tutorRecord.id, null);
                            } else {
                                Analytics.onEvent("WbSDisBgN_" + connectInfo.tutorRecord.id, null);
                            }
                            if (hasImage) {
                                Analytics.onEvent("WbSDisImgN_" + connectInfo.tutorRecord.id, null);
                            }
                        }
                    } catch (Exception ex) {
                    }

                    handleDisconnect();
                }
                break;
            case 3:
                showStopDialogAsync(3);
                break;
            case 7:
                AppLog.verbose("--shower--", "学生多点登录发起答疑,nodify code:7");
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The client is cleaned up before the dialog appears. The dialog cannot be
                        // cancelled, so only its button finishes the activity.
                        sipClient.cleanUp();
                        AlertDialogBuilder alert = new AlertDialogBuilder(WhiteBoardSubjectTutorActivity.this);
                        alert.setTitle("您已退出课程");
                        alert.setMessage("您的账号在另一处发起了答疑");
                        alert.setPositiveButton("知道了", new AlertDialogBuilder.ButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                        );
                        alert.setCancelable(false)
                                .show();
                    }
                });
                break;
        }
    }

    @Override
    protected void handleDisconnect() {
        AppLog.info("SIP", "WBActivity :: onStudentDisconnect");
        NetworkDiagnostic.logEvent("WBDisconnect_Begin_" + tutorRecordId);
        // There are three cases: no reconnect window ends the session as reason 4; a reconnect
        // already running is only logged; otherwise a reconnect starts.
        if (this.reconnectLimitTime <= 0) {
            showStopDialogAsync(4);
            NetworkDiagnostic.logEvent("WBDisconnectFail_NoLimitTime" + tutorRecordId);
        } else if (this.reconnecting) {
            NetworkDiagnostic.logEvent("WBDisconnectFail_Reconnecting" + tutorRecordId);
        } else {
            this.reconnecting = true;
            // The start time uses uptimeMillis, which does not advance during deep sleep. The
            // first reconnectTask run comes 1000 ms later.
            this.reconnectStartTime = SystemClock.uptimeMillis();
            this.reconnectHandler.postDelayed(reconnectTask, 1000);
        }
    }

    @Override
    protected void showStopDialog(int reason) {
        // A pending connecting fragment is cancelled even when the reason is out of range, because
        // that happens before the check below.
        if (currentFragment instanceof WhiteBoardConnectingFragment) {
            ((WhiteBoardConnectingFragment) currentFragment).cancel();
        }
        if (reason < 1 || reason > 4)
            return;
        dismissCurrentDialog();
        WhiteBoardRecorder.stop();
        // Reason 2 only shows a toast and keeps the client running, so the session can continue
        // when the teacher returns. Reasons 1 and 3 show the evaluation prompt, and reason 4
        // becomes failure status 2.
        if (reason == 2) {
            ToastUtil.show("老师掉线，请耐心等待", 5000, 0);
        } else {
            this.sipClient.cleanUp();
            AlertDialogBuilder alert = new AlertDialogBuilder(WhiteBoardSubjectTutorActivity.this);
            switch (reason) {
                case 1:
                case 3:
                    alert.setTitle("课程已结束");
                    alert.setMessage("结束后请对老师进行评价哦");
                    alert.setPositiveButton("去评价", new AlertDialogBuilder.ButtonClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    uiLocked = false;
                                    openEvaluation();
                                }
                            }
                    );
                    break;
                case 4:
                    endWithStatus(2);
                    return;
            }
            alert.setCancelable(false).show();
            // uiLocked stays true until the evaluation button clears it just before
            // openEvaluation.
            this.uiLocked = true;
        }
    }

    @Override
    public void endWithStatus(final int status) {
        // errorOccurred is set at once on the caller's thread, while the fragment swap waits for
        // the UI thread.
        this.errorOccurred = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sipClient.cleanUp();
                // Repeated calls show only one failure fragment. The status of the first call is
                // the one displayed.
                if (!(currentFragment instanceof WhiteBoardFailedFragment)) {
                    WhiteBoardFailedFragment fragment = new WhiteBoardFailedFragment();
                    fragment.setBoardType(WhiteBoardSocketModel.WhiteBoardType.SubjectTutor);
                    fragment.setFailCode(status);
                    workState = 1;
                    replaceFragment(fragment);
                }

            }
        });
    }

    @Override
    protected void handleSocketError(int code, String message) {
        // Any nonzero code first ends a reconnect in progress, even a code with no case below.
        if (code != 0) {
            if (this.reconnecting) {
                this.reconnecting = false;
                onReconnectEnded();
            }
        }
        switch (code) {
            case 0:
                break;
            // 10000 switches to the waiting fragment with 100 and the server message. 10001 fails
            // with status 14; -1, -2, -5 and 11 with status 2; -6 and -7 with status 1.
            case 10000:
                switchToWaitingFragment(100, message);
                break;
            case 10001:
                endWithStatus(14);
                break;
            case -1:
                endWithStatus(2);
                break;
            case -2:
                endWithStatus(2);
                break;
            case -5:
                endWithStatus(2);
                break;
            case -6:
            case -7:
                endWithStatus(1);
                break;
            case 11:
                endWithStatus(2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("您的答疑状态异常");
                    }
                });
                break;
        }
    }

    @Override
    public void switchToWorkingFragment() {
        // workState is checked on the calling thread but set to 2 on the UI thread. The canvas
        // size is resent only after the new fragment has replaced the old one.
        if (workState != 2) {
            WhiteBoardManager.getInstance().setSpeakerOn(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WorkingFragment f = new WorkingFragment();
                    f.setBoardType(WhiteBoardSocketModel.WhiteBoardType.SubjectTutor);
                    f.setTeacherInClassroom(teacherInClassroom);
                    AppLog.error("SIP", "switchToWorkingFragment workingfragment()=" + f);
                    workState = 2;
                    replaceFragment(f);
                    sipClient.resendCanvasSize(canvasSize);
                }
            });
        }
    }

    @Override
    public void openEvaluation() {
        // Needs connectInfo with a non-null tutorRecord and teacher, because both ids are put into
        // the intent. The client is cleaned up before the evaluation screen opens.
        evaluating = true;
        this.sipClient.cleanUp();
        workState = 3;
        Intent intent = new Intent(WhiteBoardSubjectTutorActivity.this,
                EvaluationTeacherActivity.class);
        intent.putExtra("intent_what", 5);
        intent.putExtra("tutor_record_id", connectInfo.tutorRecord.id);
        intent.putExtra("teacher_id", connectInfo.teacher.id);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onReady() {
        // The flag is set on the socket thread. The toast and the fragment update run on the UI
        // thread.
        teacherInClassroom = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("老师已进入课堂，课程马上开始", 5000, 0);
                if (currentFragment instanceof WorkingFragment) {
                    ((WorkingFragment) currentFragment).setTeacherInClassroom(teacherInClassroom);
                }
            }
        });
    }

    @Override
    protected void tryStartWorking() {
        // With a listener set, this only reports the connection, and only while still on the
        // connecting screen. Without one, the canvas size is sent once, and then the working
        // fragment is shown once the call has succeeded and the canvas has been sent.
        if (listener != null) {
            if (this.callSuccess &&
                    this.workState == 0 &&
                    (currentFragment instanceof WhiteBoardConnectingFragment)) {
                listener.onConnected();
            }
        } else {
            if (!this.canvasSent) {
                this.sendCanvasSize();
            }

            if (this.callSuccess && this.canvasSent &&
                    this.workState == 0 &&
                    (currentFragment instanceof WhiteBoardConnectingFragment)) {
                this.switchToWorkingFragment();
            }
        }
    }
}
