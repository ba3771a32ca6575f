/*
 * Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (io.agora.rtc): the voice engine's
 * callbacks (channel joined / left, users coming and going, errors). Every callback does nothing
 * unless overridden. There is no Agora voice service here, so no engine ever calls them by itself.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics handed to onLeaveChannel. */
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onError(int err) {
    }
}
