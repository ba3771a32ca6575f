/*
 * Unboxes an Integer[] into an int[]. A null input stays null, an empty one returns the shared
 * EMPTY_INT_ARRAY, and otherwise the elements are copied in order.
 */
package unnamed;

public class ArrayUtils
{
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static int[] toIntArray(Integer[] IntegerArray)
    {
        int[] intArray = null;
        if(null == IntegerArray)
            intArray = null;
        else if (IntegerArray.length == 0)
        {
            intArray = EMPTY_INT_ARRAY;
        }
        else
        {
            intArray = new int[IntegerArray.length];
            // A null element makes intValue throw NullPointerException.
            for(int i = 0; i < IntegerArray.length; ++i)
                intArray[i] = IntegerArray[i].intValue();
        }
        return intArray;

    }
}
