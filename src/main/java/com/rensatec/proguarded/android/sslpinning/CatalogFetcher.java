package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;

/**
 * Source of new site catalogs.
 */
public interface CatalogFetcher {

	/**
	 * Obtain the current catalog.
	 *
	 * @param updateParams State of the local catalog, sent along with the request
	 * @return The verified catalog
	 */
	SiteCatalog fetch(UpdateParams updateParams) throws SSLPinningException;
}
