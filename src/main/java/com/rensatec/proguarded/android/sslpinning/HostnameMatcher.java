/*
 * Matches a hostname against the names carried by an X.509 certificate. getCommonNames and
 * getSubjectAltNames extract candidate names from the certificate, and matchHostname tests them in
 * turn. matchHostname accepts a leading wildcard label and returns a CheckResult: 602 when there
 * are no names and 601 when none match. Everything is static and keeps no state.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class HostnameMatcher {
    // Second-level labels under a two-letter top-level domain on which a wildcard is not honoured (e.g. *.co.uk)
    private static final String[] SECOND_LEVEL_DOMAINS;

    static {
        SECOND_LEVEL_DOMAINS = new String[]{"ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info", "lg", "ne", "net", "or", "org"};
        // binarySearch in matchHostname needs the array sorted, so it is sorted once at class
        // load.
        Arrays.sort(SECOND_LEVEL_DOMAINS);
    }

    /**
     * Only the first common name is used, together with every non-null subject alternative name.
     * Candidates are tried in order and the loop stops at the first match.
     */
    public static final CheckResult matchHostname(String hostname, String[] commonNames, String[] subjectAltNames, boolean matchWildcardDots) {
        List hostnames = new LinkedList();
        if (!(commonNames == null || commonNames.length <= 0 || commonNames[0] == null)) {
            hostnames.add(commonNames[0]);
        }
        if (subjectAltNames != null) {
            for (String name : subjectAltNames) {
                if (name != null) {
                    hostnames.add(name);
                }
            }
        }
        if (hostnames.isEmpty()) {
            return new CheckResult(ResultLevel.FAILED, 602, "Certificate for host [" + hostname + "] doesn't contain CN or DNS subjectAlt");
        }
        StringBuilder allNames = new StringBuilder();
        boolean ok = false;
        // Lower-casing uses Locale.US so that locale-specific case rules cannot change the
        // comparison. IPv4 literals are then put into canonical form.
        String host = hostname.trim().toLowerCase(Locale.US);
        host = resolveHostAddress(host);
        Iterator it = hostnames.iterator();
        while (it.hasNext()) {
            String certName = ((String) it.next()).toLowerCase(Locale.US);
            allNames.append(" <").append(certName).append('>');
            if (it.hasNext()) {
                allNames.append(" OR");
            }
            boolean usesWildcard = false;
            String[] partsWc = certName.split("\\.");
            // A wildcard applies only to names with at least three labels whose first label ends
            // in '*': "*.example.com" qualifies, "*.com" does not.
            if (partsWc.length >= 3 && partsWc[0].endsWith("*")) {
                boolean matchesPublic = false;
                String[] nameSplit = certName.split("\\.");
                // "*.co.uk" has three labels, a two-letter last label and "co" in the list, so it
                // is compared literally instead. A wildcard is also ignored when the hostname is
                // an IP literal.
                if (nameSplit.length == 3 && nameSplit[2].length() == 2) {
                    matchesPublic = Arrays.binarySearch(SECOND_LEVEL_DOMAINS, nameSplit[1]) >= 0;
                }
                usesWildcard = !matchesPublic && !isIpAddress(hostname);
            }
            if (usesWildcard) {
                String wc = partsWc[0];
                // A partial label such as "api*.example.com" gives prestr "api" and poststr
                // ".example.com". For "api2.example.com", the prefix matches and the remainder
                // "2.example.com" ends with ".example.com", so the name matches.
                if (wc.length() > 1) {
                    String prestr = wc.substring(0, wc.length() - 1);
                    String poststr = certName.substring(wc.length());
                    ok = host.startsWith(prestr) && host.substring(prestr.length()).endsWith(poststr);
                } else {
                    // A bare "*" needs only the suffix: "*.example.com" matches "a.example.com"
                    // and also "a.b.example.com".
                    ok = host.endsWith(certName.substring(1));
                }
                // With matchWildcardDots the dot counts must be equal. "a.example.com" (2 dots)
                // passes against "*.example.com" (2 dots), while "a.b.example.com" (3 dots) fails.
                if (ok && matchWildcardDots) {
                    ok = countDots(host) == countDots(certName);
                }
            } else {
                // A non-wildcard name is canonicalized the same way as the host, then compared for
                // exact equality.
                certName = resolveHostAddress(certName);
                ok = host.equals(certName);
            }
            if (ok) {
                break;
            }
        }
        if (ok) {
            return CheckResult.OK();
        }
        return new CheckResult(ResultLevel.FAILED, 601, "Hostname verification failed for host [" + hostname + "] against [" + allNames + "].");
    }

    /**
     * Splits the subject DN string on ',' and '+' and keeps the value of each component starting
     * with "CN=", in any case. It returns null instead of an empty array when none are found.
     */
    public static String[] getCommonNames(X509Certificate cert) {
        List commonNames = new LinkedList();
        String dn = cert.getSubjectX500Principal().toString();
        StringTokenizer st = new StringTokenizer(dn, ",+");
        while (st.hasMoreTokens()) {
            String element = st.nextToken().trim();
            if (element.length() > 3 && element.substring(0, 3).equalsIgnoreCase("CN=")) {
                commonNames.add(element.substring(3));
            }
        }
        if (commonNames.isEmpty()) {
            return null;
        }
        String[] cns = new String[commonNames.size()];
        commonNames.toArray(cns);
        return cns;
    }

    /**
     * Keeps only SAN entries of the kind matching the hostname: IP entries for IP literals, DNS
     * entries otherwise. A parse error is treated as having no SANs, and null is returned when
     * nothing matches.
     */
    public static String[] getSubjectAltNames(X509Certificate cert, String hostname) {
        // 7 = iPAddress, 2 = dNSName
        int type = isIpAddress(hostname) ? 7 : 2;
        List subjectAltNames = new LinkedList();
        Collection<List<?>> altNames = null;
        try {
            altNames = cert.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
        }
        if (altNames != null) {
            for (List<?> altName : altNames) {
                if (((Integer) altName.get(0)).intValue() == type) {
                    subjectAltNames.add((String) altName.get(1));
                }
            }
        }
        if (subjectAltNames.isEmpty()) {
            return null;
        }
        String[] subjectAlts = new String[subjectAltNames.size()];
        subjectAltNames.toArray(subjectAlts);
        return subjectAlts;
    }

    /**
     * Null counts as not an address.
     */
    private static boolean isIpAddress(String hostname) {
        if (hostname != null && (AddressUtils.isIpv6Address(hostname) || AddressUtils.isIpv4Address(hostname))) {
            return true;
        }
        return false;
    }

    /**
     * Only IPv4 literals are rewritten. For a literal, getByName checks its form and no name
     * lookup is made, and on failure the input is returned unchanged.
     */
    private static String resolveHostAddress(String original) {
        if (original != null) {
            if (AddressUtils.isIpv4Address(original)) {
                try {
                    return InetAddress.getByName(original).getHostAddress();
                } catch (UnknownHostException e) {
                    return original;
                }
            }
        }
        return original;
    }

    private static int countDots(String source) {
        int res = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == '.') {
                res++;
            }
        }
        return res;
    }
}
