/*
 * Drives the student side of a booked-course whiteboard session. initData shows a connecting
 * fragment, builds the socket client and arms the connect and invite timeouts; onData then routes
 * each incoming socket message by its runtime type. Join and ready acknowledgements lead toward
 * the working fragment. Notify messages and error codes lead to a pause, a reconnect, a failure
 * screen or evaluation, and a class-over message leads to evaluation. workState records the
 * current screen (0 connecting, 1 failed, 2 working, 3 evaluating), and fragment and dialog
 * changes are posted through runOnUiThread.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardConnectingFragment;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel;

import unnamed.AlertDialogBuilder;
import unnamed.Analytics;
import unnamed.AppLog;
import unnamed.ToastUtil;
import unnamed.WhiteBoardFailedFragment;
import unnamed.WhiteBoardManager;
import unnamed.WhiteBoardManager2;
import unnamed.NetworkDiagnostic;
import unnamed.WhiteBoardRecorder;
import unnamed.WorkingFragment;

public class WhiteBoardBookingCourseActivity extends WhiteBoardBaseActivity {

    /**
     * Set from ready acknowledgements and ready messages. It is passed to the working fragment so
     * that fragment can show whether the teacher is present.
     */
    private boolean teacherInClass = false;

    @Override
    protected void onConnectAck(WhiteBoardSocketData.WBSocketDataConnectACK msg) {
        // For example, a maximum duration of 30 gives (30 + 5) * 1000 = 35000 ms. A zero or
        // negative value keeps the earlier limit, and handleDisconnect does not reconnect when
        // that limit is not positive.
        if (msg.re_connect_max_duration > 0) {
            reconnectLimitTime = (msg.re_connect_max_duration + 5) * 1000;
        }
        // A null token keeps the previous token.
        if (msg.token != null) {
            token = msg.token;
        }
        sipClient.sendRaw("useragent://viper");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only a fresh start adds the connecting fragment. After recreation the fragment manager
        // restores the existing one, and connectInfo is read from the saved state instead of the
        // intent.
        if (savedInstanceState == null) {
            currentFragment = new WhiteBoardConnectingFragment(this);
            currentFragment.setBoardType(WhiteBoardSocketModel.WhiteBoardType.BookingCourse);
            workState = 0;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.wb_layout, currentFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        if (savedInstanceState != null) {
            connectInfo = savedInstanceState.getParcelable("connectInfo");
        } else {
            connectInfo = getIntent().getParcelableExtra("connectInfo");
        }
        // If the connect info or its tutor record is missing, tutorRecordId keeps its prior value.
        // In this class it keys the diagnostic events and the trace route.
        if (connectInfo != null && connectInfo.tutorRecord != null) {
            tutorRecordId = connectInfo.tutorRecord.id;
        }

        mainHandler = new Handler();
        sipClient = new WhiteBoardManager2(this, connectInfo, this, "useragent://viper");
        sipClient.setWhiteBoardType(WhiteBoardSocketModel.WhiteBoardType.BookingCourse);

        AppLog.info("SIP", "##TIME##  Whiteboard Activity onCreate ");
        // Two timeouts start once the client exists: 60000 ms for the whole connection and 15000
        // ms for the invite.
        mainHandler.postDelayed(connectTimeoutTask, 60000L);
        mainHandler.postDelayed(inviteTimeoutTask, 15000L);

        NetworkDiagnostic.logEvent("WB_onCreate_" + tutorRecordId);
        NetworkDiagnostic.getInstance().traceRoute(tutorRecordId);
    }

    @Override
    public void openWhiteBoard(final WhiteBoardConnectInfo newConnectInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("connectInfo", newConnectInfo);
        Intent intent = new Intent();
        intent.setClass(this, WhiteBoardBookingCourseActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void onClassBegin(final WhiteBoardSocketData.WBClassBeginNotify msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("叮叮叮上课啦!竖起耳朵认真听~");
            }
        });
    }

    @Override
    public void onData(WhiteBoardSocketData.WBSocketDataBase wbSocketDataBase) {
        AppLog.error("SIP", "onSocketStatusChanged, action=" + wbSocketDataBase.action);

        try {
            if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataMessage) {
                dispatchMessage((WhiteBoardSocketData.WBSocketDataMessage) wbSocketDataBase);
            } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataACKBase) {
                WhiteBoardSocketData.WBSocketDataACKBase ack = (WhiteBoardSocketData.WBSocketDataACKBase) wbSocketDataBase;
                // Any acknowledgement with a non-zero code goes to handleSocketError and stops
                // there. The connect, join and ready handlers therefore only ever see successful
                // acknowledgements.
                if (ack.code != 0) {
                    handleSocketError(ack.code, ack.message);
                    return;
                }

                if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataConnectACK) {
                    onConnectAck((WhiteBoardSocketData.WBSocketDataConnectACK) wbSocketDataBase);
                } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataJoinACK) {
                    handleJoinAck((WhiteBoardSocketData.WBSocketDataJoinACK) wbSocketDataBase);
                } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataReadyACK) {
                    handleReadyAck((WhiteBoardSocketData.WBSocketDataReadyACK) wbSocketDataBase);
                }
            } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataLeave) {
                WhiteBoardSocketData.WBSocketDataLeave leave = (WhiteBoardSocketData.WBSocketDataLeave) wbSocketDataBase;
                // Only a leave from the teacher is reported; leaves from other users are ignored.
                String uid = Integer.toString(connectInfo.teacher.id);
                if (leave.from_user_id.compareTo(uid) == 0) {
                    // teacher quit
                    ToastUtil.show("老师退出了课堂");
                }
            } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataNotify) {
                onNotify((WhiteBoardSocketData.WBSocketDataNotify) wbSocketDataBase);
            } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBSocketDataReady) {
                onReady();
            } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBClassBeginNotify) {
                onClassBegin((WhiteBoardSocketData.WBClassBeginNotify) wbSocketDataBase);
            } else if (wbSocketDataBase instanceof WhiteBoardSocketData.WBClassOverNotify) {
                showClassOverDialog();
            }
        } catch (Exception e) {
            // A failure inside any handler is logged here and does not propagate to the caller of
            // onData.
            AppLog.error("SIP", "onSocketStatusChanged, exception=" + e);
        }
    }

    // the teacher is in class when the teacher's id is in the acknowledged user list
    private void handleReadyAck(WhiteBoardSocketData.WBSocketDataReadyACK data) {
        // Without teacher info, teacherInClass is left unchanged.
        if (connectInfo == null || connectInfo.teacher == null) {
            return;
        }
        String uid = Long.toString(connectInfo.teacher.id);
        boolean teacherMissing = true;
        // For example, teacher id 42 with the list ["7", "42"] sets teacherInClass to true. An
        // empty list sets it to false.
        for (String userId : data.user_id_list) {
            if (uid.compareTo(userId) == 0) {
                teacherMissing = false;
                break;
            }
        }
        if (teacherMissing) {
            teacherInClass = false;
        } else {
            teacherInClass = true;
        }
        // The fragment is updated only if the working screen is already shown; otherwise
        // switchToWorkingFragment passes teacherInClass when it creates the fragment.
        if (currentFragment instanceof WorkingFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WorkingFragment)currentFragment).setTeacherInClassroom(teacherInClass);
                }
            });
        }
    }

    @Override
    protected void onReady() {
        // The flag is set before posting, while the toast and the fragment update happen only if
        // the working fragment is the current one when the runnable runs.
        teacherInClass = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFragment instanceof WorkingFragment) {
                    ToastUtil.show("老师进入了课堂");
                    ((WorkingFragment)currentFragment).setTeacherInClassroom(teacherInClass);
                }
            }
        });
    }

    private void handleJoinAck(WhiteBoardSocketData.WBSocketDataJoinACK socketData) {
        inviteSent = true;
        // Mode 2 is what switchToWorkingFragment later reads as UDP mode. The UDP user message is
        // sent only when the host, a positive port and the token are all present.
        sipClient.setMode(2);
        if (!TextUtils.isEmpty(socketData.udp_host) &&
                socketData.udp_port > 0 &&
                !TextUtils.isEmpty(socketData.udp_token))
            sipClient.sendUserMessage(socketData.udp_host, socketData.udp_port, socketData.udp_token);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the call has succeeded, a join starts the connection. A join after
                // callSuccess ends a reconnect: it clears the flag and resends the canvas size.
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

    @Override
    protected void onNotify(WhiteBoardSocketData.WBSocketDataNotify socketData) {
        switch (socketData.code) {
            case 1:
                // Code 1 covers a dropped user. If the teacher dropped, stop code 2 pauses and
                // waits. If the student dropped, analytics events are logged by foreground,
                // background and image state, and then reconnect handling starts.
                if (isTeacherUser(socketData.message)) {
                    showStopDialogAsync(2);
                } else if (socketData.code == 1 && isSelfUser(socketData.message)) {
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
                    } catch (Exception e) {
                    }
                    handleDisconnect();
                }
                break;
            case 3:
                // Code 3 ends the course and offers evaluation through showStopDialog.
                showStopDialogAsync(3);
                break;
            case 7:
                AppLog.verbose("--shower--", "学生多点登录发起答疑,nodify code:" + Integer.toString(7));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Code 7 means the same account started a session elsewhere. The client is
                        // cleaned up first, and dismissing the dialog finishes the activity.
                        sipClient.cleanUp();
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(WhiteBoardBookingCourseActivity.this);
                        alertDialogBuilder.setTitle((CharSequence) "您已退出课程");
                        alertDialogBuilder.setMessage("您的账号在另一处发起了答疑");
                        alertDialogBuilder.setPositiveButton("知道了", new AlertDialogBuilder.ButtonClickListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        alertDialogBuilder.build(false).show();
                    }

                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleDisconnect() {
        AppLog.info("SIP", "WBActivity :: onStudentDisconnect");
        NetworkDiagnostic.logEvent("WBDisconnect_Begin_" + tutorRecordId);
        // A reconnect limit that is not positive ends the session through stop code 4. A
        // disconnect during an ongoing reconnect is only logged. Otherwise the start time is
        // recorded and the reconnect task runs after 1000 ms.
        if (reconnectLimitTime <= 0) {
            showStopDialogAsync(4);
            NetworkDiagnostic.logEvent("WBDisconnectFail_NoLimitTime" + tutorRecordId);
        } else if (reconnecting) {
            NetworkDiagnostic.logEvent("WBDisconnectFail_Reconnecting" + tutorRecordId);
        } else {
            reconnecting = true;
            reconnectStartTime = SystemClock.uptimeMillis();
            reconnectHandler.postDelayed(reconnectTask, 1000);
        }
    }

    @Override
    protected void showStopDialog(int errorCode) {

        // Any connecting fragment is cancelled first, even for codes outside 1 to 4, which then
        // return without doing anything else.
        if (currentFragment instanceof WhiteBoardConnectingFragment) {
            ((WhiteBoardConnectingFragment) currentFragment).cancel();
        }
        if (errorCode < 1 || errorCode > 4) {
            return;
        }
        // Code 2 only pauses the client and keeps the session alive. Codes 1, 3 and 4 dismiss the
        // dialog, stop recording and clean up the client; after that, 3 shows the evaluation
        // dialog, 4 shows the failure screen with status 2, and 1 does nothing more.
        if (errorCode == 2) {
            sipClient.pause();
            ToastUtil.show("老师掉线了，请等待老师进入课堂");
        } else {
            dismissCurrentDialog();
            WhiteBoardRecorder.stop();
            sipClient.cleanUp();
            if (errorCode == 3) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.setTitle((CharSequence) "课程已结束");
                alertDialogBuilder.setMessage("结束后请对老师进行评价哦");
                alertDialogBuilder.setPositiveButton("去评价", new AlertDialogBuilder.ButtonClickListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        uiLocked = false;
                        openEvaluation();
                    }
                });
                alertDialogBuilder.build(false).show();
                // uiLocked is set while this dialog is up and cleared when the user goes on to
                // evaluation.
                uiLocked = true;
            } else if (errorCode == 4) {
                endWithStatus(2);
            }
        }
    }

    @Override
    public void endWithStatus(final int status) {
        // errorOccurred is set at once on the calling thread. The fragment swap runs on the UI thread
        // and is skipped if the failure screen is already shown. workState 1 means failed.
        errorOccurred = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sipClient.cleanUp();
                if (!(currentFragment instanceof WhiteBoardFailedFragment)) {
                    WhiteBoardFailedFragment wbff = new WhiteBoardFailedFragment();
                    wbff.setBoardType(WhiteBoardSocketModel.WhiteBoardType.BookingCourse);
                    wbff.setFailCode(status);
                    workState = 1;
                    replaceFragment(wbff);
                }
            }
        });

    }

    @Override
    protected void handleSocketError(int code, String errorMsg) {
        // Any non-zero error ends an ongoing reconnect before the code is mapped.
        if (code != 0 && reconnecting) {
            reconnecting = false;
            onReconnectEnded();
        }
        // Codes -6 and -7 fail with status 1. Codes -1, -2, -5 and 11 fail with status 2, and 11
        // also shows an error toast. Code 10000 moves to a waiting screen with the server message,
        // and 10001 fails with status 14. Any other code does nothing beyond ending the reconnect.
        switch (code) {
            case -7:
            case -6:
                endWithStatus(1);
                break;
            case -5:
                endWithStatus(2);
                break;
            case -2:
                endWithStatus(2);
                break;
            case -1:
                endWithStatus(2);
                break;
            case 11:
                endWithStatus(2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showError("您的答疑状态异常");
                    }
                });
                break;
            case 10000:
                switchToWaitingFragment(100, errorMsg);
                break;
            case 10001:
                endWithStatus(14);
                break;
            default:
                break;
        }
    }

    @Override
    public void switchToWorkingFragment() {
        // The guard runs before posting, but workState only becomes 2 when the posted runnable
        // runs.
        if (workState == 2) {
            return;
        }
        WhiteBoardManager.getInstance().setPaused(false);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WorkingFragment workingfragment = new WorkingFragment();
                workingfragment.setUdpMode(sipClient.getMode() == 2);
                workingfragment.setBoardType(WhiteBoardSocketModel.WhiteBoardType.BookingCourse);
                workingfragment.setTeacherInClassroom(teacherInClass);
                AppLog.error("SIP", "switchToWorkingFragment workingfragment()=" + workingfragment);
                workState = 2;
                replaceFragment(workingfragment);

                // The canvas size is resent once the working fragment has replaced the connecting
                // one.
                sipClient.resendCanvasSize(canvasSize);
            }

        });
    }

    @Override
    public void openEvaluation() {
        // connectInfo, its teacher and its tutor record must be non-null here, because they are
        // read without checks.
        evaluating = true;
        sipClient.cleanUp();
        workState = 3;
        Intent intent = new Intent(this, EvaluationTeacherActivity.class);
        intent.putExtra("intent_what", 6);
        intent.putExtra("tutor_record_id", connectInfo.tutorRecord.id);
        intent.putExtra("teacher_id", connectInfo.teacher.id);
        startActivity(intent);
        finish();
    }

    @Override
    protected void tryStartWorking() {
        // With a listener, the switcher decides when to switch. Otherwise the canvas must
        // be ready too, and its size is sent first if it is not.
        if (listener != null) {
            // In listener mode, the listener is told only once when the call has succeeded while
            // the connecting screen is still up. Without a listener, the canvas size must also
            // have been sent, and it is sent here first if needed.
            if (callSuccess && workState == 0 && currentFragment instanceof WhiteBoardConnectingFragment) {
                listener.onConnected();
            }
        } else {
            if (!canvasSent) {
                sendCanvasSize();
            }
            if (callSuccess && canvasSent && workState == 0 && currentFragment instanceof WhiteBoardConnectingFragment) {
                switchToWorkingFragment();
            }
        }
    }

    @Override
    public void handleBackAction(int controlRequest, WhiteBoardConnectInfo.PackageRemind booking) {
        // The dialog is kept in currentDialog while it is shown, and either button clears it.
        // Confirming sends a leave with the same user-agent string and finishes the activity.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle((CharSequence) getResources().getString(R.string.connect_dialog_booking_class_quit_tip));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.connect_dialog_booking_class_quit_submit), new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                currentDialog = null;
                dialog.dismiss();
                NetworkDiagnostic.logEvent("WBBack_connecting_" + tutorRecordId);
                sendLeave("useragent://viper");
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.connect_dialog_booking_class_quit_ok), new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                currentDialog = null;
                dialog.dismiss();
            }
        });
        currentDialog = alertDialogBuilder.create();
        currentDialog.show();
    }

    protected void showClassOverDialog() {
        // Unlike stop code 3, this dialog does not clean up the client or set uiLocked. The
        // cleanup happens in openEvaluation once the user chooses to evaluate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(WhiteBoardBookingCourseActivity.this);
                alertDialogBuilder.setTitle((CharSequence) "叮叮叮,下课了");
                alertDialogBuilder.setMessage("课程结束后,记得给老师评价哟");
                alertDialogBuilder.setPositiveButton("去评价", new AlertDialogBuilder.ButtonClickListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        uiLocked = false;
                        openEvaluation();
                    }
                });
                alertDialogBuilder.build(false).show();
            }
        });
    }
}
