/*
 * A process-wide singleton holding the voice state of a tutoring session as volatile flags, plus a
 * lazily created Agora RtcEngine. The engine is built once, on the first joinChannel, with a fixed
 * forwarder as its event handler. The forwarder passes each event to whatever handler
 * setEventHandler stored last, so screens can swap handlers without recreating the engine. Audio
 * routing and mode go through the system AudioManager, found through the application's global
 * context, and every audio step is skipped when that context is null. Switching the service off
 * leaves the channel and then restores normal audio.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * App-wide state of the live-tutoring voice service: whether it runs, the voice channel (through
 * the Agora engine, whose answers go to the event handler set last), and where the sound goes
 * (earpiece or speaker).
 */
public class WhiteBoardManager {
    private static final String TAG = "WhiteBoardManager";

    private static WhiteBoardManager instance;

    /**
     * The flags are volatile so a write made on one thread is seen by readers on another without
     * locking.
     */
    private volatile boolean serviceRunning = false;
    private volatile boolean channelJoined = false;
    /**
     * Starts true, so a fresh manager reports the session as connecting until setConnecting(false)
     * is called.
     */
    private volatile boolean connecting = true;
    private volatile boolean paused = false;
    private volatile IRtcEngineEventHandler eventHandler;
    /**
     * Null until engine() first runs; leaveChannel checks for null so that it never creates an
     * engine just to leave.
     */
    private RtcEngine engine;

    /** Hands each engine answer to the handler of the channel that is current. */
    private final IRtcEngineEventHandler forwarder = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The field is read once into a local, so a concurrent setEventHandler(null) between
            // the null check and the call cannot cause a NullPointerException; the same pattern
            // repeats in every callback below.
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onLeaveChannel(stats);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onConnectionLost() {
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onConnectionLost();
            }
        }

        @Override
        public void onError(int err) {
            IRtcEngineEventHandler h = eventHandler;
            if (h != null) {
                h.onError(err);
            }
        }
    };

    /**
     * Synchronized so two threads calling at the same time on first use still get one shared
     * instance.
     */
    public static synchronized WhiteBoardManager getInstance() {
        if (instance == null) {
            instance = new WhiteBoardManager();
        }
        return instance;
    }

    /** Starts (true) or stops the voice service. */
    public void setServiceEnabled(boolean enabled) {
        serviceRunning = enabled;
        // Only stopping has side effects: the channel is left before the audio mode is reset to
        // normal. Enabling just sets the flag.
        if (!enabled) {
            leaveChannel();
            resetAudio();
        }
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public void setEventHandler(IRtcEngineEventHandler handler) {
        this.eventHandler = handler;
    }

    /** Asks to join the voice channel; the outcome goes to the event handler. */
    public void joinChannel(String channel, String info, int uid) {
        Log2.info(TAG, "join channel " + channel + " as " + uid);
        AudioManager audio = audioManager();
        // Communication mode is set before the join so the call audio is routed for voice; without
        // a context the join still goes ahead.
        if (audio != null) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // The first argument is passed as null. The join is asynchronous: success or failure
        // arrives through the forwarder to the current handler. channelJoined is not set here;
        // callers set it through setChannelJoined.
        engine().joinChannel(null, channel, info, uid);
    }

    public void leaveChannel() {
        // The flag is cleared even when no engine was ever made.
        channelJoined = false;
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    private synchronized RtcEngine engine() {
        if (engine == null) {
            // Created once with the forwarder, so later handler changes need no new engine.
            engine = RtcEngine.create(LeshangxueApplication.getGlobalContext(), "", forwarder);
        }
        return engine;
    }

    public void setChannelJoined(boolean joined) {
        channelJoined = joined;
    }

    public boolean isChannelJoined() {
        return channelJoined;
    }

    /** True: sound through the earpiece; false: through the speaker (or a headset). */
    public void setEarpieceMode(boolean earpiece) {
        AudioManager audio = audioManager();
        if (audio != null) {
            // The value is inverted: earpiece true turns the speakerphone off.
            audio.setSpeakerphoneOn(!earpiece);
        }
    }

    public void setSpeakerOn(boolean on) {
        // setSpeakerOn(true) becomes setEarpieceMode(false), which calls setSpeakerphoneOn(true).
        setEarpieceMode(!on);
    }

    /** Gives the audio back to normal use. */
    public void resetAudio() {
        AudioManager audio = audioManager();
        if (audio != null) {
            audio.setSpeakerphoneOn(false);
            audio.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /** The session is still connecting (false once the board is up). */
    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    private AudioManager audioManager() {
        Context context = LeshangxueApplication.getGlobalContext();
        // Returns null when there is no context, and every caller then skips its audio work.
        return context != null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
    }
}
