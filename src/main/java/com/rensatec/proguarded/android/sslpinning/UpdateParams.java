package com.rensatec.proguarded.android.sslpinning;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of an update request, sent to the update server in one header.
 */
public class UpdateParams extends LinkedHashMap<String, String> {

	/**
	 * @return The parameters as <code>name=value</code> pairs joined by <code>&amp;</code>, each
	 *         part URL-encoded
	 */
	public final String toHeaderValue() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
