package unnamed;

/**
 * Events of a FilterPopup.
 */
public interface FilterCallback {
    /** The popup closed. */
    void onDismiss();

    /** The filter changed; the list must be loaded again from page 0. */
    void onReload();
}
