/*
 * Shortens URLs for logging by keeping only protocol and host and cutting the path to a few
 * characters followed by "***". Port and query are dropped.
 */
package com.rensatec.proguarded.android.sslpinning;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlMasker {
    public static String maskUrl(String urlString) {
        try {
            return formatMaskedUrl(new URL(urlString));
        } catch (MalformedURLException e) {
            return "<hidden>/***";
        }
    }

    public static String formatMaskedUrl(URL url) {
        return String.format("%s://%s/%s", url.getProtocol(), url.getHost(), maskPath(url.getPath()));
    }

    private static String maskPath(String path) {
        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "");
        }
        // Keeps at most three characters, or half the path rounded up if smaller. "/catalog" has
        // length 7 and half 4, giving "cat***"; "/ab" gives "a***"; an empty path gives "***".
        int halfLength = (int) Math.ceil(path.length() / 2.0f);
        if (halfLength > 3) {
            return String.format("%s%s", path.substring(0, 3), "***");
        }
        return String.format("%s%s", path.substring(0, halfLength), "***");
    }
}
