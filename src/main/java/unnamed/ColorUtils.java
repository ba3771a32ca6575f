/*
 * Converts between color strings and packed ARGB ints: parsing falls back to black on bad input,
 * and formatting drops the alpha byte and zero-pads to six hex digits.
 */
package unnamed;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Any parse failure, including a null or malformed string, gives opaque black instead of an
     * exception.
     */
    public static int parseColor(String colorString) {
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException iae) {
        }
        return Color.BLACK;
    }

    /**把32bit的color转成String形式，FFff0000会转成#ff0000，不足六位的补全0.
     */
    public static String toHexColor(int color) {
        String hexColor = Integer.toHexString(color);
        String resultColor;
        // Example: 0xff has hex "ff", which is padded to "#0000ff"; 0x80123456 has eight digits,
        // so only the last six are kept, giving "#123456".
        if(hexColor.length() <= 6) {
            resultColor = "#";
            for(int i=hexColor.length(); i<6; ++i) {
                resultColor += "0";
            }
            resultColor += hexColor;
        }
        else {
            resultColor = "#" + hexColor.substring(hexColor.length() - 6);
        }
        return resultColor;
    }
}
