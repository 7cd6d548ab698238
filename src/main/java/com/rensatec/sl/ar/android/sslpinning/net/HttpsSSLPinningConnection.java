package com.rensatec.sl.ar.android.sslpinning.net;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningCertRetrievalException;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * {@link SSLPinningConnection} over an {@link HttpsURLConnection}. The connection is opened on the
 * first read if it is not open yet. Some HttpsURLConnection implementations forget the session once
 * the response has been read, so the cipher suite and certificates a connection showed are kept
 * (while the connection lives) for every later wrapper of it.
 */
public class HttpsSSLPinningConnection implements SSLPinningConnection {

	/**
	 * Cipher suite and server certificates seen on each connection
	 */
	private static final Map<HttpsURLConnection, Object[]> seen =
			Collections.synchronizedMap(new WeakHashMap<HttpsURLConnection, Object[]>());

	private final HttpsURLConnection connection;

	public HttpsSSLPinningConnection(HttpsURLConnection connection) {
		this.connection = connection;
	}

	@Override
	public URL getURL() {
		return connection.getURL();
	}

	@Override
	public String getCipherSuite() throws SSLPinningCertRetrievalException {
		return (String) retrieve()[0];
	}

	@Override
	public Certificate[] getServerCertificates() throws SSLPinningCertRetrievalException {
		return (Certificate[]) retrieve()[1];
	}

	private Object[] retrieve() throws SSLPinningCertRetrievalException {
		Object[] session = seen.get(connection);
		if (session != null) {
			return session;
		}
		try {
			// connect is ignored when the connection is already open
			connection.connect();
			session = new Object[] {connection.getCipherSuite(), connection.getServerCertificates()};
			seen.put(connection, session);
			return session;
		} catch (IOException e) {
			throw new SSLPinningCertRetrievalException("Error connecting to [" + connection.getURL().getHost() + "]: " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			throw new SSLPinningCertRetrievalException("Connection to [" + connection.getURL().getHost() + "] not open: " + e.getMessage(), e);
		}
	}
}
