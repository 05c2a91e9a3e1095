/*
 * Parses a run of hexadecimal or decimal digits in s between start and end, and returns the value
 * together with the index just past the last digit, so a caller can continue scanning from
 * getEndIndex. Parsing stops at the first character that is not a digit. Null means the range is
 * empty, it holds no digits, or the value is out of range.
 */
package app.svg;

class ParsedNumber {
    private long     value;
    private int      endIndex;

    ParsedNumber(long value, int endIndex) {
        this.value = value;
        this.endIndex = endIndex;
    }


    static ParsedNumber parseHex(String s, int start, int end)
    {
        if (start >= end)
            return null;
        long value = 0;
        int pos = start;

        while (pos < end)
        {
            char c = s.charAt(pos);
            int  digit = 0;

            if (c >= 48 && c <= 57) {
                digit = c - 48;
                value = (value * 16) + (long) digit;

            } else if (c >= 65 && c <= 70) {
                digit = c - 65;
                value = (value * 16) + (long) (10 + digit);

            } else if (c >= 97 && c <= 102) {
                digit = c - 97;
                value = (value * 16) + (long) (10 + digit);

            } else {
                break;
            }
            // Checked after each digit, so a value above 0xFFFFFFFF returns null; for example,
            // "1aZ" parses to 26 with endIndex start+2.
            if (value > 0xFFFFFFFFL)
                return null;

            pos++;
        }

        // The first character was not a hex digit, so nothing was parsed.
        if (pos == start)
            return null;

        return new ParsedNumber(value, pos);
    }


    static ParsedNumber parseDecimal(String s, int start, int end, boolean hasSign)
    {
        if (start >= end)
            return null;
        long value = 0;
        int pos = start;
        boolean isNegative = false;
        if (hasSign)
        {
            char c = s.charAt(pos);

            // the digits start after the sign
            if (c == '+') {
                // Moving start as well means a lone sign counts as no digits and returns null.
                pos = ++start;

            } else if (c == '-') {
                isNegative = true;
                pos = ++start;
            }
        }

        while (pos < end) {
            char c = s.charAt(pos);
            int  digit = 0;

            if (c < 48 || c > 57)
                break;

            digit = c - 48;
            value *= 10;

            // Negative input is built by subtraction and checked against Integer.MIN_VALUE, so
            // "-2147483648" is accepted while "2147483648" is not; "-12" goes 0, -1, -12.
            if (isNegative) {
                value -= (long) digit;

                if (value < Integer.MIN_VALUE)
                    return null;

            } else {
                value += (long) digit;

                if (value > Integer.MAX_VALUE)
                    return null;
            }
            pos++;
        }

        if (pos == start)
            return null;

        return new ParsedNumber(value, pos);
    }


    int getEndIndex() {
        return endIndex;
    }


    /**
     * Narrowing keeps the low 32 bits, so a hex value such as 0xFFFFFFFF comes back as -1.
     */
    public int intValue() {
        return (int) value;
    }
}
