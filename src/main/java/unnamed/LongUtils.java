package unnamed;

public class LongUtils {
    /**
     * Masks the long to its low 31 bits, so the int is never negative; -1 gives 2147483647.
     */
    public static int toPositiveInt(long longValue) {
        return (int) (longValue & 0x7FFFFFFFL);
    }
}
