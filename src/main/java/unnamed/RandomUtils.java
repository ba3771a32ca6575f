/*
 * Small string helpers: one makes a random zero-padded three-digit string, the other checks that a
 * string holds only ASCII digits.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Pattern;

public class RandomUtils {

    public static String randomThreeDigits(){
        Random r = new Random();
        // Gives 0 to 999, padded to three characters: 7 gives "007" and 42 gives "042".
        int seed = r.nextInt(1000);
        String num;
        if(seed < 10){
            num = "00" + seed;
        }else if(seed < 100){
            num = "0" + seed;
        }else{
            num = "" + seed;
        }
        return num;
    }

    /**
     * Null or empty gives false, and a sign or decimal point fails the pattern, so "-1" and "1.5"
     * are false while "007" is true.
     */
    public static boolean isNumeric(@Cached String str) {
        try {
            if (!TextUtils.isEmpty(str)) {

                return Pattern.matches("[0-9]+", str);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
