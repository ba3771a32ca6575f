/*
 * Wraps one lazily created MediaPlayer and keeps its own copy of the player's state. Every
 * transition goes through setState, which also calls the onStateChanged hook for subclasses.
 * setVideoURI resets the player if needed, sets the source and calls prepareAsync. The async
 * onPrepared callback records the video size, fits the surface and starts playback if autoplay was
 * set by then. Each public control checks the tracked state first and silently does nothing where
 * MediaPlayer would not accept the call. The surface callbacks attach or detach the display as the
 * surface comes and goes, because the player may exist before or after the surface.
 */
package com.obtezo.zuoyeshenqi.afanti.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * A video player view: a MediaPlayer drawing into a SurfaceView that is centred and sized to the
 * video's aspect ratio. getCurrentState() follows MediaPlayer's state machine. Starting playback
 * takes the music stream's audio focus (the listener given to setAudioFocusChangeListener hears
 * focus changes); release() gives it back and frees the player.
 */
public class FullscreenVideoView extends RelativeLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {

    /** MediaPlayer's states. */
    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED, ERROR, END
    }

    protected Activity activity;
    protected MediaPlayer mediaPlayer;
    protected SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Starts as IDLE without calling onStateChanged.
     */
    private State currentState = State.IDLE;
    /**
     * Read in onPrepared, so it must be set before preparation finishes. start() from STOPPED sets
     * it to true and nothing clears it.
     */
    private boolean shouldAutoplay;
    private boolean looping;
    /**
     * Zero until the player reports a size. resizeSurface does nothing while either is zero.
     */
    private int videoWidth;
    private int videoHeight;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    public FullscreenVideoView(Context context) {
        super(context);
        init();
    }

    public FullscreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        // Added first, so children a subclass adds later draw on top. It fills the view until
        // resizeSurface shrinks it.
        surfaceView = new SurfaceView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(surfaceView, params);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Builds the player on first use, wires every callback to this view and reports IDLE.
     */
    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The surface may not exist yet. In that case surfaceCreated attaches it later.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            setState(State.IDLE);
        }
        return mediaPlayer;
    }

    /** The activity that shows this view (the controls of a subclass close it). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Loads the video and starts preparing it; it plays once prepared when autoplay is on. */
    public void setVideoURI(Uri uri) throws IOException {
        MediaPlayer player = player();
        // A fresh player is already idle. Any other state is reset, because setDataSource is only
        // accepted in IDLE.
        if (currentState != State.IDLE) {
            player.reset();
            setState(State.IDLE);
        }
        // If this throws, the IOException reaches the caller and the state stays IDLE.
        player.setDataSource(getContext(), uri);
        setState(State.INITIALIZED);
        prepare();
    }

    /** Prepares the loaded (or stopped) video again. */
    protected void prepare() {
        // MediaPlayer accepts prepareAsync only from INITIALIZED or STOPPED. Calls in other states
        // are ignored.
        if (mediaPlayer != null && (currentState == State.INITIALIZED || currentState == State.STOPPED)) {
            // Looping is applied again before each prepare, so a value set before the player
            // existed still takes effect.
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
            setState(State.PREPARING);
        }
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.audioFocusChangeListener = listener;
    }

    public State getCurrentState() {
        return currentState;
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        // Completed playback starts again from the beginning. STARTED is accepted too, so a repeat
        // call only requests focus again.
        if (currentState == State.PREPARED || currentState == State.PAUSED
                || currentState == State.PLAYBACKCOMPLETED || currentState == State.STARTED) {
            // Focus is requested only when a listener has been set.
            requestAudioFocus();
            mediaPlayer.start();
            setState(State.STARTED);
        } else if (currentState == State.STOPPED) {
            // Stopped players have to be prepared again; the prepared callback starts it.
            shouldAutoplay = true;
            prepare();
        }
    }

    public void pause() {
        if (mediaPlayer != null && currentState == State.STARTED) {
            mediaPlayer.pause();
            setState(State.PAUSED);
        }
    }

    public void stop() {
        // After stop the player must be prepared again. start() does that through autoplay.
        if (mediaPlayer != null && (currentState == State.PREPARED || currentState == State.STARTED
                || currentState == State.PAUSED || currentState == State.PLAYBACKCOMPLETED)) {
            mediaPlayer.stop();
            setState(State.STOPPED);
        }
    }

    /** Frees the player and the audio focus; the view cannot play afterwards. */
    public void release() {
        abandonAudioFocus();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // END is reported even when no player existed, so a subclass always sees the final state.
        setState(State.END);
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && (currentState == State.PREPARED || currentState == State.STARTED
                || currentState == State.PAUSED || currentState == State.PLAYBACKCOMPLETED)) {
            // No clamping is done here. Calls in any other state are dropped.
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        // Uses the tracked state, not MediaPlayer.isPlaying(), so buffering while started still
        // counts as playing.
        return mediaPlayer != null && currentState == State.STARTED;
    }

    /** Position in milliseconds, 0 before the video is prepared. */
    public int getCurrentPosition() {
        if (mediaPlayer != null && (currentState == State.STARTED || currentState == State.PAUSED
                || currentState == State.PREPARED || currentState == State.PLAYBACKCOMPLETED)) {
            // The guard keeps the call out of IDLE, INITIALIZED, PREPARING, STOPPED and ERROR.
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /** Length in milliseconds, -1 when not known yet. */
    public int getDuration() {
        if (mediaPlayer != null && (currentState == State.STARTED || currentState == State.PAUSED
                || currentState == State.PREPARED || currentState == State.PLAYBACKCOMPLETED)) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    private void setState(State state) {
        // The field is set before the hook runs, so getCurrentState() inside onStateChanged
        // returns the new state.
        currentState = state;
        onStateChanged(state);
    }

    /** Called on every state change; subclasses update their controls here. */
    protected void onStateChanged(State state) {
    }

    /** Called when the player starts (true) or stops (false) waiting for data. */
    protected void onBuffering(boolean buffering) {
    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null && audioFocusChangeListener != null) {
            // Requests full gain on the music stream. abandonAudioFocus passes the same listener
            // to give it back.
            am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null && audioFocusChangeListener != null) {
            am.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    /** Sizes the surface to the largest rectangle of the video's aspect ratio that fits. */
    private void resizeSurface() {
        int width = getWidth();
        int height = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        // Compares the two aspect ratios by cross-multiplying in long, which avoids division and
        // int overflow. A 1920x1080 video in a 1080x1920 view gives 3686400 > 1166400, so the
        // width is 1080 and the height 1080*1080/1920 = 607.
        if ((long) videoWidth * height > (long) width * videoHeight) {
            params.width = width;
            params.height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            params.width = (int) ((long) height * videoWidth / videoHeight);
            params.height = height;
        }
        // CENTER_IN_PARENT keeps the smaller surface centred, with the black background filling
        // the rest.
        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the resize runs after the current layout pass, when getWidth and getHeight
        // return the new size.
        post(new Runnable() {
            @Override
            public void run() {
                resizeSurface();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Covers a player created before the surface was valid.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches the display so the player stops drawing to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PREPARED is set before start() is called, because start() only proceeds from PREPARED
        // and a few later states.
        setState(State.PREPARED);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        resizeSurface();
        if (shouldAutoplay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping player keeps playing, so the state stays STARTED.
        if (!mp.isLooping()) {
            setState(State.PLAYBACKCOMPLETED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(State.ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        // Controls stay no-ops in ERROR until setVideoURI resets the player.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The reported size can be 0 before it is known. resizeSurface skips that case.
        videoWidth = width;
        videoHeight = height;
        resizeSurface();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBuffering(false);
        }
        // The buffering hooks run, and false still reports the info as unhandled.
        return false;
    }
}
