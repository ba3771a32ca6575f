package com.obtezo.zuoyeshenqi.afanti.audio;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import unnamed.AudioPlayListener;

/**
 * The app's single voice player. Its state follows MediaPlayer's: End while no clip is loaded
 * (stop() releases the player), Preparing, Started, Paused, PlaybackCompleted.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    public enum PlayState {
        Idle, Preparing, Started, Paused, PlaybackCompleted, Stopped, End
    }

    private static AudioPlayer instance;

    private MediaPlayer player;
    private PlayState state = PlayState.End;
    private AudioManager currentAudio;
    private AudioPlayListener listener;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public PlayState getState() {
        return state;
    }

    /**
     * The clip last given to play(), or null.
     */
    public AudioManager getCurrentAudio() {
        return currentAudio;
    }

    /**
     * Stops whatever plays and starts audio; the listener hears onPlaybackStart once the clip is
     * prepared and playing.
     */
    public void play(AudioManager audio, AudioPlayListener playListener) {
        stop();
        if (audio == null || audio.getSource() == null) {
            return;
        }
        currentAudio = audio;
        listener = playListener;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setDataSource(audio.getSource());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + audio.getSource() + ": " + e);
            release();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                mp.start();
                state = PlayState.Started;
                if (listener != null) {
                    listener.onPlaybackStart();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    state = PlayState.PlaybackCompleted;
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra);
                if (mp == player) {
                    stop();
                }
                return true;
            }
        });
        state = PlayState.Preparing;
        mediaPlayer.prepareAsync();
    }

    public void pause() {
        if (player != null && state == PlayState.Started) {
            player.pause();
            state = PlayState.Paused;
        }
    }

    /**
     * Continues a paused clip, or plays a finished one again from the start.
     */
    public void resume() {
        if (player != null && (state == PlayState.Paused || state == PlayState.PlaybackCompleted)) {
            player.start();
            state = PlayState.Started;
        }
    }

    /**
     * Plays the current clip again from the start.
     */
    public void restart() {
        if (currentAudio != null) {
            play(currentAudio, listener);
        }
    }

    /**
     * Current position in milliseconds, 0 when nothing is loaded.
     */
    public int getCurrentPosition() {
        if (player != null && state != PlayState.Preparing) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Stops and releases the player (state End) and tells the listener.
     */
    public void stop() {
        if (player != null) {
            if (state == PlayState.Started || state == PlayState.Paused || state == PlayState.PlaybackCompleted) {
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "stop: " + e);
                }
            }
            release();
            AudioPlayListener old = listener;
            listener = null;
            if (old != null) {
                old.onPlaybackStop();
            }
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = PlayState.End;
    }
}
