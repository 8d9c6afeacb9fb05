/*
 * Lazily created single instance that holds the compiled phone pattern. It rewrites matching input
 * as +1 followed by ten digits, or returns null when the input does not match.
 */
package ca.telvorio.droid.buddyfree.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneMatcher {

    private static final String phonepattern = "\\+?1?(?:\\.|\\()?(\\d{3})(?:\\)|\\.|\\-)?(\\d{3})(?:\\.|\\-)?(\\d{4})";
    private static final String TAG = "PHONEMATCHER";
    private Pattern pattern;
    private Matcher matcher;

    private static PhoneMatcher instance;
    private PhoneMatcher() {
        pattern = Pattern.compile(phonepattern);
    }

    public static PhoneMatcher getInstance() {
        if (instance == null) {
            instance = new PhoneMatcher();
        }
        return instance;
    }


    /**
     * matches() needs the whole string to fit. "(613)555-0142" becomes "+16135550142", while "613
     * 555 0142" gives null, since only dots, dashes and parentheses may separate the groups.
     */
    public String sanitizeNumber(String testnumber) {
        Matcher m = pattern.matcher(testnumber);
        StringBuilder sb = new StringBuilder();

        if (m.matches()) {
            sb.append("+1");
            sb.append(m.group(1));
            sb.append(m.group(2));
            sb.append(m.group(3));
            return sb.toString();
        } else {
            return null;
        }
    }
}
