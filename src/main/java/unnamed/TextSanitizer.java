package unnamed;

/**
 * Makes text safe for analytics event names one character at a time: letters, digits and
 * Chinese characters are kept, white space becomes "_", anything else is dropped.
 */
public class TextSanitizer {
    public static String convert(char c) {
        if (Character.isLetterOrDigit(c)) {
            return String.valueOf(c);
        }
        if (Character.isWhitespace(c)) {
            return "_";
        }
        return "";
    }
}
