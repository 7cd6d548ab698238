package com.rensatec.proguarded.android.sslpinning;

import android.content.Context;
import android.content.res.Resources;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;
import com.rensatec.sl.ar.android.sslpinning.exception.RepositoryException;
import com.rensatec.sl.ar.android.sslpinning.repo.SharedPreferencesRepository;
import com.rensatec.sl.ar.android.sslpinning.result.ErrorInfo;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * The SSL Pinning configuration and site catalog.
 */
public class SslPinningConfig extends SslConfigBase {


	/**
	 * Class logger
	 */
	private static final Logger logger = Logger
			.getLogger(SslPinningConfig.class.getName());


    /**
     * Common logging level
     */
    private static final Level defaultLevel = Level.ALL;


    /**
     * Default repository class
     */
    private static final String defaultRepoClassName = SharedPreferencesRepository.class.getCanonicalName();


    /**
	 * Repository handler
	 */
	private CatalogRepository repository;

    /**
     * Catalog public key
     */
    private PublicKey publicKey;

    /**
     * Context object
     */
    public Context context;

	/**
	 * The fail-safe error info
	 */
	public ErrorInfo errorInfo;


    /**
     * Master constructor
     */
    public SslPinningConfig(final Context context, int configResourceId, boolean forceStorage)
            throws InitializationException {

        try {

            this.context = context;

            logger.info("Loading configuration tree.");

            // Properties and the key must be loaded first, because the log level, the repository
            // class and the catalog all depend on them.
            Element configElement = loadConfigElement(context, configResourceId);

            logger.info("Loading configuration...");

            publicKey = loadConfig(configElement);

			/* Set logging options */
            String levelProp = getProperty("com.rensatec.sl.ar.sslpinning.log.level",
                    defaultLevel.getName());
            // An unknown level name keeps Level.ALL.
            Level level = defaultLevel;

            try {
                level = Level.parse(levelProp);
            } catch (IllegalArgumentException iae) {
                /* Keep default level. Not really relevant */
            }
            AndroidLogHandler.installHandler(new AndroidLogHandler(), "com.rensatec.sl.ar.android", level);



            logger.info("Loading repository...");

            String repoClassName = getProperty("com.rensatec.sl.ar.sslpinning.repo.implclass", defaultRepoClassName);
            logger.finer("Loading repository class [" + repoClassName + "].");

            // The class name comes from the verified properties and defaults to
            // SharedPreferencesRepository.
            CatalogRepository repo = (CatalogRepository) ReflectionUtils.newInstanceOf(repoClassName);

            logger.finer("Initializating repository...");
            repo.initialize(this, forceStorage);

            // The repository must be set before loadCatalog, which reads stored revisions through
            // it.
            this.repository = repo;

            logger.info("Loading catalog...");
            loadCatalog(configElement, publicKey);

            // This runs after catalog loading, which may already have saved a catalog to the
            // repository before failing with 106.
            if (!containsKey("com.rensatec.sl.ar.sslpinning.update.url")
                    || getProperty("com.rensatec.sl.ar.sslpinning.update.url").trim().length() == 0) {

                throw new InitializationException(106,
                        "Missing required config param [com.rensatec.sl.ar.sslpinning.update.url].");
            }

        } catch (RepositoryException e) {

            // Only repository initialization errors arrive here as 401, because loadCatalog wraps
            // its own errors.
            throw new InitializationException(401,
                    "Error initializating repository.", e);
        }
    }


    private static Element loadConfigElement(Context context, int configResourceId) throws InitializationException {

        Resources rsc = context.getResources();
        Element configElement;
        try {
            InputStream configInput = rsc.openRawResource(configResourceId);

            // The root element must be sslpinningconfig. A null result gives 105.
            configElement = XmlUtils.parseXml(configInput, "sslpinningconfig");
            if (configElement == null) {

                throw new InitializationException(105,
                        "Configuration error: Invalid config.");
            }

        } catch (Resources.NotFoundException e) {
            throw new InitializationException(104,
                    "Config resource not found", e);
        }
        return configElement;
    }

    /**
     * Obtain current catalog revision from repository. If no revision is found,
     * return -1.
     *
     * @return Current revision
     * @throws RepositoryException
     */
    private long getCatalogRevision() throws RepositoryException {

        String revValue = repository.loadValue("com.rensatec.sl.ar.sslpinning.sitecatalog.revision.v2");

        long result;
        // No stored revision returns -1, so a bundled catalog with revision 0 or more is
        // preferred.
        if (revValue == null) {

            logger.info("No catalog revision found in repository.");
            result = -1;

        } else {

            logger.fine("Revision [" + revValue + "] found in repository,");
            // A non-numeric stored value throws NumberFormatException, not RepositoryException.
            result = Long.parseLong(revValue);
        }

        return result;
    }

	/**
	 * Update the inner catalog with the new data. Also update the repository
	 * with the data. The new catalog should have the same version field as the stored
	 * one, or an InitalizationException will be thrown.
	 */
	public final synchronized void updateCatalog(SiteCatalog newCatalog) throws RepositoryException, InitializationException {

		if (catalog == null) {
			// With no catalog yet, the new one is taken by reference.
			catalog = newCatalog;
		} else {

			// A version mismatch fails with 204 before anything in memory or the repository
			// changes.
			if (!catalog.version.equals(newCatalog.version)) {
				throw new InitializationException(204, "Different catalog version detected");
			} else {
				// Contents are replaced in place, so existing holders of the catalog see the new
				// entries.
				catalog.clear();
				catalog.putAll(newCatalog);
			}
			catalog.revision = newCatalog.revision;
			catalog.digest = newCatalog.digest;
		}

		lastUpdate = System.currentTimeMillis();

		logger.fine("Saving catalog revision [" + catalog.revision
				+ "] to local repository. Last update: " + lastUpdate);

		// Revision, catalog and last update are saved in that order. A stop between them leaves a
		// revision that loadCatalog rejects with 404.
		repository.saveValue("com.rensatec.sl.ar.sslpinning.sitecatalog.revision.v2",
				Long.toString(catalog.revision));
		repository.saveCatalog(catalog);

        repository.saveValue("com.rensatec.sl.ar.sslpinning.sitecatalog.lastupdate.v2",
                Long.toString(lastUpdate));

	}


	/**
	 * Used thread for update check
	 */
	private Thread updateThread;

	/**
	 * Delayed check time, set if a thread is in execution
	 */
	private long delayedCheckTime = 0;

	/**
	 * Number of current delays
	 */
	private int delayCount = 0;

	/**
	 * Number of interruptions (20 max).
	 */
	private int interruptCount = 0;


	/**
	 * Check for known update conditions (time-lapsed) and update if needed.
	 * This method will spawn a thread running CatalogUpdateTask to perform
	 * update.
	 *
	 * @param checker The SSL CHecker to use in update process.
	 */
	public final synchronized void checkForUpdate(SSLChecker checker) {

		long interval;
		try {
			// The threshold is in seconds. The getLong fallback of 86000 s gives 86000000 ms,
			// about 23.9 hours.
			interval = getLong("com.rensatec.sl.ar.sslpinning.update.threshold") * 1000L;
		} catch (Exception e) {
			interval = 86000000L;
		}
		// An update starts only when lastUpdate is older than the interval and any delay has
		// expired.
		long currentTime = System.currentTimeMillis();

		/* Check last update */
		if (lastUpdate + interval < currentTime && delayedCheckTime < currentTime) {

			logger.fine("Last update time [" + lastUpdate
					+ "] age exceeded threshold. "
					+ "Starting update process.");

			/* Any update thread? */
			if (updateThread != null && updateThread.isAlive() && delayCount < 10) {

				/* Postpone check */
				delayCount++;
				// Delays grow linearly, 5 s, 10 s, up to 50 s on the tenth. After that the running
				// thread is interrupted instead.
				delayedCheckTime = currentTime + 5000L * delayCount;
				logger.warning("Update thread [" + updateThread.getId()
						+ "] still running. Delaying until " + delayedCheckTime + ".");

			} else {

                if (updateThread != null && updateThread.isAlive()) {

                    /* Kill the thread */
                    updateThread.interrupt();
                    // The post-increment compares the old count, so the 22nd interruption is the
                    // first to halt. While the old thread lives, later due checks keep
                    // interrupting and returning.
                    if (interruptCount++ > 20) {

                        /* Halt all further checks */
                        logger.warning("Maximum interrupted threads [" + 20
                                + "] reached. Will not update");

                        return;
                    }
                }

                // The counters reset only when a new thread starts.
                delayCount = 0;
                delayedCheckTime = 0;

                /* Do update in a thread */
                CatalogUpdateTask cur = new CatalogUpdateTask(this, checker, publicKey);
                // The thread is kept so later checks can see whether it is still running.
                updateThread = new Thread(cur);
                updateThread.setName("SSLPUpdate");
                updateThread.start();
                logger.fine("Started update thread [" + updateThread.getId() + "].");
            }

        } else {

            logger.fine("Last update [" + lastUpdate
                    + "] still in threshold. Update not required.");

            logger.finer("Current time: [" + currentTime
                    + "], Last update: [" + lastUpdate + "], Threshold: ["
                    + interval + "], Delayed Check time: ["
                    + delayedCheckTime + "].");
        }

	}


	/**
	 * Check loaded catalog with stored catalog. Load catalog from local
	 * repository if stored revision is >= to loaded revision.
	 *
	 * @param configElement   Root config element
	 * @param serverPublicKey Key used to verify the catalog
	 * @throws InitializationException
	 */
	@Override
	protected final synchronized void loadCatalog(final Element configElement, PublicKey serverPublicKey)
			throws InitializationException {

		try {

			// The bundled catalog is always parsed and verified, even when the stored one is used.
			SiteCatalog loaded = SiteCatalog.fromElement(configElement, serverPublicKey);
			/* Check for local repository catalog */
			if (getCatalogRevision() >= loaded.revision) {

				/* Load from repository */
				catalog = repository.loadCatalog(serverPublicKey);
				// The stored revision must match the loaded catalog. A mismatch, for example from
				// an interrupted save, fails with 404.
				if (getCatalogRevision() != catalog.revision) {
					throw new RepositoryException(404,
							"Inconsistent revisions found stored in repository.");
				}

                String lastUpdateStr = repository.loadValue("com.rensatec.sl.ar.sslpinning.sitecatalog.lastupdate.v2");
                // A missing value gives 0, so the next check is due.
                lastUpdate = (lastUpdateStr != null ? Long.parseLong(lastUpdateStr):0);

                logger.fine("Catalog revision [" + catalog.revision
                        + "] loaded from local repository. Last update: " + lastUpdate);
			} else {
				/* Use loaded */
				updateCatalog(loaded);
				// This is reset after updateCatalog set the current time, so an update check
				// follows even though the bundled catalog was just saved.
				lastUpdate = 0;
			}
			
		} catch (RepositoryException e) {

			throw new InitializationException(e);
		}
	}


    /**
     * @return The repository the catalog and values are stored in
     */
    public final CatalogRepository getCatalogRepository() {
        return repository;
    }

    public final synchronized void markUpdated() {
        // This counts as an update for the threshold without changing the catalog.
        lastUpdate = System.currentTimeMillis();
    }

    public final synchronized void postponeCheck() {
        // This pushes the next allowed check 120000 ms ahead.
        delayedCheckTime = System.currentTimeMillis() + 2 * 60 * 1000;
    }


	/**
	 * Obtain version catalog used
	 *
	 * @return Parsed config version
	 */
    public final String getVersion() {
        return version;
    }
}
