package com.rensatec.proguarded.android.sslpinning;

/**
 * Key strength requirements of a site.
 */
public class StrengthParams {

	/**
	 * Minimum size in bits of the server's public key
	 */
	public int minKeyLength;

	/**
	 * Regular expression of refused algorithms (cipher suite or certificate signature algorithm);
	 * empty refuses none
	 */
	public String algBlackList;

	/**
	 * Regular expression that the cipher suite and the certificate signature algorithm must match
	 */
	public String algWhiteList;
}
