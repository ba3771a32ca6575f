package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioPlayer;

import java.util.Locale;

/**
 * Plays a question's voice clip through AudioPlayer and shows its progress in an audio panel:
 * the elapsed time, a progress bar and the total time (mm:ss). Playback starts on bind and stops
 * when the panel leaves the window or on stop().
 */
public class AudioController implements AudioPlayListener {
    private static final int TICK_MS = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioManager audio;
    private TextView currentTimeView;
    private SeekBar progressBar;
    private TextView totalTimeView;
    private boolean playing;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            AudioPlayer player = AudioPlayer.getInstance();
            if (player.getCurrentAudio() != audio) {
                return;
            }
            AudioPlayer.PlayState state = player.getState();
            if (state == AudioPlayer.PlayState.PlaybackCompleted) {
                showProgress(audio.getDuration());
                playing = false;
                return;
            }
            showProgress(player.getCurrentPosition());
            if (state == AudioPlayer.PlayState.Started || state == AudioPlayer.PlayState.Preparing
                    || state == AudioPlayer.PlayState.Paused) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Shows the clip in the panel's views and starts playing it. */
    public void bind(AudioManager audio, TextView currentTime, SeekBar progress, TextView totalTime) {
        this.audio = audio;
        this.currentTimeView = currentTime;
        this.progressBar = progress;
        this.totalTimeView = totalTime;
        progress.setMax(Math.max(audio.getDuration(), 1));
        // AudioPlayer cannot seek, so the bar only shows the progress.
        progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progress.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop();
            }
        });
        totalTime.setText(formatTime(audio.getDuration()));
        showProgress(0);
        play();
    }

    /** Plays the clip from the start. */
    public void play() {
        if (audio == null) {
            return;
        }
        playing = true;
        AudioPlayer.getInstance().play(audio, this);
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /** Stops the clip if it is this controller's. */
    public void stop() {
        handler.removeCallbacks(ticker);
        if (playing && AudioPlayer.getInstance().getCurrentAudio() == audio) {
            AudioPlayer.getInstance().stop();
        }
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onPlaybackStart() {
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    public void onPlaybackStop() {
        playing = false;
        handler.removeCallbacks(ticker);
    }

    private void showProgress(int positionMs) {
        if (progressBar != null) {
            progressBar.setProgress(positionMs);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(positionMs));
        }
    }

    /** 83000 ms gives "01:23". */
    static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
