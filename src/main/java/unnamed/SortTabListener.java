package unnamed;

/**
 * Told when a sort tab of SortTabAdapter is picked.
 */
public interface SortTabListener {
    void onSortSelected(int index);
}
