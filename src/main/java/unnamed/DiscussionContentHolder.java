/*
 * Looks up every view of a discussion row's content area once, in the constructor, and keeps them
 * in public fields. Code that fills the row can then set text, picture, voice badge and player
 * state without searching the view tree again. A missing id leaves its field null, and a view of a
 * different type than its field throws ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * The content part of a discussion row: text, picture (with a voice badge) or an inline voice
 * player. Built from the row's root view.
 */
public class DiscussionContentHolder {
    public TextView contentText;
    public View imageLayout;
    public ImageView imageView;
    public ImageView imageAudioIcon;
    public TextView imageAudioDurationText;
    public View audioLayout;
    public ImageButton playButton;
    public SeekBar seekBar;
    public TextView progressText;
    public TextView durationText;

    /**
     * The view must be the row's root or another ancestor of these ids, since findViewById only
     * searches its own subtree.
     */
    public DiscussionContentHolder(View view) {
        contentText = (TextView) view.findViewById(R.id.discussionContentText);
        imageLayout = view.findViewById(R.id.discussionImageLayout);
        imageView = (ImageView) view.findViewById(R.id.discussionImage);
        imageAudioIcon = (ImageView) view.findViewById(R.id.discussionImageAudioIcon);
        imageAudioDurationText = (TextView) view.findViewById(R.id.discussionImageAudioDuration);
        audioLayout = view.findViewById(R.id.discussionAudioLayout);
        playButton = (ImageButton) view.findViewById(R.id.audioPlaybackButton);
        seekBar = (SeekBar) view.findViewById(R.id.discussionAudioSeekBar);
        progressText = (TextView) view.findViewById(R.id.discussionAudioProgress);
        durationText = (TextView) view.findViewById(R.id.discussionAudioDuration);
    }
}
