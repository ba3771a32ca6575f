package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * App-wide state of the live-tutoring voice service: whether it runs, the voice channel, and
 * where the sound goes (earpiece or speaker). The voice engine (Agora) is not part of this
 * build: joining a channel reports that the engine is missing to the event handler.
 */
public class WhiteBoardManager {
    private static final String TAG = "WhiteBoardManager";
    /** Agora's ERR_NOT_INITIALIZED. */
    private static final int ERR_NO_ENGINE = 7;

    private static WhiteBoardManager instance;

    private volatile boolean serviceRunning = false;
    private volatile boolean channelJoined = false;
    private volatile boolean connecting = true;
    private volatile boolean paused = false;
    private IRtcEngineEventHandler eventHandler;

    public static synchronized WhiteBoardManager getInstance() {
        if (instance == null) {
            instance = new WhiteBoardManager();
        }
        return instance;
    }

    /** Starts (true) or stops the voice service. */
    public void setServiceEnabled(boolean enabled) {
        serviceRunning = enabled;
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
        if (audio != null) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        IRtcEngineEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onError(ERR_NO_ENGINE);
        }
    }

    public void leaveChannel() {
        boolean wasJoined = channelJoined;
        channelJoined = false;
        IRtcEngineEventHandler handler = eventHandler;
        if (wasJoined && handler != null) {
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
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
            audio.setSpeakerphoneOn(!earpiece);
        }
    }

    public void setSpeakerOn(boolean on) {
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
        return context != null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
    }
}
