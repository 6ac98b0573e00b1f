/*
 * Null-tolerant string checks plus a first-letter capitalizer; the multi-argument blank checks are
 * built on isBlank, and the negated forms just invert their counterparts.
 */
package app.util;

public class StringUtils {
    /**
     * Title-cases only the first char and copies the rest, so "hello" becomes "Hello"; null, ""
     * and strings whose first char is unchanged come back as the same instance.
     */
    public static String capitalize(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return str;
        }
        char firstChar = str.charAt(0);
        char newChar = Character.toTitleCase(firstChar);
        if (firstChar == newChar) {
            // already capitalized
            return str;
        }

        char[] newChars = new char[strLen];
        newChars[0] = newChar;
        str.getChars(1,strLen,newChars,1);
        return String.valueOf(newChars);
    }

    public static boolean isAnyBlank(CharSequence... strings){
        // When ArrayUtils.isEmpty reports no arguments the result is true, so isNoneBlank() called
        // with no arguments is false.
        if(ArrayUtils.isEmpty(strings)){
            return true;
        }
        for(CharSequence cs: strings){
            if(isBlank(cs)){
                return true;
            }
        }
        return false;
    }

    /**
     * Null, empty and all-whitespace input (by Character.isWhitespace, e.g. " \t") all count as
     * blank.
     */
    public static boolean isBlank(final CharSequence cs) {
        final int strLen = cs == null ? 0 : cs.length();
        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNoneBlank(CharSequence... strings) {
        return !isAnyBlank(strings);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
}
