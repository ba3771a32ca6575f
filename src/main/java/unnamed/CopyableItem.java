package unnamed;

/**
 * A list item whose text the user can copy.
 */
public interface CopyableItem {
    /**
     * The text to copy; null or empty when there is nothing to copy.
     */
    String getCopyText();
}
