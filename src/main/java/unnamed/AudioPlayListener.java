package unnamed;

/**
 * Told when AudioPlayer really starts a clip (after preparing it) and when it stops.
 */
public interface AudioPlayListener {
    void onPlaybackStart();

    void onPlaybackStop();
}
