package com.rensatec.proguarded.android.sslpinning;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pinning configuration of one site of the catalog: the hosts it covers, its pinned certificates
 * and which checks apply.
 */
public class SiteConfig {

	/**
	 * Site id in the catalog
	 */
	public String id;

	/**
	 * Check the server chain against the pinned certificates
	 */
	public boolean checkCertTrust;

	/**
	 * Check the validity dates of the server certificate
	 */
	public boolean checkCertDate;

	/**
	 * Check the host name against the server certificate
	 */
	public boolean checkHost;

	/**
	 * A wildcard in the certificate covers one label only
	 */
	public boolean strictHost;

	/**
	 * Host names (with "*" wildcards) of the site
	 */
	public List<String> validHosts = new ArrayList<String>();

	/**
	 * Pinned certificates, keyed by issuer name and serial number
	 */
	public Hashtable<String, X509Certificate> validCerts = new Hashtable<String, X509Certificate>();

	/**
	 * Key strength requirements, or null when not checked
	 */
	public StrengthParams strengthParams;
}
