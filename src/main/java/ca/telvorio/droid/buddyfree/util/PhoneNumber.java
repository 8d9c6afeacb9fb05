/*
 * Parses a number with the same pattern as PhoneMatcher into area, exchange and line parts, then
 * formats them compactly or with dots. A failed parse in the constructor makes both formats return
 * "INVALID".
 */
package ca.telvorio.droid.buddyfree.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumber {

    private static final String TAG = "PHONENUMBER";
    private static Pattern myPattern;
    private String area, exch, num;

    private static final String regex = "\\+?1?(?:\\.|\\()?(\\d{3})(?:\\)|\\.|\\-)?(\\d{3})(?:\\.|\\-)?(\\d{4})";

    private boolean valid = true;

    public PhoneNumber(String number) {

        if (!parseNumber(number)) {
            valid = false;
        }

    }

    /**
     * valid is set only by the constructor: calling this later with a non-matching number returns
     * false but keeps the earlier parts and validity.
     */
    public boolean parseNumber(String testnumber) {
        // Compiled once, on the first parse, and shared by all instances.
        if (myPattern == null) {
            myPattern = Pattern.compile(regex);
        }

        Matcher m = myPattern.matcher(testnumber);
        if (m.matches()) {
            area = m.group(1);
            exch = m.group(2);
            num = m.group(3);
            return true;
        } else {
            return false;
        }
    }

    public String getCompact() {
        if (!valid) return "INVALID";

        StringBuilder result = new StringBuilder();
        result.append("+1");
        result.append(area);
        result.append(exch);
        result.append(num);

        return result.toString();
    }

    public String toString() {
        return getCompact();
    }

    /**
     * "613-555-0142" gives "+1.613.555.0142", where getCompact gives "+16135550142".
     */
    public String getFriendly() {
        if (!valid) return "INVALID";

        StringBuilder result = new StringBuilder();
        result.append("+1");
        result.append(".");
        result.append(area);
        result.append(".");
        result.append(exch);
        result.append(".");
        result.append(num);

        return result.toString();
    }

}
