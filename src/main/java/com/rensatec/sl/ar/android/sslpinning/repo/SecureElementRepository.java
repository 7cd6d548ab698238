/*
 * Stores and retrieves pinning data through a SecureElement opened by initialize, which must run
 * before any load or save because secureElement is only assigned there. The site catalog lives
 * under one fixed entry name and is rebuilt on load with a caller-supplied public key. loadData
 * and saveData pass named strings straight through. Every load and save holds both the instance
 * monitor and a static lock, so access is serialized across all instances. Failures surface as
 * RepositoryException with code 401 for setup, 402 for loads and 403 for saves.
 */
package com.rensatec.sl.ar.android.sslpinning.repo;

import com.rensatec.proguarded.android.sslpinning.AppIdentity;
import com.rensatec.proguarded.android.sslpinning.PinningConfiguration;
import com.rensatec.proguarded.android.sslpinning.SecureElement;
import com.rensatec.proguarded.android.sslpinning.SecureElementException;
import com.rensatec.proguarded.android.sslpinning.SecureElementFactory;
import com.rensatec.proguarded.android.sslpinning.SiteCatalog;
import com.rensatec.sl.ar.android.sslpinning.SSLPinning;
import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;
import com.rensatec.sl.ar.android.sslpinning.exception.RepositoryException;

import java.security.PublicKey;
import java.util.logging.Logger;

public class SecureElementRepository implements SecureStore {
    private static final Logger logger;
    /**
     * Shared by every instance, so two repositories never touch the secure element at the same
     * time.
     */
    private static Object lock;
    private SecureElement secureElement;
    private String storeKey;

    static {
        lock = new Object();
        logger = Logger.getLogger(SSLPinning.class.getName());
    }

    public SecureElementRepository() {
        super();
        this.storeKey = null;
    }

    @Override
    public final synchronized SiteCatalog loadCatalog(PublicKey key) throws RepositoryException {
        synchronized (lock) {
            try {
                // An absent entry yields null instead of an error, so callers can tell nothing
                // stored yet apart from a failure.
                if (!this.secureElement.contains("__PROTECTED_SITECATALOG__")) {
                    return null;
                }
                // Parsing failures from SiteCatalog.fromString arrive as InitializationException
                // and are rewrapped below with the same 402 code.
                return SiteCatalog.fromString(this.secureElement.read("__PROTECTED_SITECATALOG__"), key);
            } catch (SecureElementException e) {
                throw new RepositoryException(402, "Error loading catalog from secure element", e);
            } catch (InitializationException e) {
                throw new RepositoryException(402, "Error building catalog from stored data", e);
            }
        }
    }

    @Override
    public final synchronized String loadData(String key) throws RepositoryException {
        synchronized (lock) {
            try {
                // Same absent-entry rule as loadCatalog: a missing key returns null.
                if (!this.secureElement.contains(key)) {
                    return null;
                }
                return this.secureElement.read(key);
            } catch (SecureElementException e) {
                throw new RepositoryException(402, "Error loading data from secure element", e);
            }
        }
    }

    /**
     * Not synchronized, unlike the load and save methods, and calling it again replaces the
     * current secure element and key.
     */
    @Override
    public final void initialize(PinningConfiguration configuration, boolean flag) throws RepositoryException {
        try {
            AppIdentity identity = configuration.getIdentity();
            String prefix = identity.getPrefix();
            String suffix = identity.getSuffix();
            // The secure element is opened with a "prefix:suffix" key
            this.storeKey = new StringBuilder(String.valueOf(prefix)).append(":").append(suffix).toString();
            SecureElementRepository.logger.info("Initializing Secure Element...");
            this.secureElement = SecureElementFactory.create(configuration.getContext(), this.storeKey, flag);
        } catch (SecureElementException e) {
            SecureElementRepository.logger.severe("Error initializing secure element: " + e.getMessage());
            throw new RepositoryException(401, "Error initializing secure element: " + e.getMessage(), e);
        }
    }

    @Override
    public final synchronized void saveCatalog(SiteCatalog catalog) throws RepositoryException {
        synchronized (lock) {
            try {
                if (catalog == null) {
                    // Thrown inside the try but not a SecureElementException, so it reaches the
                    // caller unchanged.
                    throw new RepositoryException(403, "Error saving catalog to secure element: null catalog");
                }
                // The stored text is the catalog's digest field, which loadCatalog later hands to
                // SiteCatalog.fromString.
                String serialized = catalog.digest;
                this.secureElement.write("__PROTECTED_SITECATALOG__", serialized);
            } catch (SecureElementException e) {
                throw new RepositoryException(403, "Error saving catalog to secure element.", e);
            }
        }
    }

    @Override
    public final synchronized void saveData(String key, String value) throws RepositoryException {
        synchronized (lock) {
            try {
                // A null value is rejected before writing, while a null key is passed on to write
                // as is.
                if (value == null) {
                    throw new RepositoryException(403, "Error saving data to secure element: null value");
                }
                this.secureElement.write(key, value);
            } catch (SecureElementException e) {
                throw new RepositoryException(403, "Error saving catalog to secure element.", e);
            }
        }
    }
}
