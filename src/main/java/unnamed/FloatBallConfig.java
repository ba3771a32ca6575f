package unnamed;

/**
 * Size, icon size and background colour of a FloatBallView, plus what a tap does.
 */
public class FloatBallConfig {
    /** Called when the ball is tapped (not dragged). */
    public interface ClickListener {
        void onClick();
    }

    private final int ballSizeDp;
    private final int iconSizeDp;
    private final int backgroundColor;
    private ClickListener clickListener;

    /**
     * @param ballSizeDp      diameter of the ball in dp
     * @param iconSizeDp      size of the icon inside it in dp
     * @param backgroundColor ARGB colour of the ball
     */
    public FloatBallConfig(int ballSizeDp, int iconSizeDp, int backgroundColor) {
        this.ballSizeDp = ballSizeDp;
        this.iconSizeDp = iconSizeDp;
        this.backgroundColor = backgroundColor;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public int getBallSizeDp() {
        return ballSizeDp;
    }

    public int getIconSizeDp() {
        return iconSizeDp;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
