package com.rensatec.proguarded.android.sslpinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.verifier.RelaxedVerifier;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The shipped catalog's checker accepts the stand-in server's pinned certificate and refuses a
 * server whose key is not in the catalog.
 */
public class PinningCheckTest {

    @Test
    public void pinnedSitePassesAndUnpinnedKeyIsRefused() throws Exception {
        SslEstablishedChecker checker = new SslEstablishedChecker();
        checker.catalog = shippedCatalog();

        File other = File.createTempFile("other", ".p12");
        other.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-keystore", other.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());

        HttpsServer pinned = start(getClass().getResourceAsStream("/standin/bank/standin-localhost.p12"));
        HttpsServer unpinned = start(new FileInputStream(other));
        try {
            CheckResult ok = check(checker, pinned);
            assertTrue(ok.toString(), ok.isSuccess());
            CheckResult refused = check(checker, unpinned);
            assertTrue(refused.toString(), refused.isFailed());
        } finally {
            pinned.stop(0);
            unpinned.stop(0);
            other.delete();
        }
    }

    private static SiteCatalog shippedCatalog() throws Exception {
        Element root = XmlUtils.parseXml(new FileInputStream("src/main/res/raw/scatalogbbvalibproutvebanmo"), "sslpinningconfig");
        NodeList prps = root.getElementsByTagName("prp");
        for (int i = 0; i < prps.getLength(); i++) {
            Element prp = (Element) prps.item(i);
            if (prp.getAttribute("id").equals("com.rensatec.sl.ar.sslpinning.pubkey")) {
                return SiteCatalog.fromElement(root, PublicKeyParser.parse(prp.getTextContent()));
            }
        }
        throw new AssertionError("no catalog key");
    }

    private static HttpsServer start(InputStream keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(keystore, "changeit".toCharArray());
        keystore.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Connects as the library's updater does: handshake let through, then checked against the catalog. */
    private static CheckResult check(SslEstablishedChecker checker, HttpsServer server) throws Exception {
        URL url = new URL("https://localhost:" + server.getAddress().getPort() + "/");
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        RelaxedVerifier relaxed = new RelaxedVerifier();
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] {relaxed}, null);
        conn.setSSLSocketFactory(ctx.getSocketFactory());
        conn.setHostnameVerifier(relaxed);
        try {
            return checker.checkEstablished(new HttpsSSLPinningConnection(conn));
        } finally {
            conn.disconnect();
        }
    }
}
