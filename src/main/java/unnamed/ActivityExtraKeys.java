package unnamed;

/**
 * Names of Intent extras shared by the screens that open the in-app browser.
 */
public class ActivityExtraKeys {
    /** Advertisement position that opened the page; the browser logs it as an analytics event. */
    public static final String ADVERTISEMENT_REFERENCE = "ADVERTISEMENT_REFERENCE";
    /** Short name of ADVERTISEMENT_REFERENCE used by the stored promo page. */
    public static final String AD_REF = ADVERTISEMENT_REFERENCE;
    /** Kind of entry that opened the page (2 = the home tab's latest activity). */
    public static final String KEY_TYPE = "KEY_TYPE";
    /** How a page may be shared (3 = opened from a push message). */
    public static final String EXTRA_SHARE_MODE = "EXTRA_SHARE_MODE";
}
