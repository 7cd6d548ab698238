/*
 * Downloads a signed site catalog from HTTPS update servers. The constructor reads the URL list,
 * retry count, timeouts, optional basic-auth credentials and the update key. fetch makes up to
 * retries attempts, cycling through the URLs. Each attempt connects, pins the server with
 * SSLChecker, then readCatalog parses the response and isUpdateServerValid checks that the new
 * catalog still admits the server it came from. Each failure becomes an UpdaterException, and the
 * last one is thrown when the attempts run out.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.exception.UpdaterException;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.verifier.RelaxedVerifier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.w3c.dom.Element;

public class HttpsCatalogFetcher implements CatalogFetcher {
    private static final Logger LOGGER;
    /**
     * Taken from a ';'-separated property, so "a;b" gives two URLs.
     */
    private String[] updateUrls;
    /**
     * Defaults to the number of URLs, so each URL is tried once unless configured otherwise.
     */
    private int retries;
    private int connectTimeout;
    private int readTimeout;
    private SSLChecker sslChecker;
    /**
     * The Authorization header is sent only when both user and password are set.
     */
    private String basicAuthUser;
    private String basicAuthPass;
    private PublicKey updateKey;

    static {
        LOGGER = Logger.getLogger(HttpsCatalogFetcher.class.getName());
    }

    public HttpsCatalogFetcher(SslConfigBase configBase, SSLChecker sslChecker, PublicKey updKey) {
        this.updateKey = updKey;
        this.sslChecker = sslChecker;
        this.updateUrls = configBase.getProperty("com.rensatec.sl.ar.sslpinning.update.url").split(";");
        this.retries = configBase.getInt("com.rensatec.sl.ar.sslpinning.update.retries", this.updateUrls.length);
        // Timeouts are in milliseconds and default to 10000.
        this.readTimeout = configBase.getInt("com.rensatec.sl.ar.sslpinning.update.readtimeout", 10000);
        this.connectTimeout = configBase.getInt("com.rensatec.sl.ar.sslpinning.update.conntimeout", 10000);
        this.basicAuthUser = configBase.getProperty("com.rensatec.sl.ar.sslpinning.update.basicauth.user");
        this.basicAuthPass = configBase.getProperty("com.rensatec.sl.ar.sslpinning.update.basicauth.pass");
    }

    /**
     * Any status other than 200 gives 803, and an IOException while reading gives 804. The body is
     * parsed with any root element and built into a SiteCatalog using the update key. The
     * connection is disconnected before returning the catalog or throwing 806.
     */
    private SiteCatalog readCatalog(HttpsURLConnection httpsConn) throws SSLPinningException {
        try {
            int respCode = httpsConn.getResponseCode();
            LOGGER.finer("HTTP response to update server: " + respCode);
            if (respCode != HttpURLConnection.HTTP_OK) {
                throw new UpdaterException(803, "Obtained return code [" + respCode + "] accessing update service.");
            }
            Element parsedXml = XmlUtils.parseXml(httpsConn.getInputStream(), null);
            SiteCatalog newCatalog = SiteCatalog.fromElement(parsedXml, this.updateKey);
            if (isUpdateServerValid(newCatalog, httpsConn)) {
                httpsConn.disconnect();
                return newCatalog;
            }
            httpsConn.disconnect();
            throw new UpdaterException(806, "Update server becomes invalid in this catalog.");
        } catch (IOException e) {
            throw new UpdaterException(804, "Error accessing the update server: " + e.getMessage(), e);
        }
    }

    /**
     * Looks up the site entry for this connection's URL in the new catalog and re-runs pinning on
     * the same connection under it. A catalog that would reject the server it was downloaded from
     * is therefore refused. Lookup failures and verifier errors give false instead of throwing.
     */
    private static boolean isUpdateServerValid(SiteCatalog newCatalog, HttpsURLConnection conn) throws SSLPinningException {
        SiteConfig siteConfig = newCatalog.findSite(conn.getURL());
        if (siteConfig == null) {
            LOGGER.severe("The new catalog doesn't contain a valid site for the current update server.");
            return false;
        }
        try {
            CheckResult verifyInSite = new PinningVerifier(siteConfig).verifyConnection(new HttpsSSLPinningConnection(conn));
            if (verifyInSite.isSuccess()) {
                return true;
            }
            LOGGER.severe("The update server site config doesn't allow access to the service. Error: " + verifyInSite);
            return false;
        } catch (SSLPinningException e) {
            LOGGER.severe("Error checking validity for the current update server in the new catalog: " + e.getMessage());
            return false;
        }
    }

    @Override
    public final SiteCatalog fetch(UpdateParams updateParams) throws SSLPinningException {

        SiteCatalog newCatalog;
        // Counts attempts across all URLs, not per URL.
        int numtry = 0;
        UpdaterException lastException = null;
        String url = this.updateUrls[0];
        while (numtry < this.retries) {
            LOGGER.finer("Trying to update [" + (numtry + 1) + "/" + this.retries + "] at URL: " + UrlMasker.maskUrl(url));
            HttpsURLConnection httpsConn = null;
            try {
                String trimmedUrl = url.trim();
                // A path is taken relative to the server named by the system property buzz.server.url
                URL updaterUrl = new URL(new URL(System.getProperty("buzz.server.url", "https://localhost")), trimmedUrl);
                // The cast requires an https URL. Any other scheme fails here and is handled by
                // the Throwable branch.
                httpsConn = (HttpsURLConnection) updaterUrl.openConnection();
                // The same object serves as trust manager and hostname verifier for the handshake.
                // The pinning decision itself is made after connect by sslChecker.
                RelaxedVerifier tm = new RelaxedVerifier();
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[]{tm}, new SecureRandom());
                SSLSocketFactory factory = ctx.getSocketFactory();
                // Sends the caller's catalog state so the server can decide what to return.
                httpsConn.setRequestProperty("X-SSLPinning-Params", updateParams.toHeaderValue());
                if (this.basicAuthUser != null && this.basicAuthPass != null) {
                    httpsConn.addRequestProperty("Authorization", "Basic " + Base642.encode(this.basicAuthUser + ":" + this.basicAuthPass));
                }
                httpsConn.setSSLSocketFactory(factory);
                httpsConn.setHostnameVerifier(tm);
                httpsConn.setReadTimeout(this.readTimeout);
                httpsConn.setConnectTimeout(this.connectTimeout);
                httpsConn.setRequestMethod("GET");
                LOGGER.finer("Establishing connection to update server...");
                httpsConn.connect();
                // The server certificate is pinned against the catalog once the connection is up
                LOGGER.fine("Pinning connection to update server [" + UrlMasker.maskUrl(url) + "].");
                CheckResult r = this.sslChecker.checkEstablished(new HttpsSSLPinningConnection(httpsConn));
                // A failed pin records 802, keeping the inner cause when present. The catalog is
                // not read, and the loop moves on to the next attempt.
                if (r.isFailed()) {
                    LOGGER.severe("SSL verification failed for update server: " + r.toString());
                    if (r.getInnerCause() != null) {
                        lastException = new UpdaterException(802, "SSL verification failed for update server: " + r.toString(), r.getInnerCause());
                    } else {
                        lastException = new UpdaterException(802, "SSL verification failed for update server: " + r.toString());
                    }
                } else {
                    // Errors from readCatalog arrive as UpdaterException and are caught below like
                    // other failures.
                    newCatalog = readCatalog(httpsConn);
                    if (httpsConn != null) {
                        LOGGER.finer("Disconnecting update server connection...");
                        httpsConn.disconnect();
                    }
                    return newCatalog;
                }
            } catch (UpdaterException ue) {
                lastException = ue;
            } catch (SSLPinningException e) {
                lastException = new UpdaterException(e);
            } catch (KeyManagementException e) {
                lastException = new UpdaterException(805, "Updater connection failed. Key error.", e);
            } catch (MalformedURLException e2) {
                lastException = new UpdaterException(805, "Updater connection failed. Invalid URL.", e2);
            } catch (NoSuchAlgorithmException e3) {
                lastException = new UpdaterException(805, "Updater connection failed. No such algorithm", e3);
            } catch (IOException e4) {
                lastException = new UpdaterException(804, "Updater connection failed.", e4);
            } catch (Throwable th) {
                if (httpsConn != null) {
                    LOGGER.finer("Disconnecting update server connection...");
                    httpsConn.disconnect();
                }
                throw th;
            }
            // Every failed attempt releases its connection before the next try.
            if (httpsConn != null) {
                LOGGER.finer("Disconnecting update server connection...");
                httpsConn.disconnect();
            }
            LOGGER.severe("Update failed for server [" + UrlMasker.maskUrl(url) + "] at try [" + (numtry + 1) + "/" + this.retries + "]: " + lastException.getMessage());
            // With 2 URLs and 3 retries, the attempts use URL 0, URL 1, then URL 0 again.
            numtry++;
            // Retries cycle through the configured update URLs
            url = this.updateUrls[numtry % this.updateUrls.length];
        }
        // Every loop pass either returns or sets lastException, so it is null here only when
        // retries was zero or less.
        if (lastException == null) {
            throw new UpdaterException(801, "General error trying to access update server.");
        }
        throw lastException;
    }
}
