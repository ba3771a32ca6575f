/*
 * Joins and leaves one voice channel for a whiteboard session. join and leave pass the work to the
 * shared WhiteBoardManager singleton. The engine event handler built in the constructor reports
 * results back. The channelLeft flag is shared between those callbacks and join, so join only
 * requests a join when the last known state is "left". A successful join also sets the audio route
 * from the activity's headset mode and tells the listener.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBaseActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardConnectInfo;

import io.agora.rtc.IRtcEngineEventHandler;

public class AgoraChannel {
    private final String LOG_TAG = "SIP";
    private static final int STATE_LEFT = 0;
    private static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;

    private IRtcEngineEventHandler eventHandler;
    private Activity activity;
    private WhiteBoardConnectInfo connectInfo;
    WhiteBoardManager2.WhiteBoardListener callback;

    /**
     * Starts true so the first join call goes through. It is volatile because engine callbacks can
     * set it on a thread other than the one calling join and leave.
     */
    private volatile boolean channelLeft = true;

    public AgoraChannel(Activity activity, WhiteBoardConnectInfo connectInfo, WhiteBoardManager2.WhiteBoardListener callback) {
        this.activity = activity;
        this.connectInfo = connectInfo;
        this.callback = callback;
        eventHandler = new IRtcEngineEventHandler() {

            @Override
            public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
                channelLeft = false;
                Log2.debug(LOG_TAG, "user " + uid + " joined.");
                WhiteBoardManager.getInstance().setChannelJoined(true);
                // The activity must be a WhiteBoardBaseActivity or this cast throws. Earpiece mode
                // is set to the opposite of what isHeadsetMode returns.
                final boolean speakerOn =  ((WhiteBoardBaseActivity) AgoraChannel.this.activity).isHeadsetMode();
                WhiteBoardManager.getInstance().setEarpieceMode(!speakerOn);
                if (AgoraChannel.this.callback != null) {
                    // Success is delivered through onError with code CHANNEL_JOINED and an empty
                    // message, so the listener must tell it apart by the code.
                    AgoraChannel.this.callback.onError(WhiteBoardManager2.CHANNEL_JOINED, "");
                }
                Analytics.onEvent("join_channel_success", null);
            }

            @Override
            public void onLeaveChannel(RtcStats stats) {
                channelLeft = true;
                Log2.debug(LOG_TAG, "onLeaveChannel");
                Analytics.onEvent("leave_channel_success", null);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                Log2.debug(LOG_TAG, "onUserOffline, uid=" + uid);
            }

            @Override
            public void onError(int err) {
                Log2.debug(LOG_TAG, "onError, err code " + err);
            }
            @Override
            public void onRejoinChannelSuccess(String channel, final int uid, int elapsed) {
                Log2.debug(LOG_TAG, "onRejoinSuccess");
                channelLeft = false;
            }

            @Override
            public void onConnectionLost() {
                String reason = "onConnectionLost";
                Log2.debug(LOG_TAG, reason);
                // A lost connection counts as left, so the next join call issues a fresh
                // joinChannel.
                channelLeft = true;
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                Log2.debug(LOG_TAG, "user " + uid + " joined.");
                Analytics.onEvent("user_joined_" + uid, null);
            }

        };
    }

    public void join() {
        Log2.error(LOG_TAG, "mBCallIdle" + "  --  init");
        // The handler is installed before joining so that callbacks for this join reach this
        // instance.
        WhiteBoardManager.getInstance().setEventHandler(eventHandler);
        String channel = "" + connectInfo.channelInfo.channelId;
        int uid = UserInfo.getInstance().getUserId();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Skips joining while a join has succeeded and no leave or lost connection has been seen
        // since.
        if (channelLeft) {
            Analytics.onEvent("join_channel", null);
            WhiteBoardManager.getInstance().joinChannel(channel, "AFanTi", uid);
        }
    }

    public void setSpeakerOn(boolean on) {
        // Exceptions from the route change are logged at verbose level and dropped, so callers
        // never see them.
        try {
            WhiteBoardManager.getInstance().setEarpieceMode(!on);
        } catch (Exception e) {
            Log2.verbose(LOG_TAG, "set speaker on " + e);
        }
    }

    public void leave() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WhiteBoardManager.getInstance().resetAudio();

        Analytics.onEvent("leave_channel", null);

        WhiteBoardManager.getInstance().leaveChannel();
        // Set here without waiting for onLeaveChannel, so a join right after leave is not skipped.
        channelLeft = true;
    }

}
