package unnamed;

/**
 * EventBus event carrying the outcome of a share that a third-party app reports back
 * (e.g. the WeChat entry activity).
 */
public class ShareResultEvent {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCEL = 2;

    private final int platform;
    private final int result;

    /**
     * @param platform one of the ShareDialog.PLATFORM_* values
     * @param result   RESULT_SUCCESS, RESULT_FAILED or RESULT_CANCEL
     */
    public ShareResultEvent(int platform, int result) {
        this.platform = platform;
        this.result = result;
    }

    public int getPlatform() {
        return platform;
    }

    public int getResult() {
        return result;
    }
}
