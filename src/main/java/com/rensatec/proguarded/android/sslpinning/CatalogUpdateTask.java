/*
 * Runs one catalog update and records the outcome on the shared config. It builds request
 * parameters from the config's current catalog, asks the fetcher for a catalog, and installs it
 * only when its revision is newer. Every outcome except a NullPointerException writes
 * config.errorInfo. Failed fetches also call postponeCheck so the next attempt is deferred.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.result.ErrorInfo;

import java.security.PublicKey;
import java.util.logging.Logger;

public class CatalogUpdateTask implements Runnable {
    private static final Logger LOGGER;
    private SslPinningConfig config;
    private CatalogFetcher fetcher;

    static {
        LOGGER = Logger.getLogger(CatalogUpdateTask.class.getName());
    }

    public CatalogUpdateTask(SslPinningConfig catalogo, SSLChecker sslChecker, PublicKey updKey) {
        this.config = catalogo;
        this.fetcher = new HttpsCatalogFetcher(catalogo, sslChecker, updKey);
        buildParams();
    }

    /**
     * Reads revision, last-update time and versions from the config at call time, so run() always
     * reports the state current at that moment.
     */
    private UpdateParams buildParams() {
        UpdateParams params = new UpdateParams();
        LOGGER.fine("Establishing params for update request.");
        params.put("protocol_version", "1.0");
        params.put("catalog_actualrevision", Long.toString(this.config.getCatalog().revision));
        params.put("catalog_lastupdate", Long.toString(this.config.getLastUpdate()));
        params.put("catalog_version", this.config.getCatalog().version);
        params.put("config_version", this.config.getVersion());
        return params;
    }

    @Override
    public void run() {
        LOGGER.fine("Starting update process...");
        try {
            SiteCatalog newCatalog = this.fetcher.fetch(buildParams());
            if (newCatalog != null) {
                // The comparison is strict: with current revision 12, a fetched 12 only calls
                // markUpdated, while 13 replaces the catalog.
                if (newCatalog.revision > this.config.getCatalog().revision) {
                    LOGGER.info("New site catalog dowloaded. Replacing.");
                    this.config.updateCatalog(newCatalog);
                } else {
                    LOGGER.fine("Downloaded catalog on the same or older revision. No need to update.");
                    this.config.markUpdated();
                }
                // Code 0 is written after both branches, so an unchanged catalog still counts as a
                // successful check.
                this.config.errorInfo = new ErrorInfo(0, "OK. Updated to revision " + newCatalog.revision, null);
                return;
            }
            // A null catalog is reported as code 801 and handled like a fetch failure.
            LOGGER.severe("Error updating catalog. Null object retrieved.");
            this.config.errorInfo = new ErrorInfo(801, "Error updating catalog. Null object retrieved.", null);
            this.config.postponeCheck();
        } catch (SSLPinningException e) {
            LOGGER.severe("Error updating catalog: " + e.getErrCode());
            this.config.errorInfo = new ErrorInfo(e);
            this.config.postponeCheck();
        } catch (NullPointerException npe) {
            LOGGER.warning("Could not save the new catalog because a clear data process is running");
            LOGGER.warning(npe.toString());
        }
    }
}
