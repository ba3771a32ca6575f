/*
 * Handles the play button of an audio row, using the AudioManager that
 * DiscussionAudioSetter.bindAudioRow stored in the button's tag. Tapping the row that is already
 * current toggles its playback. Tapping another row resets the old row's widgets, stops audio and
 * makes this row current before toggling.
 */
package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;

final class AudioRowClickListener implements View.OnClickListener {
    final DiscussionContentHolder holder;
    final int position;

    AudioRowClickListener(final DiscussionContentHolder holder, final int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        final AudioManager am = (AudioManager) view.getTag();
        AppLog.debug("DiscussionContentViewHolderSetter", "Discussion " + am.getAudioId() + " duration " + am.getDuration());
        AppLog.debug("DiscussionContentViewHolderSetter", "Seekbar tag " + holder.seekBar.getTag() + " position " + position);
        if (DiscussionAudioSetter.isCurrentPosition(position)) {
            DiscussionAudioSetter.togglePlayback(am, holder, (String) holder.seekBar.getTag());
        } else {
            // 切换到新播放条目，重置原有播放进度和UI
            if (DiscussionAudioSetter.currentPlayback != null) {
                // Reset must come before stopAudio, because stopAudio clears currentPlayback and
                // the old row's holder would then be out of reach.
                DiscussionAudioSetter.currentPlayback.reset();
            }
            DiscussionAudioSetter.stopAudio();
            // This must follow stopAudio, which would otherwise set the new state back to null.
            DiscussionAudioSetter.currentPlayback = new DiscussionAudioSetter.PlaybackState(am, position, holder);
            DiscussionAudioSetter.togglePlayback(am, holder, (String) holder.seekBar.getTag());
        }
    }

}
