package unnamed;

/**
 * Hears the course of a take-picture guide animation (TakePicGuidePage0/1Fragment): the whole
 * guide sequence, or a page's enter/exit transition.
 */
public interface GuideAnimationListener {

    /** The animation has started. */
    void onStart();

    /** The animation has finished (also after a cancel, unless the page suppresses it). */
    void onEnd();

    /** The animation was cancelled before it finished. */
    void onCancel();
}
