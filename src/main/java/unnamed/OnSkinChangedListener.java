package unnamed;

/**
 * Called from SkinManager.notifySkinChanged, on the thread that applied the new skin.
 */
public interface OnSkinChangedListener {
    /**
     * Callback to change views skinned manually when skin changes.
     */
    void onSkinChanged();
}
