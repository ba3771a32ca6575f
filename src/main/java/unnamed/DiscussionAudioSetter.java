/*
 * Binds a discussion's text, photo and audio row into a DiscussionContentHolder and controls
 * playback of one audio at a time. All state is static and shared by every row. currentPlayback
 * holds the playing row's position and last progress, audioPlayer is the shared player, and
 * progressTask is the timer that feeds the seek bar. A click goes through AudioRowClickListener to
 * togglePlayback. A fresh start goes through PlaybackStartListener, which creates the timer whose
 * PlaybackProgressCallback writes progress back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioPlayer;

public class DiscussionAudioSetter {
    private static final String TAG = "DiscussionContentViewHolderSetter";
    static PlaybackState currentPlayback = null;
    static AudioPlayer audioPlayer = AudioPlayer.getInstance();
    private static ProgressTimer progressTask = null;
    /**
     * Divisor applied to the audio duration to get the seek bar maximum.
     */
    private static int progressUnit = 10;

    /**
     * Stops the player, cancels the timer and forgets the current row. The row's widgets are not
     * reset here; callers do that with PlaybackState.reset.
     */
    public static void stopAudio() {
        audioPlayer.stop();
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        currentPlayback = null;
    }

    private static void showText(DiscussionContentHolder holder, String discussionTextContent) {
        // Null or empty text hides the text view so it takes no space.
        if (!TextUtils.isEmpty(discussionTextContent)) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(discussionTextContent);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
    }

    public static void bindDiscussion(final Discussion discussion, DiscussionContentHolder holder, final int position, final Context context) {
        if (discussion != null) {
            showText(holder, discussion.getTextContent());
            bindAudioRow(discussion, holder, position, context);
        }
    }

    /**
     * Moves the player one step: playing pauses, paused or completed resumes, stopped restarts.
     * Only in the End state is the given audio loaded, with a listener that sets up the seek bar.
     * Pause and resume also pause or resume the timer, so the seek bar stays in step.
     */
    public static void togglePlayback(final AudioManager audioToPlay, final DiscussionContentHolder holder, final String tag) {
        final AudioPlayer.PlayState state = audioPlayer.getState();
        switch (state) {
            case Started:
                audioPlayer.pause();
                progressTask.setPaused(true);
                break;
            case Paused:
            case PlaybackCompleted:
                audioPlayer.resume();
                progressTask.setPaused(false);
                break;
            case Stopped:
                audioPlayer.restart();
                break;
            case End:
                audioPlayer.play(audioToPlay, new PlaybackStartListener(audioToPlay, holder, tag));
                break;
            default:
                audioPlayer.stop();
                break;
        }
        // Runs after every branch so the icon matches whatever state the player ends in.
        updatePlayIcon(holder.playButton);
    }



    static boolean isCurrentPosition(int i) {
        return currentPlayback != null && currentPlayback.getPosition() == i;
    }

    /**
     * Does nothing when no row is current. Otherwise it resets that row's widgets and stops
     * playback.
     */
    public static void release() {
        if (currentPlayback != null) {
            currentPlayback.reset();
            stopAudio();
        }
    }





    static void updatePlayIcon(final ImageButton audioButton) {
        if (audioButton != null) {
            // Only Started shows the pause icon; every other state shows the play icon.
            if (audioPlayer.getState() == AudioPlayer.PlayState.Started) {
                audioButton.setImageResource(R.drawable.ic_media_pause);
            } else
                audioButton.setImageResource(R.drawable.btn_play_audio);
        }
    }



    private static void bindAudioRow(final Discussion discussion, final DiscussionContentHolder holder, final int position, final Context context) {
        // The audio row is used only when there is no photo. With a photo, a small audio icon and
        // duration on the image take its place.
        if (TextUtils.isEmpty(discussion.getPhotoUrl())) {
            holder.imageLayout.setVisibility(View.GONE);
            if (discussion.getAudio() == null) {
                holder.audioLayout.setVisibility(View.GONE);
            } else {
                // If this position is the playing one, the rebound row restores its stored
                // progress, so progress 350 shows 3" with the seek bar at 350.
                if (isCurrentPosition(position)) {
                    AppLog.debug(TAG, "Mark " + position);
                    holder.progressText.setText(currentPlayback.getProgress() / 100 + "\"");
                    holder.seekBar.setProgress(currentPlayback.getProgress());
                    holder.durationText.setText(currentPlayback.getAudio().getDuration() / 1000 + "\"");
                    updatePlayIcon(holder.playButton);
                } else {
                    holder.progressText.setText("0\"");
                    holder.seekBar.setProgress(0);
                    holder.durationText.setText(discussion.getAudio().getDuration() / 1000 + "\"");
                    holder.playButton.setImageResource(R.drawable.btn_play_audio);
                }
                holder.audioLayout.setVisibility(View.VISIBLE);
                // Playback listeners compare against the audio id in the seek bar tag, and the
                // click listener plays the AudioManager in the button tag.
                holder.seekBar.setTag(discussion.getAudio().getAudioId());
                holder.playButton.setTag(discussion.getAudio());
                holder.playButton.setOnClickListener(new AudioRowClickListener(holder, position));
            }
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.audioLayout.setVisibility(View.GONE);
            PhotoUtils.showImage(holder.imageView, R.drawable.ic_question_thumbnail, discussion);
            if (discussion.getAudio() != null) {
                holder.imageAudioIcon.setVisibility(View.VISIBLE);
                holder.imageAudioDurationText.setVisibility(View.VISIBLE);
                holder.imageAudioDurationText.setText(discussion.getAudio().getDuration()/1000 + "\"");
            } else {
                holder.imageAudioIcon.setVisibility(View.GONE);
                holder.imageAudioDurationText.setVisibility(View.GONE);
            }
            holder.imageView.setOnClickListener(new OpenQuestionClickListener(context, discussion));
        }
    }

    static class PlaybackState {
        private AudioManager audio;
        private int position;
        private DiscussionContentHolder holder;
        private int progress;

        public PlaybackState(AudioManager audio, int position, DiscussionContentHolder holder) {
            this.audio = audio;
            this.position = position;
            this.holder = holder;
        }

        public AudioManager getAudio() {
            return audio;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Returns the remembered holder's counter, seek bar and icon to their idle look without
         * touching the player.
         */
        public void reset() {
            holder.progressText.setText("0\"");
            holder.seekBar.setProgress(0);
            holder.playButton.setImageResource(R.drawable.btn_play_audio);
        }
    }

    static class PlaybackStartListener implements AudioPlayListener {
        private AudioManager audio;
        DiscussionContentHolder holder;
        String userTag;

        public PlaybackStartListener(AudioManager audio, DiscussionContentHolder holder, String userTag) {
            this.audio = audio;
            this.holder = holder;
            this.userTag = userTag;
        }

        @Override
        public void onPlaybackStop() {
            // do nothing
        }

        @Override
        public void onPlaybackStart() {
            // With progressUnit 10, a duration of 5000 gives a maximum of 500, and the counter
            // reaches 5" at the end.
            final int max = audio.getDuration() / progressUnit;
            // The holder may now show another discussion, so the seek bar is set up only when its
            // tag still equals the audio id captured at start.
            if (userTag.equals(holder.seekBar.getTag())) {
                holder.seekBar.setMax(max);
                updatePlayIcon(holder.playButton);
            }

            // The timer starts even if the holder has changed, so currentPlayback keeps getting
            // progress.
            progressTask = new ProgressTimer(max, progressUnit, new PlaybackProgressCallback(this));
            progressTask.start();
        }

    }
}
