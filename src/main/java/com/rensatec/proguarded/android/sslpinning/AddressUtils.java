/*
 * Recognizes literal IPv4 and IPv6 addresses by matching the whole string. Each IPv4 octet must be
 * in the range 0–255; IPv6 accepts either eight full groups or one "::" with a limited number of
 * groups around it.
 */
package com.rensatec.proguarded.android.sslpinning;

import java.util.regex.Pattern;

/**
 * Literal IP address recognition.
 */
public final class AddressUtils {

	private static final Pattern IPV4 = Pattern.compile(
			"^(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)){3}$");

	private static final Pattern IPV6_STD = Pattern.compile(
			"^[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){7}$");

	private static final Pattern IPV6_COMPRESSED = Pattern.compile(
			"^(([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){0,5})?)::(([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){0,5})?)$");

	public static boolean isIpv4Address(String input) {
		return IPV4.matcher(input).matches();
	}

	public static boolean isIpv6Address(String input) {
		if (IPV6_STD.matcher(input).matches()) {
			return true;
		}
		if (!IPV6_COMPRESSED.matcher(input).matches()) {
			return false;
		}
		// "::" stands for at least one group, so at most 7 groups may be written
		int groups = 0;
		// The limit of -1 keeps empty parts: "1:2:3:4::5:6:7" yields 4+3=7 groups and is accepted,
		// while the pattern alone would allow up to 12.
		for (String part : input.split("::", -1)) {
			if (part.length() > 0) {
				groups += part.split(":").length;
			}
		}
		return groups <= 7;
	}
}
