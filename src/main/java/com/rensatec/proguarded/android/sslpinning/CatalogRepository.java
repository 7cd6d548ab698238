package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.RepositoryException;

import java.security.PublicKey;

/**
 * Persistent store of the site catalog and of named values (revision, last update). The
 * implementation class is named in the settings; initialize runs before any load or save.
 */
public interface CatalogRepository {

	/**
	 * Open the repository.
	 *
	 * @param core  The configuration being loaded
	 * @param force <code>true</code> to drop everything stored
	 */
	void initialize(SslPinningConfig core, boolean force) throws RepositoryException;

	/**
	 * @return The stored catalog, verified with the given key, or null when none is stored
	 */
	SiteCatalog loadCatalog(PublicKey serverKey) throws RepositoryException;

	void saveCatalog(SiteCatalog catalog) throws RepositoryException;

	/**
	 * @return The stored value, or null when none is stored under the key
	 */
	String loadValue(String key) throws RepositoryException;

	void saveValue(String key, String data) throws RepositoryException;
}
