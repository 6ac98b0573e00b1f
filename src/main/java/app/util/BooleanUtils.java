/*
 * Boolean checks where only Boolean.TRUE is true, so null counts as not true.
 */
package app.util;

public class BooleanUtils {
    public static boolean isNotTrue(Boolean value) {
        return !isTrue(value);
    }

    public static boolean isTrue(
            Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
