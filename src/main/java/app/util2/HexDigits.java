/*
 * Converts one hexadecimal character of either letter case to its value from 0 to 15; for example,
 * 'c' and 'C' both give 12.
 */
package app.util2;

public abstract class HexDigits {
    public static final int hexValue(char c) {
        return parseHexDigit(c);
    }

    private static final int parseHexDigit(char digit) {
        final boolean isDigit = ('0' <= digit && digit < ':');
                // digit >= '0' && digit <= '9'
        if (isDigit) return digit - '0';

        final boolean isLC = ('a' <= digit && digit < 'g');
                // digit >= 'a' && digit <= 'f'
        if (isLC) return digit - 'a' + 10;

        final boolean isUC = ('A' <= digit && digit < 'G');
                // digit >= 'A' && digit <= 'F'
        if (isUC) return digit - 'A' + 10;

        // Any other character, such as 'g' or a space, throws instead of returning a sentinel.
        throw new IllegalArgumentException("Unexpected hex digit: " + digit);
    }
}
