package app.util.text.format;

/**
 * String helpers used by the lessons screens.
 */
public final class StringHelper {

    /** The text followed by the number, e.g. ("vl01_s0", 3) gives "vl01_s03". */
    public static String concat(String text, int number) {
        return text + number;
    }
}
