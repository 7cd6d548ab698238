package com.rensatec.sl.ar.android.sslpinning.repo;

import com.rensatec.proguarded.android.sslpinning.PinningConfiguration;
import com.rensatec.proguarded.android.sslpinning.SiteCatalog;
import com.rensatec.sl.ar.android.sslpinning.exception.RepositoryException;

import java.security.PublicKey;

/**
 * Store of the pinning data kept in a secure element: the site catalog and named values.
 * initialize must run before any load or save.
 */
public interface SecureStore {

    /**
     * Opens the store for the configuration's app identity.
     */
    void initialize(PinningConfiguration configuration, boolean flag) throws RepositoryException;

    /**
     * @return the stored catalog checked with the key, or null when none is stored
     */
    SiteCatalog loadCatalog(PublicKey key) throws RepositoryException;

    void saveCatalog(SiteCatalog catalog) throws RepositoryException;

    /**
     * @return the stored value, or null when none is stored under the key
     */
    String loadData(String key) throws RepositoryException;

    void saveData(String key, String value) throws RepositoryException;
}
