package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;

/**
 * Base of the checker implementations that SSLPinning creates and configures: the site catalog
 * to check against, the repository it is stored in and the connection settings.
 */
public abstract class SslCheckerImpl extends SSLChecker {

	/**
	 * The site catalog checked against
	 */
	public SiteCatalog catalog;

	/**
	 * Repository holding the catalog
	 */
	public CatalogRepository catalogRepository;

	/**
	 * Connection timeout in milliseconds
	 */
	public int connectionTimeout = 10000;

	/**
	 * Read timeout in milliseconds
	 */
	public int readTimeout = 10000;

	/**
	 * Whether connections may use caches
	 */
	public boolean useCaches = false;
}
