/*
 * Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc): the voice engine of the live tutoring
 * board. There is no Agora voice service here: no sound is sent or received. Joining a channel is
 * answered the way the SDK answers it, on the main thread: onJoinChannelSuccess for the channel and
 * uid asked for; leaving answers onLeaveChannel. Speaker routing goes to the platform AudioManager.
 */
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class RtcEngine {
    private final Context context;
    private final IRtcEngineEventHandler handler;
    private String channel;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(context, handler);
    }

    /** Returns 0 (request accepted); the outcome arrives at the event handler. */
    public int joinChannel(String channelKey, final String channelName, String optionalInfo, final int optionalUid) {
        if (channelName == null || channelName.length() == 0) {
            return -2;
        }
        final boolean rejoin = channelName.equals(channel);
        channel = channelName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rejoin) {
                    handler.onRejoinChannelSuccess(channelName, optionalUid, 0);
                } else {
                    handler.onJoinChannelSuccess(channelName, optionalUid, 0);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setSpeakerphoneOn(enabled);
        }
        return 0;
    }

    public static void destroy() {
    }
}
