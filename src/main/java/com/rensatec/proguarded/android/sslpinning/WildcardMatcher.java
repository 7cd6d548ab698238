package com.rensatec.proguarded.android.sslpinning;

import java.util.Locale;

/**
 * Wildcard Matchers utilities.
 * <p>
 * It calculates matching ratio between a host string and a wildcard-pattern string.
 *
 */
public final class WildcardMatcher {

    /**
     * Returns a ratio of how much a host string is matched against a wildcard-pattern.
     * <p>
     * In order to calculate the ratio, the valid host name is split at its wildcards
     * and the parts are searched in sequence in the host name. If the
     * return value is -1, then no match is found at all. In any other case it returns the
     * ratio of the <u>length of the matching sequences</u> compared to the host name length (in base 100).
     * <p>
     * A full match, i.e., the ratio would be 100%, is returned if the valid host
     * name is the same as the given host name (case insensitive).
     *
     * @param host
     *      The string host name that must be verified.
     * @param validHost
     *      A string with the wildcards to validate the host name.
     * @return a value between -1 and 100: -1 for no match; any other value that
     *          represents the percentage of the match.
     */
    public static int wildcardScore(final String host, final String validHost) {
        int ratio = -1;

        // If it's a perfect match, we return 100
        if (host.equalsIgnoreCase(validHost)) {
            // Both this exact comparison and the fragment search below ignore case.
            return 100;
        }

        // Split the valid host into wildcards
        final String[] wildcards = validHost.toLowerCase(Locale.ROOT).split("\\*");
        // split drops trailing empty strings but keeps a leading one, which indexOf finds at 0.
        int r = 0;

        // Starting the match search against all wildcards
        String s = host.toLowerCase(Locale.ROOT);
        int i = 0;
        for (String wc : wildcards) {

            // Fragments must appear in order; the first is anchored to the host start and,
            // unless the pattern ends with a wildcard, the last to the host end.
            final boolean last = ++i == wildcards.length && !validHost.endsWith("*");
            final int p = last ? (s.endsWith(wc) ? s.length() - wc.length() : -1) : s.indexOf(wc);
            if (p == -1 || (i == 1 && p != 0)) {
                // Component of pattern is not found, no point
                // in checking rest of pattern, since it is a
                // sequential check, so just return.
                return -1;
            }

            // Calculates the matching ratio
            r += wc.length();

            // Continue searching from current offset
            s = s.substring(p + wc.length());
        }

        // Calculate match ratio (between 0 and 100)
        ratio = (r * 100) / host.length();

        // Example: host "mail.example.com" (16 chars) against "*.example.com" matches 12
        // characters, and 12*100/16 = 75.
        return ratio;
    }

}
