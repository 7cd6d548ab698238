package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A {@link Hashtable} of {@link SiteConfig} domain configs globally identified
 * in the hashtable with the ID of the site, i.e., site1, site 2, etc.
 * 
 * It provides some extra fields that indicate the version and revision (taken
 * from catalog attributes), as well as a string representation of the
 * catalog element itself.
 * 
 */
public class SiteCatalog extends Hashtable<String, SiteConfig> {

	private static final Logger logger = Logger.getLogger(SiteCatalog.class.getName());

	public long    revision;
	public String  version;

	/** String form of the catalog element, as returned by XmlUtils.toXmlString */
	public String  digest;

	/**
	 * Initializes a new instance of the {@link SiteCatalog} class using
	 * a string containing an XML-formatted site catalog.
	 * @param xml
	 *            a string containing an XML-formatted site catalog
	 * @param cert
	 *            the public key to verify the signature
	 * @return a SiteCatalog
	 * @throws InitializationException
	 *             Exception with the initialization
	 */
	public static SiteCatalog fromString(final String xml, final PublicKey cert) throws InitializationException {
		// The string is read as UTF-8 and must have a sitecatalog root; signature checking and
		// parsing both happen in fromElement.
		return SiteCatalog.fromElement(XmlUtils.parseXml(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))), "sitecatalog"), cert);
	}

	/**
	 * Parses and returns an xml element containing a site catalog in xml 
	 * format as a SiteCatalog object.
	 * @param xml
	 *            the sitecatalog element
	 * @return the parsed SiteCatalog
	 */
	private static SiteCatalog parseCatalog(final Element xml) throws InitializationException {

		// Only DOMException is translated here; an InitializationException from the checks below
		// passes through unchanged.
		try {

			Element root = xml;
			final SiteCatalog catalog = new SiteCatalog();

			// DOM returns an empty string for a missing attribute, so the blank test is what
			// rejects a catalog without a revision.
			String rev = root.getAttribute("revision");
			if (rev == null || rev.trim().length() <= 0) {
				throw new InitializationException(201, "Catalog without revision");
			}

			logger.fine("Site catalog revision: [" + rev + "]");
			// The revision must parse as a long.
			catalog.revision = Long.parseLong(rev);
			catalog.version = XmlUtils.getAttributeOr(root, "version", "1.0");

			// getElementsByTagName searches all descendants, so site elements nested at any depth
			// are read.
			final NodeList siteConfigs = root.getElementsByTagName("site");

			// Having no site element aborts loading. If sites exist but all are skipped below, the
			// catalog is empty instead, and findSite then returns null.
			if (siteConfigs.getLength() == 0) {
				throw new InitializationException(105, "No sites defined.");
			}

			for (int s = 0; s < siteConfigs.getLength(); s++) {

				final Element siteElement = (Element) siteConfigs.item(s);
				final SiteConfig config = new SiteConfig();

				// Sites without an id or without the enabled flag are skipped.
				String id = siteElement.getAttribute("id");
				if (id == null || id.length() == 0) {
					logger.info("Unidentified site config. Will not load.");
					continue;
				} else {
					boolean enabled = XmlUtils.getBooleanAttribute(siteElement, "enabled");
					if (!enabled) {
						logger.info("Disabled site config. Will not load.");
						continue;
					}
				}

				config.id              = id;
				config.checkCertTrust  = XmlUtils.getBooleanAttribute(siteElement, "checkCertTrust");
				config.checkCertDate   = XmlUtils.getBooleanAttribute(siteElement, "checkCertDate");
				config.checkHost       = XmlUtils.getBooleanAttribute(siteElement, "checkHost");
				config.strictHost      = XmlUtils.getBooleanAttribute(siteElement, "strictHost");

				// Only the first validhosts element is read; any further ones are ignored.
				NodeList validHosts = siteElement.getElementsByTagName("validhosts");
				if (validHosts.getLength() > 0) {

					Element e = (Element) validHosts.item(0);
					NodeList validHost = e.getElementsByTagName("host");
					for (int h = 0; h < validHost.getLength(); h++) {
						Element valid = (Element) validHost.item(h);
						String host = valid.getTextContent();
						// Blank host entries are skipped; non-blank ones are stored as written,
						// without trimming.
						if (host != null && host.trim().length() > 0) {
							config.validHosts.add(host);
							logger.finer("Loading valid host [" + host + "] to site [" + id + "].");
						}
					}
				}

				// One enabled site without hosts aborts the whole catalog. A missing id or enabled
				// flag, by contrast, only skips that site.
				if (config.validHosts.size() == 0) {
					logger.severe("Site id [" + id + "] does not contain a list of valid hosts.");
					throw new InitializationException(105, "Site id [" + id + "] does not contain a list of valid hosts.");
				}

				NodeList validCerts = siteElement.getElementsByTagName("validcerts");
				if (validCerts.getLength() > 0) {

					Element e = (Element) validCerts.item(0);
					NodeList validCert = e.getElementsByTagName("cert");

					for (int c = 0; c < validCert.getLength(); c++) {
						Element cert = (Element) validCert.item(c);
						String certid = cert.getAttribute("id");

						try {
							String key = cert.getTextContent();
							if (key != null && key.trim().length() > 0) {

								// One unparsable certificate rejects the whole catalog, not only
								// this site.
								X509Certificate x509 = CertificateParser.parseCertificate(key);

								// Certificates are keyed by issuer name and serial number.
								//
								String certId = x509.getIssuerDN().getName() + "-" + x509.getSerialNumber().toString();
								config.validCerts.put(certId, x509);

								logger.finer("Loading certificate [" + certid + "] to site [" + id + "].");
							}
						} catch (CertificateException cx) {
							logger.severe("Site id [" + id + "] has invalid certificate (" + certid + ").");
							throw new InitializationException(105, "Site id [" + id + "] has invalid certificate (" + certid + ").");
						}
					}
				}

				// If the strategy of this site is "do check trust", the site
				// must have at least one valid certificate in its list.
				//
				if (config.checkCertTrust && config.validCerts.size() == 0) {
					logger.severe("Site id [" + id + "] does not contain a list of valid certificates.");
					throw new InitializationException(105, "Site id [" + id + "] does not contain a list of valid certificates.");
				}

				NodeList customStrengthParams = siteElement.getElementsByTagName("strengthparams");
				if (customStrengthParams.getLength() > 0) {
					Element e = (Element) customStrengthParams.item(0);
					StrengthParams params = new StrengthParams();
					params.minKeyLength = XmlUtils.getIntAttribute(e, "minKeyLength");
					params.algBlackList = XmlUtils.getAttributeOr(e, "algBlackList", "");
					params.algWhiteList = XmlUtils.getAttributeOr(e, "algWhiteList", ".*");
					config.strengthParams = params;
					logger.finer("Loading custom strength params to site [" + id + "].");
				}

				logger.fine("Loading site [" + id + "] to catalog.");
				// Hashtable.put replaces an earlier entry, so a later site with the same id wins.
				catalog.put(id, config);
			}

			return catalog;

		} catch (final DOMException e) {
			// The xml parsing went wrong
			logger.severe("Error parsing site catalog XML.");
			// Only the message is kept; the DOMException is not attached to the thrown exception.
			throw new InitializationException(105, "Error parsing site catalog XML.");
		}
	}

	/**
	 * Returns a new {@link SiteCatalog} from an xml element.
	 * @param xml
	 *            in a configuration xmlDoc node.
	 * @param cert
	 *            the public key to verify the signature
	 * @return SiteCatalog object successfully parsed
	 * @throws InitializationException
	 *             if an error occurs on the parsing.
	 */
	public static SiteCatalog fromElement(final Element xml, final PublicKey cert) throws InitializationException {
		if (xml == null) {
			throw new InitializationException(105, "Configuration error. Null root XML.");
		}

		Element root = xml;

		// If the element is not the catalog itself, look for a nested sitecatalog element
		String nodeName = root.getNodeName();
		// When the given element is not the catalog itself, only the first nested sitecatalog is
		// used.
		if (!nodeName.equals("sitecatalog")) {

			NodeList siteCatalog = root.getElementsByTagName("sitecatalog");
			if (siteCatalog == null || siteCatalog.getLength() == 0) {
				throw new InitializationException(203, "Configuration error: config file does not have site catalog defined.");
			}

			root = (Element) siteCatalog.item(0);
		}

		logger.fine("Verifying site catalog signature.");

		// The signature is verified before anything is parsed, so no site config is built from a
		// catalog that fails verification.
		final boolean verify = XmlUtils.verifySignature(root, "signature", cert);
		if (verify == false) {
			throw new InitializationException(111,
					"Unable to verify the signature: Signature not valid.");
		}

		logger.info("Site catalog signature verified.");

		SiteCatalog catalog = SiteCatalog.parseCatalog(root);
		// The digest is taken from the same element that was verified and parsed.
		catalog.digest = XmlUtils.toXmlString(root);

		return catalog;
	}

	/**
	 * From the list of {@link SiteConfig}s, it finds a specific one given its
	 * URL. If several site configs match, it will return the site config that
	 * matches better, i.e., it chooses based on the following criteria:
	 * 
	 * 1. First, it attempts to find a full match: The one whose list of valid
	 * hosts has one host name that matches exactly the given URL host. In this
	 * case, it will return the first one found (according to the order in the
	 * {@link Hashtable}).
	 * 
	 * 2. If no full match was found, it returns the site config whose list of
	 * valid hosts contains one host name that resembles the host name of the
	 * given URL. It uses the "*" character as a wildcard, which means "any
	 * number of characters", such as "*.gmail.com".
	 * If multiple matches are found, it returns the one with the highest ratio.
	 * 
	 * 3. If there is still no match, it returns null.
	 * 
	 * @param url
	 *            the URL whose host is looked up
	 * @return the best matching site config, or null if none matches
	 */
	public final SiteConfig findSite(URL url) {
		// Hashtable enumeration order is not insertion order, so the XML order does not decide
		// which of several full matches wins.
		Enumeration<SiteConfig> e = this.elements();
		MatchRatio bestMatch = MatchRatio.NONE;
		SiteConfig matchingSite = null;

		while (e.hasMoreElements()) {

			SiteConfig s = e.nextElement();
			String host = url.getHost();
			MatchRatio ratio = MatchRatio.NONE;
			for (String h : s.validHosts) {
				// A pattern of just "*" scores 0, which still counts as a partial match.
				MatchRatio candidate = new MatchRatio(WildcardMatcher.wildcardScore(host, h));
				if (candidate.isFull()) {
					ratio = candidate;
					break;
				}
				// Only a strictly higher score replaces the current one, so among equal partial
				// ratios the first host keeps its place.
				if (candidate.isPartial() && candidate.isBetterThan(ratio)) {
					ratio = candidate;
				}
			}

			// We break the loop of sites if we found that the current site is
			// a full match, since there is no better choice than that one.
			if (ratio.isFull()) {
				logger.finer("Found exact match for host [" + url.getHost() + "]: Site [" + s.id + "].");
				return s;
			}

			// If the best match for the current site is not better than the
			// overall best match, keep the overall best match.
			if (!ratio.isPartial() || !ratio.isBetterThan(bestMatch)) {
				// Restoring both values keeps bestMatch and matchingSite paired; on a tie the site
				// seen earlier stays.
				ratio = bestMatch;
				s = matchingSite;
			}

			bestMatch = ratio;
			matchingSite = s;
		}

		// no full match possible. So, find the site catalog entry that best
		// matches the given hostname.
		//
		if (bestMatch != MatchRatio.NONE) {
			// Reference comparison works because bestMatch stays the NONE instance until some
			// partial match is adopted.
			logger.finer("Found wildcard match with a [" + bestMatch.ratio + "] ratio for host [" + url.getHost() + "]: Site [" + matchingSite.id + "].");
			return matchingSite;
		}

		// There is no match possible
		//
		logger.finer("No match found for host [" + url.getHost() + "].");

		return null;
	}


}
