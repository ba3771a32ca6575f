/*
 * Receives timer ticks for the playing audio. Each step is stored in currentPlayback and drawn on
 * the holder's seek bar while that holder still shows the same audio. On completion it stops the
 * player and refreshes the play icon.
 */
package unnamed;

class PlaybackProgressCallback implements ProgressListener {
    final DiscussionAudioSetter.PlaybackStartListener parent;

    PlaybackProgressCallback(final DiscussionAudioSetter.PlaybackStartListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete() {
        DiscussionAudioSetter.audioPlayer.stop();
        DiscussionAudioSetter.updatePlayIcon(parent.holder.playButton);
    }

    @Override
    public void onProgress(final int progress) {
        if (DiscussionAudioSetter.currentPlayback != null) {
            DiscussionAudioSetter.currentPlayback.setProgress(progress);
        }
        if (parent.userTag.equals(parent.holder.seekBar.getTag())) {
            parent.holder.seekBar.setProgress(progress);
            // The counter changes only on whole hundreds, so step 300 shows 3" and steps 301 to
            // 399 keep it.
            if (progress % 100 == 0) {
                parent.holder.progressText.setText(progress / 100 + "\"");
            }
        }
    }
}
