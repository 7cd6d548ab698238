package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.CryptoException;
import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;

import java.security.PublicKey;
import java.util.Properties;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for SSL Config. Support loading config file and catalog.
 */
public abstract class SslConfigBase extends TypedProperties {


	/**
	 * Class logger
	 */
	private static final Logger logger = Logger
			.getLogger(SslConfigBase.class.getName());


	/**
	 * @return The base catalog
	 */
	public final SiteCatalog getCatalog() {
		return catalog;
	}

	/**
	 * Protected constructor
	 */
	protected SslConfigBase() {}

	/**
	 * Current site catalog.
	 */
	protected SiteCatalog catalog;


	/**
	 * Progressive last update timestamp set upon update mark.
	 */
	protected long lastUpdate = -1;
	/**
	 * @return The last update time.
	 */
	public final long getLastUpdate() {
		// This is -1 until a catalog is loaded.
		return lastUpdate;
	}



    /**
     * Internal parsed version
     */
    protected String version;

	/**
	 * Load the config properties, verify their signature and return the config public key.
	 *
	 * @param configElement Root config element
	 * @throws com.rensatec.sl.ar.android.sslpinning.exception.InitializationException
	 */
    protected final PublicKey loadConfig(final Element configElement) throws InitializationException {

		try {

            // Only the first properties element is read, and any others are ignored.
            NodeList props = configElement.getElementsByTagName("properties");
            if (props == null || props.getLength() == 0) {

                throw new InitializationException(105,
                        "Configuration error: Config file does not have properties defined.");
            }

            Element el = (Element) props.item(0);

            // A missing version attribute defaults to "1.0".
            version = XmlUtils.getAttributeOr(el, "version", "1.0");

            // Entries are gathered apart and added to this config only after the signature
            // verifies, so a rejected file leaves this config unchanged.
            Properties asProps = new Properties();

            NodeList prpList = el.getElementsByTagName("prp");
            for (int i = 0; i < prpList.getLength(); i++) {

                Element prpElement = (Element) prpList.item(i);

                String id = prpElement.getAttribute("id");

                if (id == null || id.length() == 0) {
                    logger.warning("Unidentified Log Source. Will not load.");
                    continue;
                }

                // A repeated id overwrites the earlier value.
                asProps.setProperty(id, prpElement.getTextContent());
            }

			logger.fine("Loaded [" + asProps.size() + "] properties from config file.");

			// Get Server PubKey
			String sPubKey = asProps.getProperty("com.rensatec.sl.ar.sslpinning.pubkey");
			// A missing or blank key fails with 107 before any signature check.
			if (sPubKey == null || sPubKey.trim().length() == 0) {

				throw new InitializationException(107,
                        "Missing public key in config.");
			}
			PublicKey sPK = PublicKeyParser.parse(sPubKey);

            logger.fine("Verifying config properties signature.");

            // The signature is checked with the key read from this same properties block. A
            // mismatch gives 111.
            if (!XmlUtils.verifySignature(el, "signature", sPK)) {

                throw new InitializationException(111,
                        "Unable to verify the signature: Signature not valid.");
            }

            logger.info("Properties signature verified.");

			/* Put the config elements */
			this.putAll(asProps);

            return sPK;

		} catch (CryptoException e) {

			// Key parsing errors share code 107 with a missing key.
			throw new InitializationException(107,
					"Error loading public key from config.", e);
		}
	}


	/**
	 * Load site catalog
	 *
	 * @param configElement   Root config element
	 * @param serverPublicKey Key used to verify the catalog
	 * @throws InitializationException
	 */
	protected void loadCatalog(final Element configElement, PublicKey serverPublicKey)
			throws InitializationException {

		catalog = SiteCatalog.fromElement(configElement, serverPublicKey);
		// Zero marks the catalog as never updated, so the first threshold check finds it due.
		lastUpdate = 0;
	}
}
