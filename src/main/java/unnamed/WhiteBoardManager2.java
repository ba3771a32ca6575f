/*
 * Ties a whiteboard session's socket model, bound background service and voice channel together
 * behind one facade. start marks a start as pending, then starts and binds the service. When the
 * binding connects, the service gets the socket model's listener, the model gets the service, and
 * a pending start recreates the socket. Events from both the socket model and the voice channel go
 * to socketListener, which forwards each one to the caller's listener. cleanUp leaves the channel,
 * closes and unbinds the service and nulls the fields; after that the null-checked senders do
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.service.WhiteBoardService;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel;

public class WhiteBoardManager2 {

    /**
     * Used with the app's own package name to start and stop the service, while binding targets
     * WhiteBoardService by class.
     */
    private static final String ACTION_SERVICE = "com.obtezo.zuoyeshenqi.afanti.service.WhiteBoardService.action";
    private static final int RETRY_LIMIT = 100;

    public static final int CHANNEL_JOINED = 2000;

    private WhiteBoardSocketModel socketModel;
    private AgoraChannel agoraChannel;

    private WhiteBoardListener callback;

    /**
     * Tells onServiceConnected to recreate the socket, and tells cleanUp that a bind was requested
     * but has not connected yet.
     */
    private volatile boolean pendingStart = false;

    /**
     * Either 1 or 2, since setMode stores no other value; only 2 lets sendUserMessage through.
     */
    private int mode = 1;

    public WhiteBoardManager2(Activity activity, WhiteBoardConnectInfo connectInfo,
                             WhiteBoardListener callback, String wbToken) {

        this.callback = callback;

        // socketListener is set by a field initializer, so it already holds its object here even
        // though it is declared below the constructor. Both the channel and the socket model
        // report into it.
        agoraChannel = new AgoraChannel(activity, connectInfo, socketListener);
        socketModel = new WhiteBoardSocketModel(activity, connectInfo, socketListener, wbToken);
    }

    /**
     * Every event is dropped while callback is null.
     */
    private WhiteBoardListener socketListener = new WhiteBoardListener() {
        @Override
        public void onData(WhiteBoardSocketData.WBSocketDataBase data) {
            if (callback != null) {
                callback.onData(data);
            }
        }

        @Override
        public void onError(int err, String msg) {
            if (callback != null) {
                callback.onError(err, msg);
            }
        }

        @Override
        public void onTimeout() {
            Log2.info("SIP", "WhiteBoardModel :: onSocketTimeOut()");
            if (callback != null) {
                callback.onTimeout();
            }
        }

        @Override
        public void onClosed() {
            Log2.info("SIP", "WhiteBoardModel :: onSocketClosed()");
            if (callback != null) {
                callback.onClosed();
            }
        }
    };

    WhiteBoardService boundService = null;

    private void bindWhiteBoardService() {
        // BIND_AUTO_CREATE creates the service for this binding if it is not already running.
        Intent intent = new Intent(LeshangxueApplication.getGlobalContext(), WhiteBoardService.class);
        LeshangxueApplication.getGlobalContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWhiteBoardService() {
        // Does nothing unless a connection has been made.
        if (boundService != null) {
            socketModel.setService((WhiteBoardService) null);
            boundService.setListener((WhiteBoardService.ServiceListener) null);
            LeshangxueApplication.getGlobalContext().unbindService(serviceConnection);
        }
    }

    private void startWhiteBoardService() {
        Intent intent = new Intent();
        intent.setPackage(LeshangxueApplication.getGlobalContext().getPackageName());
        intent.setAction(ACTION_SERVICE);
        LeshangxueApplication.getGlobalContext().startService(intent);
    }

    private void stopWhiteBoardService() {
        Intent intent = new Intent();
        intent.setPackage(LeshangxueApplication.getGlobalContext().getPackageName());
        intent.setAction(ACTION_SERVICE);
        LeshangxueApplication.getGlobalContext().stopService(intent);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection that arrives after cleanUp has nulled socketModel is ignored.
            if (socketModel == null) {
                return;
            }
            boundService = ((WhiteBoardService.LocalBinder) service).getService();
            boundService.setListener(socketModel.socketListener);
            socketModel.setService(boundService);
            // Only the first connection after start recreates the socket; a later reconnection
            // only rewires the references.
            if (pendingStart) {
                pendingStart = false;
                socketModel.recreateSocket();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService.setListener((WhiteBoardService.ServiceListener) null);
            boundService = null;
            socketModel.setService((WhiteBoardService) null);
        }
    };

    public interface LineListener {
        void onLine(WhiteBoardSocketData.WBMessageLine line);
    }

    public void setSpeakerOn(boolean isOn) {
        if (agoraChannel != null) {
            agoraChannel.setSpeakerOn(isOn);
        }
    }

    public interface WhiteBoardListener {

        void onData(WhiteBoardSocketData.WBSocketDataBase data);

        void onError(int err, String msg);

        void onTimeout();

        void onClosed();

        // The socket model reports each decoded control message under its own name; by default
        // all of them arrive at onData, where the activities dispatch on the message type.
        default void onSocketRecvAccept(WhiteBoardSocketData.WBSocketDataAccept msg) {
            onData(msg);
        }

        default void onSocketRecvReject(WhiteBoardSocketData.WBSocketDataReject msg) {
            onData(msg);
        }

        default void onSocketRecvLeave(WhiteBoardSocketData.WBSocketDataLeave msg) {
            onData(msg);
        }

        default void onSocketRecvNotify(WhiteBoardSocketData.WBSocketDataNotify msg) {
            onData(msg);
        }

        default void onSocketRecvCharging(WhiteBoardSocketData.WBSocketDataCharging msg) {
            onData(msg);
        }

        default void onSocketRecvChargingPause(WhiteBoardSocketData.WBSocketDataChargingPause msg) {
            onData(msg);
        }

        default void onSocketRecvConnectACK(WhiteBoardSocketData.WBSocketDataConnectACK msg) {
            onData(msg);
        }

        default void onSocketRecvJoinACK(WhiteBoardSocketData.WBSocketDataJoinACK msg) {
            onData(msg);
        }

        default void onSocketRecvInviteACK(WhiteBoardSocketData.WBSocketDataInviteACK msg) {
            onData(msg);
        }

        default void onSocketRecvRejoinACK(WhiteBoardSocketData.WBSocketDataRejoinACK msg) {
            onData(msg);
        }

        default void onSocketRecvReConnectACK(WhiteBoardSocketData.WBSocketDataReConnectACK msg) {
            onData(msg);
        }

        default void onSocketRecvReady(WhiteBoardSocketData.WBSocketDataReady msg) {
            onData(msg);
        }

        default void onSocketRecvReJoinAccept(WhiteBoardSocketData.WBSocketDataReJoinAccept msg) {
            onData(msg);
        }

        default void onSocketRecvReadyACK(WhiteBoardSocketData.WBSocketDataReadyACK msg) {
            onData(msg);
        }

        default void onClassBegin(WhiteBoardSocketData.WBClassBeginNotify msg) {
            onData(msg);
        }

        default void onClassOver(WhiteBoardSocketData.WBClassOverNotify msg) {
            onData(msg);
        }
    }

    public void release() {
        // Calls the model's sendInvite and dereferences socketModel without a check, so it must
        // run before cleanUp.
        socketModel.sendInvite();
    }

    /**
     * Makes the same call as sendCanvasSize.
     */
    public void resendCanvasSize(WhiteBoardSocketData.WBMessageCanvasSize data) {
        if (socketModel != null) {
            socketModel.setCanvasSize(data);
        }
    }

    public void sendCanvasSize(WhiteBoardSocketData.WBMessageCanvasSize data) {
        if (socketModel != null) {
            socketModel.setCanvasSize(data);
        }
    }

    public void setMode(int mode) {
        // Any value other than 2 falls back to mode 1 and disables the socket model.
        if (mode == 2) {
            this.mode = 2;
            socketModel.setEnabled(true);
        } else {
            this.mode = 1;
            socketModel.setEnabled(false);
        }
    }

    public int getMode() {
        return mode;
    }

    public void sendPoint(float x, float y, int type) {
        if (socketModel != null) {
            socketModel.sendReady(x, y, type);
        }
    }

    public void sendLineDetail(WhiteBoardSocketData.WBMessageLineDetail data) {
        if (socketModel != null) {
            socketModel.sendLine(data);
        }
    }

    public void setWhiteBoardType(WhiteBoardSocketModel.WhiteBoardType boardType) {
        socketModel.setBoardType(boardType);
    }

    /**
     * Goes out through the model's sendJoin.
     */
    public void sendRaw(String json) {
        if (socketModel != null) {
            socketModel.sendJoin(json);
        }
    }

    public void sendUserMessage(String event, int what, String data) {
        // Skipped unless mode is 2; goes out through the model's connectWithToken.
        if (mode == 2) {
            socketModel.connectWithToken(event, what, data);
        }
    }

    /**
     * Goes out through the model's sendImage with the event and reason.
     */
    public void sendEvent(String event, String reason) {
        if (socketModel != null) {
            socketModel.sendImage(event, reason);
        }
    }

    /**
     * pendingStart is set before binding so that onServiceConnected sees it.
     */
    public void start() {
        pendingStart = true;
        startWhiteBoardService();
        bindWhiteBoardService();
    }

    public void restartSocket(String wbToken) {
        Log2.info("SIP", "WBModel :: reStartSocket");
        // The service's socket is closed before the model restarts with the new token. Without a
        // bound service, only a failure event is logged.
        if (boundService != null) {
            Log2.info("SIP", "WB_SERVICE ## 2");
            boundService.closeSocket();
            socketModel.restartSocket(wbToken);
        } else {
            NetworkDiagnostic.logEvent("WBDisconnectFail_WbServiceIsNull");
        }
    }

    public void startConnecting() {
        String s = "start connecting sip";
        Log2.error("SIP", s);
        Analytics.onEvent("start_connect_sip", null);
        if (agoraChannel != null) {
            // leave resets channelLeft, so the join that follows always issues joinChannel.
            agoraChannel.leave();
            agoraChannel.join();
        }
    }

    public void sendControl(String text) {
        if (socketModel != null) {
            socketModel.sendRejoin(text);
        }
    }

    public void cleanUp() {
        Log2.info("SIP", "WB_Model -- cleanUp");
        if (agoraChannel != null) {
            agoraChannel.leave();
        }

        // The flag is read before it is cleared. True means bind was called but onServiceConnected
        // never ran, so the binding is undone below without calling into the service.
        boolean notYetConnected = pendingStart;
        pendingStart = false;

        // A bound service is closed, shut down, unbound and then stopped, in that order.
        if (boundService != null) {
            Log2.info("SIP", "WB_SERVICE ## 1");
            boundService.closeSocket();
            boundService.shutdown();
            unbindWhiteBoardService();
            stopWhiteBoardService();
        } else if (notYetConnected) {
            LeshangxueApplication.getGlobalContext().unbindService(serviceConnection);
            stopWhiteBoardService();
        }

        if (socketModel != null) {
            socketModel.release();
        }

        // With these cleared, the null-checked methods do nothing and a late onServiceConnected
        // returns early.
        agoraChannel = null;
        socketModel = null;
        boundService = null;
    }

    public void sendText(String text) {
        if (socketModel != null) {
            // Goes out through the model's sendLeave.
            socketModel.sendLeave(text);
        }
    }

    public void sendCommand(String text) {
        if (socketModel != null) {
            // Goes out through the model's sendQuickReply.
            socketModel.sendQuickReply(text);
        }
    }

    public void pause() {
        if (socketModel != null) {
            // Calls the model's sendBuffered.
            socketModel.sendBuffered();
        }
    }

    public void resume() {
        if (socketModel != null) {
            // Calls the model's flushMessages.
            socketModel.flushMessages();
        }
    }
}
