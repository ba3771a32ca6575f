/*
 * Reports an item count and the size of the item at each position.
 */
package unnamed;

public interface Sizable {
    int getCount();
    int getItemSize(int position);
}
